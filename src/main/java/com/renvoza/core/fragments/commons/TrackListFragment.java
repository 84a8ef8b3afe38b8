/*
 * Shows a paged list of tracks from one music source inside a list view with a quick-scroll bar,
 * listing either all tracks or the results of one search. onCreate reads the arguments that
 * newInstance packed. onCreateView then builds the adapter, an optional promotional header and the
 * first page, and registers the source, track-lock and product listeners, which onDestroyView
 * removes in reverse order. Loading runs through fetchData and populateAdapter, which share
 * mDataOffset and mHasMoreData; scrolling near the end, the reload button and source callbacks all
 * use that path. The sort order lives in mOrderType and is applied by changeOrder when the view is
 * built and when the user picks a row in the sort dialog.
 */
package com.renvoza.core.fragments.commons;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.andraskindler.quickscroll.QuickScroll;
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.manager.LibraryManager;
import com.renvoza.core.adapters2.TrackLibraryAdapter;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.fragments.ScrollingFragment;
import com.renvoza.core.listeners.ThemeProvider;
import com.renvoza.core.listeners.MultiSelectionListener;
import com.renvoza.core.locked_feature.TrackLockSource;
import com.renvoza.core.product.CoreProductManager;
import com.renvoza.core.product.DelegatingCoreProductManager;
import com.renvoza.core.ui.dialog.SingleChoiceDialogs;
import com.renvoza.core.ui.dialog.StringChoiceDialogs;
import com.renvoza.core.util.DialogUtils;
import com.renvoza.core.session.TrackActions;
import app.local.source.LocalMediaSource;
import app.source.MusicSource;
import app.source.SourceListener;

import java.util.ArrayList;
import java.util.List;

public class TrackListFragment extends ScrollingFragment implements SingleChoiceDialogs.SelectionListener, View.OnClickListener
{
	/**
	 * Bundle keys for the source id and search text; onCreate throws if either is absent, so
	 * instances must come from newInstance.
	 */
	private static final String ARG_MUSIC_SOURCE = "TrackListFragment.Args.ARG_MUSIC_SOURCE";
	private static final String ARG_SEARCH_PARAMETER = "TrackListFragment.Args.ARG_SEARCH_PARAMETER";

	protected MusicSource mMusicSource;
	protected SourceListener mMusicSourceListener;

	/**
	 * Null means list all tracks; otherwise this is the text passed to searchTracks and matched
	 * against each fetched result's request id.
	 */
	protected String mSearch;

	protected List< Track > mTrackList;
	protected TrackLibraryAdapter mAdapter;

	/**
	 * Paging state: mDataOffset is the size of the last result that grew the list and is sent back
	 * to the source as the next offset, while mHasMoreData gates further loads from onScroll.
	 */
	protected boolean mHasMoreData;
	protected int mDataOffset;
	protected int mScrollState = ListView.OnScrollListener.SCROLL_STATE_IDLE;

	/**
	 * Header currently attached to the list, or null; prepareHeaderView removes it before choosing
	 * a new one.
	 */
	private View headerView = null;

	private LibraryManager libraryManager = LibraryManager.Instance.getInstance();
	/**
	 * Added in onAttach and removed in onDetach; its onNavigate always returns false, so it
	 * handles no navigation.
	 */
	private final LibraryManager.NavigationConsumer libraryNavigationConsumer = createLibraryNavigationConsumer();

	private TrackLockSource unlockMwmTrackRepository;
	private final TrackLockSource.TrackLockListener
			unlockMwmTrackRepositoryListener
			= createUnlockMwmTrackRepositoryListener();

	private DelegatingCoreProductManager productManager;
	private final CoreProductManager.Listener
			onProductChangeListener
			= createOnProductChangeListener();

	/**
	 * Inflates the banner for the parent's theme. When a touch is released it calls onThemeChanged
	 * on the parent, which must be a ThemeProvider or the call throws. It returns false so the
	 * touch is not consumed.
	 */
	private View createFullPackHeader() {
		int layout = getBannerLayoutResource();
		Context context = getContext();
		View header = LayoutInflater.from(context).inflate(layout, null, false);
		header.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					FragmentActivity parentActivity = getActivity();
					if (!(parentActivity instanceof ThemeProvider)) {
						throw new IllegalStateException(
								"Parent activity should implement LibraryOpenStoreActivity");
					}
					ThemeProvider libraryOpenStoreActivity = (ThemeProvider)parentActivity;
					libraryOpenStoreActivity.onThemeChanged();
				}
				return false;
			}
		});
		// PointerIcon exists only from API 24 (N), and edit mode skips it.
		if (!header.isInEditMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			header.setPointerIcon(PointerIcon.getSystemIcon(
					context, PointerIcon.TYPE_HAND));
		}
		return header;
	}

	private LibraryManager.NavigationConsumer createLibraryNavigationConsumer() {
		return new LibraryManager.NavigationConsumer() {
			@Override
			public boolean onNavigate(LibraryManager.Navigate navigate) {
				return false;
			}
		};
	}

	/**
	 * Only the button R.id.Y1 is wired, to onClick, which opens the library banner link.
	 */
	private View createLimitedHeader() {
		View header = LayoutInflater.from(getContext()).inflate(
				R.layout.b0, null, false);
		header.findViewById(R.id.Y1).setOnClickListener(this);
		return header;
	}

	private CoreProductManager.Listener createOnProductChangeListener() {
		return new TrackListProductChangeListener(this);
	}

	private TrackLockSource.TrackLockListener createUnlockMwmTrackRepositoryListener() {
		return new TrackListUnlockListener(this);
	}

	/**
	 * Maps the parent's banner theme to a layout: the two Christmas themes get their own layouts
	 * and every other theme gets header_full_pack. Throws if the parent is not a ThemeProvider.
	 */
	private int getBannerLayoutResource() {
		FragmentActivity parent = getActivity();
		if (!(parent instanceof ThemeProvider)) {
			throw new IllegalStateException(
					"Parent activity should implement LibraryOpenStoreActivity");
		}
		ThemeProvider libraryOpenStoreActivity = (ThemeProvider)parent;
		ThemeProvider.Theme theme = libraryOpenStoreActivity.getBannerTheme();
		switch (theme) {
			case CHRISTMAS_1:
				return R.layout.header_full_pack_christmas_1;
			case CHRISTMAS_2:
				return R.layout.a0;
			default:
				return R.layout.header_full_pack;
		}
	}

	/**
	 * A null search still stores its key, so onCreate's containsKey check passes and the fragment
	 * lists all tracks.
	 */
	public static TrackListFragment newInstance(int musicSourceId, String search, int extraPaddingTop, int extraPaddingSide)
	{
        TrackListFragment fragment = new TrackListFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_MUSIC_SOURCE, musicSourceId);
        args.putString(ARG_SEARCH_PARAMETER, search);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_TOP", extraPaddingTop);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_SIDE", extraPaddingSide);
        fragment.setArguments(args);

        return fragment;
    }

	/**
	 * Any existing header is removed first, so repeated calls never stack headers. No header is
	 * added while the product manager reports the product available. Otherwise FREE gets the
	 * themed banner only under a ThemeProvider parent, PRO_LE gets the limited header, PRO gets
	 * none, and any other type throws.
	 */
	private void prepareHeaderView() {
		if (this.headerView != null) {
			mListView.removeHeaderView(this.headerView);
			mAdapter.setFirstItemHighlighted(false);
			this.headerView = null;
		}

		if (productManager.isAvailable()) {
			return;
		}

		CoreState.ApplicationType applicationType = CoreState.getApplicationType();
		switch (applicationType) {
			case FREE:
				FragmentActivity parent = getActivity();
				if (parent instanceof ThemeProvider) {
					this.headerView = createFullPackHeader();
				}
				break;
			case PRO_LE:
				this.headerView = createLimitedHeader();
				break;
			case PRO:
				// Do nothing
				break;
			default:
				throw new IllegalStateException(
						"Application type not managed : " + applicationType);
		}

		// With a header present, fast scroll and the vertical scrollbar are turned off and the
		// adapter highlights its first item; the removal step above clears only the highlight, not
		// these scroll settings.
		if (this.headerView != null) {
			mListView.addHeaderView(this.headerView);
			mListView.setFastScrollEnabled(false);
			mListView.setVerticalScrollBarEnabled(false);
			mAdapter.setFirstItemHighlighted(true);
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Both keys must exist, even when the stored search value is null.
        if (!arguments.containsKey(ARG_MUSIC_SOURCE)
                || !arguments.containsKey(ARG_SEARCH_PARAMETER)) {
            throw new IllegalStateException("Missing args. Please use newInstance()");
        }

        int musicSourceId = arguments.getInt(ARG_MUSIC_SOURCE);
        mMusicSource = MultiSourceLibrary.getInstance().getSource(musicSourceId);
        mSearch = arguments.getString(ARG_SEARCH_PARAMETER);

		// Must come after mSearch is read, because the kind of listener built depends on whether
		// mSearch is null.
		mMusicSourceListener = createMusicSourceListener();

		setHasOptionsMenu(true);

		// Falls back to order 1, the name sort in changeOrder, when mOrderType is still -1.
		if(mOrderType == -1)
			mOrderType = 1;

		unlockMwmTrackRepository = BaseApplication.getCoreComponent().provideTrackLockSource();
		productManager = BaseApplication.getCoreComponent().getProductManager();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);

		findEmptyViews(view, getString(R.string.z0));

		mTrackList = new ArrayList<Track>();
		// A new list and adapter are made for each view; the parent fragment is cast to
		// MultiSelectionListener, so it must implement it.
		mAdapter = new TrackLibraryAdapter(getActivity(), mTrackList, (MultiSelectionListener) getParentFragment());

		// Find needed views
		View empty = view.findViewById(R.id.d2);
		mListView = (ListView) view.findViewById(R.id.r2);
		mListView.setItemsCanFocus(true);
		mQuickScroll = (QuickScroll) view.findViewById(R.id.s2);

		mListContainer = view.findViewById(R.id.q2);

		// Finish list initialization
		mListView.setEmptyView(empty);

		// Local sources get the list view wrapped by a factory-made binder; other sources attach
		// the adapter directly.
		if (mMusicSource instanceof LocalMediaSource) {
			mListViewWrapper = CoreState.getAdapterBinderFactory().wrapListView(getActivity(), mListView, mAdapter);
		} else {
			mListView.setAdapter(mAdapter);
		}
		mListView.setOnScrollListener(this);

		// Manage extra padding top
		mListView.setPadding(
				mListView.getPaddingLeft(),
				extraPaddingTop,
				mListView.getPaddingRight(),
				mListView.getPaddingBottom());
		mQuickScroll.setPadding(0, extraPaddingTop, 0, 0);
		mListContainer.setPadding(extraPaddingSide, 0, extraPaddingSide, 0);

		// Manage QuickScroll
		mQuickScroll.init(3, mListView, mAdapter, 1);
		mQuickScroll.setHandlebarColor(getResources().getColor(R.color.v), getResources().getColor(R.color.c), getResources().getColor(R.color.G));
		mQuickScroll.setIndicatorColor(getResources().getColor(R.color.s), getResources().getColor(R.color.s), getResources().getColor(R.color.t));

		// Paging restarts from offset 0 for every new view.
		mHasMoreData = false;
		mDataOffset = 0;

		// Needs mListView, mAdapter and productManager already set, so it must follow adapter
		// creation and onCreate.
		prepareHeaderView();

		handleFooter(FOOTER_ADD);

		// The first page is fetched synchronously and then sorted by the current order.
		populateAdapter(fetchData());
		changeOrder(mOrderType);

		// Listeners are registered only after the first load; onDestroyView removes them in the
		// opposite order.
		mMusicSource.register(mMusicSourceListener);

		unlockMwmTrackRepository.addListener(unlockMwmTrackRepositoryListener);
		productManager.addListener(onProductChangeListener);

		return view;
	}

	@Override
    public void onDestroyView()
	{
		productManager.removeListener(onProductChangeListener);

        unlockMwmTrackRepository.removeListener(unlockMwmTrackRepositoryListener);

		mMusicSource.unregister(mMusicSourceListener);

		super.onDestroyView();
    }

	@Override
    public void onDetach()
	{
        super.onDetach();

		libraryManager.removeNavigationConsumer(libraryNavigationConsumer);
    }

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		libraryManager.addNavigationConsumer(libraryNavigationConsumer);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);

        if (mMusicSource instanceof LocalMediaSource)
        {
        	MenuItem sort = menu.findItem(R.id.f3);
        	if (sort != null) {
				sort.setVisible(true);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Preselects the dialog row from the stored order: 1 gives row 1, 3 gives row 2, and 0 or
		// any other value gives row 0. onSelect maps rows back as 0 to 0, 1 to 1 and anything else
		// to 3.
		if (item.getItemId() == R.id.f3)
		{
			int dialogIndex;

			switch (mOrderType)
			{
			case 1:
				dialogIndex = 1;
				break;

			case 3:
				dialogIndex = 2;
				break;

			case 0:
				dialogIndex = 0;
				break;

			default:
				dialogIndex = 0;
				break;
			}
			StringChoiceDialogs.createStringChoiceDialog(0,
					new String[]{
							getString(R.string.K1), getString(R.string.L1), getString(R.string.M1),
							}, dialogIndex, getActivity(), this).show();
			return (true);
		}

		return (super.onOptionsItemSelected(item));
	}

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Section headers are enabled only while the list is idle, and reaching idle redraws so
        // they reappear.
        if (scrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE)
        {
            mAdapter.setSectionsEnabled(true);
            mAdapter.notifyDataSetChanged();
        } else
        {
            mAdapter.setSectionsEnabled(false);
        }
        mScrollState = scrollState;
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

		// Fetches the next page once the last visible position is within one screenful of the end;
		// with 50 items and 10 visible, a last visible position of 40 or more triggers it.
		if (mHasMoreData && totalItemCount >= visibleItemCount && (view.getLastVisiblePosition() >= totalItemCount - visibleItemCount))
		{
			populateAdapter(fetchData());
		}
	}

	@Override
	public void onSelect(int type, int item) {
        if(item == 0)
            changeOrder(0);
        else if(item == 1)
            changeOrder(1);
		else {
			changeOrder(3);
		}
	}

	@Override
	public void changeOrder(int type)
	{
        // Each known order sorts mTrackList in place, stores the order and tells the adapter. An
        // unknown type leaves the order unchanged but still runs the PRO_LE step and the refresh.
        switch(type) {
        case 1:
            TrackActions.sortByName(mTrackList);
            mOrderType = 1;
		mAdapter.setOrderType(1);
		break;
        case 3:
            TrackActions.sortByDuration(mTrackList);
		mOrderType = 3;
		mAdapter.setOrderType(3);
		break;
		case 0:
		TrackActions.sortByBpm(mTrackList);
            mOrderType = 0;
            mAdapter.setOrderType(0);
            break;
        }

		// After the main sort, PRO_LE moves rewarded tracks to the end.
		if (CoreState.getApplicationType() == CoreState.ApplicationType.PRO_LE) {
			TrackActions.sortByRewardedLast(mTrackList);
		}

        mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		// Only the limited header's button is handled here.
		if (view.getId() == R.id.Y1) {
			DialogUtils.openLink(getActivity(), "libraryBanner");
		}
	}

	protected SourceListener createMusicSourceListener() {
		// Without a search, every onTracksChanged result is merged. With a search, only
		// onTracksFetched results whose request id equals the search text are merged, so replies
		// to other requests are ignored.
		if (mSearch == null) {
			return new SourceListener() {
				@Override
				public void onTracksChanged(MusicSource.SourceResult<Track> result) {
					populateAdapter(result);
				}
			};
		} else {
			return new SourceListener() {

				@Override
				public void onTracksFetched(MusicSource.SourceResult<Track> result) {
					if (result.getRequestId().equals(mSearch)) {
						populateAdapter(result);
					}
				}

			};
		}
	}

	/**
	 * Treats each result as the whole list so far and appends only the items beyond the adapter's
	 * count. For example, with 20 held and 35 returned, items 20 to 34 are added, the offset
	 * becomes 35, and paging continues unless the code is CODE_NO_MORE_DATA. On CODE_RANDOM_ERROR
	 * nothing is merged, but the empty and loading views are still updated.
	 */
	protected void populateAdapter(MusicSource.SourceResult<Track> fetchTracksResult)
	{
		if (fetchTracksResult.getResultCode() != MusicSource.SourceResult.CODE_RANDOM_ERROR) {
			List<Track> trackList = fetchTracksResult.getResultList();

			int newListSize = trackList.size();
			int oldListSize = mAdapter.getCount();
			// A result no larger than the adapter adds nothing; with code 2 it only stops paging.
			if (newListSize > oldListSize) {
				mAdapter.addTracks(trackList.subList(oldListSize, newListSize));
				mAdapter.notifyDataSetChanged();
				mDataOffset = newListSize;
				mHasMoreData = fetchTracksResult.getResultCode() != MusicSource.SourceResult.CODE_NO_MORE_DATA;
			} else if (fetchTracksResult.getResultCode() == MusicSource.SourceResult.CODE_NO_MORE_DATA) {
				mHasMoreData = false;
			}
		}

        handleResultCodeForEmptyAndLoadingViews(fetchTracksResult.getResultCode());
	}

	/**
	 * Shows the loading footer, then asks the source for tracks from the current offset, searching
	 * only when mSearch is set.
	 */
	protected MusicSource.SourceResult<Track> fetchData() {
		handleFooter(FOOTER_DISPLAY);

		if (mSearch == null) {
			return mMusicSource.getAllTracks(mDataOffset);
		} else {
			return mMusicSource.searchTracks(mSearch, mDataOffset);
		}
	}

	@Override
	protected void findEmptyViews(View view, String message) {
		super.findEmptyViews(view, message);
		// Reload retries the same fetch-and-merge path from the current offset.
		mReload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				populateAdapter(fetchData());
			}
		});
	}

}
