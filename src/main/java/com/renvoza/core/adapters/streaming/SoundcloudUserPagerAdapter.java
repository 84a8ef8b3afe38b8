/*
 * Provides three pages about one user (tracks, playlists and favorited tracks) to a ViewPager. The
 * user id from the constructor is passed, with the number 3 and the streaming list padding, to
 * each page fragment's newInstanceExtraPadding factory. Each fragment is created on its first
 * request and cached by position in a SparseArray. getPageTitle maps the same positions to string
 * resources, and positions other than 0 to 2 throw IllegalArgumentException.
 */
package com.renvoza.core.adapters.streaming;

import android.content.Context;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renvoza.core.R;
import com.renvoza.core.fragments.streaming.FavoritedTracksForUserFragment;
import com.renvoza.core.fragments.streaming.PlaylistsForUserFragment;
import com.renvoza.core.fragments.streaming.TracksForUserFragment;

/**
 * Pager Adapter for a soundcloud user
 */
public class SoundcloudUserPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Positions 0 to 2 line up with NB_FRAGMENTS, so every index the pager requests has a case.
     */
    private static final int FRAGMENT_TRACK = 0;
    private static final int FRAGMENT_PLAYLIST = 1;
    private static final int FRAGMENT_FAVORITES = 2;

    // Currently instantiated fragments
    private SparseArray<Fragment> mFragmentSparseArray;

    /**
     * A static field shared by all instances; getCount returns it directly, so it must equal the
     * number of cases in getItem and getPageTitle.
     */
    private static int NB_FRAGMENTS = 3;

    private Context mContext;
    /**
     * Forwarded unchanged to every page fragment, so all three pages show the same user.
     */
    private String mUserId;

    public SoundcloudUserPagerAdapter(Context context, FragmentManager fm, String userId) {
        super(fm);
        mContext = context;
        mFragmentSparseArray = new SparseArray<>();
        mUserId = userId;
    }

    @Override
    public int getCount() {
        return NB_FRAGMENTS;
    }

    @Override
    public Fragment getItem(int position) {
        // Each case builds its fragment only when the cache has no entry for that position.
        // Example: the first getItem(1) creates a PlaylistsForUserFragment, and later calls return
        // that same instance.
        switch (position) {

            case FRAGMENT_TRACK:
                if (mFragmentSparseArray.get(position) == null) {
                    mFragmentSparseArray.put(position, TracksForUserFragment.newInstanceExtraPadding(3, mUserId,
                            mContext.getResources().getDimensionPixelSize(R.dimen.streaming_list_padding_top),
                            mContext.getResources().getDimensionPixelSize(R.dimen.streaming_list_padding_bottom)));
                }
                return mFragmentSparseArray.get(position);

            case FRAGMENT_PLAYLIST:
                if (mFragmentSparseArray.get(position) == null) {
                    mFragmentSparseArray.put(position, PlaylistsForUserFragment.newInstanceExtraPadding(3, mUserId,
                            mContext.getResources().getDimensionPixelSize(R.dimen.streaming_list_padding_top),
                            mContext.getResources().getDimensionPixelSize(R.dimen.streaming_list_padding_bottom)));
                }
                return mFragmentSparseArray.get(position);

            case FRAGMENT_FAVORITES:
                if (mFragmentSparseArray.get(position) == null) {
                    mFragmentSparseArray.put(position, FavoritedTracksForUserFragment.newInstanceExtraPadding(3, mUserId,
                            mContext.getResources().getDimensionPixelSize(R.dimen.streaming_list_padding_top),
                            mContext.getResources().getDimensionPixelSize(R.dimen.streaming_list_padding_bottom)));
                }
                return mFragmentSparseArray.get(position);

            default:
                // Throws for any position outside 0 to 2.
                throw new IllegalArgumentException("Unsupported position : " + position);

        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles must follow getItem's positions, so that each page is labelled to match its
        // content.
        switch (position) {
            case FRAGMENT_TRACK:
                return mContext.getString(R.string.tracks);

            case FRAGMENT_PLAYLIST:
                return mContext.getString(R.string.playlists);

            case FRAGMENT_FAVORITES:
                return mContext.getString(R.string.favorites);

            default:
                throw new IllegalArgumentException("Unsupported position : " + position);
        }
    }

}
