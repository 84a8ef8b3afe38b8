/*
 * Merges one page of followers into source.followers and notifies listeners through
 * onUsersFetched. Each page's next URL is stored there, and getFollowers reads the cursor for the
 * following request from it. Paging ends when a page has no next link.
 */
package com.belberio.android.sdk.multisource.soundcloud;

import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.User;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudUser;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.collection.SoundcloudUsers;

import java.util.List;

/**
 * {@link retrofit.Callback} for {@link com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.collection.SoundcloudUsers}
 */
class FollowersCallback extends SoundcloudSource.PagedCallback<User, SoundcloudUser, SoundcloudUsers> {

    final SoundcloudSource source;

    FollowersCallback(SoundcloudSource source, MutableResult<User> result, int pageOffset, int pageLimit) {
        // source.super binds the enclosing SoundcloudSource. Offset and limit are 0 because this
        // listing pages by cursor, not by offset.
        source.super(result, pageOffset, pageLimit);

        this.source = source;
    }

    @Override
    protected boolean isLastPage() {
        return result.getNext() == null;
    }

    @Override
    public void notifyListeners() {
        MutableResult<User> copy = SoundcloudSource.copyResult(source.followers, source.getId());
        for (SourceListener listener : source.listeners) {
            listener.onUsersFetched(copy);
        }
    }

    @Override
    public List<SoundcloudUser> extractItems(SoundcloudUsers result) {
        source.followers.setNextUrl(result.getNext());
        return result.getUsers();
    }
}
