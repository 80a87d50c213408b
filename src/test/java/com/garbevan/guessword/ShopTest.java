/*
 * Tests the coin shop, BuyActivity, under Robolectric: texts and pictures per language, in-app
 * purchases through BillingClient, rewarded videos, the Facebook share and VK group rewards, the
 * back button, and the layout when isHuawei is set. setUp resets the static state the shop reads,
 * including BillingClient's sale and owned lists and its cancel switch, logs out of VK and moves
 * the main looper's clock forward. The helpers open the shop from either caller, build one whose
 * queued callbacks have not run, read texts and pictures, click and then idle so posted work runs,
 * and claim a reward dialog while checking the coin change.
 */
package com.garbevan.guessword;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.facebook.share.widget.ShareDialog;
import com.garbevan.guessword.standin.StandInServer;
import com.vk.api.sdk.VK;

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

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Constant.isHuawei = false;
        Constant.mRewardedAd = null;
        Constant.lastAfterBuyTime = 0;
        // Products on sale, owned purchases and the cancel switch are static, so they are cleared
        // before every test.
        BillingClient.productsOnSale.clear();
        BillingClient.ownedPurchases.clear();
        BillingClient.userCancels = false;
        VK.logout();
        Constant.SetLang(app, Constant.Languages.English);
        idle(Duration.ofSeconds(3)); // the clock starts near zero: past the share click guard
    }

    @After
    public void tearDown() {
        Constant.isHuawei = false;
    }

    /** Opens the shop as StartActivity (0) and GameActivity (1) build its intent. */
    private BuyActivity open(int from) {
        return Robolectric.buildActivity(BuyActivity.class,
                new Intent(app, BuyActivity.class).putExtra("from_activity", from)).setup().get();
    }

    /** The shop created while the answers of billing and the ad loader are still on their way. */
    private BuyActivity unconnected() {
        // The main looper stays paused after this, so posted work runs only when a test idles it.
        shadowOf(Looper.getMainLooper()).pause();
        return Robolectric.buildActivity(BuyActivity.class,
                new Intent(app, BuyActivity.class).putExtra("from_activity", 0)).create().get();
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Unlike ServerJobsTest's await, this runs only tasks already due and never moves the
            // looper's clock.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int picture(Activity a, int id) {
        // Compares the resource id the drawable was created from, so a picture is checked by its
        // resource, not its pixels.
        return shadowOf(((android.widget.ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click runs the work the click posted, such as billing callbacks, before
        // the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int coins() {
        return Constant.GetCoinsCount(app);
    }

    private void claimReward(int added) {
        int before = coins();
        // The reward dialog must be open. Its button closes it and credits the coins, so the total
        // must be the count before plus added.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.WinnerButtonInfo).performClick();
        assertFalse(d.isShowing());
        assertEquals(before + added, coins());
    }

    @Test
    public void shopShowsCoinsTextsPicturesInLanguageAndHintOnce() {
        Constant.SetLang(app, Constant.Languages.French);
        Constant.SetCoinsCount(app, 42);
        BuyActivity shop = open(0);
        assertEquals("42", text(shop, R.id.buy_coinscount));
        assertEquals("boutique", text(shop, R.id.game_level));
        assertEquals("jetons gratuits", text(shop, R.id.buy_free_text));
        assertEquals("achats", text(shop, R.id.buy_purchases_text));
        // The video and share buttons use their French pictures.
        assertEquals(R.drawable.coin_video_fr, picture(shop, R.id.buy_video_btn));
        assertEquals(R.drawable.coin_fb_fr, picture(shop, R.id.shareFacebookBtn));
        // The first opening shows a hint alert. A second opening shows none, so the latest alert
        // is still the same object.
        Dialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("les pièces peuvent être obtenues gratuitement en visionnant une vidéo", message());
        open(0);
        assertSame(hint, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void packButtonAnswersUnpaidOrServiceUnavailable() {
        Constant.SetCoinsCount(app, 5);
        BuyActivity shop = open(0);
        // With nothing on sale, a pack click toasts and leaves the coins at 5.
        click(shop, R.id.buy_btn1);
        assertEquals("Purchase temporarily unavailable, please try later", ShadowToast.getTextOfLatestToast());
        assertEquals(5, coins());

        shop = unconnected();
        // In the unconnected shop the click gets the service-unavailable toast instead, still with
        // no coin change.
        shop.findViewById(R.id.buy_btn4).performClick();
        assertEquals("The purchase service is temporarily unavailable, please try later", ShadowToast.getTextOfLatestToast());
        assertEquals(5, coins());
    }

    @Test
    public void paidPurchaseIsCreditedConsumedGuardedAndFailuresToastOncePerInterval() throws Exception {
        // Only the 1000 and 250 packs are on sale. buy_btn2 buys the 1000 pack, as the coin count
        // and label show.
        BillingClient.productsOnSale.add("guess_word_coins_1000");
        BillingClient.productsOnSale.add("guess_word_coins_250");
        BuyActivity shop = open(0);
        click(shop, R.id.buy_btn2);
        assertEquals(1000, coins());
        assertEquals("1000", text(shop, R.id.buy_coinscount));
        assertTrue(BillingClient.ownedPurchases.isEmpty()); // consumed

        click(shop, R.id.buy_btn2); // a repeat within the guard time: ignored, left owned
        assertEquals(1000, coins());
        assertEquals(1, BillingClient.ownedPurchases.size());

        Constant.lastAfterBuyTime = 0; // the guard time has passed
        idle(Duration.ofSeconds(1));
        // Failure toasts are limited to one per interval: a second failure right away is silent,
        // and after another second of looper time a toast shows again.
        int toasts = ShadowToast.shownToastCount();
        click(shop, R.id.buy_btn2); // already owned: the purchase fails
        assertEquals("An error occurred while purchasing", ShadowToast.getTextOfLatestToast());
        click(shop, R.id.buy_btn2);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        idle(Duration.ofSeconds(1));
        click(shop, R.id.buy_btn2);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        // With userCancels set, the billing flow reports a user cancel and the shop shows its own
        // cancel toast.
        BillingClient.userCancels = true;
        idle(Duration.ofSeconds(1));
        click(shop, R.id.buy_btn1);
        assertEquals("In-app purchase cancelled by user", ShadowToast.getTextOfLatestToast());

        for (String sku : new String[]{"250", "3000", "5000", "7000"})
            BillingClient.ownedPurchases.add(new Purchase("{\"productId\":\"guess_word_coins_" + sku + "\",\"purchaseToken\":\"t" + sku + "\"}", ""));
        open(0); // purchases found on connecting
        // 1000 bought, plus 1000 left owned, plus 250 + 3000 + 5000 + 7000, makes 17250.
        assertEquals(1000 + 1000 + 250 + 3000 + 5000 + 7000, coins());
        assertTrue(BillingClient.ownedPurchases.isEmpty());
    }

    @Test
    public void rewardedVideoOfEitherAdNetworkGivesTenCoins() {
        // Runs in Russian and in English. When isAppodeal is true, InitAdvert must run before the
        // video button works.
        for (Constant.Languages lang : new Constant.Languages[]{Constant.Languages.Russian, Constant.Languages.English}) {
            Constant.SetLang(app, lang);
            BuyActivity shop = open(0);
            if (Constant.isAppodeal())
                Constant.InitAdvert(shop); // as the start screen does
            click(shop, R.id.buy_video_btn);
            claimReward(10);
        }
    }

    @Test
    public void noVideoOrOfflineShowsItsMessage() {
        Constant.SetLang(app, Constant.Languages.Russian);
        BuyActivity shop = unconnected(); // its video not loaded yet
        shop.findViewById(R.id.buy_video_btn).performClick();
        // The video is not loaded yet because the looper is still paused, so the no-video alert
        // appears in Russian.
        assertEquals("В данный момент нет видео для просмотра, попробуйте позднее", message());

        // With no active network, the same button reports that the device is offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(shop, R.id.buy_video_btn);
        assertEquals("Нет подключения к интернету", message());
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void installFacebook() {
        // Registers an activity in the com.facebook.katana package that handles
        // ShareDialog.ACTION_SHARE, so the shop finds the app and starts the share.
        ComponentName fb = new ComponentName("com.facebook.katana", "ShareActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(fb);
        IntentFilter filter = new IntentFilter(ShareDialog.ACTION_SHARE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(fb, filter);
    }

    private static Intent shareResult(BuyActivity shop, int code, Intent data) {
        // Takes the share intent the shop started for a result, checks its action, and returns the
        // given result code and data to the shop.
        Intent share = shadowOf(shop).getNextStartedActivityForResult().intent;
        assertEquals(ShareDialog.ACTION_SHARE, share.getAction());
        shadowOf(shop).receiveResult(share, code, data);
        return share;
    }

    @Test
    public void facebookRepostRewardsFifteenRemembersAndHidesButton() throws Exception {
        installFacebook();
        BuyActivity shop = open(0);
        click(shop, R.id.shareFacebookBtn);
        Intent share = shareResult(shop, Activity.RESULT_OK, new Intent());
        // The shared link is the game's store page.
        assertTrue(share.getStringExtra("link").startsWith("https://play.google.com/store/apps/details?id=com.garbevan.guessword"));
        claimReward(15);
        assertTrue(Constant.isReposted(app));
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.shareFacebookBtn).getVisibility());
    }

    @Test
    public void facebookMissingCancelAndErrorToast() throws Exception {
        BuyActivity shop = open(0);
        click(shop, R.id.shareFacebookBtn);
        assertEquals("You don't have facebook application", ShadowToast.getTextOfLatestToast());

        installFacebook();
        click(shop, R.id.shareFacebookBtn); // within 3 s of the last try: ignored
        assertNull(shadowOf(shop).getNextStartedActivityForResult());
        idle(Duration.ofSeconds(3));
        click(shop, R.id.shareFacebookBtn);
        // A cancelled result toasts and gives nothing. An OK result carrying an error type toasts
        // an error. Neither marks the repost or hides the button.
        shareResult(shop, Activity.RESULT_CANCELED, null);
        assertEquals("Share cancelled", ShadowToast.getTextOfLatestToast());

        idle(Duration.ofSeconds(3));
        click(shop, R.id.shareFacebookBtn);
        shareResult(shop, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.ERROR_TYPE, "ApplicationError"));
        assertEquals("Share error", ShadowToast.getTextOfLatestToast());
        assertFalse(Constant.isReposted(app));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.shareFacebookBtn).getVisibility());
    }

    @Test
    public void vkJoinLogsInThenRewardsThirtyOnceAndAlreadyMemberAfter() throws Exception {
        StandInServer server = new StandInServer();
        // The VK join goes through the server, so the property points at a new local server and is
        // restored in finally, even when an assertion fails.
        String url = server.start(), old = System.getProperty("guessword.server");
        System.setProperty("guessword.server", url);
        try {
            Constant.SetLang(app, Constant.Languages.Russian);
            BuyActivity shop = open(0);
            // In Russian the share button shows the group picture and joins the VK group instead
            // of sharing.
            assertEquals(R.drawable.coin_group, picture(shop, R.id.shareFacebookBtn));
            click(shop, R.id.shareFacebookBtn); // not logged in: the join fails and the login starts
            Intent login = shadowOf(shop).getNextStartedActivityForResult().intent;
            assertEquals(VK.LOGIN_ACTION, login.getAction());
            // Returning an access token from the login lets the join go through. The 30-coin
            // reward arrives asynchronously, so the test waits for it.
            shadowOf(shop).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok"));
            await(() -> coins() == 30);
            assertTrue(Constant.GetJoinGroup(app));
            assertEquals(View.INVISIBLE, shop.findViewById(R.id.shareFacebookBtn).getVisibility());

            // Asking to join again when already joined toasts that the user is a member, adds
            // nothing and starts no login.
            shop.SendLinkToFacebook(null);
            await(() -> "Вы уже участник группы".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(30, coins());
            assertNull(shadowOf(shop).getNextStartedActivityForResult());
        } finally {
            server.stop();
            System.setProperty("guessword.server", old);
        }
    }

    @Test
    public void backReturnsToGameAtSavedLevelOrToStart() {
        Constant.SetLevel(app, 4, Constant.Languages.English);
        Constant.SetLastId(app, 17, Constant.Languages.English);
        // Opened from the game (1), back reopens GameActivity with the saved English level 4 and
        // last id 17. Opened from the start screen (0), back returns to StartActivity. Either way
        // the shop finishes.
        BuyActivity shop = open(1);
        shop.onBackPressed();
        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("level", 0));
        // last_id travels as a long extra, so it is read with getLongExtra.
        assertEquals(17, next.getLongExtra("last_id", 0));
        assertTrue(shop.isFinishing());

        shop = open(0);
        shop.onBackPressed();
        next = shadowOf(shop).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(shop.isFinishing());
    }

    @Test
    public void huaweiHidesPurchaseTextsAndButtons() {
        // With isHuawei set, the purchase header, the four pack buttons and the bottom text turn
        // invisible. The video button stays visible in both runs.
        int[] ids = {R.id.buy_purchases_text, R.id.buy_btn1, R.id.buy_btn2, R.id.buy_btn3, R.id.buy_btn4, R.id.buy_bottom_text};
        for (boolean huawei : new boolean[]{false, true}) {
            Constant.isHuawei = huawei;
            BuyActivity shop = open(0);
            for (int id : ids)
                assertEquals(huawei ? View.INVISIBLE : View.VISIBLE, shop.findViewById(id).getVisibility());
            assertEquals(View.VISIBLE, shop.findViewById(R.id.buy_video_btn).getVisibility());
        }
    }
}
