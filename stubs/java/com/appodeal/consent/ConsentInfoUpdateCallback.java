// Stand-in for the Appodeal consent listener ConsentInfoUpdateCallback.
package com.appodeal.consent;

public interface ConsentInfoUpdateCallback {
    void onUpdated();
    void onFailed(ConsentManagerError error);
}
