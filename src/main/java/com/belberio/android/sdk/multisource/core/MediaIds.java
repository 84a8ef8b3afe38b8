package com.belberio.android.sdk.multisource.core;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

/**
 * Reads from the MediaStore the ids of the tracks of an album or of a playlist.
 */
public final class MediaIds {

    private static final String TAG = "MediaIds";

    private MediaIds() {
    }

    /**
     * @return the ids of the tracks of the album, in track order; empty when there are none.
     */
    public static long[] albumIds(Context context, Long albumId) {
        return queryIds(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID + "=?",
                new String[]{String.valueOf(albumId)}, MediaStore.Audio.Media.TRACK);
    }

    /**
     * @return the ids of the tracks of the playlist, in play order; empty when there are none.
     */
    public static long[] playlistIds(Context context, Long playlistId) {
        return queryIds(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
    }

    private static long[] queryIds(Context context, Uri uri, String column,
                                   String selection, String[] args, String sortOrder) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, args, sortOrder);
            if (cursor == null) {
                return new long[0];
            }
            long[] ids = new long[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                ids[i++] = cursor.getLong(0);
            }
            return ids;
        } catch (SecurityException e) {
            Log.e(TAG, "queryIds() requires android.permission.READ_EXTERNAL_STORAGE", e);
            return new long[0];
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
