/*
 * Holds the single process-wide consent manager, created by the first init call and handed out by
 * provideConsentManager, for example to ConsentActivity when it is created. Later init calls are
 * ignored after their null checks.
 */
package com.ralvalor.sdk.adskit.internal.consent;

import android.content.Context;

import androidx.annotation.Keep;

import com.ralvalor.sdk.adskit.AdsKitWrapper;
import com.ralvalor.sdk.adskit.internal.precondition.Precondition;

@Keep
public final class ConsentModule {

    private static ConsentManager consentManager;

    @Keep
    @SuppressWarnings("unused")
    public static void init(Context context, AdsKitWrapper.ConsentWrapper wrapper) {
        Precondition.checkNotNull(context);
        Precondition.checkNotNull(wrapper);
        if (consentManager != null) {
            return;
        }

        consentManager = new ConsentManagerImpl(context, wrapper);
    }

    public static ConsentManager provideConsentManager() {
        // Throws until init has run, so init must come before ConsentActivity is started.
        if (consentManager == null) {
            throw new IllegalStateException("Must call init(Context) before calling this method");
        }
        return consentManager;
    }
}
