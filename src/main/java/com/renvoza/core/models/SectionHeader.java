package com.renvoza.core.models;

/**
 * Title row above a group of playlists in the playlist library. The field is public and can be
 * replaced.
 */
public class SectionHeader {

    public String title;

    public SectionHeader(String title) {
        this.title = title;
    }

}
