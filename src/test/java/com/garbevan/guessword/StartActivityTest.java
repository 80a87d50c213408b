/*
 * Robolectric tests that drive the start screen and check what it stores and shows: coins,
 * language, consent and ad start-up, daily rewards, achievements, settings, reset, the rate panel,
 * gifts and notification requests. Each test first writes state through Constant's setters or the
 * default SharedPreferences. It then builds the activity with start(), acts through the click
 * helpers, and runs delayed main-looper work with idle(). Results are read back from preferences,
 * views, the latest dialog or toast, and the queue of started intents. Static Constant flags and
 * two static SDK fields outlive a single activity, so setUp returns them to fixed values before
 * every test.
 */
package com.garbevan.guessword;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.appodeal.ads.Appodeal;
import com.appodeal.consent.ConsentManager;
import com.appodeal.consent.ConsentStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * Set in setUp from RuntimeEnvironment; every Constant getter and setter in the tests is
     * handed this context.
     */
    private Application app;
    /**
     * The same default preferences the screen uses, so tests can write raw keys such as
     * rewardedLastDate, rate_count and isAsked that Constant does not expose.
     */
    private SharedPreferences prefs;
    /**
     * The JVM default locale, captured when the test instance is built; tests change it with
     * Locale.setDefault, and tearDown puts it back so later tests start from the same locale.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Static flags survive from one activity to the next, so each test begins as a normal
        // launch, not a first run, not a return from a game and with neither store flag set.
        // ServerLoaded and promoLoadedServer start true, so a test can see them cleared.
        Constant.isStart = false;
        Constant.isFromGame = false;
        Constant.isSamsung = false;
        Constant.isAmazon = false;
        Constant.ServerLoaded = true;
        Constant.promoLoadedServer = true;
        // Puts the SDK back to the not-initialized state and the consent status to Unknown, so
        // assertions on initialization and consent reflect only the current test.
        standIn(Appodeal.class, "initialized", 0);
        standIn(ConsentManager.class, "status", ConsentStatus.Unknown);
    }

    @After
    public void tearDown() {
        // Locale.setDefault is JVM-wide, so without this a German or Russian default would leak
        // into later tests.
        Locale.setDefault(locale);
    }

    /**
     * Writes a private static field by reflection; the null target works only because the field is
     * static, and getDeclaredField throws NoSuchFieldException if the class has no field of that
     * name.
     */
    private static void standIn(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Builds a fresh StartActivity with the isInit extra and runs setup(), which takes it through
     * create, start, resume and visible. Each call is a new launch on the same preferences, which
     * is how tests check that rewards are not given twice.
     */
    private StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class,
                new Intent(app, StartActivity.class).putExtra("isInit", true)).setup().get();
    }

    /**
     * Advances the paused main looper by three seconds of fake time, so tasks posted with delays
     * up to that length, such as panel animations or consent callbacks, run before the next
     * assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static String text(Object root, int id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    /**
     * Returns the resource id the ImageView's current drawable was loaded from, so tests compare
     * against R.drawable constants and not bitmaps.
     */
    private static int picture(Object root, int id) {
        return shadowOf(((ImageView) find(root, id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Looks up a view from an Activity, a View or a Dialog. Any other type falls into the Dialog
     * cast, and a null root also reaches that cast and then fails on findViewById.
     */
    private static View find(Object root, int id) {
        return root instanceof Activity ? ((Activity) root).findViewById(id)
                : root instanceof View ? ((View) root).findViewById(id) : ((Dialog) root).findViewById(id);
    }

    private static void click(Object root, int id) {
        // performClick returns true only when a click listener ran, so this also fails when a
        // button exists but has no handler.
        assertTrue(find(root, id).performClick());
    }

    /** The symbol buttons of the start screen carry no id: found by their text. */
    private static void clickSymbol(Activity a, int stringId) {
        ArrayList<View> views = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(views, a.getString(stringId), View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text matches; an empty list throws
        // IndexOutOfBoundsException, so a missing symbol fails the test.
        assertTrue(views.get(0).performClick());
    }

    private static Dialog dialog() {
        // The most recently created dialog, which need not still be showing; tests check
        // isShowing() where that matters.
        return ShadowDialog.getLatestDialog();
    }

    private Intent started() {
        // Removes and returns the oldest intent started since the last call, or null when none is
        // queued, so each call reads the next launch in order.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Local midnight, daysAgo days before today. Calendar.add rolls across month and year ends, so
     * midnight(1) on the first of a month gives the last day of the month before.
     */
    private static long midnight(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return c.getTimeInMillis();
    }

    @Test
    public void firstStartGivesCoinsOnceAsksLanguageAndConsent() {
        Locale.setDefault(Locale.GERMAN);
        Constant.isStart = true;
        Constant.adverts = new ArrayList<>();
        Constant.promoId = 0;
        StartActivity a = start();
        assertEquals(25 + 3, Constant.GetCoinsCount(app)); // first start and the first daily reward
        assertEquals("PLAY", text(a, R.id.start_playgame));

        click(dialog(), R.id.dialog_language_french_btn);
        assertEquals(Constant.Languages.French, Constant.GetLanguageStart(app));
        assertEquals("JOUER", text(a, R.id.start_playgame));
        assertEquals(R.drawable.screen1_fr, picture(a, R.id.start_image));
        assertNull(Constant.adverts);
        assertFalse(Constant.promoLoadedServer);
        assertEquals(-1, Constant.promoId);

        // Consent and the ad SDK start only after delayed work runs; the second start() shows that
        // neither the first-start bonus nor the same-day reward is paid again, so coins stay at
        // 28.
        idle();
        assertEquals(ConsentStatus.Obtained, Constant.GetGdprStatus(app));
        assertTrue(Appodeal.isInitialized(Appodeal.BANNER));

        start();
        assertEquals(28, Constant.GetCoinsCount(app));
    }

    @Test
    public void languageComesFromStoreThenSystemAndConsentWaitsForNetwork() {
        Constant.isStart = true;
        Locale.setDefault(new Locale("ru"));
        // With no active network the Russian system locale is still taken without a dialog, but
        // consent stays Unknown and ads are not started.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        StartActivity a = start();
        assertEquals(Constant.Languages.Russian, Constant.GetLanguageStart(app));
        assertEquals("ИГРАТЬ", text(a, R.id.start_playgame));
        assertNull(dialog());
        idle();
        assertEquals(ConsentStatus.Unknown, Constant.GetGdprStatus(app));
        assertFalse(Appodeal.isInitialized(Appodeal.BANNER));

        // A language already stored wins over the system locale, and the language dialog is not
        // shown again.
        Constant.isStart = true;
        Constant.SetLang(app, Constant.Languages.French);
        a = start();
        assertEquals(Constant.Languages.French, Constant.GetLanguageStart(app));
        assertEquals("JOUER", text(a, R.id.start_playgame));
        assertNull(dialog());
    }

    @Test
    public void playOpensGameAtSavedLevel() {
        Constant.SetLang(app, Constant.Languages.French);
        Constant.SetLastId(app, 42, Constant.Languages.French);
        Constant.SetLevel(app, 7, Constant.Languages.French);
        StartActivity a = start();
        click(a, R.id.start_playgame);
        Intent game = started();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(42L, game.getLongExtra("last_id", -1));
        assertEquals(7, game.getIntExtra("level", -1));
        assertTrue(a.isFinishing());
    }

    private void lastReward(int daysAgo, long day) {
        // Records the last daily reward as taken daysAgo days back at midnight, with day as the
        // stored index of consecutive days.
        prefs.edit().putLong("rewardedLastDate", midnight(daysAgo)).putLong("rewardedDayCount", day).commit();
    }

    @Test
    public void dailyRewardOnTheNextDayMarksTheDays() {
        Constant.FirstStart(app);
        Constant.SetConsentAccept(app, true);
        lastReward(1, 2);
        StartActivity a = start();
        assertEquals(7, Constant.GetCoinsCount(app));
        for (int i = 0; i < 6; i++) {
            int shadow = a.getResources().getIdentifier("dailyShadowFrame" + (i + 1), "id", a.getPackageName());
            int day = a.getResources().getIdentifier("dialog_daily_text" + (i + 1), "id", a.getPackageName());
            assertEquals(i <= 2 ? View.INVISIBLE : View.VISIBLE, find(a, shadow).getVisibility());
            assertEquals(i == 2 ? "today" : "day " + (i + 1), text(a, day));
        }
        // The panel goes GONE only after idle(), and a second launch on the same day leaves coins
        // at 7.
        click(a, R.id.dialog_daily_close);
        idle();
        assertEquals(View.GONE, find(a, R.id.dailyDialog).getVisibility());

        start();
        assertEquals(7, Constant.GetCoinsCount(app));
    }

    @Test
    public void dailyRewardCountsConsecutiveDaysOnly() {
        Constant.FirstStart(app);
        Constant.IsFirstStartVer36Policy(app);
        lastReward(1, 1);
        start();
        // Once IsFirstStartVer36Policy has been called and no consent choice is stored, no reward
        // is paid.
        assertEquals(0, Constant.GetCoinsCount(app)); // no consent value yet

        Constant.SetConsentAccept(app, true);
        int[] rewards = {3, 5, 7, 10, 15, 20};
        // For each stored index d with a reward yesterday, one start pays rewards[d]; index 0 pays
        // 3 and index 5 pays 20.
        for (int day = 0; day < 6; day++) {
            lastReward(1, day);
            int before = Constant.GetCoinsCount(app);
            start();
            assertEquals(rewards[day], Constant.GetCoinsCount(app) - before);
        }
        // After index 6 the count wraps so the stored count is 1. A two-day gap also drops it to 1
        // and moves the last date to today's midnight.
        lastReward(1, 6);
        start();
        assertEquals(1, prefs.getLong("rewardedDayCount", 0));
        lastReward(2, 4);
        start();
        assertEquals(1, prefs.getLong("rewardedDayCount", 0));
        assertEquals(midnight(0), prefs.getLong("rewardedLastDate", 0));
    }

    /**
     * Claim buttons in the same order as the eight achievement texts, achiv1 to achiv8.
     */
    private static final int[] CLAIMS = {R.id.achiv1btn, R.id.achiv2btn, R.id.achiv3btn, R.id.achiv4btn,
            R.id.achiv5btn, R.id.achiv6btn, R.id.achiv7btn, R.id.achiv8btn};

    @Test
    public void achievementsShowProgressAndClaimReachedOnes() {
        Constant.FirstStart(app);
        Constant.SetAchivVideo10(app, 10);
        Constant.SetAchivVideo10Status(app, 1);
        Constant.SetAchivLifeline20(app, 7);
        StartActivity a = start();
        assertEquals(R.drawable.states_main_achiv_alarm_btn, picture(a, R.id.start_achiv));
        click(a, R.id.start_achiv);
        assertEquals("Watch video 10 times (10/10)", text(a, R.id.achiv1));
        assertEquals("Use hints 20 times (7/20)", text(a, R.id.achiv2));
        assertEquals("Click on the coins to collect the achievement reward",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(find(a, R.id.achiv1btn).isEnabled());
        assertFalse(find(a, R.id.achiv2btn).isEnabled());

        int coins = Constant.GetCoinsCount(app);
        click(a, R.id.achiv1btn);
        assertEquals(coins + 50, Constant.GetCoinsCount(app));
        assertEquals(2, Constant.GetAchivVideo10Status(app));
        assertFalse(find(a, R.id.achiv1btn).isEnabled());

        // Back with the panel open closes the panel after idle and restores the normal button
        // picture. The latest dialog is still the hint alert, so no exit question was opened and
        // the activity keeps running.
        a.onBackPressed();
        idle();
        assertEquals(View.GONE, find(a, R.id.achivStartDialog).getVisibility());
        assertEquals(R.drawable.states_achiv_btn, picture(a, R.id.start_achiv));
        assertTrue(dialog() instanceof AlertDialog); // no exit question
        assertFalse(a.isFinishing());
    }

    @Test
    public void eachAchievementHasItsTextTargetAndReward() {
        Constant.FirstStart(app);
        Constant.SetAchivVideo10(app, 1);
        Constant.SetAchivLifeline20(app, 2);
        Constant.SetAchiv5LevelNoLife1Ass(app, 3);
        Constant.SetAchiv15LevelNoLife1Ass(app, 4);
        Constant.SetAchiv15LevelNoLife2Ass(app, 5);
        Constant.SetAchiv15LevelNoLifeOnce(app, 6);
        Constant.SetAchiv50LevelNoLife(app, 7);
        Constant.SetAchiv30LevelOnce(app, 8);
        Constant.SetAchivVideo10Status(app, 1);
        Constant.SetAchivLifeline20Status(app, 1);
        Constant.SetAchiv5LevelNoLife1AssStatus(app, 1);
        Constant.SetAchiv15LevelNoLife1AssStatus(app, 1);
        Constant.SetAchiv15LevelNoLife2AssStatus(app, 1);
        Constant.SetAchiv15LevelNoLifeOnceStatus(app, 1);
        Constant.SetAchiv50LevelNoLifeStatus(app, 1);
        Constant.SetAchiv30LevelOnceStatus(app, 1);
        StartActivity a = start();
        click(a, R.id.start_achiv);
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        clickSymbol(a, R.string.sym_close);
        click(a, R.id.start_achiv);
        assertSame(hint, ShadowAlertDialog.getLatestAlertDialog());
        String[] texts = {"Watch video 10 times (1/10)", "Use hints 20 times (2/20)",
                "Guess 5 levels without a clue from the 1st association (3/5)",
                "Guess 15 levels without a clue from the 1st association (4/15)",
                "Guess 15 levels without a clue from the 2nd association (5/15)",
                "Guess 15 levels at a time without a hint (6/15)", "Guess 50 levels without hints (7/50)",
                "Guess 30 levels at a time (8/30)"};
        int[] ids = {R.id.achiv1, R.id.achiv2, R.id.achiv3, R.id.achiv4, R.id.achiv5, R.id.achiv6,
                R.id.achiv7, R.id.achiv8};
        // Claim payouts by position; paying all eight leaves nothing claimable for English, and
        // every button then shows the done picture.
        int[] rewards = {50, 25, 50, 75, 50, 75, 75, 75};
        for (int i = 0; i < 8; i++) {
            assertEquals(texts[i], text(a, ids[i]));
            int coins = Constant.GetCoinsCount(app);
            click(a, CLAIMS[i]);
            assertEquals(rewards[i], Constant.GetCoinsCount(app) - coins);
        }
        assertFalse(Constant.CheckAchivAvailable(app, Constant.Languages.English));
        clickSymbol(a, R.string.sym_close);
        click(a, R.id.start_achiv);
        for (int id : CLAIMS) assertEquals(R.drawable.achiv_done, picture(a, id));
    }

    @Test
    public void settingsToggleSoundOpenLanguagePolicyAndShare() {
        Constant.FirstStart(app);
        StartActivity a = start();
        clickSymbol(a, R.string.sym_settings);
        Dialog settings = dialog();
        assertEquals(R.drawable.set_sound_on_btn, picture(settings, R.id.dialog_settings_sound));
        click(settings, R.id.dialog_settings_sound);
        assertFalse(Constant.GetSounded(app));
        assertEquals(R.drawable.set_sound_off_btn, picture(settings, R.id.dialog_settings_sound));
        click(settings, R.id.dialog_settings_sound);
        assertTrue(Constant.GetSounded(app));

        // Runs pending main-looper work after the sound clicks, before the next button is pressed.
        idle();
        click(settings, R.id.dialog_settings_share);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.garbevan.guessword"));

        click(settings, R.id.dialog_settings_police);
        assertEquals(Constant.policyEn, started().getDataString());
        assertFalse(settings.isShowing());

        clickSymbol(a, R.string.sym_settings);
        click(dialog(), R.id.dialog_settings_lang);
        click(dialog(), R.id.dialog_language_russian_btn);
        assertEquals("ИГРАТЬ", text(a, R.id.start_playgame));
        clickSymbol(a, R.string.sym_settings);
        click(dialog(), R.id.dialog_settings_police);
        assertEquals(Constant.policyRu, started().getDataString());
    }

    @Test
    public void settingsShowAdTrackingOnlyWithConsentAndShareOnlyOffSamsung() {
        Constant.FirstStart(app);
        StartActivity a = start();
        clickSymbol(a, R.string.sym_settings);
        assertEquals(View.GONE, find(dialog(), R.id.dialog_settings_ad_tracking).getVisibility());
        assertEquals(View.VISIBLE, find(dialog(), R.id.dialog_settings_share).getVisibility());

        Constant.SetGdprStatus(app, ConsentStatus.Obtained.getStatusName());
        Constant.isSamsung = true;
        clickSymbol(a, R.string.sym_settings);
        assertEquals(View.GONE, find(dialog(), R.id.dialog_settings_share).getVisibility());
        click(dialog(), R.id.dialog_settings_ad_tracking);
        idle();
        assertEquals(ConsentStatus.Obtained, ConsentManager.getStatus());
        assertTrue(Appodeal.isInitialized(Appodeal.BANNER));
    }

    @Test
    public void settingsOpenWriteSaveAndRestore() {
        Constant.FirstStart(app);
        StartActivity a = start();
        clickSymbol(a, R.string.sym_settings);
        click(dialog(), R.id.dialog_settings_writeus);
        assertNotNull(find(dialog(), R.id.writeUsHeader));
        clickSymbol(a, R.string.sym_settings);
        click(dialog(), R.id.dialog_settings_restoreprogress);
        assertNotNull(find(dialog(), R.id.dialogRestoreHeader));
        clickSymbol(a, R.string.sym_settings);
        click(dialog(), R.id.dialog_settings_saveprogress);
        assertTrue(dialog() instanceof ProgressDialog);
    }

    private void reset(StartActivity a, String word) {
        // Opens settings, then the reset dialog, types the word and confirms; each step finds the
        // newest dialog, so the order of clicks matters.
        clickSymbol(a, R.string.sym_settings);
        click(dialog(), R.id.dialog_settings_reset);
        ((EditText) find(dialog(), R.id.dialog_reset_edittext)).setText(word);
        click(dialog(), R.id.dialog_reset_confirm_btn);
    }

    @Test
    public void resetWordClearsDataAndRecreates() {
        Constant.FirstStart(app);
        Constant.SetLevel(app, 9, Constant.Languages.English);
        StartActivity a = start();
        reset(a, "reset");
        idle();
        assertEquals("The game has been successfully reset", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Constant.GetLevel(app, Constant.Languages.English));
        assertEquals(28, Constant.GetCoinsCount(app)); // the recreated screen's first start
    }

    @Test
    public void resetNeedsTheWordOfTheLanguage() {
        Constant.FirstStart(app);
        Constant.SetLevel(app, 9, Constant.Languages.English);
        StartActivity a = start();
        for (String word : new String[] {"", "retirer"}) {
            reset(a, word);
            assertEquals("You entered the wrong word to reset",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertEquals(9, Constant.GetLevel(app, Constant.Languages.English));
        }
        Constant.SetLang(app, Constant.Languages.Russian);
        reset(a, "Сброс");
        assertEquals(1, Constant.GetLevel(app, Constant.Languages.English));
        Constant.SetLevel(app, 9, Constant.Languages.English);
        Constant.SetLang(app, Constant.Languages.French);
        reset(a, "RETIRER");
        assertEquals(1, Constant.GetLevel(app, Constant.Languages.English));
    }

    /** Starts the screen at the level after count - 1 visits; gives the rate panel when it asks. */
    private View rate(int level, int count) {
        Constant.SetLevel(app, level, Constant.Languages.English);
        // Stores count - 1 visits, so rate(20, 20) holds 19 before the launch; the other test
        // shows 19 stored visits at level 20, or level 19, give no panel.
        prefs.edit().putInt("rate_count", count - 1).commit();
        View rate = find(start(), R.id.rateDialog);
        return rate != null && rate.getVisibility() == View.VISIBLE ? rate : null;
    }

    @Test
    public void rateDialogOpensMarketOrAsksLaterOrNever() {
        Constant.FirstStart(app);
        click(rate(20, 20), R.id.rateRate);
        assertEquals("market://details?id=com.garbevan.guessword", started().getDataString());
        assertNull(rate(20, 20));

        prefs.edit().remove("isAsked").commit();
        Constant.isAmazon = true;
        click(rate(20, 20), R.id.rateRate);
        assertEquals("amzn://apps/android?p=com.garbevan.guessword", started().getDataString());

        prefs.edit().remove("isAsked").commit();
        // Later hides the panel after idle and sets the visit count back to 0; do-not-ask blocks
        // every later launch.
        View panel = rate(25, 30);
        click(panel, R.id.rateLater);
        idle();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(0, prefs.getInt("rate_count", -1));
        click(rate(20, 20), R.id.rateDontAsk);
        assertNull(rate(20, 20));
    }

    @Test
    public void rateNeedsLevelVisitsAndANewAskOrVersion() {
        Constant.FirstStart(app);
        assertNull(rate(19, 20));
        assertNull(rate(20, 19));
        // isAsked alone blocks the panel; a stored codeVersion of 35 lets it ask again.
        prefs.edit().putBoolean("isAsked", true).commit();
        assertNull(rate(20, 20));
        prefs.edit().putInt("codeVersion", 35).commit();
        assertNotNull(rate(20, 20));
    }

    @Test
    public void exitAsksFirst() {
        Constant.FirstStart(app);
        StartActivity a = start();
        a.onBackPressed();
        click(dialog(), R.id.dialogButtonCancelCustom);
        assertFalse(dialog().isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        click(dialog(), R.id.dialogButtonCustom);
        assertTrue(a.isFinishing());
    }

    @Test
    public void giftFromPushIsShownOnceAndAdded() {
        Constant.FirstStart(app);
        Constant.SetConsentAccept(app, true);
        // Today's date as the last reward keeps the daily payout out, so the coin count shows only
        // the gift.
        prefs.edit().putLong("rewardedLastDate", midnight(0)).commit();
        Constant.SetGiftSize(app, 30);
        start();
        // The gift of 30 is shown with a leading space, added to coins and cleared to 0. The next
        // launch shows no gift and leaves coins at 30.
        assertEquals(" 30", text(dialog(), R.id.WinnerCount));
        assertEquals(30, Constant.GetCoinsCount(app));
        assertEquals(0, Constant.GetGiftSize(app));
        click(dialog(), R.id.WinnerButtonInfo);
        start();
        assertFalse(dialog().isShowing());
        assertEquals(30, Constant.GetCoinsCount(app));
    }

    @Test
    public void groupButtonOnlyForTheRussianGame() {
        Constant.FirstStart(app);
        assertEquals(View.GONE, find(start(), R.id.start_vk_square).getVisibility());
        Constant.SetLang(app, Constant.Languages.Russian);
        StartActivity a = start();
        View group = ((android.view.ViewGroup) find(a, R.id.start_vk_square)).getChildAt(0);
        assertTrue(group.isShown());
        assertTrue(group.performClick());
        Intent link = started();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://social.example/studio-group", link.getDataString());
    }

    @Test
    public void afterAGameNotificationsAreAskedWithRationaleWhenWanted() {
        Constant.FirstStart(app);
        Constant.isFromGame = true;
        StartActivity a = start();
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.POST_NOTIFICATIONS, true);
        a = start();
        assertNull(shadowOf(a).getLastRequestedPermission());
        click(dialog(), R.id.dialog_push_accept);
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertNull(shadowOf(start()).getLastRequestedPermission());
    }

    @Test
    public void launchResetsRunCountersNotYetReached() {
        Constant.FirstStart(app);
        Constant.SetAchiv15LevelNoLifeOnce(app, 7);
        Constant.SetAchiv30LevelOnce(app, 12);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals(7, Constant.GetAchiv15LevelNoLifeOnce(app));
        assertEquals(12, Constant.GetAchiv30LevelOnce(app));
        start();
        assertEquals(0, Constant.GetAchiv15LevelNoLifeOnce(app));
        assertEquals(0, Constant.GetAchiv30LevelOnce(app));
        Constant.SetAchiv15LevelNoLifeOnce(app, 15);
        Constant.SetAchiv15LevelNoLifeOnceStatus(app, 1);
        Constant.SetAchiv30LevelOnce(app, 30);
        Constant.SetAchiv30LevelOnceStatus(app, 2);
        start();
        assertEquals(15, Constant.GetAchiv15LevelNoLifeOnce(app));
        assertEquals(30, Constant.GetAchiv30LevelOnce(app));
    }
}
