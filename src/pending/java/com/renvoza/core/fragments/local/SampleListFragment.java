/*
 * Lists built-in samples, instrumentals and loops in one SampleAdapter, with a QuickScroll
 * fast-scroll bar beside the list. onCreateView builds the adapter, list and scroller, then
 * refreshSamples fills the adapter, and tapping the empty view runs refreshSamples again. Loading,
 * content and visible states come from ScrollingFragment through numeric codes. Header clicks open
 * a banner page or the parent activity's store, and scroll state changes switch the adapter's
 * scrolling flag.
 */
package com.renvoza.core.fragments.local;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.andraskindler.quickscroll.QuickScroll;
import com.renvoza.core.fragments.ScrollingFragment;
import com.renvoza.core.models.SampleAdapterTrack;

import modules.core.common.R;
import modules.core.common.ScrollManager;
import modules.core.common.adapters.samples.SampleAdapter;
import modules.core.common.interfaces.LibraryOpenStoreActivity;
import modules.core.common.utils.NavigationUtils;
import modules.core.common.utils.samples.SampleLists;

import java.util.ArrayList;

public class SampleListFragment extends ScrollingFragment implements View.OnClickListener {
    /**
     * Created in onCreateView; refreshSamples and onScrollStateChanged need it set first.
     */
    protected SampleAdapter adapter;

    /**
     * Padding is passed in an arguments Bundle, so the values survive the framework recreating the
     * fragment.
     */
    public static SampleListFragment newInstance(int paddingTop, int paddingSide) {
        SampleListFragment fragment = new SampleListFragment();
        Bundle args = new Bundle();
        args.putInt("ScrollingFragment.Args.ARG_PADDING_TOP", paddingTop);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_SIDE", paddingSide);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupEmptyView(View rootView, String text) {
        super.setupEmptyView(rootView, text);

        // The empty view doubles as a retry button that reloads all three sample groups.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshSamples();
            }
        });
    }

    /**
     * Fills the adapter synchronously with three groups in a fixed order (samples, instrumentals,
     * loops), tagging each with its SampleType, between a loading state and a content state.
     */
    protected void refreshSamples() {
        setLoadingState(1);

        adapter.addSamples(SampleLists.samples(), SampleAdapterTrack.SampleType.SAMPLE);
        adapter.addSamples(SampleLists.instrumentals(), SampleAdapterTrack.SampleType.INSTRUMENTAL);
        adapter.addSamples(SampleLists.loops(), SampleAdapterTrack.SampleType.LOOPS);

        // A single notify after all three adds, so the list redraws once, not once per group.
        adapter.notifyDataSetChanged();

        setContentState(2);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The limited header opens the "libraryBanner" destination. The full-pack header needs the
        // parent activity to implement LibraryOpenStoreActivity, and otherwise throws
        // IllegalStateException.
        if (id == R.id.header_limited) {
            NavigationUtils.open(getActivity(), "libraryBanner");
        } else if (id == R.id.header_fullpack) {
            if (!(getActivity() instanceof LibraryOpenStoreActivity)) {
                throw new IllegalStateException(
                        "Parent activity should implement LibraryOpenStoreActivity");
            }

            ((LibraryOpenStoreActivity) getActivity()).openStore();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An initialPage of -1 is replaced by 1 before onCreateView passes it to setVisibleState.
        if (initialPage == -1) {
            this.initialPage = 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library_list, container, false);

        setupEmptyView(view, getString(R.string.fragment_all_tracks_empty_view));
        view.setBackgroundResource(R.color.scratch_sample_background);

        // The adapter starts empty and is filled by refreshSamples at the end of this method.
        adapter = new SampleAdapter(this.getActivity(), new ArrayList<>());

        View layoutEmptyView = view.findViewById(R.id.layout_empty_view);

        // find the scroll list
        listView = (ListView) view.findViewById(R.id.list_fast_scroll_list);
        listView.setDividerHeight(0);

        quickScroll = (QuickScroll) view.findViewById(R.id.list_fast_scroll_quickscroll);
        fastScrollView = view.findViewById(R.id.list_fast_scroll);
        // The list shows this layout whenever the adapter has no rows.
        listView.setEmptyView(layoutEmptyView);

        // The ScrollManager is built on the same list and adapter that QuickScroll uses below.
        scrollManager = ScrollManager.getInstance().create(getActivity(), listView, adapter);

        // init the scroll listener
        listView.setOnScrollListener(this);

        // assign padding to listview and fastscroller
        listView.setPadding(0, this.paddingTop, 0, 0);
        // Top padding goes on both the list and the scroller so they line up; side padding goes
        // only on the fast-scroll container.
        quickScroll.setPadding(0, this.paddingTop, 0, 0);
        fastScrollView.setPadding(this.paddingSide, 0, this.paddingSide, 0);

        // add quickscroll
        quickScroll.init(3, listView, adapter,
                1);

        // set quickscroll colors
        quickScroll.setHandlebarColor(getResources().getColor(R.color.platine_general_grey),
                getResources().getColor(R.color.application_orange_color),
                getResources().getColor(R.color.transparent));
        quickScroll.setIndicatorColor(getResources().getColor(R.color.fast_scroll_indicator_bg),
                getResources().getColor(R.color.fast_scroll_indicator_bg),
                getResources().getColor(R.color.fast_scroll_indicator_text));

        // Sets a loading state before the fill. refreshSamples then sets its own states, and
        // setVisibleState applies the initial page last.
        setLoadingState(0);
        refreshSamples();

        setVisibleState(this.initialPage);

        return view;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 0 is AbsListView.SCROLL_STATE_IDLE. When scrolling stops, the flag is cleared and the
        // adapter redraws. Other states only set the flag and do not redraw.
        if (scrollState == 0) {
            adapter.setScrolling(false);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setScrolling(true);
        }
    }
}
