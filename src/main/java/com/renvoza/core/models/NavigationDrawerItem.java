/*
 * A drawer entry holding an id, icon resource and display name, plus whether it can be selected,
 * all fixed at construction; the three-argument constructor makes it selectable.
 */
package com.renvoza.core.models;

public class NavigationDrawerItem {

    /**
     * Fixed negative ids for special entries; the music-source id is the one every
     * MusicSourceNavigationDrawerItem passes up.
     */
    public final static int ID_MUSIC_SOURCE = -10;
    public final static int ID_QUEUE = -20;

    protected final int mId;
    protected final int mIconResourceId;
    protected final String mName;
    protected final boolean mIsSelectable;

    public NavigationDrawerItem(int id, int iconResourceId, String name) {
        mId = id;
        mIconResourceId = iconResourceId;
        mName = name;
        mIsSelectable = true;
    }

    public NavigationDrawerItem(int id, int iconResourceId, String name, boolean isSelectable) {
        mId = id;
        mIconResourceId = iconResourceId;
        mName = name;
        mIsSelectable = isSelectable;
    }

    public int getIconResourceId() {
        return mIconResourceId;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public boolean isSelectable() {
        return mIsSelectable;
    }
}
