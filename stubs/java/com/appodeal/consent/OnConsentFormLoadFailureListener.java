// Stand-in for the Appodeal consent listener OnConsentFormLoadFailureListener.
package com.appodeal.consent;

public interface OnConsentFormLoadFailureListener {
    void onConsentFormLoadFailure(ConsentManagerError error);
}
