/*
 * Provides four chart pages for one genre (tracks, artists, albums and playlists) to a ViewPager.
 * The genre id given to the constructor is forwarded to every page fragment, so all four pages
 * show the same genre. Each fragment also receives the number 2 and padding from
 * top_chart_list_padding_top and streaming_list_padding_bottom. Fragments are built on their first
 * request and cached by position in a SparseArray, and getPageTitle maps the same positions to
 * string resources.
 */
package com.renvoza.core.adapters.streaming;

import android.content.Context;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renvoza.core.R;
import com.renvoza.core.fragments.streaming.deezer.TopAlbumsFragment;
import com.renvoza.core.fragments.streaming.deezer.TopArtistsFragment;
import com.renvoza.core.fragments.streaming.deezer.TopPlaylistsFragment;
import com.renvoza.core.fragments.streaming.deezer.TopTracksFragment;

/**
 * Pager Adapter for deezer top charts of a genre
 */
public class DeezerTopChartPagerAdapter extends FragmentStatePagerAdapter{

    /**
     * Positions 0 to 3 are contiguous and match NB_FRAGMENTS, which getCount returns.
     */
    private static final int FRAGMENT_TRACKS = 0;
    private static final int FRAGMENT_ARTISTS = 1;
    private static final int FRAGMENT_ALBUMS = 2;
    private static final int FRAGMENT_PLAYLISTS = 3;
    private static final int NB_FRAGMENTS = 4;

    // Currently instantiated fragments
    private SparseArray<Fragment> mFragmentSparseArray;

    private Context mContext;
    /**
     * Forwarded unchanged to each page's factory; the adapter does not check it for null or empty.
     */
    private String mGenreId;
    private String mGenreName;

    public DeezerTopChartPagerAdapter(Context context, FragmentManager fm, String id, String name){
        super(fm);
        mContext = context;
        mGenreId = id;
        mGenreName = name;

        mFragmentSparseArray = new SparseArray<>();
    }

    @Override
    public Fragment getItem(int position) {
        // The top padding comes from a chart-specific dimension, while the bottom padding uses the
        // general streaming one. Each fragment is created only when its position has no cache
        // entry.
        switch (position) {

            case FRAGMENT_TRACKS:
                if (mFragmentSparseArray.get(position) == null) {
                    mFragmentSparseArray.put(position, TopTracksFragment.newInstanceExtraPadding(2, mGenreId,
                            mContext.getResources().getDimensionPixelSize(R.dimen.top_chart_list_padding_top),
                            mContext.getResources().getDimensionPixelSize(R.dimen.streaming_list_padding_bottom)));
                }
                return mFragmentSparseArray.get(position);

            case FRAGMENT_ARTISTS:
                if (mFragmentSparseArray.get(position) == null) {
                    mFragmentSparseArray.put(position, TopArtistsFragment.newInstanceExtraPadding(2, mGenreId,
                            mContext.getResources().getDimensionPixelSize(R.dimen.top_chart_list_padding_top),
                            mContext.getResources().getDimensionPixelSize(R.dimen.streaming_list_padding_bottom)));
                }
                return mFragmentSparseArray.get(position);

            case FRAGMENT_ALBUMS:
                if (mFragmentSparseArray.get(position) == null) {
                    mFragmentSparseArray.put(position, TopAlbumsFragment.newInstanceExtraPadding(2, mGenreId,
                            mContext.getResources().getDimensionPixelSize(R.dimen.top_chart_list_padding_top),
                            mContext.getResources().getDimensionPixelSize(R.dimen.streaming_list_padding_bottom)));
                }
                return mFragmentSparseArray.get(position);

            case FRAGMENT_PLAYLISTS:
                if (mFragmentSparseArray.get(position) == null) {
                    mFragmentSparseArray.put(position, TopPlaylistsFragment.newInstanceExtraPadding(2, mGenreId,
                            mContext.getResources().getDimensionPixelSize(R.dimen.top_chart_list_padding_top),
                            mContext.getResources().getDimensionPixelSize(R.dimen.streaming_list_padding_bottom)));
                }
                return mFragmentSparseArray.get(position);

            default:
                // Throws for any position outside 0 to 3.
                throw new IllegalArgumentException("Unsupported position : " + position);
        }
    }

    @Override
    public int getCount() {
        return NB_FRAGMENTS;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Must list the same positions as getItem, so that every page has a title.
        switch (position) {
            case FRAGMENT_TRACKS:
                return mContext.getString(R.string.tracks);

            case FRAGMENT_ARTISTS:
                return mContext.getString(R.string.artists);

            case FRAGMENT_ALBUMS:
                return mContext.getString(R.string.albums);

            case FRAGMENT_PLAYLISTS:
                return mContext.getString(R.string.playlists);

            default:
                throw new IllegalArgumentException("Unsupported position : " + position);
        }
    }
}
