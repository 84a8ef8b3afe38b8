// Stand-in for the AppLovin user service (not served here): there is no consent dialog; showing
// it reports it dismissed, on the main thread, with no consent given.
package com.applovin.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Consent dialog of the SDK.
 */
public class AppLovinUserService {

    /**
     * Told when the consent dialog is closed.
     */
    public interface OnConsentDialogDismissListener {
        void onDismiss();
    }

    public void preloadConsentDialog() {
    }

    public void showConsentDialog(Activity activity, final OnConsentDialogDismissListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDismiss();
            }
        });
    }
}
