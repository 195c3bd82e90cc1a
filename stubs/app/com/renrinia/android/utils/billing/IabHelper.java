/*
 * Stand-in for the in-app billing helper: there is no store and no billing service here, so setup
 * always reports billing unavailable and nothing is ever bought.
 */
package com.renrinia.android.utils.billing;

import android.content.Context;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * Reports at once, as billing does on a device without a billing service.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable on device."));
    }

    public void dispose() {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }
}
