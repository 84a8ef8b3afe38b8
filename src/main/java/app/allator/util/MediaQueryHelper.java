package app.allator.util;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import app.allator.model.Page;
import app.local.source.SearchQueries;

import com.belberio.android.sdk.multisource.datamodels.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * MediaStore queries over the internal and the external volumes, search ordering and paging for
 * the media library. Names and ordering are those of {@link SearchQueries}.
 */
public final class MediaQueryHelper {

    private MediaQueryHelper() {
    }

    public static String valueOrDefault(String value, String defaultValue) {
        return SearchQueries.valueOrDefault(value, defaultValue);
    }

    /**
     * @return the ids of the rows of the internal volume, then those of the external volume; a
     * null uri is skipped.
     */
    public static List<Long> queryIds(Context context, @Nullable Uri internalUri, @Nullable Uri externalUri,
                                      String[] projection, String selection, String[] selectionArgs,
                                      String sortOrder) {
        List<Long> ids = new ArrayList<>();
        if (internalUri != null) {
            ids.addAll(SearchQueries.queryIds(context, internalUri, projection, selection, selectionArgs, sortOrder));
        }
        if (externalUri != null) {
            ids.addAll(SearchQueries.queryIds(context, externalUri, projection, selection, selectionArgs, sortOrder));
        }
        return ids;
    }

    public static int compareNames(String left, String right, String request) {
        return SearchQueries.compareNames(left, right, request);
    }

    public static int compareTracks(Track left, Track right, String request) {
        return SearchQueries.compareTracks(left, right, request);
    }

    /**
     * @param offset the first item of the page, 0 when null
     * @param limit  the largest number of items of the page, all the others when null
     * @return the page of the list, with the size of the whole list as its total
     */
    public static <T> Page<T> paginate(List<T> list, @Nullable Integer offset, @Nullable Integer limit) {
        int from = Math.min(offset == null ? 0 : Math.max(offset, 0), list.size());
        int to = limit == null ? list.size() : from + Math.min(Math.max(limit, 0), list.size() - from);
        return new Page<>(new ArrayList<>(list.subList(from, to)), list.size(), from);
    }
}
