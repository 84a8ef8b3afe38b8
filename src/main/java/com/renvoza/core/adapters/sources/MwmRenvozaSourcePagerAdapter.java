/*
 * Supplies a fixed set of 13 genre tabs, each a MwmRenvozaTrackListFragment built from the tab's
 * string id. The item list is built once in the constructor; getItem creates a tab's fragment on
 * first request and caches it in a map keyed by that id, and getPageItemId lets callers map a
 * position back to the id. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the current page's
 * fragment reaches the resumed state.
 */
package com.renvoza.core.adapters.sources;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renvoza.core.R;
import com.renvoza.core.fragments.streaming.mwm_renvoza.MwmRenvozaTrackListFragment;
import com.renvoza.core.util.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MwmRenvozaSourcePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Id of the first tab; the other tab ids are literals in createMwmRenvozaSourcePagerItems.
     */
    public static String PAGE_ALL_TRACKS_ID = "all";

    @NonNull
    private final Context context;

    /**
     * Position order of this list is the tab order; ids must be unique because fragments are
     * cached by id.
     */
    @NonNull
    private final List<PagerItem> items;

    @NonNull
    private final Map<String, Fragment> fragments;

    private final int sourceId = 11;

    public MwmRenvozaSourcePagerAdapter(@NonNull Context context, @NonNull FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        this.fragments = new HashMap<>();

        Preconditions.checkNotNull(context);
        this.context = context.getApplicationContext();
        // The titles are resolved once here with the passed context, so they do not change while
        // the adapter lives.
        this.items = createMwmRenvozaSourcePagerItems(context);
    }

    private static List<PagerItem> createMwmRenvozaSourcePagerItems(@NonNull Context context) {

        List<PagerItem> items = new ArrayList<>();
        items.add(new PagerItem(PAGE_ALL_TRACKS_ID, context.getString(R.string.j3)));
        items.add(new PagerItem("house", context.getString(R.string.p3)));
        items.add(new PagerItem("electro", context.getString(R.string.n3)));
        items.add(new PagerItem("rap", context.getString(R.string.s3)));
        items.add(new PagerItem("latino", context.getString(R.string.q3)));
        items.add(new PagerItem("trap", context.getString(R.string.v3)));
        items.add(new PagerItem("trance", context.getString(R.string.u3)));
        items.add(new PagerItem("edm", context.getString(R.string.m3)));
        items.add(new PagerItem("techno", context.getString(R.string.t3)));
        items.add(new PagerItem("dubstep", context.getString(R.string.l3)));
        items.add(new PagerItem("futurBass", context.getString(R.string.o3)));
        items.add(new PagerItem("lofi", context.getString(R.string.r3)));
        items.add(new PagerItem("dnb", context.getString(R.string.k3)));

        return items;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @NonNull @Override public Fragment getItem(int position) {

        // A position outside 0 to 12 throws IndexOutOfBoundsException from the list.
        PagerItem pagerItem = items.get(position);
        // Lookup is by id rather than position: position 1 yields id house, so the first call
        // creates its fragment and later calls return it.
        Fragment fragment = fragments.get(pagerItem.itemId);
        if (fragment == null) {
            Resources resources = context.getResources();
            fragment = MwmRenvozaTrackListFragment.newInstance(
                    pagerItem.itemId,
                    resources.getDimensionPixelSize(R.dimen.M),
                    resources.getDimensionPixelSize(R.dimen.L));

            fragments.put(pagerItem.itemId, fragment);
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).title;
    }

    /**
     * Returns the id passed to the tab's fragment, such as all for position 0.
     */
    public String getPageItemId(int position) {

        return items.get(position).itemId;
    }

    /**
     * Immutable id and title pair for one tab; the id keys the fragment cache and is also passed
     * to the fragment's newInstance.
     */
    private static class PagerItem {

        final String itemId;
        final String title;

        private PagerItem(String itemId, String title) {

            Preconditions.checkNotNull(itemId);
            Preconditions.checkNotNull(title);

            this.itemId = itemId;
            this.title = title;
        }
    }

}
