/*
 * Wraps a ListAdapter in a BaseAdapter that passes each count, item, id, view-type, view and
 * enabled query straight to it and returns the answer unchanged. The Builder takes the activity,
 * adapter and layout, checks the first two, and build hands only the adapter to the private
 * constructor. When built, the wrapper registers an observer on the original adapter and relays
 * its change and invalidation events to its own observers. A ListView bound to this wrapper
 * therefore refreshes whenever the original adapter's data changes.
 */
package com.ralvalor.sdk.adskit.nativead

import android.app.Activity
import android.database.DataSetObserver
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListAdapter
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.ralvalor.sdk.adskit.internal.precondition.Precondition

/**
 * A [BaseAdapter] that delegates everything to the original [ListAdapter].
 */
@Suppress("unused")
class NativeAdListViewAdapter private constructor(
    private val originalAdapter: ListAdapter
) : BaseAdapter() {

    /**
     * The builder for the [NativeAdListViewAdapter] object.
     */
    class Builder(
        activity: Activity,
        private val originalAdapter: ListAdapter,
        @LayoutRes layoutRes: Int
    ) {

        /**
         * These checks run when the builder is constructed, before any setter or build call;
         * activity and layoutRes are not stored, so only originalAdapter reaches the built
         * adapter.
         */
        init {
            Precondition.checkNotNull(activity)
            Precondition.checkNotNull(originalAdapter)
        }

        /**
         * Returns a new [NativeAdListViewAdapter] built with the builder's arguments.
         */
        fun build(): NativeAdListViewAdapter {
            // Each call creates a separate wrapper, and each wrapper registers its own observer on
            // the same original adapter.
            return NativeAdListViewAdapter(originalAdapter)
        }

        // The following setters ignore their argument and only return this builder for chaining.

        fun setCallToActionId(@IdRes callToActionId: Int): Builder {
            return this
        }

        fun setIconImageId(@IdRes iconImageId: Int): Builder {
            return this
        }

        fun setMainImageId(@IdRes mainImageId: Int): Builder {
            return this
        }

        fun setPrivacyInformationIconImageId(
            @IdRes privacyInformationIconImageId: Int
        ): Builder {
            return this
        }

        fun setTextId(@IdRes textId: Int): Builder {
            return this
        }

        fun setTitleId(@IdRes titleId: Int): Builder {
            return this
        }

        fun setFakeAds(fakeAds: Boolean): Builder {
            return this
        }
    }

    /**
     * Registering here means observers attached to this wrapper, such as a ListView, see the
     * original's data changes from the moment it is built; without it the list would keep a stale
     * count and stale views.
     */
    init {
        originalAdapter.registerDataSetObserver(object : DataSetObserver() {

            override fun onChanged() {
                // This notifies observers registered on this wrapper, not on the original adapter,
                // which has already fired its own event.
                notifyDataSetChanged()
            }

            override fun onInvalidated() {
                notifyDataSetInvalidated()
            }
        })
    }

    override fun areAllItemsEnabled(): Boolean {
        return originalAdapter.areAllItemsEnabled()
    }

    override fun getCount(): Int {
        return originalAdapter.count
    }

    override fun getItem(position: Int): Any {
        return originalAdapter.getItem(position)
    }

    override fun getItemId(position: Int): Long {
        return originalAdapter.getItemId(position)
    }

    override fun getItemViewType(position: Int): Int {
        // Type values and getViewTypeCount both come from the original, so the 0 to count-1 range
        // a ListView expects holds exactly as far as the original keeps it.
        return originalAdapter.getItemViewType(position)
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        // convertView is handed through untouched, so view recycling follows the original
        // adapter's own view types.
        return originalAdapter.getView(position, convertView, parent)
    }

    override fun getViewTypeCount(): Int {
        return originalAdapter.viewTypeCount
    }

    override fun hasStableIds(): Boolean {
        return originalAdapter.hasStableIds()
    }

    override fun isEmpty(): Boolean {
        return originalAdapter.isEmpty
    }

    override fun isEnabled(position: Int): Boolean {
        return originalAdapter.isEnabled(position)
    }

    // The ad methods below have no effect.

    fun loadAds(adUnitId: String?) {
    }

    fun destroy() {
    }

    fun clearAds() {
    }
}
