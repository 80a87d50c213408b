// Stand-in for the Appodeal consent listener OnConsentFormDismissedListener.
package com.appodeal.consent;

public interface OnConsentFormDismissedListener {
    void onConsentFormDismissed(ConsentManagerError error);
}
