/*
 * Robolectric tests of the ads around the game, where the chosen language picks the network:
 * English starts Appodeal, and Russian loads Yandex banner, interstitial and rewarded ads. setUp
 * resets the static ad state kept in Constant and Appodeal, so each test begins with nothing
 * loaded or shown. The helpers start the network as the start screen would, open a game level, and
 * end a round through the show-answer lifeline to get the next level's intent. They can also
 * switch the connection off and back on. The tests then read Constant's ad fields, lastAdvertTime
 * and Appodeal.shownBanners to see what was loaded or shown.
 */
package com.garbevan.guessword;

import static android.os.Looper.getMainLooper;
import static com.garbevan.guessword.Constant.Languages.English;
import static com.garbevan.guessword.Constant.Languages.Russian;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.appodeal.ads.Appodeal;
import com.appodeal.consent.ConsentStatus;
import com.yandex.mobile.ads.rewarded.RewardedAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Application app;
    /**
     * Connection saved by online(false) and put back by online(true). Calling online(true) first
     * would install null, the field's initial value, and leave the device offline.
     */
    private NetworkInfo net;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SQLhelper.Initialize();
        // Constant keeps ad state in static fields that outlive a single activity, so it is reset
        // here. A lastAdvertTime of 0 lets the tests detect a shown interstitial by a positive
        // value, and the null ad fields make assertNotNull prove a fresh load.
        Constant.isStart = false;
        Constant.ServerLoaded = true;
        Constant.promoLoadedServer = true;
        Constant.promoId = -1;
        Constant.lastAdvertTime = 0;
        Constant.mRewardedAd = null;
        Constant.mInterstitialAd = null;
        // shownBanners is compared with BANNER_BOTTOM when a banner shows and with 0 after a
        // screen hides it, so it starts at 0.
        Appodeal.shownBanners = 0;
    }

    private static void idle() {
        // Runs tasks already due on the main looper without moving the paused clock, so work
        // posted by the ad code can complete.
        shadowOf(getMainLooper()).idle();
    }

    /** Starts the chosen network as the start screen does after consent. */
    private void init(Constant.Languages lang) {
        Constant.SetLang(app, lang);
        // InitAdvert gets a plain Activity that is built but not taken through onCreate; idle then
        // runs whatever loading it posted.
        Constant.InitAdvert(Robolectric.buildActivity(Activity.class).get());
        idle();
    }

    private GameActivity game(Intent intent) {
        // setup() takes the activity through create, start and resume, so the screen's start-up
        // work has run by the time it is returned.
        return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    private Intent level() {
        // A fresh intent per call, so a test can add extras such as showYandexAdvert without
        // affecting later calls.
        return new Intent(app, GameActivity.class).putExtra("last_id", 0L).putExtra("level", 7);
    }

    private void online(boolean on) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The network is saved before clearing, because once the active network is set to null the
        // shadow has no original to give back.
        if (!on) net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? net : null);
    }

    /** Ends the round with the show-answer lifeline, presses next and gives the next level's intent. */
    private Intent next(GameActivity g) {
        // Ten coins cover the show-answer lifeline, which takes 9 (10 leaves 1 in GameRoundTest),
        // so the round ends without the not-enough-coins dialog.
        Constant.SetCoinsCount(app, 10);
        g.findViewById(R.id.openanswer_lifeline).performClick();
        View next = g.findViewById(R.id.game_resume_button);
        // Polls in 100 ms steps for at most 300 steps, that is 30 s of looper time, until the next
        // button appears; the click happens either way.
        for (int i = 0; i < 300 && next.getVisibility() != View.VISIBLE; i++)
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        next.performClick();
        // Takes the intent the button started off the application's queue; it is null if nothing
        // was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void click(int id) {
        // Targets the newest dialog; if none has been shown, getLatestDialog is null and the
        // lookup throws.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void consentStartsChosenNetworkAndStartAndShopHideBanners() throws Exception {
        // Nothing in the app resets the stand-in, and the start screen skips consent once it is set up.
        Field f = Appodeal.class.getDeclaredField("initialized");
        // The field is private and static, so it is made accessible and written with a null
        // target; setInt shows it is an int.
        f.setAccessible(true);
        f.setInt(null, 0);
        Constant.SetLang(app, English);
        Constant.isStart = true;
        Robolectric.buildActivity(StartActivity.class).setup();
        idle();
        // The three ad types are combined into one flag mask for the check.
        assertTrue(Appodeal.isInitialized(Appodeal.INTERSTITIAL | Appodeal.BANNER | Appodeal.REWARDED_VIDEO));
        assertEquals(ConsentStatus.Obtained, Constant.GetGdprStatus(app));
        game(level());
        // A game screen on the English network shows a bottom banner, while the shop and start
        // screens built afterwards set shownBanners back to 0.
        assertEquals(Appodeal.BANNER_BOTTOM, Appodeal.shownBanners);
        Robolectric.buildActivity(BuyActivity.class).setup();
        assertEquals(0, Appodeal.shownBanners);
        // A game is opened again before the start screen, so the 0 that follows comes from hiding
        // a shown banner and not from the shop's earlier reset.
        game(level());
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals(0, Appodeal.shownBanners);

        // The flag is cleared again so the Russian start goes through consent a second time.
        f.setInt(null, 0);
        Constant.SetLang(app, Russian);
        Constant.isStart = true;
        Robolectric.buildActivity(StartActivity.class).setup();
        idle();
        // On Russian the Yandex rewarded and interstitial ads are loaded, while Appodeal's banner
        // type stays uninitialized.
        assertNotNull(Constant.mRewardedAd);
        assertNotNull(Constant.mInterstitialAd);
        assertFalse(Appodeal.isInitialized(Appodeal.BANNER));
    }

    @Test
    public void gameBottomFrameGetsHeightAndBannerOfChosenNetwork() {
        // At xhdpi one dp is two pixels, so the 184 px frame on this screen is 92 dp, and the 104
        // px frame on the 640 dp screen below is 52 dp.
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-xhdpi");
        init(English);
        assertEquals(184, game(level()).findViewById(R.id.bottomFrameForAdvert).getLayoutParams().height);
        assertEquals(Appodeal.BANNER_BOTTOM, Appodeal.shownBanners);

        // Qualifiers apply to activities built after the call, so the second game gets the smaller
        // screen together with Russian.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
        Appodeal.shownBanners = 0;
        Constant.SetLang(app, Russian);
        ViewGroup frame = game(level()).findViewById(R.id.bottomFrameForAdvert);
        // Idling lets posted work run before the frame is read.
        idle();
        assertEquals(104, frame.getLayoutParams().height);
        assertEquals(0, Appodeal.shownBanners);
        // On Russian no Appodeal banner is counted. Instead Constant.mBannerAd is the frame's
        // first child, and its own first child carries YandexBannerId as content description.
        assertSame(Constant.mBannerAd, frame.getChildAt(0));
        assertEquals(Constant.YandexBannerId, Constant.mBannerAd.getChildAt(0).getContentDescription());
    }

    @Test
    public void interstitialBetweenLevels() {
        init(English);
        // English shows the interstitial as the round ends: the next intent says not to show a
        // Yandex advert, and lastAdvertTime is stamped.
        Intent i = next(game(level()));
        // A default of true makes this pass only when the extra exists and is false.
        assertFalse(i.getBooleanExtra("showYandexAdvert", true));
        assertTrue(Constant.lastAdvertTime > 0);

        Constant.lastAdvertTime = 0;
        // Russian defers the ad. Nothing is stamped at the button, the intent carries
        // showYandexAdvert true, and the next game screen shows the ad on start.
        init(Russian);
        i = next(game(level()));
        assertEquals(0, Constant.lastAdvertTime);
        // A default of false makes this pass only when the extra exists and is true.
        assertTrue(i.getBooleanExtra("showYandexAdvert", false));
        game(i);
        assertTrue(Constant.lastAdvertTime > 0);
    }

    @Test
    public void interstitialKeepsItsIntervalOnlyPreloadsWithoutFlagAndNoneOffline() {
        init(English);
        // The chained assignment gives both the same value, an advert 30 s old. Since the round
        // end leaves it unchanged, 30 s is still inside the interval between interstitials.
        long shown = Constant.lastAdvertTime = System.currentTimeMillis() - 30000;
        Intent i = next(game(level()));
        assertEquals(shown, Constant.lastAdvertTime);
        Constant.lastAdvertTime = 0;
        // With the connection off, no interstitial is shown and lastAdvertTime stays 0.
        online(false);
        next(game(i));
        assertEquals(0, Constant.lastAdvertTime);

        // Still offline, the Russian round end does not ask the next screen for an advert.
        Constant.SetLang(app, Russian);
        i = next(game(level()));
        assertFalse(i.getBooleanExtra("showYandexAdvert", true));
        // Back online, the next screen preloads a Yandex interstitial without showing it, because
        // the flag was false.
        online(true);
        game(i);
        idle();
        assertEquals(0, Constant.lastAdvertTime);
        assertNotNull(Constant.mInterstitialAd);
        // With a 30 s old stamp the flag alone does not show the ad, because the interval still
        // holds.
        Constant.lastAdvertTime = shown;
        game(level().putExtra("showYandexAdvert", true));
        assertEquals(shown, Constant.lastAdvertTime);
    }

    @Test
    public void rewardedVideoGivesTenCoinsOnBothNetworks() {
        // Both networks run in one test, so the video counter adds up across them.
        for (Constant.Languages lang : new Constant.Languages[] {English, Russian}) {
            init(lang);
            // Coins start at 0 on each pass, so 10 afterwards is exactly one reward.
            Constant.SetCoinsCount(app, 0);
            View video = game(level()).findViewById(R.id.video_button);
            // The button shows once a video has loaded, which needs the idle.
            idle();
            assertEquals(View.VISIBLE, video.getVisibility());
            video.performClick();
            click(R.id.dialog_video_watch);
            // The button hides as soon as watching starts, before the reward dialog appears on
            // idle.
            assertEquals(View.INVISIBLE, video.getVisibility());
            idle();
            click(R.id.WinnerButtonInfo);
            assertEquals(10, Constant.GetCoinsCount(app));
            // Appodeal loads the next video at once, and its button slides in again.
            if (lang == English) assertEquals(View.VISIBLE, video.getVisibility());
        }
        // GetAchivVideo10 is not reset between passes and reaches 2, one per watched video.
        assertEquals(2, Constant.GetAchivVideo10(app));
    }

    @Test
    public void noVideoMessageAndVideoFromNotEnoughCoinsDialog() {
        init(English);
        Constant.SetCoinsCount(app, 0);
        View answer = game(level()).findViewById(R.id.openanswer_lifeline);
        // The first video request starts a video. The second, with no idling in between, finds
        // none and shows the no-video alert.
        answer.performClick();
        click(R.id.lifeline_video);
        answer.performClick();
        click(R.id.lifeline_video);
        assertEquals("there is currently no video to view, try later",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Idling then brings the first video's reward dialog, worth 10 coins.
        idle();
        click(R.id.WinnerButtonInfo);
        assertEquals(10, Constant.GetCoinsCount(app));

        Constant.SetLang(app, Russian);
        Constant.SetCoinsCount(app, 0);
        answer = game(level()).findViewById(R.id.openanswer_lifeline);
        // Clearing the Yandex rewarded ad leaves nothing to play, which gives the Russian no-video
        // message.
        Constant.mRewardedAd = null;
        answer.performClick();
        click(R.id.lifeline_video);
        assertEquals("В данный момент нет видео для просмотра, попробуйте позднее",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void leavingAScreenReleasesYandexRewardedAd() {
        init(Russian);
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, level()).setup();
        // Kept to compare identity, since leaving a screen must replace the ad object.
        RewardedAd ad = Constant.mRewardedAd;
        c.get().findViewById(R.id.video_button).performClick();
        click(R.id.dialog_video_watch);
        // The screen is closed mid-video, before any reward, so the video counter stays 0.
        c.pause().stop().destroy();
        idle();
        assertEquals(0, Constant.GetAchivVideo10(app));
        assertNotSame(ad, Constant.mRewardedAd);
        ad = Constant.mRewardedAd;
        // The shop screen's teardown replaces the rewarded ad as well.
        Robolectric.buildActivity(BuyActivity.class).setup().pause().stop().destroy();
        assertNotSame(ad, Constant.mRewardedAd);
    }
}
