/*
 * SQLite helper holding the tables of the playlist multisource. Cupboard maps DjitPlaylist and
 * DjitTrack to tables, creates them on first open and upgrades them on a version change. open()
 * gives callers a Cupboard compartment over the writable database.
 */
package com.belberio.android.sdk.multisource.playlistmultisource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belberio.android.sdk.multisource.playlistmultisource.djitplaylist.DjitPlaylist;
import com.belberio.android.sdk.multisource.playlistmultisource.djitplaylist.DjitTrack;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.DatabaseCompartment;

/**
 * Storage of the playlists of the playlist multisource and of their tracks, kept with Cupboard.
 */
class DjitPlaylistDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "djitplaylists.db";
    /**
     * Raising this number makes the next open call onUpgrade, which has Cupboard upgrade the
     * registered tables.
     */
    private static final int DATABASE_VERSION = 1;

    private static final Cupboard CUPBOARD = new Cupboard();

    static {
        // Registration has to happen before any helper creates tables, because Cupboard creates
        // and upgrades tables only for the classes registered here.
        CUPBOARD.register(DjitPlaylist.class);
        CUPBOARD.register(DjitTrack.class);
    }

    DjitPlaylistDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CUPBOARD.withDatabase(db).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CUPBOARD.withDatabase(db).upgradeTables();
    }

    /**
     * SQLiteOpenHelper keeps the database it opens, so each call wraps the same database in a new
     * compartment. The first call creates the file and runs onCreate.
     */
    DatabaseCompartment open() {
        return CUPBOARD.withDatabase(getWritableDatabase());
    }
}
