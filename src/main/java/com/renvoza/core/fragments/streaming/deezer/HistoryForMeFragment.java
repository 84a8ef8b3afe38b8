/*
 * Shows a paged list of tracks from the DeezerProvider track selection, which is fetched from a
 * source picked by id in the fragment arguments. The first page is requested in onCreateView, the
 * reload button retries, and onScroll asks for the next page once the end of the list is visible
 * and more data remains. Every request goes through fetchData, which shows the footer and
 * registers a one-shot listener. Both the returned result and the listener's result feed
 * populateAdapter, which appends new tracks and moves the offset. onDestroyView unregisters the
 * listener when the view goes away.
 */
package com.renvoza.core.fragments.streaming.deezer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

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

public class HistoryForMeFragment extends ScrollingFragment {
	protected SourceListener mMusicSourceListener;
	protected MusicSource mMusicSource;
	/**
	 * Argument key under which the factory stores the source id and onCreate reads it back.
	 */
	private static final String ARG_MUSIC_SOURCE
		= "HistoryForMeFragment.Args.ARG_MUSIC_SOURCE";

	protected TrackLibraryAdapter mAdapter;

	/**
	 * Offset of the next page; it equals the size of the last accepted result list.
	 */
	protected int mDataOffset;
	/**
	 * Set only by populateAdapter, and read by onScroll to decide whether to load another page.
	 */
	protected boolean mHasMoreData;

	/**
	 * Creates a new instance without extra padding.
	 * @param musicSourceId A music source identifier.
	 * @return A new HistoryForMeFragment.
	 */
	public static HistoryForMeFragment newInstance(int musicSourceId) {
		// Delegates with zero padding.
		return newInstance(musicSourceId, 0, 0);
	}

	/**
	 * The values go in the arguments Bundle, so the framework keeps them when it recreates the
	 * fragment; the paddings use ScrollingFragment-prefixed keys.
	 */
	public static HistoryForMeFragment newInstance(int musicSourceId, int extraPaddingTop, int extraPaddingSide) {
		HistoryForMeFragment fragment = new HistoryForMeFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_MUSIC_SOURCE, musicSourceId);
		args.putInt("ScrollingFragment.Args.ARG_PADDING_TOP", extraPaddingTop);
		args.putInt("ScrollingFragment.Args.ARG_PADDING_SIDE", extraPaddingSide);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Explicit method to grab the fetching method of the library.
	 *
	 * @return The MusicSource request result
	 */
	protected MusicSource.SourceResult<Track> fetchData() {
		// Every fetch sets the footer with FOOTER_DISPLAY before asking the source, paging loads from
		// onScroll included.
		handleFooter(FOOTER_DISPLAY);
		// The listener unregisters itself after one delivery, so each fetch registers it again
		// here.
		mMusicSource.register(mMusicSourceListener);
		// The cast throws ClassCastException for any other source type; onCreateView checks
		// instanceof before its first call.
		return ((DeezerProvider) mMusicSource).fetchTrackSelection(mDataOffset);
	}

	@Override
	protected void findEmptyViews(View view, String emptyText) {
		super.findEmptyViews(view, emptyText);

		mReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries from the current mDataOffset; an error result leaves the offset
				// unchanged, so the same page is asked for again.
				populateAdapter(fetchData());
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
			throw new IllegalStateException("Missing arg, music source not found. Please use newInstance()");
		}

		int musicSourceId = args.getInt(ARG_MUSIC_SOURCE);
		mMusicSource = MultiSourceLibrary.getInstance().getSource(musicSourceId);
		mMusicSourceListener = new SourceListener() {
			@Override
			public void onTracksReceived(MusicSource.SourceResult<Track> trackResult) {
				// Handles one delivery, then unregisters until the next fetch registers it again.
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
		// The inflated view's context is used below to resolve the quick-scroll colors through
		// ContextCompat.
		Context context = layout.getContext();

		findEmptyViews(
			layout,
			getString(R.string.empty_track_list)
		);
		// The parent fragment must implement MultiSelectionListener or the cast throws
		// ClassCastException; with no parent, null is passed.
		mAdapter = new TrackLibraryAdapter(
			getActivity(),
			new ArrayList<Track>(),
			(MultiSelectionListener) getParentFragment());
		View emptyView = layout.findViewById(R.id.list_empty_view);
		mListView = (ListView) layout.findViewById(R.id.list_view);
		mQuickScroll = (QuickScroll) layout.findViewById(R.id.quick_scroll);
		mListContainer = layout.findViewById(R.id.list_container);

		mListView.setEmptyView(emptyView);
		mListView.setAdapter(mAdapter);
		// Passing this shows that ScrollingFragment implements AbsListView.OnScrollListener; the
		// overrides below receive its events.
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
		mQuickScroll.setHandlebarColor(ContextCompat.getColor(context, R.color.quick_scroll_handle),
			ContextCompat.getColor(context, R.color.quick_scroll_indicator),
			ContextCompat.getColor(context, R.color.quick_scroll_bar));

		// Paging is off and the offset is zero until the first result arrives, so onScroll cannot
		// fetch before then.
		mHasMoreData = false;
		mDataOffset = 0;

		// The footer is set with FOOTER_ADD first. A source other than DeezerProvider never fetches,
		// so it stays that way.
		handleFooter(FOOTER_ADD);

		if (mMusicSource instanceof DeezerProvider) {
			mMusicSource.register(mMusicSourceListener);
			handleFooter(FOOTER_DISPLAY);
			populateAdapter(fetchData());
		}

		return layout;
	}

	@Override
	public void onDestroyView() {
		// Stops a result that arrives after the view is gone from reaching populateAdapter through
		// the listener.
		mMusicSource.unregister(mMusicSourceListener);
		super.onDestroyView();
	}

	/* #################################### */
	/* ######### AbsListView.OnScroll ###### */
	/* #################################### */

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The superclass still gets every scroll event before the paging check.
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

		// Load the next page once the end of the list is visible.
		if (mHasMoreData
			&& totalItemCount >= visibleItemCount
			&& view.getLastVisiblePosition() >= totalItemCount - visibleItemCount) {
			// With 50 items loaded and 10 visible, a last visible position of 40 or more asks for
			// the page at mDataOffset, which is 50.
			populateAdapter(fetchData());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Section headers are on only while the list is idle; the refresh redraws rows with them
		// once scrolling stops.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			mAdapter.setSectionsEnabled(true);
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter.setSectionsEnabled(false);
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
			&& result.getResultList().size() > mAdapter.getCount()) {
			// The result list is treated as holding every track loaded so far: with 50 in the
			// adapter and a list of 75, items 50 to 74 are appended. An empty list never passes,
			// because its size cannot exceed the count.
			mAdapter.addTracks(result.getResultList().subList(
				mAdapter.getCount(),
				result.getResultList().size()
			));
			mAdapter.notifyDataSetChanged();

			// In that example the offset becomes 75, and onScroll keeps paging only while the
			// reported total is not 75.
			mDataOffset = result.getResultList().size();
			mHasMoreData = (result.getTotal() != result.getResultList().size());
		}
		// Runs for every result, error or not, so the empty and loading views follow the latest
		// result code.
		handleResultCodeForEmptyAndLoadingViews(result.getResultCode());
	}
}
