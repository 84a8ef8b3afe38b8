/*
 * Supplies six fixed pages for music source 12 to a ViewPager. buildPageItems sets their order and
 * tab titles, and getItem maps each page id to a fragment type. It creates each fragment once,
 * with the same two dimension values, and caches it by id. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
 * resumes only the visible page and keeps the others at STARTED.
 */
package com.renvoza.core.tidal

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.renvoza.core.R
import com.renvoza.core.fragments.streaming.FavoritedTrackForMeFragment
import com.renvoza.core.fragments.streaming.PlaylistForMeFragment

/**
 * Adapter for the different pages of the source.
 */
internal class TidalSourcePagerAdapter(private val context: Context, fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Built once, in the constructor; positions index this list, so position 0 is My tracks and
     * position 5 is Top 20.
     */
    private val items: List<PageItem> = buildPageItems(context)

    /**
     * Keyed by page id. A page's fragment is created on the first getItem for that page, and later
     * calls return it from here.
     */
    private val fragments: MutableMap<String, Fragment> = HashMap()

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Fragment {
        val pageItem = items[position]

        when (pageItem.id) {
            // The four catalog pages share one fragment class and differ only in the page id
            // passed in.
            TIDAL_SELECTION_ID, NEW_ID, TOP_20_ID, RISING_TRACKS_ID -> {
                if (fragments[pageItem.id] == null) {
                    fragments[pageItem.id] = TidalTrackListFragment.newInstance(
                            pageItem.id,
                            context.resources.getDimensionPixelSize(R.dimen.M),
                            context.resources.getDimensionPixelSize(R.dimen.L)
                    )
                }
                return fragments[pageItem.id]!!
            }

            MY_TRACKS_ID -> {
                if (fragments[pageItem.id] == null) {
                    // The personal pages get source id 12 rather than a page id.
                    fragments[pageItem.id] = FavoritedTrackForMeFragment.newInstance(
                            12,
                            context.resources.getDimensionPixelSize(R.dimen.M),
                            context.resources.getDimensionPixelSize(R.dimen.L)
                    )
                }
                return fragments[pageItem.id]!!
            }

            MY_PLAYLISTS_ID -> {
                if (fragments[pageItem.id] == null) {
                    fragments[pageItem.id] = PlaylistForMeFragment.newInstance(
                            12,
                            context.resources.getDimensionPixelSize(R.dimen.M),
                            context.resources.getDimensionPixelSize(R.dimen.L)
                    )
                }
                return fragments[pageItem.id]!!
            }

            else -> {
                // Any PageItem id without a case above ends here.
                throw IllegalArgumentException("Unsupported position : $position")
            }
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to 5.
     */
    fun getPageItemId(position: Int): String {
        return items[position].id
    }

    override fun getPageTitle(position: Int): CharSequence {
        return items[position].name
    }

    private class PageItem(internal val id: String, internal val name: String)

    companion object {

        const val TIDAL_SELECTION_ID = "tidal_selection"
        const val NEW_ID = "new"
        const val TOP_20_ID = "top20"
        const val RISING_TRACKS_ID = "rising_tracks"
        const val MY_TRACKS_ID = "my_tracks"
        const val MY_PLAYLISTS_ID = "my_playlists"

        /**
         * The order of these adds sets the tab order and the position of every page.
         */
        private fun buildPageItems(context: Context): List<PageItem> {
            val items = ArrayList<PageItem>()

            items.add(PageItem(MY_TRACKS_ID, "My tracks"))
            items.add(PageItem(MY_PLAYLISTS_ID, "My playlists"))
            items.add(PageItem(RISING_TRACKS_ID, "Rising tracks"))
            items.add(PageItem(NEW_ID, "New"))
            items.add(PageItem(TIDAL_SELECTION_ID, "TIDAL's seletion"))
            items.add(PageItem(TOP_20_ID, "Top 20"))

            return items
        }
    }
}
