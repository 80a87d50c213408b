// Stand-in for the Appodeal consent manager: consent is Required once asked for, and Obtained once its form was shown.
package com.appodeal.consent;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentManager {
    private static ConsentStatus status = ConsentStatus.Unknown;

    public static ConsentStatus getStatus() {
        return status;
    }

    /**
     * The parameters are ignored and consent becomes Required unless already Obtained; onFailed is
     * never called, unlike Appodeal's check.
     */
    public static void requestConsentInfoUpdate(ConsentUpdateRequestParameters parameters, ConsentInfoUpdateCallback callback) {
        post(() -> {
            if (status != ConsentStatus.Obtained) status = ConsentStatus.Required;
            callback.onUpdated();
        });
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        if (status == ConsentStatus.Required) new ConsentForm().show(activity, listener);
        else post(() -> listener.onConsentFormDismissed(null));
    }

    public static void load(Context context, OnConsentFormLoadSuccessListener success, OnConsentFormLoadFailureListener failure) {
        post(() -> success.onConsentFormLoadSuccess(new ConsentForm()));
    }

    static void obtained() {
        status = ConsentStatus.Obtained;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
