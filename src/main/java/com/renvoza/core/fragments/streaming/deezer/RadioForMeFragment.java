/*
 * Shows a list of radios from a DeezerProvider, using the source id given in the fragment
 * arguments, and loads it from offset zero when the view is created. onCreate casts the source
 * once and builds a listener that handles one result and then unregisters. Each fetch goes through
 * fetchData, which shows the footer and registers that listener before asking the provider. The
 * returned result and the listener's result both pass through populateAdapter. onDestroyView
 * unregisters the listener.
 */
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

public class RadioForMeFragment extends ScrollingFragment {
	protected SourceListener mMusicSourceListener;
	/**
	 * Source cast to DeezerProvider once in onCreate, so the other methods use it without further
	 * casts.
	 */
	protected DeezerProvider mDeezerSource;
	/**
	 * Argument key under which the factory stores the source id and onCreate reads it back.
	 */
	private static final String ARG_MUSIC_SOURCE
		= "RadioForMeFragment.Args.ARG_MUSIC_SOURCE";

	protected RadioLibraryAdapter mAdapter;

	protected int mDataOffset;
	protected boolean mHasMoreData;

	/**
	 * Creates a new instance without extra padding.
	 * @param musicSourceId A music source identifier.
	 * @return A new RadioForMeFragment instance.
	 */
	public static RadioForMeFragment newInstance(int musicSourceId) {
		// Delegates with zero padding.
		return newInstance(musicSourceId, 0, 0);
	}

	/**
	 * The values go in the arguments Bundle, so the framework keeps them when it recreates the
	 * fragment; the paddings use ScrollingFragment-prefixed keys.
	 */
	public static RadioForMeFragment newInstance(int musicSourceId, int extraPaddingTop, int extraPaddingSide) {
		RadioForMeFragment fragment = new RadioForMeFragment();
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
	protected MusicSource.SourceResult<Radio> fetchData() {
		handleFooter(FOOTER_DISPLAY);
		// The listener unregisters itself after each delivery, so every fetch registers it again.
		mDeezerSource.register(mMusicSourceListener);
		return mDeezerSource.fetchRadiosPage(mDataOffset);
	}

	@Override
	protected void findEmptyViews(View view, String emptyText) {
		super.findEmptyViews(view, emptyText);

		mReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries from the current mDataOffset; an error result leaves the offset
				// unchanged.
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
		// A source of another type makes this cast throw ClassCastException; a null source stays
		// null.
		mDeezerSource = (DeezerProvider) MultiSourceLibrary.getInstance().getSource(musicSourceId);
		mMusicSourceListener = new SourceListener() {
			@Override
			public void onRadiosUpdated(MusicSource.SourceResult<Radio> radios) {
				// Handles one delivery, then unregisters until the next fetch registers it again.
				populateAdapter(radios);
				mDeezerSource.unregister(mMusicSourceListener);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		// Uses the radio list layout, but looks up the same view ids as the other list screens.
		View layout = inflater.inflate(R.layout.fragment_streaming_radio_list, container, false);

		findEmptyViews(
			layout,
			getString(R.string.empty_radio_list)
		);
		mAdapter = new RadioLibraryAdapter(
			getActivity().getApplicationContext(),
			mDeezerSource
		);

		View emptyView = layout.findViewById(R.id.list_empty_view);
		mListView = (ListView) layout.findViewById(R.id.list_view);
		mQuickScroll = (QuickScroll) layout.findViewById(R.id.quick_scroll);
		mListContainer = layout.findViewById(R.id.list_container);

		mListView.setEmptyView(emptyView);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);

		mListView.setPadding(mListView.getPaddingLeft(), extraPaddingTop, mListView.getPaddingRight(), mListView.getPaddingBottom());
		mQuickScroll.setPadding(0, extraPaddingTop, 0, 0);
		mListContainer.setPadding(extraPaddingSide, 0, extraPaddingSide, 0);

		// Attach the quick scroll to the list and set its colors.
		mQuickScroll.init(4, mListView, mAdapter, 1);
		mQuickScroll.setHandlebarColor(getResources().getColor(R.color.quick_scroll_handle),
				getResources().getColor(R.color.quick_scroll_indicator), getResources().getColor(R.color.quick_scroll_bar));

		// Paging state restarts at zero each time the view is created.
		mHasMoreData = false;
		mDataOffset = 0;

		// The footer is set with FOOTER_ADD first, and fetchData sets it with FOOTER_DISPLAY when a
		// fetch happens.
		handleFooter(FOOTER_ADD);
		// Because the field is declared as DeezerProvider, this test is false only for null, so
		// with no source the fragment skips the fetch and keeps the FOOTER_ADD footer.
		if (mDeezerSource instanceof DeezerProvider) {
			populateAdapter(fetchData());
		}

		return layout;
	}

	@Override
	public void onDestroyView() {
		// The source is null when no source matched the id, and then there is nothing to
		// unregister from.
		if (mDeezerSource != null) {
			mDeezerSource.unregister(mMusicSourceListener);
		}
		super.onDestroyView();
	}

	/* #################################### */
	/* ######## Internal methods ########## */
	/* #################################### */

	/**
	 * @param result The result fetched from the music source.
	 */
	protected void populateAdapter(MusicSource.SourceResult<Radio> result) {
		// Only append the items that are not in the adapter yet.
		if (result.getResultCode() != MusicSource.SourceResult.CODE_RANDOM_ERROR
			&& result.getResultList().size() > mAdapter.getCount()) {
			// The result list is treated as holding every radio loaded so far: with 10 in the
			// adapter and a list of 25, items 10 to 24 are appended, and an error or shorter list
			// adds nothing.
			mAdapter.addRadios(result.getResultList().subList(
				mAdapter.getCount(),
				result.getResultList().size()
			));
			mAdapter.notifyDataSetChanged();

			// In that example the offset becomes 25, and more data remains only if the reported
			// total is not 25.
			mDataOffset = result.getResultList().size();
			mHasMoreData = (result.getTotal() != result.getResultList().size());
		}
		// Runs for every result, error or not, so the empty and loading views follow the latest
		// result code.
		handleResultCodeForEmptyAndLoadingViews(result.getResultCode());
	}
}
