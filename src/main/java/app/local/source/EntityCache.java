package app.local.source;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.belberio.android.sdk.multisource.core.BaseData;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory cache of MediaStore entities of one type, kept by id in the order they were loaded.
 * The scan thread fills it while the main thread reads it, so every access is synchronized.
 *
 * @param <T> the type of the cached entities
 */
public class EntityCache<T extends BaseData> {

    private static final String TAG = "EntityCache";

    private final Map<Long, T> entities = new LinkedHashMap<>();

    /**
     * Adds one entity per row of the query, built with its no-argument constructor and loaded from
     * the row. When counts is given, each entity gets the count kept under its id, or 0.
     */
    public void load(Context context, Class<T> type, Uri uri, String[] projection, String selection,
                     String[] selectionArgs, String sortOrder, Hashtable<Long, Integer> counts) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            if (cursor == null) {
                return;
            }
            List<T> loaded = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                T entity = type.newInstance();
                entity.loadFrom(cursor, true);
                if (counts != null) {
                    Integer count = counts.get(entity.getId());
                    entity.setCount(count == null ? 0 : count);
                }
                loaded.add(entity);
            }
            setAll(loaded);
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

    public synchronized void clear() {
        entities.clear();
    }

    /**
     * Adds the entities, replacing those with the same id.
     */
    public synchronized void setAll(List<T> list) {
        for (T entity : list) {
            entities.put(entity.getId(), entity);
        }
    }

    public synchronized void add(T entity) {
        entities.put(entity.getId(), entity);
    }

    public synchronized void remove(long id) {
        entities.remove(id);
    }

    /**
     * @return the entity with this id, or null.
     */
    public synchronized T get(long id) {
        return entities.get(id);
    }

    public synchronized boolean isEmpty() {
        return entities.isEmpty();
    }

    /**
     * @return a new list of every entity, in load order.
     */
    @SuppressWarnings("unchecked")
    public synchronized <U> List<U> getAll() {
        return (List<U>) (List<?>) new ArrayList<>(entities.values());
    }

    /**
     * @return a new list of the cached entities with these ids, in the order of the ids; ids that
     * are not cached are skipped.
     */
    @SuppressWarnings("unchecked")
    public synchronized <U> List<U> getByIds(List<Long> ids) {
        List<U> result = new ArrayList<>(ids.size());
        for (Long id : ids) {
            T entity = entities.get(id);
            if (entity != null) {
                result.add((U) entity);
            }
        }
        return result;
    }

    /**
     * Queries the ids in the first column of the rows, then returns the cached entities with these
     * ids, in the order of the rows.
     */
    public <U> List<U> queryColumn(Context context, Uri uri, String[] projection, String selection,
                                   String[] selectionArgs, String sortOrder) {
        return getByIds(SearchQueries.queryIds(context, uri, projection, selection, selectionArgs, sortOrder));
    }
}
