/*
 * Tabbed library page for music source 12, showing the pages from TidalSourcePagerAdapter under a
 * clipping header. onCreateView stores the tab strip, pager and adapter in fields of
 * PagerMusicSourceLibraryFragment, then runs initToolbar, initPager and initClippingHeader in that
 * order. The options menu is chosen from the connector's connection state, and its logout item
 * calls logout for source 12. When it attaches to an activity that is a FabController, it asks
 * that activity to show its floating action button.
 */
package com.renvoza.core.tidal

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.PointerIcon
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.astuetz.pagerslidingtabstrip.PagerSlidingTabStrip
import com.renvoza.core.CoreState
import com.renvoza.core.R
import com.renvoza.core.fragments.MusicSourceLibraryFragment
import com.renvoza.core.fragments.PagerMusicSourceLibraryFragment
import com.renvoza.core.listeners.FabController
import com.renvoza.core.listeners.ToolbarHost
import com.ralvalor.sdk.android.multisource.tidal.TidalMusicSource

/**
 * Page of the tidal library.
 */
class TidalLibraryFragment : PagerMusicSourceLibraryFragment() {

    companion object {

        fun newInstance(): TidalLibraryFragment {
            val fragment = TidalLibraryFragment()

            // Same source id 12 that the pager adapter and the menu lookup use.
            val bundle = MusicSourceLibraryFragment.newBundleInstance(12)
            fragment.arguments = bundle

            return fragment
        }
    }

    // region Overrides
    override fun initClippingHeader() {
        // Retrieve header max height from resources
        mHeaderMaxScroll = resources.getDimensionPixelSize(R.dimen.O).toFloat()

        // Init header
        mClippingHeader = ClippingHeader(-mHeaderMaxScroll.toInt())

        // The toolbar and tab strip move with the header only when the host activity is a
        // ToolbarHost.
        if (activity is ToolbarHost) {
            mClippingHeader.addViewToTranslate(mToolbar)
            mClippingHeader.addViewToTranslate(mPagerTabs)
        }
    }

    override fun initToolbar(view: View) {
        super.initToolbar(view)

        // Throws ClassCastException if the host is not an AppCompatActivity, and
        // NullPointerException if there is no host or no support action bar.
        val supportActionBar = (activity as AppCompatActivity?)!!.supportActionBar

        supportActionBar!!.setTitle(getString(R.string.j2))
        (activity as AppCompatActivity?)!!.supportActionBar!!.setBackgroundDrawable(
                ColorDrawable(
                        ContextCompat.getColor(
                                context!!,
                                R.color.a
                        )
                )
        )
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        if (activity is FabController) {
            // Runs on every attach, so the button is shown each time this page is attached.
            activity.displayFABInstant()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu reflects the connection state when it is built. It only changes after the
        // options menu is invalidated. The cast throws if source 12 is not a TidalMusicSource.
        val tidalMusicSource = CoreState.getMultiSourceManager().getSource(12) as TidalMusicSource
        if (tidalMusicSource.connector.isConnected) {
            inflater.inflate(R.menu.p, menu)
        } else {
            inflater.inflate(R.menu.q, menu)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Without this, onCreateOptionsMenu is not called and the connection-dependent menu never
        // appears.
        setHasOptionsMenu(true)

        val view = inflater.inflate(R.layout.fragment_library_catalog, container, false)

        initSourceId()

        mPagerTabs = view.findViewById<PagerSlidingTabStrip>(R.id.T1)

        // PointerIcon needs API 24 (N), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mPagerTabs.pointerIcon = PointerIcon.getSystemIcon(mPagerTabs.context, PointerIcon.TYPE_HAND)
        }

        // Init views
        mViewPager = view.findViewById<ViewPager>(R.id.U1)
        // The adapter uses the child fragment manager, so the page fragments are owned by this
        // fragment.
        mAdapter = TidalSourcePagerAdapter(context!!, childFragmentManager)

        // initClippingHeader runs last because it passes mPagerTabs, assigned above, to the
        // header.
        initToolbar(view)
        initPager()
        initClippingHeader()

        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handles only the logout item; every other item goes to the superclass.
        return if (item.itemId == R.id.Z2) {
            logout(12)

            true
        } else super.onOptionsItemSelected(item)
    }
    // endregion
}
