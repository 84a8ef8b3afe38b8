/*
 * Serves the "media" authority from an in-memory SQLite database: install registers the provider
 * and adds one audio row per WAV file, then query, insert, update and delete pass each URI through
 * MATCHER to a table. Audio rows are written only by add; playlists and members are written by
 * insert, update and delete. URIs for one playlist or genre carry its numeric id as the fourth
 * path segment, which where and insert read.
 */
package com.renvoza.start;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

/**
 * The host's stand-in for the phone's media store (authority "media"): an SQLite database with the
 * MediaStore audio columns the app reads, filled from the audio files of one folder. Files are named
 * "Artist - Title.wav"; the folder's name is the album; the duration comes from the WAV header.
 */
public class HostMediaStore extends ContentProvider {

    /**
     * Codes that MATCHER returns; each switch below falls to its default (null or 0) for a URI
     * matching none of them.
     */
    private static final int MEDIA = 1, MEDIA_ID = 2, PLAYLISTS = 3, PLAYLIST_ID = 4, MEMBERS = 5,
            GENRES = 6, GENRE_MEMBERS = 7;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The leading * takes any volume name, so "external/audio/media" and
        // "internal/audio/media" both match; # matches only digits, so Long.parseLong never fails
        // on a matched URI.
        MATCHER.addURI("media", "*/audio/media", MEDIA);
        MATCHER.addURI("media", "*/audio/media/#", MEDIA_ID);
        MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "*/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI("media", "*/audio/playlists/#/members", MEMBERS);
        MATCHER.addURI("media", "*/audio/genres", GENRES);
        MATCHER.addURI("media", "*/audio/genres/#/members", GENRE_MEMBERS);
    }

    private SQLiteDatabase db;

    /** Registers the store and lists the audio files of {@code folder} in it. */
    public static HostMediaStore install(File folder) {
        // Creating the provider runs onCreate, so the tables exist before the first add.
        HostMediaStore store = Robolectric.setupContentProvider(HostMediaStore.class, "media");
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".wav"));
        // listFiles answers null for a missing folder or one that is not a directory; the store
        // then stays empty.
        if (files != null) {
            // Files sort by path, so rows are inserted in name order and the first file by name
            // gets _id 1.
            Arrays.sort(files);
            for (File file : files) {
                store.add(file);
            }
        }
        return store;
    }

    @Override
    public boolean onCreate() {
        // A null path gives a database held in memory, so each provider instance starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, _data TEXT, duration INTEGER,"
                + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, title_key TEXT, artist_key TEXT,"
                + " album_key TEXT, is_music INTEGER, track INTEGER, mime_type TEXT, date_added INTEGER,"
                + " _display_name TEXT, year INTEGER)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT, date_added INTEGER,"
                + " date_modified INTEGER)");
        db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER,"
                + " play_order INTEGER)");
        db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE genre_members (genre_id INTEGER, audio_id INTEGER)");
        return true;
    }

    /** Adds one audio file as a row, as the phone's media scanner would. */
    public long add(File file) {
        // Only the last extension is stripped: "Band - Song.wav" gives artist "Band" and title
        // "Song".
        String name = file.getName().replaceFirst("\\.[^.]*$", "");
        int dash = name.indexOf(" - ");
        // A name without " - ", or one starting with it (dash 0), keeps the whole name as title
        // and has no artist.
        String artist = dash > 0 ? name.substring(0, dash) : "<unknown>";
        String title = dash > 0 ? name.substring(dash + 3) : name;
        String album = file.getParentFile().getName();
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        values.put("duration", wavDurationMs(file));
        values.put("artist", artist);
        // idOf runs before the insert below, so the new row is not counted when a new id is made.
        values.put("artist_id", idOf("artist", artist));
        values.put("album", album);
        values.put("album_id", idOf("album", album));
        values.put("title_key", title.toLowerCase());
        values.put("artist_key", artist.toLowerCase());
        values.put("album_key", album.toLowerCase());
        values.put("is_music", 1);
        values.put("mime_type", "audio/x-wav");
        // lastModified is in milliseconds; date_added is stored in seconds.
        values.put("date_added", file.lastModified() / 1000);
        return db.insert("audio", null, values);
    }

    /**
     * Reuses the id of a row that already has this value; otherwise gives the count of distinct
     * values plus one. With albums "A" (1) and "B" (2) stored, "C" gets 3.
     */
    private long idOf(String column, String value) {
        try (Cursor c = db.rawQuery("SELECT " + column + "_id FROM audio WHERE " + column + " = ?",
                new String[]{value})) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        try (Cursor c = db.rawQuery("SELECT COUNT(DISTINCT " + column + ") FROM audio", null)) {
            c.moveToFirst();
            return c.getLong(0) + 1;
        }
    }

    private static long wavDurationMs(File file) {
        try {
            AudioFormat format = AudioSystem.getAudioFileFormat(file).getFormat();
            // Frames times 1000 over frames per second: 441000 frames at 44100 Hz give 10000 ms.
            return (long) (AudioSystem.getAudioFileFormat(file).getFrameLength() * 1000L / format.getFrameRate());
        } catch (Exception e) {
            // A file that AudioSystem cannot read gets duration 0 and is still added.
            return 0;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // The provider answers null for a URI that matches no code here.
        switch (MATCHER.match(uri)) {
            case MEDIA:
                return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
            case MEDIA_ID:
                return db.query("audio", projection, where("_id", uri, 3, selection), selectionArgs, null, null,
                        sortOrder);
            case PLAYLISTS:
                return db.query("playlists", projection, selection, selectionArgs, null, null, sortOrder);
            case PLAYLIST_ID:
                return db.query("playlists", projection, where("_id", uri, 3, selection), selectionArgs, null,
                        null, sortOrder);
            case MEMBERS:
                // A member row's _id is its own, as on a phone; the track's columns come along.
                return db.query("(SELECT members._id, playlist_id, audio_id, play_order, title, _data, duration,"
                                + " artist, album, is_music FROM members JOIN audio ON members.audio_id = audio._id)",
                        projection, where("playlist_id", uri, 3, selection), selectionArgs, null, null, sortOrder);
            case GENRES:
                return db.query("genres", projection, selection, selectionArgs, null, null, sortOrder);
            case GENRE_MEMBERS:
                // Each genre_members row pairs a genre with a track, and the join gives it that
                // track's columns.
                return db.query("genre_members JOIN audio ON genre_members.audio_id = audio._id", projection,
                        where("genre_id", uri, 3, selection), selectionArgs, null, null, sortOrder);
            default:
                return null;
        }
    }

    private static String where(String column, Uri uri, int segment, String selection) {
        // Path segments of "external/audio/playlists/7" are [external, audio, playlists, 7], so
        // segment 3 is the id 7.
        String byId = column + " = " + Long.parseLong(uri.getPathSegments().get(segment));
        // The caller's selection stays in parentheses, so an OR inside it cannot widen the match
        // past the id.
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        switch (MATCHER.match(uri)) {
            case PLAYLISTS:
                // The values are copied before the date is added, so the caller's ContentValues
                // stays as passed.
                values = new ContentValues(values);
                values.put("date_added", System.currentTimeMillis() / 1000);
                id = db.insert("playlists", null, values);
                break;
            case MEMBERS:
                values = new ContentValues(values);
                // The playlist comes from the URI and replaces any playlist_id in the caller's
                // values.
                values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
                id = db.insert("members", null, values);
                break;
            default:
                return null;
        }
        // Observers of this URI, and of the URIs below it, learn of the new row.
        getContext().getContentResolver().notifyChange(uri, null);
        // Appends the new row id: inserting into ".../playlists" gives ".../playlists/5" when the
        // id is 5.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
            case PLAYLISTS:
                return db.update("playlists", values, selection, selectionArgs);
            case PLAYLIST_ID:
                return db.update("playlists", values, where("_id", uri, 3, selection), selectionArgs);
            case MEMBERS:
                return db.update("members", values, where("playlist_id", uri, 3, selection), selectionArgs);
            default:
                return 0;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
            case PLAYLISTS:
                return db.delete("playlists", selection, selectionArgs);
            case PLAYLIST_ID:
                // The playlist's members go first, whatever the caller's selection, so no member
                // row points to a deleted playlist.
                db.delete("members", "playlist_id = " + Long.parseLong(uri.getPathSegments().get(3)), null);
                return db.delete("playlists", where("_id", uri, 3, selection), selectionArgs);
            case MEMBERS:
                return db.delete("members", where("playlist_id", uri, 3, selection), selectionArgs);
            default:
                return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        // Only the audio media list has a content type; every other URI gets null.
        return MATCHER.match(uri) == MEDIA ? MediaStore.Audio.Media.CONTENT_TYPE : null;
    }
}
