/*
 * Robolectric tests of the game screen's help button, which asks friends about the current board.
 * In Russian it logs in to VK and posts a JPEG of the board to the wall through a local server. In
 * English and French it opens the Facebook share dialog with the board as a photo, or shows a
 * toast when that app is missing. setUp points the app at a fresh StandInServer and logs out of
 * VK, and the helpers open a level, tap and idle, and fake the VK login result. The tests also
 * cover upload errors, losing the connection and cases where help is ignored.
 */
package com.garbevan.guessword;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.garbevan.guessword.standin.StandInServer;
import com.sun.net.httpserver.HttpServer;
import com.vk.api.sdk.VK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AskFriendsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        // start() returns the server's base URL, which is stored in both Constant.ServerLink and
        // the guessword.server property; the wall posts counted later in server.wallPosts arrive
        // there.
        String url = server.start();
        Constant.ServerLink = url;
        System.setProperty("guessword.server", url);
        // Logging out makes the first help tap start the VK login that login() expects.
        VK.logout();
        SQLhelper.Initialize();
    }

    @After
    public void tearDown() {
        server.stop();
        // Only one test sets guessword.vk, while guessword.server is overwritten in each setUp.
        System.clearProperty("guessword.vk");
    }

    private GameActivity game(Constant.Languages lang) {
        Constant.SetLang(app, lang);
        // Level 6 with last_id 5 as a long, past the tutorial levels 1 to 5 checked in
        // GameRoundTest.
        Intent intent = new Intent(app, GameActivity.class).putExtra("last_id", 5L).putExtra("level", 6);
        return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs the work the click posted before the test looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }


    private static IntentForResult login(GameActivity g) {
        // Consumes the next activity started for result and checks that it is VK's login with VK's
        // request code; later calls see only newer starts.
        IntentForResult login = shadowOf(g).getNextStartedActivityForResult();
        assertEquals(VK.LOGIN_ACTION, login.intent.getAction());
        assertEquals(VK.LOGIN_REQUEST_CODE, login.requestCode);
        return login;
    }

    private static void loggedIn(GameActivity g, IntentForResult login) {
        // Feeds the login intent back as RESULT_OK with an access token, as a successful VK login
        // would.
        shadowOf(g).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok"));
    }

    private static boolean progressClosed() {
        // Reads the newest dialog, taken here as the progress dialog; it throws if no dialog was
        // ever shown.
        return !ShadowDialog.getLatestDialog().isShowing();
    }

    private ConnectivityManager cm() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void russianHelpLogsInThenPostsTheBoardToTheVkWall() throws Exception {
        GameActivity g = game(Constant.Languages.Russian);
        tap(g, R.id.game_gp_help);
        IntentForResult login = login(g);
        // The progress dialog is already closed while the login screen is open.
        assertTrue(progressClosed());

        loggedIn(g, login);
        // The test waits for the success toast rather than idling once.
        ShopTest.await(() -> "Вопрос размещен на стене".equals(ShadowToast.getTextOfLatestToast()));
        byte[] jpg = Files.readAllBytes(new File(g.getCacheDir(), "vk_image.jpg").toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the cached board picture was written as
        // a JPEG.
        assertTrue(jpg[0] == (byte) 0xFF && jpg[1] == (byte) 0xD8);
        assertEquals(1, server.wallPosts.size());
        // The single post carries the app's store link.
        assertTrue(server.wallPosts.get(0).contains("play.google.com/store/apps/details?id=com.garbevan.guessword"));
        assertTrue(progressClosed());
        // No second login was started once the token was given.
        assertNull(shadowOf(g).getNextStartedActivityForResult());
    }

    @Test
    public void vkFailuresShowTheErrorOrTheOfflineNotice() throws Exception {
        // A one-element array lets the handler lambda read an answer the test swaps later; the
        // first answer names an upload address on port 1.
        String[] answer = {"{\"response\":{\"upload_url\":\"http://127.0.0.1:1/\"}}"};
        // Port 0 asks the system for a free loopback port, which is read back through getAddress.
        HttpServer vk = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        vk.createContext("/", ex -> {
            byte[] b = answer[0].getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent with status 200 so the client reads the full JSON.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        vk.start();
        // The guessword.vk property points the app's VK calls at this server and is cleared in
        // tearDown.
        System.setProperty("guessword.vk", "http://127.0.0.1:" + vk.getAddress().getPort() + "/");
        try {
            // The upload address refuses the connection.
            GameActivity g = game(Constant.Languages.Russian);
            tap(g, R.id.game_gp_help);
            loggedIn(g, login(g));
            // Toasts accumulate over the test, so the count marks which attempt has finished.
            ShopTest.await(() -> ShadowToast.shownToastCount() == 1);
            assertEquals("Произошла ошибка, попробуйте позднее", ShadowToast.getTextOfLatestToast());
            assertTrue(progressClosed());
            assertNull(shadowOf(g).getNextStartedActivityForResult());

            // An answer without the upload address.
            answer[0] = "{\"response\":{}}";
            // There is no logout in between, so this tap goes to the VK request without a login
            // screen.
            g = game(Constant.Languages.Russian);
            tap(g, R.id.game_gp_help);
            ShopTest.await(() -> ShadowToast.shownToastCount() == 2);
            assertEquals("Произошла ошибка, попробуйте позднее", ShadowToast.getTextOfLatestToast());
            assertTrue(progressClosed());
        } finally {
            // stop(0) closes at once, and finally runs it even when an assertion above fails.
            vk.stop(0);
        }

        // Not logged in, and the connection drops before the login would start.
        VK.logout();
        GameActivity g = game(Constant.Languages.Russian);
        g.findViewById(R.id.game_gp_help).performClick();
        shadowOf(cm()).setActiveNetworkInfo(null);
        // Only now does the click's posted work run; it finds no network, shows the offline toast
        // and starts no login.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Интернет не подключен", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(g).getNextStartedActivityForResult());
    }

    @Test
    public void englishAndFrenchShareTheBoardAsAFacebookPhoto() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the paused clock starts near 0
        GameActivity fr = game(Constant.Languages.French);
        tap(fr, R.id.game_gp_help);
        // Without a Facebook app installed, each language shows its own toast.
        assertEquals("Vous n'avez pas l'application Facebook", ShadowToast.getTextOfLatestToast());

        GameActivity g = game(Constant.Languages.English);
        tap(g, R.id.game_gp_help);
        assertEquals("You don't have facebook application", ShadowToast.getTextOfLatestToast());

        ComponentName fb = new ComponentName("com.facebook.katana", "com.facebook.katana.ShareActivity");
        // Registers a Facebook share activity so the package manager can resolve
        // ShareDialog.ACTION_SHARE.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(fb);
        // The double-brace subclass adds CATEGORY_DEFAULT, which Android requires for an activity
        // to receive an implicit intent.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(fb, new IntentFilter(ShareDialog.ACTION_SHARE) {{ addCategory(Intent.CATEGORY_DEFAULT); }});
        // Two seconds after the previous tap, a help tap starts nothing; one second later, three
        // in all, a tap opens the share dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(g, R.id.game_gp_help);
        assertNull(shadowOf(g).getNextStartedActivityForResult());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(g, R.id.game_gp_help);
        IntentForResult share = shadowOf(g).getNextStartedActivityForResult();
        // The share goes out with ShareDialog's request code, the game's hashtag and exactly one
        // board photo of positive width.
        assertEquals(ShareDialog.REQUEST_CODE, share.requestCode);
        assertEquals("#GuessTheWordAndroidIOs", share.intent.getStringExtra("hashtag"));
        ArrayList<Bitmap> photos = share.intent.getParcelableArrayListExtra("photos");
        assertEquals(1, photos.size());
        assertTrue(photos.get(0).getWidth() > 0);
    }

    @Test
    public void helpIsIgnoredAfterTheRoundOfflineAndWhileOpeningALetter() throws Exception {
        // 100 coins pay for the show-answer lifeline that ends the round.
        Constant.SetCoinsCount(app, 100);
        GameActivity g = game(Constant.Languages.Russian);
        tap(g, R.id.openanswer_lifeline);
        // Three seconds let the round finish before help is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        tap(g, R.id.game_gp_help);
        assertNull(shadowOf(g).getNextStartedActivityForResult());
        // An ignored tap leaves the button enabled.
        assertTrue(g.findViewById(R.id.game_gp_help).isEnabled());

        // Saved so the connection can be restored after the offline check.
        NetworkInfo net = cm().getActiveNetworkInfo();
        shadowOf(cm()).setActiveNetworkInfo(null);
        g = game(Constant.Languages.Russian);
        tap(g, R.id.game_gp_help);
        // Offline before the tap, help shows an alert whose text differs from the toast shown when
        // the connection drops after the click.
        assertEquals("Нет подключения к интернету", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(g).getNextStartedActivityForResult());
        assertTrue(g.findViewById(R.id.game_gp_help).isEnabled());

        shadowOf(cm()).setActiveNetworkInfo(net);
        // Open-one is followed by a help tap while it is active, and the button stays enabled.
        g.findViewById(R.id.openone_lifeline).performClick();
        g.findViewById(R.id.game_gp_help).performClick(); // no idling: the rotating cells never stop
        assertTrue(g.findViewById(R.id.game_gp_help).isEnabled());
    }
}
