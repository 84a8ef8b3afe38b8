/*
 * Supplies the tabs of the Deezer source browser: the tab count depends on whether the provider
 * registered under source id 2 has a connected session, and each position maps to one fragment
 * type. Fragments are created on first request and cached by position in a SparseArray, so later
 * getItem calls return the same instance. Titles come from string resources keyed by the same
 * position constants, which must stay consecutive from 0 because getCount only limits how many
 * leading positions are shown.
 */
package com.renvoza.core.adapters.sources;

import android.content.Context;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.deezer.DeezerProvider;
import com.renvoza.core.R;
import com.renvoza.core.fragments.streaming.AlbumForMeFragment;
import com.renvoza.core.fragments.streaming.ArtistForMeFragment;
import com.renvoza.core.fragments.streaming.FavoritedTrackForMeFragment;
import com.renvoza.core.fragments.streaming.PlaylistForMeFragment;
import com.renvoza.core.fragments.streaming.deezer.DeezerRecommandationFragment;
import com.renvoza.core.fragments.streaming.deezer.HistoryForMeFragment;
import com.renvoza.core.fragments.streaming.deezer.RadioForMeFragment;
import com.renvoza.core.fragments.streaming.deezer.TopChartsFragment;
import com.renvoza.core.fragments.streaming.deezer.TopRadiosFragment;

public class DeezerSourcePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Tab positions; the first two are the public tabs, the rest appear only with a connected
     * session.
     */
    public static final int TOP_CHARTS = 0;
    public static final int TOP_RADIOS = 1;
    public static final int RECOMMENDATION = 2;
    public static final int FAVORITES = 3;
    public static final int ARTISTS = 4;
    public static final int ALBUMS = 5;
    public static final int PLAYLISTS = 6;
    public static final int HISTORY = 7;
    public static final int RADIOS = 8;
    /**
     * Application context only, used for dimensions and titles so the adapter holds no activity
     * reference.
     */
    private Context mContext;
    /**
     * Cache of created fragments keyed by tab position.
     */
    private SparseArray<Fragment> mFragmentSparseArray;
    /**
     * Counts of leading positions shown: 2 exposes TOP_CHARTS and TOP_RADIOS, 9 exposes all
     * positions up to RADIOS.
     */
    private int nbTabPublic = 2;
    private int nbTabAuthenticated = 9;

    /**
     * FragmentStatePagerAdapter saves and destroys off-screen fragments' state through this
     * manager, while the adapter keeps its own references to the created fragments in the cache.
     */
    public DeezerSourcePagerAdapter(Context context, FragmentManager fm) { 
        super(fm);
        mContext = context.getApplicationContext();
        mFragmentSparseArray = new SparseArray<Fragment>();
    }

    @Override
    public int getCount() {

        // The cast assumes the source registered under id 2 is a DeezerProvider; with no such
        // source the pager shows no tabs.
        DeezerProvider provider = (DeezerProvider) MultiSourceLibrary.getInstance().getSource(2);

        if (provider != null) {
            // Connection state is read on each call, so the pager picks up a login or logout only
            // after notifyDataSetChanged.
            if(provider.getSession().isConnected()) {
                return nbTabAuthenticated;
            } else {
                // Without a session only positions 0 and 1 are reachable.
                return nbTabPublic;
            }
        } else {
            // No Deezer source registered: zero tabs, so getItem and getPageTitle are not reached.
            return 0;
        }


    }

    @Override
    public Fragment getItem(int position) {

        // Each case builds its fragment with 2 as first argument, the same id used for getSource,
        // plus the M and L dimension sizes.
        switch (position) {
            case TOP_CHARTS:
                // A null entry means this tab has not been requested yet; the first request
                // creates it and later ones return the cached instance.
                if (mFragmentSparseArray.get(TOP_CHARTS) == null) {
                    mFragmentSparseArray.put(TOP_CHARTS, TopChartsFragment.newInstance(2,
                            mContext.getResources().getDimensionPixelSize(R.dimen.M),
                            mContext.getResources().getDimensionPixelSize(R.dimen.L)));
                }
                return mFragmentSparseArray.get(TOP_CHARTS);
            case TOP_RADIOS:
                if (mFragmentSparseArray.get(TOP_RADIOS) == null) {
                    mFragmentSparseArray.put(TOP_RADIOS, TopRadiosFragment.newInstance(2,
                            mContext.getResources().getDimensionPixelSize(R.dimen.M),
                            mContext.getResources().getDimensionPixelSize(R.dimen.L)));
                }
                return mFragmentSparseArray.get(TOP_RADIOS);
            case RECOMMENDATION:
                if (mFragmentSparseArray.get(RECOMMENDATION) == null) {
                    // Unlike the other tabs, this one gets 0 instead of the L dimension as its
                    // last argument.
                    mFragmentSparseArray.put(RECOMMENDATION, DeezerRecommandationFragment.newInstance(2,
                            mContext.getResources().getDimensionPixelSize(R.dimen.M),0));
                }
                return mFragmentSparseArray.get(RECOMMENDATION);
            case FAVORITES:
                if (mFragmentSparseArray.get(FAVORITES) == null) {
                    mFragmentSparseArray.put(FAVORITES, FavoritedTrackForMeFragment.newInstance(2,
                            mContext.getResources().getDimensionPixelSize(R.dimen.M),
                            mContext.getResources().getDimensionPixelSize(R.dimen.L)));
                }
                return mFragmentSparseArray.get(FAVORITES);
            case ARTISTS:
                if (mFragmentSparseArray.get(ARTISTS) == null) {
                    mFragmentSparseArray.put(ARTISTS, ArtistForMeFragment.newInstance(2,
                            mContext.getResources().getDimensionPixelSize(R.dimen.M),
                            mContext.getResources().getDimensionPixelSize(R.dimen.L)));
                }
                return mFragmentSparseArray.get(ARTISTS);
            case ALBUMS:
                if (mFragmentSparseArray.get(ALBUMS) == null) {
                    mFragmentSparseArray.put(ALBUMS, AlbumForMeFragment.newInstance(2,
                            mContext.getResources().getDimensionPixelSize(R.dimen.M),
                            mContext.getResources().getDimensionPixelSize(R.dimen.L)));
                }
                return mFragmentSparseArray.get(ALBUMS);
            case PLAYLISTS:
                if (mFragmentSparseArray.get(PLAYLISTS) == null) {
                    mFragmentSparseArray.put(PLAYLISTS, PlaylistForMeFragment.newInstance(2,
                            mContext.getResources().getDimensionPixelSize(R.dimen.M),
                            mContext.getResources().getDimensionPixelSize(R.dimen.L)));
                }
                return mFragmentSparseArray.get(PLAYLISTS);
            case HISTORY:
                if (mFragmentSparseArray.get(HISTORY) == null) {
                    mFragmentSparseArray.put(HISTORY, HistoryForMeFragment.newInstance(2,
                            mContext.getResources().getDimensionPixelSize(R.dimen.M),
                            mContext.getResources().getDimensionPixelSize(R.dimen.L)));
                }
                return mFragmentSparseArray.get(HISTORY);
            case RADIOS:
                if (mFragmentSparseArray.get(RADIOS) == null) {
                    mFragmentSparseArray.put(RADIOS, RadioForMeFragment.newInstance(2,
                            mContext.getResources().getDimensionPixelSize(R.dimen.M),
                            mContext.getResources().getDimensionPixelSize(R.dimen.L)));
                }
                return mFragmentSparseArray.get(RADIOS);
            default:
                // Positions outside 0 to 8 are rejected; getCount never exceeds 9, so the pager
                // should not request them.
                throw new IllegalArgumentException("Unsupported position : " + position);
        }

    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Titles use the same position constants as getItem, so both switches must change together
        // when a tab is added.
        switch (position) {

            case TOP_CHARTS:
                return mContext.getString(R.string.S0);
            case TOP_RADIOS:
                return mContext.getString(R.string.T0);
            case RECOMMENDATION:
                return mContext.getString(R.string.P0);
            case FAVORITES:
                return mContext.getString(R.string.E0);
            case ARTISTS:
                return mContext.getString(R.string.A0);
            case ALBUMS:
                return mContext.getString(R.string.u0);
            case PLAYLISTS:
                return mContext.getString(R.string.N0);
            case HISTORY:
                return mContext.getString(R.string.H0);
            case RADIOS:
                return mContext.getString(R.string.O0);

            default:
                throw new IllegalArgumentException("Unsupported position : " + position);
        }
    }
}
