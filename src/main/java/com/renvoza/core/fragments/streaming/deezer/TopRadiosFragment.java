package com.renvoza.core.fragments.streaming.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import app.source.MusicSource;
import app.source.SourceListener;

import com.andraskindler.quickscroll.QuickScroll;
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Radio;
import com.belberio.android.sdk.multisource.deezer.DeezerProvider;
import com.renvoza.core.R;
import com.renvoza.core.adapters.RadioLibraryAdapter;
import com.renvoza.core.fragments.ScrollingFragment;

import java.util.List;

/**
 * {@link Fragment} that displays the top {@link Radio}s.
 */
public class TopRadiosFragment extends ScrollingFragment {

    /**
     * This is the only required argument; onCreate throws if it is absent.
     */
    private static final String ARG_MUSIC_SOURCE = "TopRadiosFragment.Args.ARG_MUSIC_SOURCE";

    /**
     * onCreate casts the looked-up source to this type, so an id for any other kind of source
     * fails there with a ClassCastException.
     */
    protected DeezerProvider mDeezerSource;
    protected SourceListener mMusicSourceListener;

    protected RadioLibraryAdapter mAdapter;
    /**
     * Holds the size of the last result list that was applied, and is used as the offset for the
     * next fetch.
     */
    protected int mDataOffset;
    protected boolean mHasMoreData;

    /**
     * Fetch the data with context parameters.
     *
     * @return The result of the fetch.
     */
    protected MusicSource.SourceResult<Radio> fetchData() {
        // Every fetch, including a reload, calls handleFooter(FOOTER_DISPLAY) first; onCreateView
        // calls handleFooter(FOOTER_ADD) before the first fetch.
        handleFooter(FOOTER_DISPLAY);
        // The query is always the same; only the offset changes from one page to the next.
        return mDeezerSource.fetchRadiosOfQuery("0", mDataOffset);
    }

    /**
     * Creates a new fragment instance.
     *
     * @param musicSourceId The id of the music source.
     *
     * @return The new instance of fragment.
     */
    public static TopRadiosFragment newInstance(int musicSourceId) {
        // A padding of zero leaves the list's own padding unchanged.
        return newInstance(musicSourceId, 0, 0);
    }

    /**
     * Creates a new fragment instance with the option to add an extra padding to the list at the
     * top and sides.
     *
     * @param musicSourceId The id of the music source.
     * @param extraPaddingTop The desired extra padding to the top of the list.
     * @param extraPaddingSide The desired extra padding to the side of the list.
     *
     * @return The new instance of fragment.
     */
    public static TopRadiosFragment newInstance(int musicSourceId, int extraPaddingTop,
                                                int extraPaddingSide) {

        TopRadiosFragment fragment = new TopRadiosFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_MUSIC_SOURCE, musicSourceId);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_TOP", extraPaddingTop);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_SIDE", extraPaddingSide);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void findEmptyViews(View parentView, String emptyString) {
        super.findEmptyViews(parentView, emptyString);
        mReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reload continues from mDataOffset, so radios that are already listed are not
                // requested again.
                populateAdapter(fetchData());
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get fragment arguments
        Bundle arguments = getArguments();

        // mandatory parameter
        if (!arguments.containsKey(ARG_MUSIC_SOURCE)) {
            throw new IllegalStateException("Missing arg, music source not found. Please use newInstance()");
        }

        // get Deezer source.
        int musicSourceId = arguments.getInt(ARG_MUSIC_SOURCE);
        // This cast is applied to whatever getSource returns for the given id.
        mDeezerSource = (DeezerProvider)MultiSourceLibrary.getInstance().getSource(musicSourceId);

        // create listener.
        mMusicSourceListener = new SourceListener() {
            @Override
            public void onRadiosFetched(MusicSource.SourceResult<Radio> result) {
                // The listener stays registered until the view is destroyed, so every
                // asynchronous result is applied.
                populateAdapter(result);
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.k_library_fragment_artists, container, false);

        // This has to run before the first fetch below, so the reload listener is already attached
        // when a result comes back.
        findEmptyViews(rootView, getString(R.string.library_loading_radios_list_error_txt_ft));


        mAdapter = new RadioLibraryAdapter(getActivity().getApplicationContext(), mDeezerSource);

        View emptyView = rootView.findViewById(R.id.library_music_empty_holder);
        mListView = (ListView)rootView.findViewById(R.id.library_music_list);
        mQuickScroll = (QuickScroll)rootView.findViewById(R.id.library_quickscroll);
        mListContainer = rootView.findViewById(R.id.library_music_list_container);

        mListView.setEmptyView(emptyView);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);

        mListView.setPadding(mListView.getPaddingLeft(), extraPaddingTop,
            mListView.getPaddingRight(), mListView.getPaddingBottom());
        mQuickScroll.setPadding(0, extraPaddingTop, 0, 0);

        mListContainer.setPadding(extraPaddingSide, 0, extraPaddingSide, 0);

        mQuickScroll.init(4, mListView, mAdapter, 1);

        mQuickScroll.setHandlebarColor(getResources().getColor(R.color.k_quickscroll_holo_blue_light),
            getResources().getColor(R.color.k_quickscroll_holo_blue),
            getResources().getColor(R.color.k_white));

        // The adapter is new and empty, so paging starts again at offset zero.
        mHasMoreData = false;
        mDataOffset = 0;
        handleFooter(FOOTER_ADD);

        // only fetch data when source is Deezer
        if (mDeezerSource instanceof DeezerProvider) {
            // register listener
            mDeezerSource.register(mMusicSourceListener);
            // fetch source.
            populateAdapter(fetchData());
        }

        return rootView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        if (mDeezerSource != null) {
            mDeezerSource.unregister(mMusicSourceListener);
        }
        super.onDestroyView();
    }

    /**
     * Method used to populate the adapter.
     *
     * @param sourceResult The new data to be added to the adapter.
     */
    protected void populateAdapter(MusicSource.SourceResult<Radio> sourceResult) {

        // analyse the returned result
        if (sourceResult.getResultCode() != MusicSource.SourceResult.CODE_RANDOM_ERROR) {

            // check if new data needs to be added.
            if (sourceResult.getResultList().size() > mAdapter.getCount()) {
                // add new data.
                List<Radio> newElements = sourceResult.getResultList().subList(mAdapter.getCount(),
                    sourceResult.getResultList().size());
                // Because the adapter count is never negative, this check already excludes an
                // empty list. With 30 radios shown and 60 returned, subList(30, 60) appends 30 and
                // mDataOffset becomes 60. The result-code handling after this block runs for every
                // result, including code 42 and results that add nothing.
                mAdapter.addRadios(newElements);
                mAdapter.notifyDataSetChanged();

                // increase the data offset, to be ready for the next fetch.
                mDataOffset = sourceResult.getResultList().size();
                // check if there is remaining data to fetch.
                mHasMoreData = (sourceResult.getTotal() != sourceResult.getResultList().size());
            }
        }

        // handle result code for empty and loading views.
        handleResultCodeForEmptyAndLoadingViews(sourceResult.getResultCode());
    }

}
