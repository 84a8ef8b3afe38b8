/*
 * Holds the name label of one user row and, when the row's C6 view is tapped, opens the SoundCloud
 * user screen with the adapter's context and the music source given at construction. setUser
 * replaces the user that the next tap opens.
 */
package com.renvoza.core.viewholders;

import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import app.source.MusicSource;

import com.belberio.android.sdk.multisource.datamodels.User;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.soundcloud.SoundcloudUserActivity;
import com.renvoza.core.adapters.UserLibraryAdapter;

public class UserLibraryViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

	public TextView name;
	
	private User mUser;
	private UserLibraryAdapter mAdapter;
	private MusicSource mMusicSource;
	
	public UserLibraryViewHolder(View view, UserLibraryAdapter adapter, MusicSource musicSource, User user) {
		mAdapter = adapter;
		mMusicSource = musicSource;
		mUser = user;

		name = (TextView)view.findViewById(R.id.D6);
		view.findViewById(R.id.C6).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		SoundcloudUserActivity.startForSoundcloudUser(mAdapter.getContext(), mUser, mMusicSource);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Menu items are never handled here; returning false leaves them to other listeners.
		return false;
	}
	
	public void setUser(User user) {
		mUser = user;
	}
}
