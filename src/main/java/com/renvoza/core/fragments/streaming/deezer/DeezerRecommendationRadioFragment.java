/*
 * Shows a scrolling list of radios from a DeezerProvider music source, which is picked by a source
 * id passed in the fragment arguments. onCreate finds the source and builds a one-shot listener.
 * onCreateView builds the adapter and list and starts the first fetch, and the reload button
 * repeats that fetch. The result returned by the fetch call and any result later given to the
 * listener both go through populateAdapter, which appends only the items the adapter lacks and
 * updates the paging state. The listener removes itself after one delivery, so each fetch
 * registers it again first.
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
import com.belberio.android.sdk.multisource.datamodels.Radio;
import com.belberio.android.sdk.multisource.deezer.DeezerProvider;
import com.renvoza.core.R;
import com.renvoza.core.adapters.RadioLibraryAdapter;
import com.renvoza.core.fragments.ScrollingFragment;

public class DeezerRecommendationRadioFragment extends ScrollingFragment
		implements AbsListView.OnScrollListener {

	/**
	 * Argument key under which the factory stores the source id and onCreate reads it back.
	 */
	private static final String ARG_MUSIC_SOURCE = "TopTracksFragment.Args.ARG_MUSIC_SOURCE";

	protected SourceListener mMusicSourceListener;
	protected MusicSource mMusicSource;

	protected RadioLibraryAdapter mAdapter;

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
	 * @return The MusicSource request result (i.e: list of recommended radios)
	 */
	private MusicSource.SourceResult<Radio> fetchData() {
		// The cast throws ClassCastException for any other source type; onCreateView checks
		// instanceof before calling this.
		return ((DeezerProvider) mMusicSource).fetchRadiosByGenre(mDataOffset);
	}

	/**
	 * Creates a new instance without extra padding.
	 *
	 * @param musicSourceId A music source identifier.
	 * @param name Unused.
	 *
	 * @return A new DeezerRecommendationRadioFragment instance.
	 */
	public static DeezerRecommendationRadioFragment newInstance(
			int musicSourceId, String name) {

		return newInstanceExtraPadding(musicSourceId, 0, 0);
	}

	/**
	 * The values go in the arguments Bundle, so the framework keeps them when it recreates the
	 * fragment; the two paddings are stored under ScrollingFragment-prefixed keys.
	 */
	public static DeezerRecommendationRadioFragment newInstanceExtraPadding(
			int musicSourceId, int extraTopPadding, int extraSidePadding) {

		DeezerRecommendationRadioFragment fragment = new DeezerRecommendationRadioFragment();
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
				// Registers again because the listener unregisters itself after each delivery.
				mMusicSource.register(mMusicSourceListener);
				populateAdapter(fetchData());
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// Without the source id no source can be found, so creation fails with
		// IllegalStateException.
		if (!args.containsKey(ARG_MUSIC_SOURCE)) {
			throw new IllegalStateException("Missing arg, music source or genre Id not found. Please use newInstance()");
		}

		int musicSourceId = args.getInt(ARG_MUSIC_SOURCE);
		mMusicSource = MultiSourceLibrary.getInstance().getSource(musicSourceId);
		mMusicSourceListener = new SourceListener() {
			@Override
			public void onRadiosLoaded(MusicSource.SourceResult<Radio> radios) {
				populateAdapter(radios);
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
			getString(R.string.empty_radio_list)
		);
		mAdapter = new RadioLibraryAdapter(
			getActivity().getApplicationContext(),
			mMusicSource instanceof DeezerProvider ? (DeezerProvider) mMusicSource : null
		);
		View emptyView = layout.findViewById(R.id.list_empty_view);
		mListView = (ListView) layout.findViewById(R.id.list_view);
		mQuickScroll = (QuickScroll) layout.findViewById(R.id.quick_scroll);
		mListContainer = layout.findViewById(R.id.list_container);

		mListView.setEmptyView(emptyView);
		mListView.setFastScrollEnabled(false);
		mListView.setFastScrollAlwaysVisible(false);
		mListView.setVerticalScrollBarEnabled(false);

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
		// Section headers are turned on only once scrolling stops, and the data-set refresh
		// redraws the rows with them; while the list moves they stay off.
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

	/**
	 * @param result The result fetched from the music source.
	 */
	protected void populateAdapter(MusicSource.SourceResult<Radio> result) {
		// Only append the items that are not in the adapter yet.
		if (result.getResultCode() != MusicSource.SourceResult.CODE_RANDOM_ERROR
			&& result.getResultList().size() > 0
			&& result.getResultList().size() > mAdapter.getCount()) {
			// The result list is treated as holding every item loaded so far: with 20 radios in
			// the adapter and a list of 30, items 20 to 29 are appended. An error result, an empty
			// list or a list no longer than the adapter adds nothing.
			mAdapter.addRadios(result.getResultList().subList(
				mAdapter.getCount(),
				result.getResultList().size()
			));
			mAdapter.notifyDataSetChanged();

			// In that example the offset becomes 30, and more data remains only if the reported
			// total is not 30.
			mDataOffset = result.getResultList().size();
			mHasMoreData = (result.getTotal() != result.getResultList().size());
		}
		// Runs for every result, error or not, so the empty and loading views follow the latest
		// result code.
		handleResultCodeForEmptyAndLoadingViews(result.getResultCode());
	}
}
