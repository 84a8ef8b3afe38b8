/*
 * Stores the user's consent as a boolean in private shared preferences, mirrors it in memory, and
 * forwards each change to the consent wrapper. The constructor loads the stored value, which is
 * false when nothing has been saved, so getStatus never reads storage. saveStatus writes the
 * preference with apply, calls grandConsent or revokeConsent on the wrapper, then updates the
 * cached field. It does not notify listeners, so callers send events separately through
 * notifyUserConsentListeners.
 */
package com.ralvalor.sdk.adskit.internal.consent;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvalor.sdk.adskit.AdsKitWrapper;
import com.ralvalor.sdk.adskit.consent.UserConsentEvent;
import com.ralvalor.sdk.adskit.consent.UserConsentListener;
import com.ralvalor.sdk.adskit.internal.precondition.Precondition;

import java.util.ArrayList;
import java.util.List;

/**
 * Internal class used by the library to store the user consent and notify its listeners.
 */
public class ConsentManagerImpl implements ConsentManager {

    private final SharedPreferences preferences;
    private final AdsKitWrapper.ConsentWrapper wrapper;
    private final List<UserConsentListener> listeners;

    // Save the consent value.
    // Boolean = the user gave us the publisher consent
    private boolean status;

    ConsentManagerImpl(Context context, AdsKitWrapper.ConsentWrapper wrapper) {
        Precondition.checkNotNull(context);
        Precondition.checkNotNull(wrapper);
        this.wrapper = wrapper;
        this.listeners = new ArrayList<>();
        // The file name here and the key used by loadStatus and saveStatus must stay unchanged, or
        // consent saved earlier is read back as false.
        preferences = context.getSharedPreferences("mwm_adskit_sdk_consent", Context.MODE_PRIVATE);
        status = loadStatus();
    }

    private boolean loadStatus() {
        return preferences.getBoolean("is_user_agree", false);
    }

    @Override
    public void addUserConsentListener(UserConsentListener listener) {
        Precondition.checkNotNull(listener);
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public boolean getStatus() {
        return status;
    }

    @Override
    public void notifyUserConsentListeners(UserConsentEvent event) {
        // The size is re-read on each pass, so a listener added during delivery is also called in
        // the same pass.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onUserConsentEventReceived(event);
        }
    }

    @Override
    public void removeUserConsentListener(UserConsentListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void saveStatus(boolean status) {
        // apply commits the write asynchronously, while the in-memory status below changes at
        // once.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_user_agree", status);
        editor.apply();
        if (status) {
            wrapper.grandConsent();
        } else {
            wrapper.revokeConsent();
        }
        this.status = status;
    }
}
