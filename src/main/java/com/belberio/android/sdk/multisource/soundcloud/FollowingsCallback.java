/*
 * Merges one page of followings into source.followings and notifies listeners through
 * onUsersSearched. Each page's next URL is stored there so that getFollowings can read the
 * following cursor from it. A page without a next link marks the result complete.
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
class FollowingsCallback extends SoundcloudSource.PagedCallback<User, SoundcloudUser, SoundcloudUsers> {

    final SoundcloudSource source;

    FollowingsCallback(SoundcloudSource source, MutableResult<User> result, int pageOffset, int pageLimit) {
        // source.super binds the enclosing SoundcloudSource. Offset and limit are stored as 0
        // because this listing pages by URL.
        source.super(result, pageOffset, pageLimit);

        this.source = source;
    }

    @Override
    protected boolean isLastPage() {
        return result.getNext() == null;
    }

    @Override
    public void notifyListeners() {
        MutableResult<User> copy = SoundcloudSource.copyResult(source.followings, source.getId());
        for (SourceListener listener : source.listeners) {
            listener.onUsersSearched(copy);
        }
    }

    @Override
    public List<SoundcloudUser> extractItems(SoundcloudUsers result) {
        source.followings.setNextUrl(result.getNext());
        return result.getUsers();
    }
}
