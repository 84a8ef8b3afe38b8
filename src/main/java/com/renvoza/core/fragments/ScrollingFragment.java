/*
 * Manages scroll state, scroll event forwarding, a list footer, and the empty, loading and reload
 * views for a list-backed or grid-backed screen. Subclasses assign mListView or mGridView and the
 * optional views. The lifecycle callbacks then apply any pending saved state, start and stop the
 * adapter binder, and bind a scroll container from the activity or the parent fragment.
 * handleResultCodeForEmptyAndLoadingViews turns a source result code into visibility changes and
 * footer calls through handleFooter, so FOOTER_ADD must run before display or hide have any
 * effect. onScroll passes each event on to the scroll container, the quick scroller and a floating
 * button controller.
 */
package com.renvoza.core.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.source.MusicSource;

import com.andraskindler.quickscroll.QuickScroll;
import com.renvoza.core.R;
import com.renvoza.core.list.AdapterBinder;
import com.renvoza.core.listeners.FabController;
import com.renvoza.core.listeners.ListScrollListener;

public class ScrollingFragment extends AbstractContentFragment
	implements AbsListView.OnScrollListener
{
	/**
	 * Footer commands accepted by handleFooter: add inflates and attaches the footer, while
	 * display and hide toggle only the inner view found after inflation.
	 */
	public static final int FOOTER_ADD = 0;
	public static final int FOOTER_DISPLAY = 1;
	public static final int FOOTER_HIDE = 2;

	protected ListView mListView;
	protected GridView mGridView;
	protected View mListContainer;
	/**
	 * Set through setListState and applied once in onActivityCreated, then cleared.
	 */
	protected Parcelable mListState;
	protected boolean isTablet;
	/**
	 * The previous firstVisibleItem from onScroll, compared with the new one to tell the scroll
	 * direction for the floating button.
	 */
	protected int mLastFirstVisibleItem = 0;
	/**
	 * Stays -1 until setOrderType is called, since changeOrder does nothing here.
	 */
	protected int mOrderType = -1;

	protected AdapterBinder mListViewWrapper;

	protected QuickScroll mQuickScroll;

	protected ListScrollListener mScrollContainer;

	protected View mFooterView;

	protected View mEmptyView;
	protected View mLoadingView;
	protected Button mReload;

	/**
	 * Read from the arguments in onCreate, defaulting to 0 when absent.
	 */
	protected int extraPaddingTop;
	protected int extraPaddingSide;

	public static final String ARG_PADDING_TOP = "ScrollingFragment.Args.ARG_PADDING_TOP";
	public static final String ARG_PADDING_SIDE = "ScrollingFragment.Args.ARG_PADDING_SIDE";



	/**
	 * The empty view is cast to TextView before its text is set, so a subclass layout must provide
	 * a TextView under that id; a layout without it simply leaves mEmptyView null.
	 */
	protected void findEmptyViews(View view, String emptyText) {
		mEmptyView = view.findViewById(R.id.H1);
		if (mEmptyView != null)
			((TextView) mEmptyView).setText(emptyText);
		mLoadingView = view.findViewById(R.id.F1);
		mReload = (Button) view.findViewById(R.id.G1);
	}

	public ListView getListView() {
		return mListView;
	}

	public void changeOrder(int order) {
	}

	public int getOrderType() {
		return mOrderType;
	}

	/**
	 * If no list view exists at FOOTER_ADD time, nothing is attached and mFooterView stays null,
	 * so later display and hide calls do nothing. Unknown states are ignored.
	 */
	protected void handleFooter(int footerState) {
		if (footerState == FOOTER_ADD) {
			if (mListView != null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				View footer = inflater.inflate(R.layout.f0, null, false);
				mFooterView = footer.findViewById(R.id.P1);
				mListView.addFooterView(footer);
			}
		} else if (footerState == FOOTER_DISPLAY) {
			if (mFooterView != null)
				mFooterView.setVisibility(View.VISIBLE);
		} else if (footerState == FOOTER_HIDE) {
			if (mFooterView != null)
				mFooterView.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing unless both the empty and loading views were found. CODE_MORE_DATAS keeps the
	 * footer visible and makes the loading view invisible while keeping its space, while CODE_OK
	 * hides the footer. No-more-data shows the empty view, and time-out and random error swap it
	 * for the reload button. Any other code leaves the views unchanged.
	 */
	protected void handleResultCodeForEmptyAndLoadingViews(int result) {
		if (mEmptyView != null && mLoadingView != null) {
			if (result == MusicSource.SourceResult.CODE_MORE_DATAS
					|| result == MusicSource.SourceResult.CODE_OK) {
				mEmptyView.setVisibility(View.VISIBLE);
				mReload.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.INVISIBLE);
				if (result == MusicSource.SourceResult.CODE_OK) {
					handleFooter(FOOTER_HIDE);
				} else {
					handleFooter(FOOTER_DISPLAY);
				}

			} else if (result == MusicSource.SourceResult.CODE_NO_MORE_DATA) {
				Log.d(getClass().getName(), "No more data");
				mEmptyView.setVisibility(View.VISIBLE);
				mReload.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.GONE);
				handleFooter(FOOTER_HIDE);
			} else if (result == MusicSource.SourceResult.CODE_TIME_OUT) {
				Log.d(getClass().getName(), "Time out");
				mEmptyView.setVisibility(View.GONE);
				mReload.setVisibility(View.VISIBLE);
				mLoadingView.setVisibility(View.GONE);
				handleFooter(FOOTER_HIDE);
			} else if (result == MusicSource.SourceResult.CODE_RANDOM_ERROR) {
				Log.d(getClass().getName(), "Random Error");
				mEmptyView.setVisibility(View.GONE);
				mReload.setVisibility(View.VISIBLE);
				mLoadingView.setVisibility(View.GONE);
				handleFooter(FOOTER_HIDE);
			}

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list view is tried first, and the state is cleared after use, so a grid view only
		// receives it when no list view is set.
		if (mListState != null && mListView != null) {
			mListView.onRestoreInstanceState(mListState);
			mListState = null;
		}
		if (mListState != null && mGridView != null) {
			mGridView.onRestoreInstanceState(mListState);
			mListState = null;
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A parent fragment that implements the listener wins over the activity, because it is
		// checked second.
		if (activity instanceof ListScrollListener)
			mScrollContainer = (ListScrollListener) activity;
		if (getParentFragment() instanceof ListScrollListener)
			mScrollContainer = (ListScrollListener) this.getParentFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tablet mode needs both resource flags to be true, and it later stops onScroll from
		// forwarding to the scroll container.
		isTablet = getActivity().getResources().getBoolean(R.bool.b)
				&& getResources().getBoolean(R.bool.a);

		// getArguments must be non-null here, so the fragment has to be created with an arguments
		// bundle.
		extraPaddingTop = getArguments().getInt(ARG_PADDING_TOP, 0);
		extraPaddingSide = getArguments().getInt(ARG_PADDING_SIDE, 0);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mListViewWrapper != null) {
			mListViewWrapper.stop();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that scroll events arriving after detach are not forwarded to the old host.
		mScrollContainer = null;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mListViewWrapper != null) {
			mListViewWrapper.start();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// The top offset of the first child is passed along, so the event is only forwarded when
		// at least one child is laid out.
		if (mScrollContainer != null && view.getChildCount() > 0 && !isTablet) {
			mScrollContainer.onListScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount,
					view.getChildAt(0).getTop(), this);
		}

		if (mQuickScroll != null)
			mQuickScroll.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);

		// Moving back toward the start shows the button and moving forward hides it: a first index
		// going from 5 to 3 shows it, and from 3 to 5 hides it. Equal indices change nothing, and
		// the new index is recorded whether or not the activity is a FabController.
		if (getActivity() instanceof FabController
				&& mLastFirstVisibleItem != firstVisibleItem) {
			if (mLastFirstVisibleItem > firstVisibleItem) {
				((FabController) getActivity()).displayFAB();
			} else if (mLastFirstVisibleItem < firstVisibleItem) {
				((FabController) getActivity()).hideFAB();
			}
		}
		mLastFirstVisibleItem = firstVisibleItem;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollContainer != null)
			mScrollContainer.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Applies the state to both views if both exist, unlike saveListState, which prefers the list
	 * view and returns null when neither exists.
	 */
	public void restoreListState(Parcelable state) {
		if (mListView != null)
			mListView.onRestoreInstanceState(state);
		if (mGridView != null)
			mGridView.onRestoreInstanceState(state);
	}

	public Parcelable saveListState() {
		if (mListView != null)
			return mListView.onSaveInstanceState();
		if (mGridView != null)
			return mGridView.onSaveInstanceState();
		return null;
	}

	/**
	 * Only stores the state; it takes effect in onActivityCreated, provided a list or grid view
	 * exists by then.
	 */
	public void setListState(Parcelable state) {
		mListState = state;
	}

	public void setOrderType(int orderType) {
		mOrderType = orderType;
	}
}
