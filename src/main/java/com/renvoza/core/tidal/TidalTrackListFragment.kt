/*
 * Shows one Tidal track list, chosen by the filter id passed through newInstance, and keeps it
 * filled and sorted. onCreate reads the filter id before onCreateView builds the adapter, loads
 * the first result through fetchData and registers the source listener, whose callbacks each feed
 * the adapter for exactly one filter. onScroll requests more results while hasMoreData is set.
 * Sorting either reorders the shared track list in place or, for natural order, refetches it.
 * Library navigation events reach the list through a consumer registered between onAttach and
 * onDetach.
 */
package com.renvoza.core.tidal

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import app.source.MusicSource
import app.source.SourceListener
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary
import com.belberio.android.sdk.multisource.datamodels.Track
import com.renvoza.core.R
import com.renvoza.core.activities.library.AbstractLibraryActivity
import com.renvoza.core.activities.library.manager.LibraryManager
import com.renvoza.core.adapters2.TrackLibraryAdapter
import com.renvoza.core.config.BaseApplication
import com.renvoza.core.fragments.ScrollingFragment
import com.renvoza.core.listeners.MultiSelectionListener
import com.renvoza.core.locked_feature.TrackLockSource
import com.renvoza.core.product.CoreProductManager
import com.renvoza.core.product.DelegatingCoreProductManager
import com.renvoza.core.session.TrackActions
import com.renvoza.core.ui.dialog.SingleChoiceDialogs
import com.renvoza.core.ui.dialog.StringChoiceDialogs
import com.ralvalor.sdk.android.multisource.tidal.TidalMusicSource

class TidalTrackListFragment : ScrollingFragment() {

    // Views
    private var headerView: View? = null

    // Data
    private var filterId: String? = null
    /**
     * Set by populateAdapter and by natural-order changeOrder; onScroll requests more data only
     * while it is true.
     */
    private var hasMoreData = false
    /**
     * This runs at construction, so the library must already hold a TidalMusicSource under id 12 before
     * this fragment is created, or the cast throws.
     */
    private val source = MultiSourceLibrary.getInstance().getSource(12) as TidalMusicSource
    /**
     * Created at construction, but registered only at the end of onCreateView and removed in
     * onDestroyView.
     */
    private val musicSourceListener = createMusicSourceListener()
    /**
     * Late-initialised in onCreateView; populateAdapter and changeOrder both use it, so neither
     * may run before the view is built.
     */
    private lateinit var adapter: TrackLibraryAdapter
    private val libraryManager = LibraryManager.Instance.getInstance()
    private val libraryNavigationConsumer = createLibraryNavigationConsumer()
    private val sortByDialogCallback = createSortByDialogCallback()
    /**
     * Backing list handed to the adapter. TrackActions sorts it in place, natural order replaces
     * its contents, and onLibraryNavigate indexes it by list position.
     */
    private val adapterListInstance = ArrayList<Track>()

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        libraryManager.addNavigationConsumer(libraryNavigationConsumer)
    }

    private fun createLibraryNavigationConsumer(): LibraryManager.NavigationConsumer {
        // Registered in onAttach and removed in onDetach, so events can arrive while no view
        // exists; the consumer then returns false without calling onLibraryNavigate.
        return LibraryManager.NavigationConsumer { navigate -> view != null && onLibraryNavigate(this, navigate) }
    }

    /**
     * Each callback forwards the result only for its own filter: tidal_selection on retrieved,
     * rising_tracks on stored, top20 on cached and new on ready; every other case is ignored.
     */
    private fun createMusicSourceListener() = object : SourceListener() {
        override fun onTracksRetrieved(result: MusicSource.SourceResult<Track>) {
            if (filterId == "tidal_selection") {
                populateAdapter(result)
            }
        }

        override fun onTracksStored(result: MusicSource.SourceResult<Track>) {
            if (filterId == "rising_tracks") {
                populateAdapter(result)
            }
        }

        override fun onTracksCached(result: MusicSource.SourceResult<Track>) {
            if (filterId == "top20") {
                populateAdapter(result)
            }
        }

        override fun onTracksReady(result: MusicSource.SourceResult<Track>) {
            if (filterId == "new") {
                populateAdapter(result)
            }
        }
    }
    private var unlockMwmTrackRepository: TrackLockSource = BaseApplication.getCoreComponent().provideTrackLockSource()
    private val unlockMwmTrackRepositoryListener = createUnlockMwmTrackRepositoryListener()
    private var productManager: DelegatingCoreProductManager = BaseApplication.getCoreComponent().getProductManager()
    private val onProductChangeListener = createOnProductChangeListener()

    private fun createOnProductChangeListener() = object : CoreProductManager.Listener {}

    private fun createSortByDialogCallback(): SingleChoiceDialogs.SelectionListener {
        return SingleChoiceDialogs.SelectionListener { _, position ->
            val orderType = getOrderTypeFromMenuItemPosition(position)
            // Choosing the order already in use does nothing, so reselecting natural order does
            // not trigger a refetch.
            if (this@TidalTrackListFragment.mOrderType != orderType) {
                changeOrder(orderType)
            }
        }
    }

    private fun createUnlockMwmTrackRepositoryListener() = object : TrackLockSource.TrackLockListener {}

    override fun onDetach() {
        super.onDetach()
        libraryManager.removeNavigationConsumer(libraryNavigationConsumer)
    }

    /**
     * Called once at the end of onCreateView; unregisterListeners removes the same three listeners
     * in reverse order.
     */
    private fun registerListeners() {
        source.register(musicSourceListener)
        unlockMwmTrackRepository.addListener(unlockMwmTrackRepositoryListener)
        productManager.addListener(onProductChangeListener)
    }

    private fun unregisterListeners() {
        productManager.removeListener(onProductChangeListener)
        unlockMwmTrackRepository.removeListener(unlockMwmTrackRepositoryListener)
        source.unregister(musicSourceListener)
    }

    /**
     * Listeners are removed before super tears the view down; registerListeners runs again on the
     * next onCreateView.
     */
    override fun onDestroyView() {
        unregisterListeners()
        super.onDestroyView()
    }

    override fun findEmptyViews(view: View, emptyMsgs: String) {
        super.findEmptyViews(view, emptyMsgs)
        // The reload control repeats the same fetch and populate as the first load.
        mReload.setOnClickListener {
            populateAdapter(fetchData())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments are mandatory. A fragment built without newInstance fails here or on the
        // missing filter id below.
        val arguments = arguments!!

        // A missing key fails here rather than later in fetchData with a null filter id.
        if (!arguments.containsKey(ARG_FILTER_ID)) {
            throw IllegalStateException("Missing args. Please use newInstance()")
        }

        filterId = arguments.getString(ARG_FILTER_ID)

        setHasOptionsMenu(true)
        // -1 is treated as unset and replaced with natural order (2); any other stored order is
        // kept.
        if (mOrderType == -1) {
            mOrderType = DEFAULT_SORT_ORDER
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Shows the sort item if the menu holds it; selecting it opens the sort dialog in
        // onOptionsItemSelected.
        menu.findItem(R.id.f3)?.isVisible = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_list, container, false)
        findEmptyViews(rootView, getString(R.string.z0))

        mListContainer = rootView.findViewById(R.id.q2)
        val margin = extraPaddingSide
        mListContainer.setPadding(margin, 0, margin, 0)

        // onCreate has already set filterId. The parent fragment may be null, but if present it
        // must be a MultiSelectionListener or the cast throws.
        adapter = TrackLibraryAdapter(activity, filterId, adapterListInstance, parentFragment as MultiSelectionListener?)
        val emptyView = rootView.findViewById<View>(R.id.d2)

        mListView = rootView.findViewById(R.id.r2)
        mListView.setItemsCanFocus(true)
        mListView.emptyView = emptyView
        mListView.adapter = adapter
        mListView.setOnScrollListener(this)
        mListView.setPadding(0, extraPaddingTop, 0, 0)

        mQuickScroll = rootView.findViewById(R.id.s2)
        mQuickScroll.setPadding(0, extraPaddingTop, 0, 0)
        mQuickScroll.init(3, mListView, adapter, 1)
        mQuickScroll.setHandlebarColor(resources.getColor(R.color.v), resources.getColor(R.color.c), resources.getColor(R.color.G))
        mQuickScroll.setIndicatorColor(resources.getColor(R.color.s), resources.getColor(R.color.s), resources.getColor(R.color.t))

        handleFooter(0)
        populateAdapter(fetchData())
        // With the default natural order this fetches twice: once in the line above and again
        // inside changeOrder(2), which replaces the list with that second result.
        changeOrder(mOrderType)
        // Registered last, so callbacks can only arrive once the adapter exists.
        registerListeners()

        return rootView
    }

    /**
     * Dispatches on filterId to the matching source query, each called with 0; any other id,
     * including null, throws.
     */
    private fun fetchData(): MusicSource.SourceResult<Track> {
        handleFooter(1)

        when (this@TidalTrackListFragment.filterId) {
            "tidal_selection" -> return source.getRecommendedTracks(0)
            "new" -> return source.getNewTracks(0)
            "top20" -> return source.getTop20Tracks(0)
            "rising_tracks" -> return source.getRisingTracks(0)
            else -> throw IllegalStateException("Unmanaged filterId: " + this@TidalTrackListFragment.filterId)
        }
    }

    // Order types: 0 BPM, 1 alphabetical, 2 natural, 3 duration.
    override fun changeOrder(orderType: Int) {
        // Order types 0, 1 and 3 sort adapterListInstance in place; an unknown type throws before
        // mOrderType is touched.
        when (orderType) {
            0 -> TrackActions.sortByBpm(adapterListInstance)
            1 -> TrackActions.sortByName(adapterListInstance)
            // Natural order has no local sort: the list is replaced by a fresh fetch, unless the
            // result code is 42, which keeps the current tracks.
            2 -> {
                val trackResult = fetchData()
                if (trackResult.resultCode != 42) {
                    adapterListInstance.clear()
                    adapterListInstance.addAll(trackResult.resultList)
                    // A code 2 result stops further paging from onScroll.
                    hasMoreData = trackResult.resultCode != 2
                }
                handleResultCodeForEmptyAndLoadingViews(trackResult.resultCode)
            }
            3 -> TrackActions.sortByDuration(adapterListInstance)
            else -> throw IllegalStateException("Sort order type not managed : $orderType")
        }

        // Stored only after the reorder has run, then passed to the adapter before the redraw.
        this.mOrderType = orderType
        adapter.setOrderType(mOrderType)
        adapter.notifyDataSetChanged()
    }

    /**
     * Applies a fetched or callback result and re-sorts it to the current order. It updates the
     * empty and loading views for every result code, including 42.
     */
    private fun populateAdapter(result: MusicSource.SourceResult<Track>) {
        if (result.resultCode != 42) {
            val tracks = result.resultList
            val size = tracks.size

            // The list is replaced only when the result holds more tracks than the adapter shows.
            // Equal, shorter or empty results never shrink it: with 20 shown and 20 returned,
            // only a code 2 changes anything, by stopping paging.
            if (size > adapter.count) {
                adapter.clear()
                adapter.addTracks(tracks)
                // Natural order is skipped because changeOrder(2) would fetch again and overwrite
                // the tracks just added.
                if (mOrderType != 2) {
                    changeOrder(mOrderType)
                }
                adapter.notifyDataSetChanged()
                hasMoreData = result.resultCode != 2
            } else if (result.resultCode == 2) {
                hasMoreData = false
            }
        }

        handleResultCodeForEmptyAndLoadingViews(result.resultCode)
    }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount)
        // Loads more once the last visible row is within one screen of the end: with 50 rows and
        // 10 visible, from last visible position 40 on.
        if (hasMoreData && totalItemCount >= visibleItemCount && view.lastVisiblePosition >= totalItemCount - visibleItemCount) {
            populateAdapter(fetchData())
        }
    }

    /**
     * Section display is turned off while the list moves, and turned back on with a redraw once it
     * is idle.
     */
    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            adapter.setSectionsEnabled(true)
            adapter.notifyDataSetChanged()
        } else {
            adapter.setSectionsEnabled(false)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.f3) {
            showSortDialog()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun showSortDialog() {
        // Converts the stored order type to a dialog position, so natural order (2) preselects
        // position 0.
        val currentPosition = getMenuItemPositionFromOrderType(mOrderType)
        val dialog = StringChoiceDialogs.createStringChoiceDialog(
            0,
            arrayOf(getString(R.string.h1), getString(R.string.K1), getString(R.string.L1), getString(R.string.M1)),
            currentPosition,
            activity,
            this@TidalTrackListFragment.sortByDialogCallback
        )

        dialog.show()
    }

    /**
     * Order types and menu positions differ: natural order 2 is position 0, BPM 0 is 1,
     * alphabetical 1 is 2, and duration 3 is 3.
     */
    private fun getMenuItemPositionFromOrderType(orderType: Int): Int {
        val position: Int

        when (orderType) {
            1 -> position = SORT_ORDER_MENU_ALPHABETICAL_INDEX
            0 -> position = SORT_ORDER_MENU_BPM_INDEX
            3 -> position = SORT_ORDER_MENU_DURATION_INDEX
            2 -> position = SORT_ORDER_MENU_NATURAL_INDEX
            else -> throw IllegalStateException("Sort order type not managed : $orderType")
        }

        return position
    }

    /**
     * Inverse of getMenuItemPositionFromOrderType; for example, position 1 gives order 0, BPM.
     */
    private fun getOrderTypeFromMenuItemPosition(position: Int): Int {
        val orderType: Int
        when (position) {
            SORT_ORDER_MENU_ALPHABETICAL_INDEX -> orderType = 1
            SORT_ORDER_MENU_BPM_INDEX -> orderType = 0
            SORT_ORDER_MENU_DURATION_INDEX -> orderType = 3
            SORT_ORDER_MENU_NATURAL_INDEX -> orderType = 2
            else -> throw IllegalStateException("Menu item position not managed : $position")
        }
        return orderType
    }

    companion object {
        private const val ARG_FILTER_ID = "TidalTrackListFragment.Args.ARG_FILTER_ID"

        private const val SORT_ORDER_MENU_NATURAL_INDEX = 0
        private const val SORT_ORDER_MENU_BPM_INDEX = 1
        private const val SORT_ORDER_MENU_ALPHABETICAL_INDEX = 2
        private const val SORT_ORDER_MENU_DURATION_INDEX = 3

        private const val DEFAULT_SORT_ORDER = 2

        /**
         * The only supported way to build the fragment, since onCreate requires the filter id
         * argument; padding is stored under ScrollingFragment argument keys.
         */
        fun newInstance(filterId: String, paddingTop: Int, paddingSide: Int): TidalTrackListFragment {
            val fragment = TidalTrackListFragment()
            val args = Bundle()
            args.putString(ARG_FILTER_ID, filterId)
            args.putInt("ScrollingFragment.Args.ARG_PADDING_TOP", paddingTop)
            args.putInt("ScrollingFragment.Args.ARG_PADDING_SIDE", paddingSide)
            fragment.arguments = args
            return fragment
        }

        /**
         * Returns true only when it moves focus onto the first row; every other case, including a
         * handled SELECT, UP or DOWN, returns false.
         */
        private fun onLibraryNavigate(
            fragment: TidalTrackListFragment,
            navigate: LibraryManager.Navigate?
        ): Boolean {
            val listCurrentSelectedItem = fragment.mListView.selectedItemPosition

            // With no selection, a non-empty list gets focus and row 0 selected; an empty list
            // leaves the event unhandled.
            if (listCurrentSelectedItem == AdapterView.INVALID_POSITION) {
                if (fragment.adapter.count > 0) {
                    val view = fragment.mListView.getItemAtPosition(0)

                    // Focus goes to the first adapter item if it is a View, otherwise to the list
                    // itself.
                    if (view is View) {
                        view.requestFocus()
                    } else {
                        fragment.mListView.requestFocus()
                    }

                    fragment.mListView.setSelection(0)

                    return true
                }

                return false
            } else {
                when (navigate) {
                    LibraryManager.Navigate.SELECT -> {
                        // The selected list position indexes adapterListInstance directly, and the
                        // list's context must be an AbstractLibraryActivity or the cast throws.
                        val track = fragment.adapterListInstance[listCurrentSelectedItem]
                        val context = fragment.mListView.context
                        TrackActions.loadTrackWithPrompts(
                            context as AbstractLibraryActivity,
                            track,
                            fragment.filterId
                        )
                    }
                    LibraryManager.Navigate.NAVIGATE_DOWN -> {
                        val lastIndex = fragment.mListView.adapter.count - 1
                        // Selection stops at the ends: DOWN on the last row and UP on row 0 do
                        // nothing.
                        if (listCurrentSelectedItem < lastIndex) {
                            fragment.mListView.setSelection(listCurrentSelectedItem + 1)
                        }
                    }
                    LibraryManager.Navigate.NAVIGATE_UP -> if (listCurrentSelectedItem > 0) {
                        fragment.mListView.setSelection(listCurrentSelectedItem - 1)
                    }

                    else -> {
                    }
                }

                return false
            }
        }
    }
}
