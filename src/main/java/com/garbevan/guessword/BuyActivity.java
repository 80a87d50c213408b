/*
 * Runs the coin shop screen, where the player gets coins by buying in-app products, watching a
 * rewarded video, sharing a link on Facebook or joining a VK group (the last two depend on the
 * language). Purchases go through one billing client: onCreate connects it, and on successful
 * setup the purchases still owned are credited and consumed. A purchase started from a button is
 * credited through the purchase listener. Every credit goes into the shared count in Constant and
 * is then shown again through UpdateCoins. Ad, share and VK results come back through SDK
 * callbacks and onActivityResult. They all end in the same reward dialogs or coin grants. Leaving
 * the screen goes through one guarded navigation path, so the user cannot start two activities.
 */
package com.garbevan.guessword;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.common.collect.ImmutableList;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.requests.VKRequest;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;

import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens for dialog dismissal so the tracked dialog reference can be dropped.
 */
public class BuyActivity extends Activity implements DialogInterface.OnDismissListener  {

    /**
     * Product ids sold here; AfterBuyEvent maps them to 250, 1000, 3000, 5000 and 7000 coins, so a
     * new product needs an entry there as well.
     */
    static final String ITEM_SKU1 = "guess_word_coins_250";
    static final String ITEM_SKU3 = "guess_word_coins_1000";
    static final String ITEM_SKU5 = "guess_word_coins_3000";
    static final String ITEM_SKU10 = "guess_word_coins_5000";
    static final String ITEM_SKU10_2 = "guess_word_coins_7000";

    private BillingClient billingClient;
    /**
     * Set once navigation away has begun; later back presses and navigation calls then return
     * early.
     */
    private Boolean inProgress = false;
    ShareDialog shareDialog;
    CallbackManager callbackManager;
    /**
     * 1 means the screen was opened from the game, and the back press returns there; any other
     * value, including the 0 default when no extra is passed, returns to the start screen.
     */
    int from_activity = 0;
    private Boolean videoViewed = false;

    /**
     * Last toast time for the purchase listener, kept under the single key "billingToast", so a
     * result message is shown only if the previous result came at least minimumInterval earlier.
     */
    private final Map<String, Long> lastToastMap = new WeakHashMap<>();
    /**
     * Called by the billing client with the result of a purchase flow. It credits and consumes
     * each completed purchase, or picks a localized cancel or error message, which is then
     * throttled before it is shown.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        // The whole callback is dropped when Constant.LastBuyTimeOk() fails; BuyCoins stamps
        // Constant.lastAfterBuyTime on each grant.
        if (!Constant.LastBuyTimeOk())
            return;

        String strMessage = "";
        Constant.Languages lang = Constant.GetLanguage(this);

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Only PURCHASED items are credited; pending ones are skipped here and are
                // credited only once a later billing setup finds them PURCHASED in
                // CheckOnLostPurchases.
                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Coins are granted before the consume request is sent, and only the first
                    // product id of the purchase is used.
                    AfterBuyEvent(purchase.getSkus().get(0));
                    handlePurchase(purchase);
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Cancel and error use separate throttle keys, so a cancel followed at once by an
            // error still passes this first gate.
            if (!CheckToastTime("cancelled"))
                return;
            if(lang == Constant.Languages.Russian)
                strMessage = "Пользователь отменил процесс покупки";
            if(lang == Constant.Languages.English)
                strMessage = "In-app purchase cancelled by user";
            if(lang == Constant.Languages.French)
                strMessage = "Achat intégré annulé par l'utilisateur";
        } else {
            if (!CheckToastTime("error"))
                return;
            if(lang == Constant.Languages.Russian)
                strMessage = "При покупке произошла ошибка";
            if(lang == Constant.Languages.English)
                strMessage = "An error occurred while purchasing";
            if(lang == Constant.Languages.French)
                strMessage = "Une erreur s'est produite lors de l'achat";
        }

        // A second throttle shared by every message. It is recorded even when the message is
        // empty, so a burst of results shows at most one toast per second.
        String type_toast = "billingToast";
        Long lastToast = lastToastMap.get(type_toast);
        long curr_time = SystemClock.uptimeMillis();
        lastToastMap.put(type_toast, curr_time);
        // For a language other than the three handled, strMessage stays empty and nothing is
        // shown.
        if ((lastToast == null) || ((curr_time - lastToast) >= this.minimumInterval))
        {
            if(!strMessage.equals(""))
                ShowToast(strMessage);
        }
    };

    /**
     * Returns true when at least minimumInterval has passed since the previous call with the same
     * key. The time is stored on every call, even a rejected one: calls at 0, 600 and 1700 ms give
     * true, false, true (600 < 1000, then 1700 - 600 = 1100).
     */
    private boolean CheckToastTime(String type_toast){
        Long lastToast = billingToastMap.get(type_toast);
        long curr_time = SystemClock.uptimeMillis();
        billingToastMap.put(type_toast, curr_time);
        return(lastToast == null) || ((curr_time - lastToast) >= minimumInterval);
    }

    /**
     * Throttle window in milliseconds of SystemClock.uptimeMillis, used by both toast maps.
     */
    private final long minimumInterval = 1000L;
    /**
     * Per-key timestamps for CheckToastTime, separate from lastToastMap.
     */
    private Map<String, Long> billingToastMap = new WeakHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);

        // Of these rewarded-video callbacks, only a finished video grants a reward; the others do
        // nothing.
        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded(boolean b) {}
            @Override
            public void onRewardedVideoFailedToLoad() {}
            @Override
            public void onRewardedVideoShown() {}
            @Override
            public void onRewardedVideoShowFailed() {}
            @Override
            public void onRewardedVideoFinished(double amount, String name) {
                giveAReward();
            }
            @Override
            public void onRewardedVideoClosed(boolean finished) {}
            @Override
            public void onRewardedVideoExpired() {}
            @Override
            public void onRewardedVideoClicked() {}
        });

        // TakeDensity must run before PrepareInterface and the first-visit message, because both
        // read Constant.startDensity.
        UpdateCoins();
        TakeDensity();
        PrepareInterface();

        // from_activity is read from the launching intent; with no extras it keeps its 0 default.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            from_activity = extras.getInt("from_activity");
        }

        // Billing connects asynchronously; until setup reports OK, billingAvailability stays false
        // and the buy buttons only show a toast.
        ConnectBilling();
        final Constant.Languages lang = Constant.GetLanguage(this);

        // Constant.FisrtBuyShow decides whether the explanation about free coins is shown on this
        // visit; the Russian text also mentions the VK group.
        if (Constant.FisrtBuyShow(this))
        {
            if(lang == Constant.Languages.Russian)
                Constant.ShowInfoMessage(this, "монеты можно купить или получить бесплатно, просмотрев рекламное видео или вступив в группу VK", Constant.startDensity);
            if(lang == Constant.Languages.English)
                Constant.ShowInfoMessage(this, "coins can be obtained free of charge by viewing a video", Constant.startDensity);
            if(lang == Constant.Languages.French)
                Constant.ShowInfoMessage(this, "les pièces peuvent être obtenues gratuitement en visionnant une vidéo", Constant.startDensity);
        }

        // Both banner types are hidden on this screen.
        Appodeal.hide(this, Appodeal.BANNER);
        Appodeal.hide(this, Appodeal.BANNER_BOTTOM);

        shareDialog = new ShareDialog(this);
        callbackManager = CallbackManager.Factory.create();

        // A successful share grants the repost reward, stores the repost flag and hides the share
        // button. Cancel and error only have English and French toasts, since Russian users are
        // sent to the VK group instead.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                GetCoinsForRepost();
                Constant.SetIsReposted(BuyActivity.this);
                SetRepostButtonState();
            }

            @Override
            public void onCancel() {
                if(lang == Constant.Languages.English)
                    ShowToastLong("Share cancelled");
                if(lang == Constant.Languages.French)
                    ShowToastLong("Partage annulé");
            }

            @Override
            public void onError(FacebookException error) {
                if(lang == Constant.Languages.English)
                    ShowToastLong("Share error");
                if(lang == Constant.Languages.French)
                    ShowToastLong("Erreur de partage");
            }
        });

        // Runs after PrepareInterface, so the visibility set here applies to the button image
        // already chosen there.
        SetRepostButtonState();
        // Runs after PrepareInterface so that hiding the purchase controls comes last.
        UpdateForHuawei();
        // When the Appodeal path is off, a Yandex rewarded ad is loaded up front so it can be
        // ready when the video button is pressed.
        if (!Constant.isAppodeal())
            Constant.LoadYandexRewarded(BuyActivity.this);
    }

    /**
     * Computes the UI scale once per process, using the static Constant.densityTaked flag. It is
     * screen height in pixels divided by 580: a 1920 px tall screen gives 1920 / 580 ≈ 3.31.
     */
    private void TakeDensity(){
        if (!Constant.densityTaked)
        {
            Constant.densityTaked = true;
            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            Constant.startDensity = metrics.heightPixels / 580.0f;
        }
    }

    /**
     * Creates the client on first use and reuses it on reconnects, so the purchase listener is
     * attached only once. Pending purchases are enabled when it is built.
     */
    private void ConnectBilling(){
        if (billingClient == null)
            billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener).enablePendingPurchases().build();

        // A disconnect triggers a new connection while reconnectCount stays under 4, which allows
        // three retries. The count is never reset, so that limit covers the whole life of this
        // activity.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                reconnectCount++;
                if (reconnectCount < 4)
                    ConnectBilling();
            }
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any result other than OK leaves billingAvailability false. On OK, purchases left
                // unconsumed from earlier sessions are credited right away.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    billingAvailability = true;
                    CheckOnLostPurchases();
                }
            }
        });
    }

    int reconnectCount = 0;
    boolean billingAvailability = false;

    /**
     * Consuming a one-time product lets the same coin pack be bought again. The result listener is
     * empty, so a failed consume is not retried here, and the purchase is still owned at the next
     * setup.
     */
    private void handlePurchase(Purchase purchase) {
        if (!purchase.isAcknowledged())
        {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
            };
            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * Looks up the product details for the id, then opens the purchase screen for the first
     * product returned. The coins themselves arrive later through purchasesUpdatedListener.
     */
    private void StartBuyEvent(String sku){
        final Constant.Languages lang = Constant.GetLanguage(this);
        // Checked before any billing call, because the client is unusable until setup has returned
        // OK.
        if (!billingAvailability)
        {
            if(lang == Constant.Languages.Russian)
                ShowToastLong("Сервис покупки временно недоступен, попробуйте позднее");
            if(lang == Constant.Languages.English)
                ShowToastLong("The purchase service is temporarily unavailable, please try later");
            if(lang == Constant.Languages.French)
                ShowToastLong("Le service d'achat est temporairement indisponible, veuillez réessayer plus tard");
            return;
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                ImmutableList.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId(sku)
                                                .setProductType(BillingClient.ProductType.INAPP)
                                                .build()))
                        .build();

        // The details callback is not guaranteed to run on the main thread, so the billing flow is
        // launched through runOnUiThread.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
            if (productDetailsList != null && productDetailsList.size() != 0){
                this.runOnUiThread(() -> {
                    ImmutableList productDetailsParamsList =
                            ImmutableList.of(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetailsList.get(0))
                                            .build()
                            );

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();
                    billingClient.launchBillingFlow(this, billingFlowParams);
                });
            }
            else
            {
                // An empty or null product list, for example an id unknown to the store, ends with
                // a localized "unavailable" toast.
                if(lang == Constant.Languages.Russian)
                    ShowToastLong("Покупка временно недоступна, попробуйте позднее");
                if(lang == Constant.Languages.English)
                    ShowToastLong("Purchase temporarily unavailable, please try later");
                if(lang == Constant.Languages.French)
                    ShowToastLong("Achat temporairement indisponible, veuillez réessayer plus tard");
            }
        });
    }

    /**
     * Runs after each successful billing setup. It credits every owned PURCHASED item that was not
     * yet consumed, for example one whose app was closed before the listener ran, then consumes it
     * so it cannot be credited twice.
     */
    private void CheckOnLostPurchases(){
        if (billingClient == null) return;

        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
            (billingResult, purchases) -> {
                if (purchases != null && purchases.size() != 0) {
                    for (Purchase purchase : purchases) {
                        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // As in the purchase listener, only the first product id of a purchase
                            // is considered.
                            String product_id = purchase.getProducts().get(0);
                            // Only the five known ids grant coins. Any other product id is still
                            // consumed below without a grant.
                            switch (product_id)
                            {
                                case ITEM_SKU1:
                                    AfterBuyEvent(ITEM_SKU1);
                                    break;
                                case ITEM_SKU3:
                                    AfterBuyEvent(ITEM_SKU3);
                                    break;
                                case ITEM_SKU5:
                                    AfterBuyEvent(ITEM_SKU5);
                                    break;
                                case ITEM_SKU10:
                                    AfterBuyEvent(ITEM_SKU10);
                                    break;
                                case ITEM_SKU10_2:
                                    AfterBuyEvent(ITEM_SKU10_2);
                                    break;
                            }
                            // Credit is given before consumption, the same order as in
                            // purchasesUpdatedListener.
                            handlePurchase(purchase);
                        }
                    }
                }
            }
        );
    }

    /**
     * Sets the localized titles and button images. Each label is sized from a base of 20 scaled by
     * Constant.startDensity. For a language outside the three handled, texts and images stay as in
     * the layout.
     */
    private void PrepareInterface(){
        final Constant.Languages lang = Constant.GetLanguage(this);

        AutoResizeTextView textView = (AutoResizeTextView) findViewById(R.id.game_level);
        if (textView != null) {
            textView.setTextSizeFull(20f, Constant.startDensity);
            if(lang == Constant.Languages.Russian)
                textView.setTextAutoSize("магазин");
            if(lang == Constant.Languages.English)
                textView.setTextAutoSize("shop");
            if(lang == Constant.Languages.French)
                textView.setTextAutoSize("boutique");
        }

        textView = (AutoResizeTextView) findViewById(R.id.buy_free_text);
        if (textView != null) {
            textView.setTextSizeFull(20f, Constant.startDensity);
            if(lang == Constant.Languages.Russian)
                textView.setTextAutoSize("бесплатные монеты");
            if(lang == Constant.Languages.English)
                textView.setTextAutoSize("free coins");
            if(lang == Constant.Languages.French)
                textView.setTextAutoSize("jetons gratuits");
        }

        textView = (AutoResizeTextView) findViewById(R.id.buy_purchases_text);
        if (textView != null) {
            textView.setTextSizeFull(20f, Constant.startDensity);
            if(lang == Constant.Languages.Russian)
                textView.setTextAutoSize("покупки");
            if(lang == Constant.Languages.English)
                textView.setTextAutoSize("purchases");
            if(lang == Constant.Languages.French)
                textView.setTextAutoSize("achats");
        }

        ImageButton b = (ImageButton) findViewById(R.id.buy_video_btn);
        if (b != null) {
            if(lang == Constant.Languages.Russian)
                b.setImageResource(R.drawable.coin_video_ru);
            if(lang == Constant.Languages.English)
                b.setImageResource(R.drawable.coin_video);
            if(lang == Constant.Languages.French)
                b.setImageResource(R.drawable.coin_video_fr);
        }

        ImageButton shareBtn = (ImageButton) findViewById(R.id.shareFacebookBtn);
        if (shareBtn != null) {
            if(lang == Constant.Languages.Russian)
                shareBtn.setImageResource(R.drawable.coin_group);
            if(lang == Constant.Languages.English)
                shareBtn.setImageResource(R.drawable.coin_fb);
            if(lang == Constant.Languages.French)
                shareBtn.setImageResource(R.drawable.coin_fb_fr);
        }
    }

    /**
     * Maps a product id to its coin amount. An unknown id matches no branch and grants nothing.
     */
    private void AfterBuyEvent(String sku){
        if (sku.equals(ITEM_SKU1))
            BuyCoins(250);
        if (sku.equals(ITEM_SKU3))
            BuyCoins(1000);
        if (sku.equals(ITEM_SKU5))
            BuyCoins(3000);
        if (sku.equals(ITEM_SKU10))
            BuyCoins(5000);
        if (sku.equals(ITEM_SKU10_2))
            BuyCoins(7000);
    }

    /**
     * When the Constant.isHuawei flag is set, the paid section is hidden. INVISIBLE is used rather
     * than GONE, so the hidden views keep their space and the rest of the layout does not move.
     */
    private void UpdateForHuawei(){
        if (!Constant.isHuawei)
            return;

        AutoResizeTextView textView = (AutoResizeTextView) findViewById(R.id.buy_purchases_text);
        if (textView != null)
            textView.setVisibility(View.INVISIBLE);
        ImageButton b = (ImageButton) findViewById(R.id.buy_btn1);
        if (b != null)
            b.setVisibility(View.INVISIBLE);
        b = (ImageButton) findViewById(R.id.buy_btn2);
        if (b != null)
            b.setVisibility(View.INVISIBLE);
        b = (ImageButton) findViewById(R.id.buy_btn3);
        if (b != null)
            b.setVisibility(View.INVISIBLE);
        b = (ImageButton) findViewById(R.id.buy_btn4);
        if (b != null)
            b.setVisibility(View.INVISIBLE);

        textView = (AutoResizeTextView) findViewById(R.id.buy_bottom_text);
        if (textView != null)
            textView.setVisibility(View.INVISIBLE);
    }

    /**
     * The social button is offered until its reward has been claimed. For Russian it depends on
     * the stored group-join flag, for other languages on the stored repost flag.
     */
    public void SetRepostButtonState()
    {
        ImageButton b = (ImageButton) findViewById(R.id.shareFacebookBtn);
        if (b != null)
        {
            Constant.Languages lang = Constant.GetLanguage(this);
            if (lang == Constant.Languages.Russian)
            {
                if (Constant.GetJoinGroup(this))
                    b.setVisibility(View.INVISIBLE);
                else
                    b.setVisibility(View.VISIBLE);
            }
            else
            {
                if (Constant.isReposted(this))
                    b.setVisibility(View.INVISIBLE);
                else
                    b.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Button handlers taking a View, the signature used for layout click handlers. The fourth
     * button sells ITEM_SKU10_2; ITEM_SKU10 is not sold from any button.
     */
    public void buyClick1(View view) {
        StartBuyEvent(ITEM_SKU1);
    }
    public void buyClick2(View view) {
        StartBuyEvent(ITEM_SKU3);
    }
    public void buyClick3(View view) {
        StartBuyEvent(ITEM_SKU5);
    }
    public void buyClick4(View view) {
        StartBuyEvent(ITEM_SKU10_2);
    }

    /**
     * Results are passed on in order: the pending video reward first, then the Facebook share
     * callback, then VK login. The superclass receives the result only when VK did not handle it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (videoViewed){
            videoViewed = false;
            giveAReward();
        }

        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (!VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
            @Override
            public void onLogin(VKAccessToken token) {
                // isJoinGroup is still true here when a join attempt failed and led to login, so
                // the join is retried once with the new token. Clearing the flag first stops a
                // later login from joining again.
                if (isJoinGroup)
                {
                    isJoinGroup = false;
                    JoinGroup(null);
                }
            }

            @Override
            public void onLoginFailed(VKAuthException exception) {
            }
        })) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean isJoinGroup = false;

    /**
     * Russian users are offered the VK group join; every other language gets the Facebook share.
     */
    public void SendLinkToFacebook(View view) {
        if (Constant.GetLanguage(this) == Constant.Languages.Russian)
            JoinGroup(view);
        else
            ShareToFacebook();
    }

    /**
     * Asks VK to join the group. On success it grants 30 coins once and hides the button. On a
     * failure other than code 15, which the code treats as already being a member and grants
     * nothing for, it falls back to VK login, and onActivityResult then retries the join.
     */
    public void JoinGroup(View v) {

        Constant.playSound(this, "button_click");

        // Marks the join as pending so that a login finished in onActivityResult knows to retry.
        isJoinGroup = true;
        VKRequest request = new VKRequest("groups.join", Constant.VKApiVersion)
                .addParam("group_id", 74568003)
                .addParam("v", Constant.VKApiVersion);

        VK.execute(request, new VKApiCallback() {
            @Override
            // В success мы получаем объект, полученный от сервера
            public void success(Object o) {
                Constant.closeProgress(BuyActivity.this);
                isJoinGroup = false;

                // A response of 1 grants the reward. A different value or a missing field falls
                // through to the error toast below.
                try {
                    JSONObject obj = (JSONObject) o;
                    int joinResult = obj.getInt("response");
                    // Если это 1 значит успешно
                    if (joinResult == 1)
                    {
                        Toast.makeText(getApplicationContext(), "Вы успешно вступили в группу Maple Games", Toast.LENGTH_SHORT).show();
                        Constant.playSound(BuyActivity.this, "coin");
                        Constant.AddCoinsCount(BuyActivity.this, 30);
                        UpdateCoins();
                        Constant.SetJoinGroup(BuyActivity.this);
                        SetRepostButtonState();
                        return;
                    }
                }
                catch (JSONException e) { }

                Toast.makeText(getApplicationContext(), "Ошибка при вступлении в группу", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void fail(Exception e) {
                Constant.closeProgress(BuyActivity.this);
                // A failure that is not a VKApiExecutionException makes the cast throw, which the
                // catch absorbs, so it also ends in the login fallback.
                try {
                    VKApiExecutionException exception = (VKApiExecutionException) e;
                    if (exception.getCode() == 15)
                    {
                        Toast.makeText(BuyActivity.this, "Вы уже участник группы", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                catch (Exception ex) {}

                TryConnectVK();
            }
        });
    }

    /**
     * Permissions asked for when logging in to VK.
     */
    private static VKScope sMyScope[] = new VKScope[]{VKScope.WALL, VKScope.PHOTOS, VKScope.GROUPS};

    /**
     * Login is attempted only when a network is active or connecting; otherwise a "no internet"
     * toast is shown instead.
     */
    private void TryConnectVK(){
        if (isOnline())
            VK.login(this, Arrays.asList(sMyScope));
        else
            Toast.makeText(getApplicationContext(), "Интернет не подключен", Toast.LENGTH_SHORT).show();
    }

    /**
     * Ignores clicks less than 3000 ms after the last accepted one, so a double tap opens only one
     * share dialog. Only accepted clicks move the timestamp: clicks at 10000 and 11500 ms show the
     * dialog once, and a click at 13100 ms shows it again.
     */
    private void ShareToFacebook(){

        if (SystemClock.elapsedRealtime() - sendCertClickTime < 3000)
            return;

        sendCertClickTime = SystemClock.elapsedRealtime();
        try {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.garbevan.guessword&referrer=utm_source%3Dourapp%26utm_medium%3Dfacebook"))
                    .setShareHashtag(new ShareHashtag.Builder()
                            .setHashtag("#GuessTheWordAndroidIOs")
                            .build())
                    .build();
            shareDialog.show(content);
        }
        catch (Exception e)
        {
            final Constant.Languages lang = Constant.GetLanguage(this);
            if(lang == Constant.Languages.English)
                ShowToast("You don't have facebook application");
            if(lang == Constant.Languages.French)
                ShowToast("Vous n'avez pas l'application Facebook");
        }
    }

    /**
     * elapsedRealtime of the last accepted share click, 0 before the first one.
     */
    long sendCertClickTime = 0;

    /**
     * Common path for paid coin grants. It stamps Constant.lastAfterBuyTime before adding the
     * coins and refreshes the counter.
     */
    private void BuyCoins(int count)
    {
        Constant.playSound(this, "coin");
        Constant.lastAfterBuyTime = Constant.GetNowTime();
        Constant.AddCoinsCount(this, count);
        UpdateCoins();
    }

    /**
     * Shared by every rewarded-video path. The dialog is built on the UI thread, because it may be
     * reached from ad SDK callbacks. The video-achievement counter is advanced right away, and its
     * toast appears when Constant.AddAchivVideo10 reports it was earned.
     */
    private void giveAReward(){
        this.runOnUiThread(this::ShowInfoCoins);
        if (Constant.AddAchivVideo10(this))
            ShowAchivMessage();
    }

    private void ShowAchivMessage(){
        final Constant.Languages lang = Constant.GetLanguage(this);
        if(lang == Constant.Languages.Russian)
            ShowToastLong("Вы получили достижение. Награда ждет вас в начальном окне.");
        if(lang == Constant.Languages.English)
            ShowToastLong("You have received the achievement. A reward awaits you in the starting window");
        if(lang == Constant.Languages.French)
            ShowToastLong("Vous avez reçu une récompense pour votre réussite");
    }

    private void ShowToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    private void ShowToastLong(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Reference to a tracked dialog; onDismiss clears it and onResume shows it again.
     */
    private Dialog currentDialog = null;

    /**
     * The reference is cleared only when the dismissed dialog is the tracked one, so closing any
     * other dialog leaves it in place.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        if (dialog == currentDialog)
            currentDialog = null;
    }

    /**
     * Shows the 10-coin reward dialog. The coins are added only when its button is pressed, not
     * when the dialog appears.
     */
    public void ShowInfoCoins() {

        final Dialog d = new Dialog(this, R.style.cust_dialog_promo);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.winner_dialog);
        // Not cancelable, so back and outside taps do nothing and the confirm button is the only
        // way to close it and collect the coins.
        d.setCancelable(false);
        // The window is added while not focusable, and the flag is cleared right after show(), so
        // focus goes to the dialog only after it is on screen.
        Window window = d.getWindow();
        if(window != null)
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        final Constant.Languages lang = Constant.GetLanguage(this);

        AutoResizeTextView winnerCount = (AutoResizeTextView) d.findViewById(R.id.WinnerCount);
        if (winnerCount != null)
            winnerCount.setTextAutoSize(" 10");

        AutoResizeTextView winnerText = (AutoResizeTextView) d.findViewById(R.id.WinnerTextView);
        if (winnerText != null) {
            if(lang == Constant.Languages.Russian)
                winnerText.setTextAutoSize("Ваша награда:");
            if(lang == Constant.Languages.English)
                winnerText.setTextAutoSize("Your reward:");
            if(lang == Constant.Languages.French)
                winnerText.setTextAutoSize("Votre récompense :");
        }

        ImageView imageView = d.findViewById(R.id.WinnerImage);
        imageView.setImageResource(R.drawable.coin);

        ImageButton confirmBtn = (ImageButton) d.findViewById(R.id.WinnerButtonInfo);
        if (confirmBtn != null) {
            // Dismissing first means a fast second tap cannot run the grant twice on the same open
            // dialog.
            confirmBtn.setOnClickListener(view -> {
                d.dismiss();

                Constant.playSound(BuyActivity.this, "coin");
                Constant.AddCoinsCount(BuyActivity.this, 10);
                UpdateCoins();
            });
        }

        d.show();

        if(window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Same dialog as ShowInfoCoins, but with 15 coins for a successful share. The coins are again
     * added only when the confirm button is pressed.
     */
    private void GetCoinsForRepost() {

        final Dialog d = new Dialog(this, R.style.cust_dialog_promo);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.winner_dialog);
        d.setCancelable(false);
        Window window = d.getWindow();

        if(window != null)
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        TextView winnerCount = (TextView) d.findViewById(R.id.WinnerCount);
        if (winnerCount != null)
            winnerCount.setText(" 15");

        ImageView imageView = d.findViewById(R.id.WinnerImage);
        if (imageView != null)
            imageView.setImageResource(R.drawable.coin);

        ImageButton confirmBtn = (ImageButton) d.findViewById(R.id.WinnerButtonInfo);
        // The 15 coins added here match the " 15" shown in the dialog; change both together.
        confirmBtn.setOnClickListener(view -> {
            d.dismiss();

            Constant.playSound(BuyActivity.this, "coin");
            Constant.AddCoinsCount(BuyActivity.this, 15);
            UpdateCoins();
        });

        d.show();

        if(window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Starts a rewarded video after a sound and an internet check. When Appodeal is on, it shows
     * an Appodeal ad; otherwise it shows the preloaded Yandex ad, or a "no video" message when
     * none is loaded.
     */
    public void onRewardedViewDisplay(View view) {
        Constant.playSound(this, "button_click");

        if(!Constant.CheckOnInet(this, true))
            return;

        if (Constant.isAppodeal())
            Constant.ShowRewardedAdvert(this);
        else{
            if (Constant.RewardedIsLoaded()){
                ShowYandexRewarded();
            }
            else
            {
                Constant.Languages lang = Constant.GetLanguage(this);
                if(lang == Constant.Languages.Russian)
                    Constant.ShowInfoMessage(this, "В данный момент нет видео для просмотра, попробуйте позднее", Constant.startDensity);
                if(lang == Constant.Languages.English)
                    Constant.ShowInfoMessage(this, "there is currently no video to view, try later", Constant.startDensity);
                if(lang == Constant.Languages.French)
                    Constant.ShowInfoMessage(this, "En ce moment, il n'y a pas de vidéos à visionner, veuillez ressayer plus tard", Constant.startDensity);
            }
        }
    }

    /**
     * Attaches a fresh listener each time just before showing, so the reward callbacks reach this
     * activity. The ad object is released in Constant after it is dismissed or fails to show.
     */
    private void ShowYandexRewarded(){

        if(Constant.mRewardedAd != null) {
            Constant.mRewardedAd.setAdEventListener(new RewardedAdEventListener() {
                @Override
                public void onAdShown() { }

                @Override
                public void onAdFailedToShow(AdError adError) {
                    Constant.DestroyYandexRewarded(getApplicationContext());
                }

                @Override
                public void onAdDismissed() {
                    Constant.DestroyYandexRewarded(getApplicationContext());
                }

                @Override
                public void onRewarded(Reward reward) {
                    // Only this event grants the reward; closing the ad early grants nothing.
                    giveAReward();
                }

                @Override
                public void onAdClicked() { }

                @Override
                public void onAdImpression(ImpressionData impressionData) { }
            });

            Constant.mRewardedAd.show(this);
        }
    }

    /**
     * Treats a connecting network as online. No active network gives false.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Opens the game at the last id and level stored for the current language. finish() only
     * schedules closing this screen, so the rest of the method still runs and starts the next
     * activity.
     */
    public void StartGameActivity() {
        if(inProgress)
            return;

        Constant.playSound(this, "button_click");
        inProgress = true;
        finish();

        Constant.Languages lang = Constant.GetLanguage(this);
        long last_id = Constant.GetLastId(this, lang);
        int level = Constant.GetLevel(this, lang);

        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("last_id", last_id);
        intent.putExtra("level", level);
        startActivity(intent);

        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    /**
     * Back never just pops this screen: it always navigates to the game or to the start screen,
     * unless navigation has already begun.
     */
    @Override
    public void onBackPressed() {
        if(inProgress)
            return;

        if (from_activity == 1)
            StartGameActivity();
        else
            LoadStartActivity();
    }

    public void LoadStartActivity(){
        if(inProgress)
            return;

        Constant.playSound(this, "button_click");
        inProgress = true;
        finish();

        Intent intent = new Intent(this, StartActivity.class);
        // The false isInit extra tells StartActivity it is being reopened from this screen.
        intent.putExtra("isInit", false);
        startActivity(intent);

        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * A tracked dialog is hidden and shown again before the superclass resumes.
     */
    @Override
    public void onResume() {

        if (currentDialog != null)
        {
            currentDialog.hide();
            currentDialog.show();
        }

        super.onResume();
    }

    /**
     * Reads the stored coin count and shows it. Wrapped in runOnUiThread because billing callbacks
     * call it, and the call runs at once when already on the UI thread.
     */
    private void UpdateCoins(){
        this.runOnUiThread(() -> {
                AutoResizeTextView textView = (AutoResizeTextView) findViewById(R.id.buy_coinscount);
                int coins_count = Constant.GetCoinsCount(BuyActivity.this);
            if (textView != null) {
                textView.setTextAutoSize(String.valueOf(coins_count));
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Releases the rewarded ad and the header background, then calls Constant's cleanup. Any
     * exception during teardown is swallowed, so destroying the screen cannot crash the app.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try{
            Constant.DestroyYandexRewarded(getApplicationContext());

            ((App) getApplication()).unloadBackground(findViewById(R.id.buy_head));
            Constant.onDestroy(this);
        }
        catch (Exception e){
        }
    }
}
