/*
 * Shows a scrolling list of chart tracks from a DeezerProvider music source, which is picked by a
 * source id in the fragment arguments. onCreate finds the source and builds a listener that
 * handles one delivery and then unregisters. onCreateView builds the track adapter and list and,
 * for a Deezer source, registers that listener and fetches from offset zero. The reload button
 * does the same. Both the returned result and any result given to the listener go through
 * populateAdapter, which appends only new items and records the offset and whether more remain.
 */
package com.renvoza.core.fragments.streaming.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import app.source.MusicSource;
import app.source.SourceListener;

import com.andraskindler.quickscroll.QuickScroll;
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.deezer.DeezerProvider;
import com.renvoza.core.R;
import com.renvoza.core.adapters2.TrackLibraryAdapter;
import com.renvoza.core.fragments.ScrollingFragment;
import com.renvoza.core.listeners.MultiSelectionListener;

import java.util.ArrayList;

public class DeezerRecommendationTracksFragment extends ScrollingFragment
		implements AbsListView.OnScrollListener {

	/**
	 * Argument key under which the factory stores the source id and onCreate reads it back.
	 */
	private static final String ARG_MUSIC_SOURCE = "TopTracksFragment.Args.ARG_MUSIC_SOURCE";

	protected SourceListener mMusicSourceListener;
	protected MusicSource mMusicSource;

	protected TrackLibraryAdapter mAdapter;

	/**
	 * Offset sent with the next fetch; populateAdapter sets it to the size of the last accepted
	 * result list.
	 */
	protected int mDataOffset;
	/**
	 * True while the last accepted result reported a total different from its list size.
	 */
	protected boolean mHasMoreData;

	/**
	 * Explicit method to grab the fetching method of the library.
	 *
	 * @return The MusicSource request result (i.e: list of recommended tracks)
	 */
	private MusicSource.SourceResult<Track> fetchData() {
		// The cast throws ClassCastException for any other source type; both callers check
		// instanceof first.
		return ((DeezerProvider) mMusicSource).fetchTrackChart(mDataOffset);
	}

	/**
	 * Creates a new instance without extra padding.
	 *
	 * @param musicSourceId A music source identifier.
	 * @param name Unused.
	 *
	 * @return A new DeezerRecommendationTracksFragment instance.
	 */
	public static DeezerRecommendationTracksFragment newInstance(
			int musicSourceId, String name) {

		// The name argument is not passed on; paddings default to zero.
		return newInstanceExtraPadding(musicSourceId, 0, 0);
	}

	/**
	 * The values go in the arguments Bundle, so the framework keeps them when it recreates the
	 * fragment; the paddings use ScrollingFragment-prefixed keys.
	 */
	public static DeezerRecommendationTracksFragment newInstanceExtraPadding(
			int musicSourceId, int extraTopPadding, int extraSidePadding) {

		DeezerRecommendationTracksFragment fragment = new DeezerRecommendationTracksFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_MUSIC_SOURCE, musicSourceId);
		args.putInt("ScrollingFragment.Args.ARG_PADDING_TOP", extraTopPadding);
		args.putInt("ScrollingFragment.Args.ARG_PADDING_SIDE", extraSidePadding);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void findEmptyViews(View view, String emptyText) {
		super.findEmptyViews(view, emptyText);

		mReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For a source that is not a DeezerProvider the reload does nothing, since
				// fetchData could not cast it.
				if (mMusicSource instanceof DeezerProvider) {
					// Registers again because the listener unregisters itself after each delivery.
					mMusicSource.register(mMusicSourceListener);
					populateAdapter(fetchData());
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (!args.containsKey(ARG_MUSIC_SOURCE)) {
			// Without the source id no source can be found, so creation fails with
			// IllegalStateException.
			throw new IllegalStateException("Missing arg, music source or genre Id not found. Please use newInstance()");
		}

		int musicSourceId = args.getInt(ARG_MUSIC_SOURCE);
		mMusicSource = MultiSourceLibrary.getInstance().getSource(musicSourceId);
		mMusicSourceListener = new SourceListener() {
			@Override
			public void onTracksLoaded(MusicSource.SourceResult<Track> trackResult) {
				// Handles one delivery, then unregisters, so later results arrive only after a new
				// register call.
				populateAdapter(trackResult);
				mMusicSource.unregister(mMusicSourceListener);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_streaming_list, container, false);

		findEmptyViews(
			layout,
			getString(R.string.empty_track_list)
		);
		// The adapter starts empty; the parent fragment must implement MultiSelectionListener or
		// the cast throws ClassCastException, while a fragment with no parent passes null.
		mAdapter = new TrackLibraryAdapter(
			getActivity(),
			new ArrayList<Track>(),
			(MultiSelectionListener) getParentFragment());
		View emptyView = layout.findViewById(R.id.list_empty_view);
		mListView = (ListView) layout.findViewById(R.id.list_view);
		mQuickScroll = (QuickScroll) layout.findViewById(R.id.quick_scroll);
		mListContainer = layout.findViewById(R.id.list_container);

		mListView.setFastScrollEnabled(false);
		mListView.setFastScrollAlwaysVisible(false);
		mListView.setVerticalScrollBarEnabled(false);

		mListView.setEmptyView(emptyView);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);

		mListView.setPadding(
			mListView.getPaddingLeft(),
			extraPaddingTop,
			mListView.getPaddingRight(),
			mListView.getPaddingBottom()
		);
		mQuickScroll.setPadding(0, extraPaddingTop, 0, 0);
		mListContainer.setPadding(extraPaddingSide, 0, extraPaddingSide, 0);

		// Attach the quick scroll to the list and set its colors.
		mQuickScroll.init(4, mListView, mAdapter, 1);
		mQuickScroll.setHandlebarColor(getResources().getColor(R.color.quick_scroll_handle),
				getResources().getColor(R.color.quick_scroll_indicator), getResources().getColor(R.color.quick_scroll_bar));

		// Paging state restarts at zero each time the view is created, before the first fetch.
		mHasMoreData = false;
		mDataOffset = 0;

		if (mMusicSource instanceof DeezerProvider) {
			// Registering before the fetch lets a result given through the listener reach
			// populateAdapter as well as the returned one.
			mMusicSource.register(mMusicSourceListener);
			populateAdapter(fetchData());
		}

		return layout;
	}

	/* #################################### */
	/* ######### AbsListView.OnScroll ###### */
	/* #################################### */

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Section headers are on only while the list is idle; the refresh redraws rows with them
		// once scrolling stops.
		if (scrollState == SCROLL_STATE_IDLE) {
			mAdapter.setSectionsEnabled(true);
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter.setSectionsEnabled(false);
		}

		if (mScrollContainer != null) {
			// Passes the state on to the enclosing scroll container when one has been set.
			mScrollContainer.onScrollStateChanged(view, scrollState);
		}
	}

	/* #################################### */
	/* ######## Internal methods ########## */
	/* #################################### */

	/**
	 * @param result The result fetched from the music source.
	 */
	protected void populateAdapter(MusicSource.SourceResult<Track> result) {
		// Only append the items that are not in the adapter yet.
		if (result.getResultCode() != MusicSource.SourceResult.CODE_RANDOM_ERROR
			&& result.getResultList().size() > 0
			&& result.getResultList().size() > mAdapter.getCount()) {
			// The result list is treated as holding every track loaded so far: with 50 in the
			// adapter and a list of 75, items 50 to 74 are appended. An error, an empty list or a
			// list no longer than the adapter adds nothing.
			mAdapter.addTracks(result.getResultList().subList(
				mAdapter.getCount(),
				result.getResultList().size()
			));
			mAdapter.notifyDataSetChanged();

			// In that example the offset becomes 75, and paging stays open only if the reported
			// total is not 75.
			mDataOffset = result.getResultList().size();
			mHasMoreData = (result.getTotal() != result.getResultList().size());
		}
		// Runs for every result, error or not, so the empty and loading views track the latest
		// result code.
		handleResultCodeForEmptyAndLoadingViews(result.getResultCode());
	}
}
