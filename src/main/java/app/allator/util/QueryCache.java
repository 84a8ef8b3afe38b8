package app.allator.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

import app.allator.model.DataItem;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory cache of the media library's items of one type, read from the internal and the
 * external volumes and kept by id in the order they were loaded.
 *
 * @param <T> the type of the cached items
 */
public class QueryCache<T extends DataItem> {

    private static final String TAG = "QueryCache";

    private final Map<Long, T> items = new LinkedHashMap<>();

    /**
     * Adds one item per row of the query on each volume; a null uri is skipped. Items of the
     * external volume are in the library. The cache key is the server code the items build their
     * urls with. When counts is given, each item gets the count kept under its id, or 0.
     */
    public void load(Context context, Class<T> type, @Nullable Uri internalUri, @Nullable Uri externalUri,
                     String[] projection, String selection, String[] selectionArgs, String sortOrder,
                     @Nullable Hashtable<Long, Integer> counts, String cacheKey) {
        if (internalUri != null) {
            load(context, type, internalUri, false, projection, selection, selectionArgs, sortOrder, counts, cacheKey);
        }
        if (externalUri != null) {
            load(context, type, externalUri, true, projection, selection, selectionArgs, sortOrder, counts, cacheKey);
        }
    }

    private synchronized void load(Context context, Class<T> type, Uri uri, boolean inLibrary, String[] projection,
                                   String selection, String[] selectionArgs, String sortOrder,
                                   @Nullable Hashtable<Long, Integer> counts, String cacheKey) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            while (cursor != null && cursor.moveToNext()) {
                T item = type.newInstance();
                item.load(cursor, inLibrary, cacheKey);
                if (counts != null) {
                    Integer count = counts.get(item.getIdLong());
                    item.setNbTrack(count == null ? 0 : count);
                }
                items.put(item.getIdLong(), item);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e(TAG, "load() failed on " + uri, e);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * @return the item with this id, or null.
     */
    public synchronized T getById(long id) {
        return items.get(id);
    }

    /**
     * @return a new list of every item, in load order.
     */
    @SuppressWarnings("unchecked")
    public synchronized <U> List<U> getAll() {
        return (List<U>) (List<?>) new ArrayList<>(items.values());
    }

    /**
     * @return a new list of the cached items with these ids, in the order of the ids; ids that
     * are not cached are skipped.
     */
    @SuppressWarnings("unchecked")
    public synchronized <U> List<U> getByIds(List<Long> ids) {
        List<U> result = new ArrayList<>(ids.size());
        for (Long id : ids) {
            T item = items.get(id);
            if (item != null) {
                result.add((U) item);
            }
        }
        return result;
    }

    /**
     * Queries the ids in the first column of the rows of each volume, then returns the cached
     * items with these ids, in the order of the rows.
     */
    public <U> List<U> query(Context context, @Nullable Uri internalUri, @Nullable Uri externalUri,
                             String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getByIds(MediaQueryHelper.queryIds(context, internalUri, externalUri, projection, selection,
                selectionArgs, sortOrder));
    }
}
