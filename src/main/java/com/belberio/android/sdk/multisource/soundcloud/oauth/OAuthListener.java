package com.belberio.android.sdk.multisource.soundcloud.oauth;

import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.OAuthCredential;

/**
 * Interface definition for a callback to be invoked when ConnectionActivity receive any
 * event from Soundcloud.
 */
interface OAuthListener {

    /**
     * OAuthWebViewClient calls this only with a non-null credential.
     */
    void onSuccess(OAuthCredential oAuthCredential);

    /**
     * Carries no error detail; the cause is only logged by the caller.
     */
    void onFailure();
}
