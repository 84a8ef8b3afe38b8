package app.local.source;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.belberio.android.sdk.multisource.datamodels.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * MediaStore queries and search ordering shared by the local source and its models.
 */
public final class SearchQueries {

    private static final String TAG = "SearchQueries";

    private SearchQueries() {
    }

    /**
     * @return the value, or the default value when it is null.
     */
    public static String valueOrDefault(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * Reads the first column of each row as an id, each id once in the order of its first row. A
     * query that fails or is refused gives an empty list.
     */
    public static List<Long> queryIds(Context context, Uri uri, String[] projection,
                                      String selection, String[] selectionArgs, String sortOrder) {
        List<Long> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (!ids.contains(cursor.getLong(0))) {
                        ids.add(cursor.getLong(0));
                    }
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e(TAG, "queryIds() failed on " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * Orders two names by how well they match the request: equal first, then starting with it,
     * then containing it, then the others; names of the same rank in alphabetical order, ignoring
     * case. Null names come last.
     */
    public static int compareNames(String left, String right, String request) {
        int rank = Integer.compare(rank(left, request), rank(right, request));
        if (rank != 0) {
            return rank;
        }
        if (left == null || right == null) {
            return 0;
        }
        return left.compareToIgnoreCase(right);
    }

    /**
     * Orders two tracks by their names, then by their artists, with {@link #compareNames}.
     */
    public static int compareTracks(Track left, Track right, String request) {
        int byName = compareNames(left.getTrackName(), right.getTrackName(), request);
        if (byName != 0) {
            return byName;
        }
        return compareNames(left.getTrackArtist(), right.getTrackArtist(), request);
    }

    private static int rank(String name, String request) {
        if (name == null) {
            return 4;
        }
        String lowerName = name.toLowerCase();
        String lowerRequest = request == null ? "" : request.toLowerCase();
        if (lowerName.equals(lowerRequest)) {
            return 0;
        } else if (lowerName.startsWith(lowerRequest)) {
            return 1;
        } else if (lowerName.contains(lowerRequest)) {
            return 2;
        }
        return 3;
    }
}
