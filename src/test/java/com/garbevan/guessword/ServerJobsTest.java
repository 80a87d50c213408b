/*
 * Exercises the start screen's server-backed features against a local HTTP server: fetching the
 * server address, write-to-us messages, saving and restoring progress, loading and showing promos,
 * and the SaveGame JSON helpers. setUp starts the server, points both the guessword.server
 * property and Constant.ServerLink at it, and resets static flags in Constant that would otherwise
 * carry over between tests; tearDown puts the old values back. Network answers arrive on other
 * threads, so await idles the main looper and sleeps in turn until a condition holds. The helpers
 * drive real views, opening dialogs from the start screen's round buttons and clicking through
 * them, while store saves directly through RestService.
 */
package com.garbevan.guessword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garbevan.guessword.Constant.Languages;
import com.garbevan.guessword.dbClasses.SaveProgressInfo;
import com.garbevan.guessword.dbClasses.SaveProgressResult;
import com.garbevan.guessword.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Loopback port 1, where the tests expect no listener, so calls sent there fail to connect and
     * produce the app's connection error.
     */
    static final String CLOSED = "http://127.0.0.1:1/";
    StandInServer server = new StandInServer();
    /**
     * The property's value before the test, restored in tearDown.
     */
    String url, property = System.getProperty("guessword.server");
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        url = server.start();
        System.setProperty("guessword.server", url);
        Constant.ServerLink = url;
        // Setting ServerLoaded and promoLoadedServer keeps StartActivity from fetching the address
        // or promos. A test that needs a fetch clears the flag itself.
        Constant.ServerLoaded = true;
        Constant.promoLoadedServer = true;
        Constant.isStart = false;
        Constant.isFromGame = false;
        Constant.isSamsung = false;
        Constant.SetLang(app, Languages.English);
    }

    @After
    public void tearDown() {
        server.stop();
        System.setProperty("guessword.server", property);
        Constant.ServerLink = property;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        await(done, 10000);
        // The one-argument form fails the test if the condition is still false after 10 seconds.
        // The two-argument form just returns, for waits that are expected to run out.
        assertTrue(done.getAsBoolean());
    }

    static void await(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Both steps are needed: idling runs the main-thread callbacks the network threads
            // posted, and the sleep gives those threads real time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static String info() {
        return text(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.message);
    }

    StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** The row of round buttons on the start screen: settings, shop, rate, write to us. */
    static View bar(StartActivity s, int i) {
        // Climbs two parents from the start_achiv view to the row that holds the buttons, then
        // picks the child at index i in the order of the comment above.
        return ((ViewGroup) s.findViewById(R.id.start_achiv).getParent().getParent()).getChildAt(i);
    }

    static void settings(StartActivity s, int id) {
        bar(s, 0).performClick();
        // dialog() returns the most recent dialog, which here is the settings dialog the first
        // click just opened.
        dialog().findViewById(id).performClick();
    }

    static void restore(StartActivity s, String code) {
        settings(s, R.id.dialog_settings_restoreprogress);
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.dialogRestoreEdit)).setText(code);
        // The code is typed before the click, so the restore request carries it.
        d.findViewById(R.id.dialogRestoreOk).performClick();
    }

    static Dialog writeToUs(StartActivity s, String message) {
        bar(s, 3).performClick();
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.writeus_message_edit)).setText(message);
        d.findViewById(R.id.writeUsSend).performClick();
        return d;
    }

    /** Stores a save on the stand-in server through the app's own RestService. */
    String store(String pkg, boolean newType, String data) throws Exception {
        SaveProgressInfo info = new SaveProgressInfo();
        info.package_name = pkg;
        info.isNewType = newType;
        info.save_data = data;
        AtomicReference<String> code = new AtomicReference<>();
        // A failure stores "failed", so the wait below ends either way and the returned code shows
        // the error.
        new RestService().getService().SaveProgress(info, new Callback<SaveProgressResult>() {
            public void success(SaveProgressResult r, Response response) { code.set(r.uniq_code); }
            public void failure(RetrofitError e) { code.set("failed"); }
        });
        // The callback runs after a network answer, so the method waits up to 10 seconds instead
        // of returning at once.
        await(() -> code.get() != null);
        return code.get();
    }

    @Test
    public void cloudTableGivesServerAddressThatWriteToUsReaches() throws Exception {
        // With no address loaded and the link at a closed port, StartActivity must fetch the
        // address. ServerLoaded turning true and the link matching url show it did.
        Constant.ServerLink = CLOSED;
        Constant.ServerLoaded = false;
        StartActivity start = start();
        await(() -> Constant.ServerLoaded);
        assertEquals(url, Constant.ServerLink);

        Dialog d = writeToUs(start, "Hello there");
        // The dialog closes only when sending succeeds, and the server's message list then holds
        // exactly the sent text.
        await(() -> !d.isShowing());
        assertEquals("Message send", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Hello there"), server.messages);
    }

    @Test
    public void writeToUsRefusesEmptyOfflineAndFailedCalls() throws Exception {
        Constant.ServerLink = CLOSED;
        StartActivity start = start();
        Dialog d = writeToUs(start, "");
        // An empty message is refused with an alert before the network is checked.
        assertEquals("enter your message", info());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the send is refused before the server is called.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((EditText) d.findViewById(R.id.writeus_message_edit)).setText("Hi");
        d.findViewById(R.id.writeUsSend).performClick();
        assertEquals("No internet connection", info());

        shadowOf(cm).setActiveNetworkInfo(online);
        d.findViewById(R.id.writeUsSend).performClick();
        // Online but with the link at the closed port, the call fails: the toast reports a
        // connection error, the dialog stays open and the server receives nothing.
        await(() -> "Connection error".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d.isShowing());
        assertTrue(server.messages.isEmpty());
    }

    @Test
    public void saveShowsServerCodeAndRestoreBringsEveryValueBack() throws Exception {
        StartActivity start = start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Clearing all preferences first means the snapshot below holds only the values set here
        // plus the language.
        prefs.edit().clear().commit();
        Constant.SetLang(app, Languages.English);
        Constant.SetCoinsCount(app, 77);
        Constant.SetLevel(app, 9, Languages.English);
        Constant.SetLevel(app, 4, Languages.Russian);
        Constant.SetLevel(app, 3, Languages.French);
        Constant.SetLastId(app, 8, Languages.English);
        Constant.SetLastId(app, 5, Languages.Russian);
        Constant.SetLastId(app, 2, Languages.French);
        Constant.SetAchivVideo10(app, 1);
        Constant.SetAchivLifeline20(app, 2);
        Constant.SetAchiv5LevelNoLife1Ass(app, 3);
        Constant.SetAchiv15LevelNoLife1Ass(app, 4);
        Constant.SetAchiv15LevelNoLife2Ass(app, 5);
        Constant.SetAchiv15LevelNoLifeOnce(app, 6);
        Constant.SetAchiv50LevelNoLife(app, 7);
        Constant.SetAchiv30LevelOnce(app, 30);
        Constant.SetAchivVideo10Status(app, 1);
        Constant.SetAchivLifeline20Status(app, 2);
        Constant.SetAchiv5LevelNoLife1AssStatus(app, 3);
        Constant.SetAchiv15LevelNoLife1AssStatus(app, 4);
        Constant.SetAchiv15LevelNoLife2AssStatus(app, 5);
        Constant.SetAchiv15LevelNoLifeOnceStatus(app, 6);
        Constant.SetAchiv50LevelNoLifeStatus(app, 7);
        Constant.SetAchiv30LevelOnceStatus(app, 8);
        // A snapshot of every preference before saving. After restore each entry must be back with
        // an equal value, though restore may add entries of its own.
        Map<String, ?> saved = new HashMap<>(prefs.getAll());

        settings(start, R.id.dialog_settings_saveprogress);
        // The save dialog shows the code view only once the server has answered, so the test waits
        // for that view.
        await(() -> dialog().findViewById(R.id.dialogSaveCode) != null);
        String code = text(dialog(), R.id.dialogSaveCode);
        assertFalse(code.isEmpty());

        // Wiping preferences before restoring shows the values come back from the server, not from
        // local storage. English is set again so the messages stay in English.
        prefs.edit().clear().commit();
        Constant.SetLang(app, Languages.English);
        // The code is lowercased to check that restore accepts it regardless of case.
        restore(start, code.toLowerCase());
        await(() -> "Progress successfully restored".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(prefs.getAll().entrySet().containsAll(saved.entrySet()));
    }

    @Test
    public void restoreMapsOldSavesToTheirLanguageAndRefusesBadCodes() throws Exception {
        // A save in the older layout: coins, an unsuffixed level and last_id, a level_ru and one
        // achievement value.
        String data = "{\"dataValues\":{\"coins\":40,\"level\":7,\"last_id\":6,\"level_ru\":9,\"achiv1Value\":5}}";
        // Stored with the French game's package and isNewType false, so restore must apply the
        // unsuffixed level and last_id to French.
        String french = store("com.garbevan.guesswordfr", false, data);
        String other = store("com.example.other", true, data);
        StartActivity start = start();

        restore(start, french);
        await(() -> Constant.GetLevel(app, Languages.French) == 7);
        assertEquals(6, Constant.GetLastId(app, Languages.French));
        assertEquals(40, Constant.GetCoinsCount(app));
        // level_ru and achiv1Value are not applied: English and Russian stay at level 1 and the
        // achievement at 0.
        assertEquals(1, Constant.GetLevel(app, Languages.English));
        assertEquals(1, Constant.GetLevel(app, Languages.Russian));
        assertEquals(0, Constant.GetAchivVideo10(app));
        assertEquals("Progress successfully restored", ShadowToast.getTextOfLatestToast());

        // An empty code gets an alert at once. A save from another package and an unknown code
        // each get their own alert after the server answers.
        restore(start, "");
        assertEquals("Enter code", info());
        restore(start, other);
        await(() -> info().equals("Your restore code is not for this game"));
        restore(start, "NOSUCH");
        await(() -> info().equals("This restore code is incorrect"));

        Constant.ServerLink = CLOSED;
        // A new start screen is built so the restore runs with the link at the closed port and
        // ends in a connection error.
        restore(start(), french);
        await(() -> "Connection error".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void promosLoadOnceAndShowInTheGame() throws Exception {
        // Clearing the promo state makes the next start screen load promos from the server, and
        // the test waits for the list to appear.
        Constant.promoLoadedServer = false;
        Constant.adverts = null;
        Constant.promoId = -1;
        Constant.SetLevel(app, 5, Languages.English);
        SQLhelper.Initialize();
        StartActivity start = start();
        await(() -> Constant.adverts != null);
        List<AndroidPromoItem> ads = Constant.adverts;
        assertEquals(2, ads.size());
        // The pattern accepts either name, so the check does not depend on the order the server
        // returns.
        assertTrue(ads.get(0).name.matches("Crosswords|Anagrams"));
        start();
        // Waits up to one second for the list object to change, which must not happen; the same
        // object must still be there.
        await(() -> ads != Constant.adverts, 1000); // a later start screen asks no more
        assertSame(ads, Constant.adverts);

        ShadowChoreographer.setPaused(true); // frames follow the clock: the promo shows for its 9 s
        start.findViewById(R.id.start_playgame).performClick();
        Intent game = shadowOf(app).getNextStartedActivity();
        // The first game at level 5 shows no promo button and leaves promoId at 0. At level 6 the
        // button shows and promoId moves to 1.
        GameActivity tutorial = Robolectric.buildActivity(GameActivity.class, game).setup().get();
        assertEquals(View.GONE, tutorial.findViewById(R.id.game_promo_btn).getVisibility());
        assertEquals(0, Constant.promoId);
        Constant.SetLevel(app, 6, Languages.English);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, game).setup().get();
        ImageButton promo = activity.findViewById(R.id.game_promo_btn);
        assertEquals(View.VISIBLE, promo.getVisibility());
        assertEquals(1, Constant.promoId);
        // The button image loads asynchronously, so the test waits until it is a bitmap and then
        // checks its width of 64.
        await(() -> promo.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) promo.getDrawable()).getBitmap().getWidth());

        promo.performClick();
        Dialog d = dialog();
        assertEquals(ads.get(0).name, text(d, R.id.dialog_promo_header));
        ImageButton image = d.findViewById(R.id.dialog_promo_image);
        // The dialog loads its own, wider image, 320 pixels, separately from the 64-pixel button
        // image.
        await(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 320);
        d.findViewById(R.id.dialog_promo_button).performClick();
        // The dialog's button opens the first promo's link with ACTION_VIEW.
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(ads.get(0).link, link.getDataString());
    }

    @Test
    public void saveGameJsonLevelReadingAndConflictDialog() throws Exception {
        Constant.SetLevel(app, 12, Languages.English);
        Constant.SetCoinsCount(app, 33);
        SaveGame save = new SaveGame();
        // getBytes builds the save JSON with coins under dataValues, and ReadLevelFromJson reads
        // the English level back as 12.
        String json = new String(save.getBytes(app));
        assertEquals(33, new org.json.JSONObject(json).getJSONObject("dataValues").getInt("coins"));
        assertEquals(12, save.ReadLevelFromJson(json));
        // Each bad input gives 0: null, blank text, broken JSON, dataValues with no level, and a
        // level outside dataValues.
        for (String bad : new String[] {null, " ", "{broken", "{\"dataValues\":{\"coins\":3}}", "{\"level\":4}"})
            assertEquals(0, save.ReadLevelFromJson(bad));

        StartActivity start = start();
        // Shows the conflict dialog once per button, so both buttons are checked to close it. The
        // text names both levels, 3 and 12.
        for (int button : new int[] {R.id.dialog_saveconflict_save, R.id.dialog_saveconflict_cancel}) {
            save.ShowConflictMessage(3, 12, "com.garbevan.guessword", start);
            Dialog d = dialog();
            String message = text(d, R.id.dialog_saveconflict_text);
            assertTrue(message.contains("level is 3") && message.contains("level 12"));
            d.findViewById(button).performClick();
            assertFalse(d.isShowing());
        }
    }
}
