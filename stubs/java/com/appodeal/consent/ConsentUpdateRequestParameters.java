// Stand-in for the Appodeal consent request parameters.
package com.appodeal.consent;

import android.app.Activity;

public class ConsentUpdateRequestParameters {
    final Activity activity;
    final String appKey;
    final boolean tagForUnderAgeOfConsent;
    final String sdk;
    final String sdkVersion;

    public ConsentUpdateRequestParameters(Activity activity, String appKey, boolean tagForUnderAgeOfConsent, String sdk, String sdkVersion) {
        this.activity = activity;
        this.appKey = appKey;
        this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
        this.sdk = sdk;
        this.sdkVersion = sdkVersion;
    }
}
