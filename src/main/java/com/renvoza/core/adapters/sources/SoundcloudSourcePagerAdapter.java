/*
 * Builds six tabbed pages of the signed-in user's own SoundCloud content for a ViewPager, but only
 * while the library source numbered 3 reports a live connection; otherwise it offers no pages.
 * getCount asks MultiSourceLibrary for that source on every call. getItem creates each page
 * fragment on its first request and keeps it in a SparseArray keyed by position. getPageTitle maps
 * the same position constants to string resources, and any position outside 0 to 5 makes getItem
 * and getPageTitle throw IllegalArgumentException.
 */
package com.renvoza.core.adapters.sources;

import android.content.Context;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.soundcloud.SoundcloudConnection;
import com.belberio.android.sdk.multisource.soundcloud.SoundcloudSource;
import com.renvoza.core.R;
import com.renvoza.core.fragments.streaming.FavoritedTrackForMeFragment;
import com.renvoza.core.fragments.streaming.PlaylistForMeFragment;
import com.renvoza.core.fragments.streaming.TracksForMeFragment;
import com.renvoza.core.fragments.streaming.soundcloud.FollowerUserForMeFragment;
import com.renvoza.core.fragments.streaming.soundcloud.FollowingUserForMeFragment;
import com.renvoza.core.fragments.streaming.soundcloud.TrackActivitiesFragment;

public class SoundcloudSourcePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Position constants shared by getItem and getPageTitle; they must stay contiguous from 0,
     * because getCount returns a literal 6 and the pager requests every index below it.
     */
    public static final int PLAYLIST = 0;
    public static final int LIKES = 1;
    public static final int FOLLOWINGS = 2;
    public static final int FOLLOWERS = 3;
    public static final int STREAM = 4;
    public static final int TRACKS = 5;

    private Context mContext;
    /**
     * Fragments already built, keyed by page position; getItem fills it and nothing here removes
     * entries, so a position returns the same instance for the adapter's lifetime.
     */
    private SparseArray<Fragment> mFragmentSparseArray;

    public SoundcloudSourcePagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        // Keeps the application context rather than the caller's, so resource and string lookups
        // don't hold on to the passed-in context.
        this.mContext = context.getApplicationContext();
        mFragmentSparseArray = new SparseArray<>();
    }

    @Override
    public int getCount() {
        // The cast assumes source 3 is a SoundcloudSource; a null result means no such source is
        // available and falls through to zero pages.
        SoundcloudSource genericSoundcloudSource = (SoundcloudSource) MultiSourceLibrary.getInstance().getSource(3);
        if (genericSoundcloudSource != null) {
            SoundcloudConnection soundcloudConnection = genericSoundcloudSource.getConnection();
            // The connection state is read fresh on each call, so the count can switch between 0
            // and 6 whenever the pager asks again.
            if (soundcloudConnection.isConnected()) {
                return 6;
            }
        }

        // With zero pages the pager never calls getItem, so no fragment is created before a
        // connection exists.
        return 0;
    }

    @Override
    public Fragment getItem(int position) {
        // Every case follows the same steps: look up the cache, build the fragment with source
        // number 3 and the top and bottom list padding in pixels from dimension resources if it is
        // missing, then return the cached instance. Example: the first getItem(2) creates a
        // FollowingUserForMeFragment and stores it at key 2, and a second getItem(2) returns that
        // same object.
        switch (position) {
            case PLAYLIST:
                if(mFragmentSparseArray.get(position) == null) {
                    mFragmentSparseArray.put(position, PlaylistForMeFragment.newInstance(3, mContext.getResources().getDimensionPixelSize(R.dimen.soundcloud_list_padding_top), mContext.getResources().getDimensionPixelSize(R.dimen.soundcloud_list_padding_bottom)));
                }
                return mFragmentSparseArray.get(position);

            case LIKES:
                if(mFragmentSparseArray.get(position) == null) {
                    mFragmentSparseArray.put(position, FavoritedTrackForMeFragment.newInstance(3, mContext.getResources().getDimensionPixelSize(R.dimen.soundcloud_list_padding_top), mContext.getResources().getDimensionPixelSize(R.dimen.soundcloud_list_padding_bottom)));
                }
                return mFragmentSparseArray.get(position);

            case FOLLOWINGS:
                if(mFragmentSparseArray.get(position) == null) {
                    mFragmentSparseArray.put(position, FollowingUserForMeFragment.newInstance(3, mContext.getResources().getDimensionPixelSize(R.dimen.soundcloud_list_padding_top), mContext.getResources().getDimensionPixelSize(R.dimen.soundcloud_list_padding_bottom)));
                }
                return mFragmentSparseArray.get(position);

            case FOLLOWERS:
                if(mFragmentSparseArray.get(position) == null) {
                    mFragmentSparseArray.put(position, FollowerUserForMeFragment.newInstance(3, mContext.getResources().getDimensionPixelSize(R.dimen.soundcloud_list_padding_top), mContext.getResources().getDimensionPixelSize(R.dimen.soundcloud_list_padding_bottom)));
                }
                return mFragmentSparseArray.get(position);

            case STREAM:
                if(mFragmentSparseArray.get(position) == null){
                    mFragmentSparseArray.put(position, TrackActivitiesFragment.newInstance(3, mContext.getResources().getDimensionPixelSize(R.dimen.soundcloud_list_padding_top), mContext.getResources().getDimensionPixelSize(R.dimen.soundcloud_list_padding_bottom)));
                }
                return mFragmentSparseArray.get(position);
            case TRACKS:
                if(mFragmentSparseArray.get(position) == null){
                    mFragmentSparseArray.put(position, TracksForMeFragment.newInstance(3, mContext.getResources().getDimensionPixelSize(R.dimen.soundcloud_list_padding_top), mContext.getResources().getDimensionPixelSize(R.dimen.soundcloud_list_padding_bottom)));
                }
                return mFragmentSparseArray.get(position);

            default:
                // Reached for any position outside 0 to 5, such as -1 or 6.
                throw new IllegalArgumentException("Unsupported position : "+position);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Must cover the same positions as getItem, so that each page the pager shows has a title.
        switch (position) {

            case PLAYLIST:
                return mContext.getString(R.string.soundcloud_playlists);

            case LIKES:
                return mContext.getString(R.string.soundcloud_likes);

            case FOLLOWINGS:
                return mContext.getString(R.string.soundcloud_followings);

            case FOLLOWERS:
                return mContext.getString(R.string.soundcloud_followers);

            case STREAM:
                return mContext.getString(R.string.soundcloud_stream);

            case TRACKS:
                return mContext.getString(R.string.soundcloud_tracks);


            default:
                throw new IllegalArgumentException("Unsupported position : "+position);
        }
    }
}
