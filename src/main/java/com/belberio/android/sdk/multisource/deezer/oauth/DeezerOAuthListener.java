package com.belberio.android.sdk.multisource.deezer.oauth;

/**
 * Listener used to manage the response from Deezer when oauth connection is asked.
 *
 */
interface DeezerOAuthListener {

    /**
     * Called when connexion is done and successful.
     */
    void onSuccess(DeezerAccessToken accessToken);

    /**
     * Called when connexion has failed.
     */
    void onFailure();

}
