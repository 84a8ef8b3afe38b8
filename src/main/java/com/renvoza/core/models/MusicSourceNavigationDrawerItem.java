/*
 * A drawer entry that carries a music source; every instance shares the music-source id and is
 * always selectable.
 */
package com.renvoza.core.models;

import app.source.MusicSource;

public class MusicSourceNavigationDrawerItem extends NavigationDrawerItem {

    protected final MusicSource mMusicSource;

    public MusicSourceNavigationDrawerItem(int iconResourceId, MusicSource musicSource, String name) {
        super(ID_MUSIC_SOURCE, iconResourceId, name);
        mMusicSource = musicSource;
    }

    public MusicSource getMusicSource() {
        return mMusicSource;
    }
}
