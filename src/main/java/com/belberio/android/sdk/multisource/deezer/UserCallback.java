/*
 * Completes DeezerProvider.fetchCurrentUser. ItemCallback stores the user as a one-element
 * userResult with total 1 and code 2, or sets code 42, and onComplete sends one copy through
 * onUsersLoaded.
 */
package com.belberio.android.sdk.multisource.deezer;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;
import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.User;
import com.belberio.android.sdk.multisource.deezer.model.DeezerUser;

class UserCallback extends DeezerProvider.ItemCallback<User, DeezerUser> {
    final DeezerProvider provider;

    UserCallback(DeezerProvider deezerProvider, MusicSource.SourceResult<User> result, int offset) {
        deezerProvider.super(result, offset);
        provider = deezerProvider;
    }

    @Override
    public void onComplete() {
        // Once a user is stored, countResults keeps code 2, so no further request goes out until
        // release.
        SourceResult<User> newResult = DeezerProvider.copyResult(result, provider.getId());
        for (SourceListener listener: provider.listeners) {
            listener.onUsersLoaded(newResult);
        }
    }
}
