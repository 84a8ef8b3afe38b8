/*
 * Supplies five recommendation pages (tracks, albums, playlists, radio and flow) to a ViewPager
 * with a fixed page count. getItem builds each page fragment on its first request through that
 * fragment's newInstanceExtraPadding factory, passing the number 2 and the top and bottom list
 * padding read from dimension resources. It then caches the fragment in a SparseArray by position.
 * getPageTitle returns the matching string resource for the same position constants, and any
 * position other than 0 to 4 throws IllegalArgumentException in both methods.
 */
package com.renvoza.core.adapters.streaming;

import android.content.Context;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renvoza.core.R;
import com.renvoza.core.fragments.streaming.deezer.DeezerRecommendationAlbumsFragment;
import com.renvoza.core.fragments.streaming.deezer.DeezerRecommendationFlowFragment;
import com.renvoza.core.fragments.streaming.deezer.DeezerRecommendationPlaylistsFragment;
import com.renvoza.core.fragments.streaming.deezer.DeezerRecommendationRadioFragment;
import com.renvoza.core.fragments.streaming.deezer.DeezerRecommendationTracksFragment;

/**
 * Pager Adapter for deezer recommendations
 */
public class DeezerRecommandationPagerAdapter extends FragmentStatePagerAdapter{

    /**
     * Page positions run 0 to 4 with no gaps, so that NB_FRAGMENTS covers each one and getItem's
     * switch has a case for every index the pager requests.
     */
    private static final int FRAGMENT_TRACKS = 0;
    private static final int FRAGMENT_ALBUMS = 1;
    private static final int FRAGMENT_PLAYLISTS = 2;
    private static final int FRAGMENT_RADIO = 3;
    private static final int FRAGMENT_FLOW = 4;
    /**
     * Returned by getCount; raising it without adding a case to both switches would send the pager
     * into the default branch, which throws.
     */
    private static final int NB_FRAGMENTS = 5;


    // Currently instantiated fragments
    private SparseArray<Fragment> mFragmentSparseArray;

    /**
     * Stored as passed and used only for dimension and string lookups.
     */
    private Context mContext;

    public DeezerRecommandationPagerAdapter(Context context, FragmentManager fm){
        super(fm);
        mContext = context;

        mFragmentSparseArray = new SparseArray<>();
    }

    @Override
    public Fragment getItem(int position) {
        // On a position's first visit there is no cache entry, so the fragment is created and
        // stored; later calls return the stored instance. Example: getItem(3) called twice yields
        // one DeezerRecommendationRadioFragment.
        switch (position) {

            case FRAGMENT_TRACKS:
                if (mFragmentSparseArray.get(position) == null) {
                    mFragmentSparseArray.put(position, DeezerRecommendationTracksFragment.newInstanceExtraPadding(2,
                            mContext.getResources().getDimensionPixelSize(R.dimen.streaming_list_padding_top),
                            mContext.getResources().getDimensionPixelSize(R.dimen.streaming_list_padding_bottom)));
                }
                return mFragmentSparseArray.get(position);

            case FRAGMENT_ALBUMS:
                if (mFragmentSparseArray.get(position) == null) {
                    mFragmentSparseArray.put(position, DeezerRecommendationAlbumsFragment.newInstanceExtraPadding(2,
                            mContext.getResources().getDimensionPixelSize(R.dimen.streaming_list_padding_top),
                            mContext.getResources().getDimensionPixelSize(R.dimen.streaming_list_padding_bottom)));
                }
                return mFragmentSparseArray.get(position);

            case FRAGMENT_PLAYLISTS:
                if (mFragmentSparseArray.get(position) == null) {
                    mFragmentSparseArray.put(position, DeezerRecommendationPlaylistsFragment.newInstanceExtraPadding(2,
                            mContext.getResources().getDimensionPixelSize(R.dimen.streaming_list_padding_top),
                            mContext.getResources().getDimensionPixelSize(R.dimen.streaming_list_padding_bottom)));
                }
                return mFragmentSparseArray.get(position);

            case FRAGMENT_RADIO:
                if (mFragmentSparseArray.get(position) == null) {
                    mFragmentSparseArray.put(position, DeezerRecommendationRadioFragment.newInstanceExtraPadding(2,
                            mContext.getResources().getDimensionPixelSize(R.dimen.streaming_list_padding_top),
                            mContext.getResources().getDimensionPixelSize(R.dimen.streaming_list_padding_bottom)));
                }
                return mFragmentSparseArray.get(position);

            case FRAGMENT_FLOW:
                if (mFragmentSparseArray.get(position) == null) {
                    mFragmentSparseArray.put(position, DeezerRecommendationFlowFragment.newInstanceExtraPadding(2,
                            mContext.getResources().getDimensionPixelSize(R.dimen.streaming_list_padding_top),
                            mContext.getResources().getDimensionPixelSize(R.dimen.streaming_list_padding_bottom)));
                }
                return mFragmentSparseArray.get(position);

            default:
                // Throws for any position outside 0 to 4.
                throw new IllegalArgumentException("Unsupported position : " + position);
        }
    }

    @Override
    public int getCount() {
        return NB_FRAGMENTS;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles mirror getItem's positions; for example, position 4 gives R.string.flow.
        switch (position) {
            case FRAGMENT_TRACKS:
                return mContext.getString(R.string.tracks);

            case FRAGMENT_ALBUMS:
                return mContext.getString(R.string.albums);

            case FRAGMENT_PLAYLISTS:
                return mContext.getString(R.string.playlists);

            case FRAGMENT_RADIO:
                return mContext.getString(R.string.radios);

            case FRAGMENT_FLOW:
                return mContext.getString(R.string.flow);

            default:
                throw new IllegalArgumentException("Unsupported position : " + position);
        }
    }
}
