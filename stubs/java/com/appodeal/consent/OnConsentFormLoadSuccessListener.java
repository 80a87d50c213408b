// Stand-in for the Appodeal consent listener OnConsentFormLoadSuccessListener.
package com.appodeal.consent;

public interface OnConsentFormLoadSuccessListener {
    void onConsentFormLoadSuccess(ConsentForm consentForm);
}
