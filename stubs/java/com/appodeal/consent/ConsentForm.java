// Stand-in for the Appodeal consent form: showing it obtains consent and reports the dismissal.
package com.appodeal.consent;

import android.app.Activity;

public class ConsentForm {
    ConsentForm() {
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        ConsentManager.post(() -> {
            ConsentManager.obtained();
            listener.onConsentFormDismissed(null);
        });
    }
}
