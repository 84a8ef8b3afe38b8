/*
 * Supplies the tabs of a library source browser: tracks, artists, albums, playlists and, for
 * source id 0 outside demo mode, mixes. getCount chooses 4 or 5 tabs from CoreState's demo flag
 * and the source id, and since MIXES_FRAGMENT is the last position, a count of 4 hides only it.
 * Fragments are built on first request and cached by position, and setPrimaryItem tells the shown
 * fragment it is displayed.
 */
package com.renvoza.core.adapters.sources;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.fragments.AbstractContentFragment;
import com.renvoza.core.fragments.commons.AlbumListFragment;
import com.renvoza.core.fragments.commons.ArtistListFragment;
import com.renvoza.core.fragments.commons.PlaylistListFragment;
import com.renvoza.core.fragments.commons.TrackListFragment;
import com.renvoza.core.fragments.streaming.renridex.MixLibraryFragment;

public class LibraryDefaultPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Tab counts: demo mode and non-local sources show positions 0 to 3, an unlocked local source
     * adds position 4.
     */
    public static final int NB_FRAGMENT_IF_LIMITED = 4;
    public static final int NB_FRAGMENT_IF_LOCAL_UNLOCKED = 5;
    public static final int NB_FRAGMENT_IF_NETWORK_UNLOCKED = 4;

    public static final int TRACK_FRAGMENT = 0;
    public static final int ARTIST_FRAGMENT = 1;
    public static final int ALBUM_FRAGMENT = 2;
    public static final int PLAYLIST_FRAGMENT = 3;
    public static final int MIXES_FRAGMENT = 4;

    /**
     * Application context and source id are protected so subclasses can reuse them.
     */
    protected final Context mContext;
    /**
     * Cache keyed by position; entries stay after the page scrolls away, so the same instance is
     * returned when the page comes back.
     */
    private SparseArray<Fragment> mFragmentSparseArray;
    protected final int mSourceId;

    /**
     * sourceId is passed to the four list fragments and decides whether the mixes tab is counted.
     */
    public LibraryDefaultPagerAdapter(Context context, int sourceId, FragmentManager fm) {
        super(fm);
        mContext = context.getApplicationContext();
        mSourceId = sourceId;
        // Initial capacity matches the largest tab count, 5.
        mFragmentSparseArray = new SparseArray<Fragment>(NB_FRAGMENT_IF_LOCAL_UNLOCKED);
    }

    @Override
    public int getCount() {

        // Demo mode is checked first, so it limits every source, including the local one.
        if(CoreState.isDemoMode()) {
            return NB_FRAGMENT_IF_LIMITED;
        }
        else {
            // Source id 0 is the only one that gets the mixes tab.
            if (mSourceId == 0) {
                return NB_FRAGMENT_IF_LOCAL_UNLOCKED;
            } else {
                return NB_FRAGMENT_IF_NETWORK_UNLOCKED;
            }
        }
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {

            case TRACK_FRAGMENT :
                // Do not create the fragment before it's accessed
                if (mFragmentSparseArray.get(TRACK_FRAGMENT) == null) {
                    // The list fragments get the adapter's source id, a null second argument and
                    // the M and L dimension sizes; the same shape repeats for artists, albums and
                    // playlists.
                    mFragmentSparseArray.put(TRACK_FRAGMENT, TrackListFragment.newInstance(
                            mSourceId,
                            null,
                            mContext.getResources().getDimensionPixelSize(R.dimen.M),
                            mContext.getResources().getDimensionPixelSize(R.dimen.L)));
                }
                return mFragmentSparseArray.get(TRACK_FRAGMENT);
            case ARTIST_FRAGMENT :
                // Do not create the fragment before it's accessed
                if (mFragmentSparseArray.get(ARTIST_FRAGMENT) == null) {
                    mFragmentSparseArray.put(ARTIST_FRAGMENT, ArtistListFragment.newInstance(
                            mSourceId,
                            null,
                            mContext.getResources().getDimensionPixelSize(R.dimen.M),
                            mContext.getResources().getDimensionPixelSize(R.dimen.L)));
                }
                return mFragmentSparseArray.get(ARTIST_FRAGMENT);
            case ALBUM_FRAGMENT :
                // Do not create the fragment before it's accessed
                if (mFragmentSparseArray.get(ALBUM_FRAGMENT) == null) {
                    mFragmentSparseArray.put(ALBUM_FRAGMENT, AlbumListFragment.newInstance(
                            mSourceId,
                            null,
                            mContext.getResources().getDimensionPixelSize(R.dimen.M),
                            mContext.getResources().getDimensionPixelSize(R.dimen.L)));
                }
                return mFragmentSparseArray.get(ALBUM_FRAGMENT);
            case PLAYLIST_FRAGMENT :
                // Do not create the fragment before it's accessed
                if (mFragmentSparseArray.get(PLAYLIST_FRAGMENT) == null) {
                    mFragmentSparseArray.put(PLAYLIST_FRAGMENT,
                            PlaylistListFragment.newInstance(
                                    mSourceId,
                                    null,
                                    mContext.getResources().getDimensionPixelSize(R.dimen.M),
                                    mContext.getResources().getDimensionPixelSize(R.dimen.L)));
                }
                return mFragmentSparseArray.get(PLAYLIST_FRAGMENT);
            case MIXES_FRAGMENT :
                // Do not create the fragment before it's accessed
                if (mFragmentSparseArray.get(MIXES_FRAGMENT) == null) {
                    mFragmentSparseArray.put(MIXES_FRAGMENT,
                            MixLibraryFragment.newInstance(
                                    1,
                                    mContext.getResources().getDimensionPixelSize(R.dimen.M),
                                    mContext.getResources().getDimensionPixelSize(R.dimen.L)));
                }
                return mFragmentSparseArray.get(MIXES_FRAGMENT);
            default:
                // Position 4 is valid here even when getCount returns 4; the pager does not
                // request it then.
                throw new IllegalArgumentException("Unsupported position : " + position);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Must list the same positions as getItem; a tab added to one switch but not the other
        // throws IllegalArgumentException.
        switch (position) {
            case TRACK_FRAGMENT :
                return mContext.getString(R.string.s4);
            case ARTIST_FRAGMENT :
                return mContext.getString(R.string.j);
            case ALBUM_FRAGMENT :
                return mContext.getString(R.string.h);
            case PLAYLIST_FRAGMENT :
                return mContext.getString(R.string.v2);
            case MIXES_FRAGMENT :
                return mContext.getString(R.string.f2);
            default:
                throw new IllegalArgumentException("Unsupported position : " + position);
        }
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {

        // Calling super first lets FragmentStatePagerAdapter update its current fragment before
        // the displayed callback runs.
        super.setPrimaryItem(container, position, object);

        // ViewPager can call setPrimaryItem again for the same page during layout, so
        // onFragmentDisplayed may run several times while one page stays shown; fragments of other
        // types get no callback.
        if(object instanceof AbstractContentFragment) {

            ((AbstractContentFragment) object).onFragmentDisplayed();
        }
    }
}
