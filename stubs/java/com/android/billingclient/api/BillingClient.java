// Stand-in for Google Play Billing: connects, sells only the in-app products on sale and consumes what is owned.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    /** Tests only: in-app product ids on sale and the purchases owned; both start empty and the app never fills them. */
    public static final List<String> productsOnSale = new ArrayList<>();
    public static final List<Purchase> ownedPurchases = new ArrayList<>();
    /** Tests only: the user backs out of the purchase flow. */
    public static boolean userCancels;

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    private final PurchasesUpdatedListener purchasesListener;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /**
     * The context is ignored.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Setup always reports OK, unlike Play Billing, which binds to the Play Store and can fail;
     * onBillingServiceDisconnected is never called.
     */
    public void startConnection(BillingClientStateListener listener) {
        post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    /**
     * Products come only from the static productsOnSale list, not from the Play Store, and an
     * error code is never given.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList)
            if (ProductType.INAPP.equals(product.productType) && productsOnSale.contains(product.productId))
                details.add(new ProductDetails(product.productId));
        post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK), details));
    }

    /** Buys the first product at once; a product already owned must be consumed before it is bought again. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen opens and the activity is ignored: the purchase completes at once,
        // unlike Play Billing's purchase dialog.
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        int code = BillingResponseCode.OK;
        if (!productsOnSale.contains(productId)) code = BillingResponseCode.ITEM_UNAVAILABLE;
        if (userCancels) code = BillingResponseCode.USER_CANCELED;
        for (Purchase owned : ownedPurchases)
            if (owned.getProducts().contains(productId)) code = BillingResponseCode.ITEM_ALREADY_OWNED;
        BillingResult result = result(code);
        if (code != BillingResponseCode.OK) {
            post(() -> purchasesListener.onPurchasesUpdated(result, null));
            return result;
        }
        Purchase purchase = new Purchase(new JSONObject(Map.of("productId", productId, "purchaseToken", UUID.randomUUID().toString())));
        ownedPurchases.add(purchase);
        post(() -> purchasesListener.onPurchasesUpdated(result, Collections.singletonList(purchase)));
        return result;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = ProductType.INAPP.equals(params.productType) ? new ArrayList<>(ownedPurchases) : new ArrayList<>();
        post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean owned = ownedPurchases.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        BillingResult result = result(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (!pendingPurchases)
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            return new BillingClient(listener);
        }
    }
}
