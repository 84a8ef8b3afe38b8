package com.renvoza.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belberio.android.sdk.soundsystem.library.utils.preloaddata.PreLoadDataUtils;
import com.renvoza.core.models.PreLoadData;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;
import nl.qbusict.cupboard.QueryResultIterable;

/**
 * Subclasses must set instance, which getInstance returns.
 */
public abstract class PreLoadDatabaseHelper extends SQLiteOpenHelper {
    protected static PreLoadDatabaseHelper instance;

    static {
        // PreLoadData is registered with Cupboard once at class load, before any helper is built.
        CupboardFactory.cupboard().register(PreLoadData.class);
    }

    private SQLiteDatabase database;

    protected PreLoadDatabaseHelper(Context context, int dbVersion) {
        // All subclasses share this file name; dbVersion decides whether onUpgrade runs.
        super(context, "edjingpro.db", null, dbVersion);
    }

    /**
     * Updates the stored json preload data and original flag of the row matching
     * the track id and the original flag of the given PreLoadData.
     */
    private int updatePreloadRow(PreLoadData preLoadData) {
        // The capacity only sizes the map; two values are stored.
        ContentValues content = new ContentValues(1);
        content.put("jsonPreloadData", preLoadData.jsonPreloadData);
        content.put("isOriginalPreloadData", preLoadData.isOriginalPreloadData);
        DatabaseCompartment cupboard = CupboardFactory.cupboard().withDatabase(this.getWritableDatabase());
        // The flag is matched as "1" or "0", so only the row with the same track id and the same
        // flag is updated; returns the number of rows changed.
        return cupboard.update(PreLoadData.class, content, "trackID = ? AND isOriginalPreloadData = ?", preLoadData.trackId, preLoadData.isOriginalPreloadData ? "1" : "0");
    }

    /**
     * Gets an instance of the PreloadDatabaseHelper
     *
     * @return PreloadDatabaseHelper
     */
    public static PreLoadDatabaseHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException(
                    "You must call getInstance(Context) of a child class " +
                            "before calling this method on CupboardSQLiteOpenHelper."
            );
        }
        return instance;
    }

    /**
     * Update all preloaded data for the given track with new cues.
     *
     * @param trackId the track ID for which all preloaded data cues should be updated.
     * @param cues    new cues data
     * @return number of updates applied
     */
    public int updateCues(String trackId, double[] cues) {
        int updateCount = 0;

        QueryResultIterable<PreLoadData> preLoadDatas = null;
        try {
            DatabaseCompartment cupboard = CupboardFactory.cupboard().withDatabase(this.getReadableDatabase());
            DatabaseCompartment.QueryBuilder queryBuilder = cupboard.query(PreLoadData.class);

            preLoadDatas = queryBuilder
                    .withSelection("trackID = ?", trackId)
                    .query();

            // No cursor means no rows matched, so nothing is updated.
            if (preLoadDatas == null) {
                return 0;
            }

            for (PreLoadData preLoadDatum : preLoadDatas) {
                preLoadDatum.jsonPreloadData = PreLoadDataUtils.updatePreloadDataCues(preLoadDatum.jsonPreloadData, cues);
                // Each row is written separately and the counts are summed.
                updateCount += updatePreloadRow(preLoadDatum);
            }
        } finally {
            // The cursor is closed even when a row update throws.
            if (preLoadDatas != null) {
                preLoadDatas.close();
            }
        }

        return updateCount;
    }

    /**
     * delete all non-original preloads of the given track
     *
     * @param trackId target pre-loads's track id
     * @return number of deleted rows
     */
    public int deleteNonOriginal(String trackId) {
        DatabaseCompartment cupboard = CupboardFactory.cupboard().withDatabase(this.getWritableDatabase());

        return cupboard.delete(PreLoadData.class, "trackID = ? AND isOriginalPreloadData = ?", trackId, "0");
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        CupboardFactory.cupboard().withDatabase(database).createTables();

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CupboardFactory.cupboard().withDatabase(db).upgradeTables();

        // Only an upgrade whose target is exactly version 3 flags every existing row as original.
        if (newVersion == 3) {
            ContentValues values = new ContentValues();
            values.put("isOriginalPreloadData", true);
            CupboardFactory.cupboard().withDatabase(db).update(PreLoadData.class, values);
        }
    }

    public void clearPreloadData() {
        // Removes original and non-original rows for every track.
        getWritableDatabase().execSQL("delete from PreLoadData");
    }

    public PreLoadData getOriginalPreloadData(String trackId) {
        DatabaseCompartment cupboard = CupboardFactory.cupboard().withDatabase(this.getReadableDatabase());
        DatabaseCompartment.QueryBuilder queryBuilder = cupboard.query(PreLoadData.class);

        return (PreLoadData) queryBuilder
                .withSelection("trackID = ? AND isOriginalPreloadData = ?", trackId, "1")
                .get();
    }

    public PreLoadData getPreloadData(String trackId) {
        PreLoadData preLoadDataWithoutCues = null;

        PreLoadData originalPreLoad = null;

        QueryResultIterable<PreLoadData> preLoadDatas = null;

        try {
            DatabaseCompartment cupboard = CupboardFactory.cupboard().withDatabase(this.getReadableDatabase());
            DatabaseCompartment.QueryBuilder queryBuilder = cupboard.query(PreLoadData.class);

            preLoadDatas = queryBuilder
                    .withSelection("trackID = ?", trackId)
                    .query();

            if (preLoadDatas != null) {
                // If several rows share a flag, the last one read wins.
                for (PreLoadData data : preLoadDatas) {
                    if (data.isOriginalPreloadData) {
                        originalPreLoad = data;
                    } else {
                        preLoadDataWithoutCues = data;
                    }
                }
            }
        } finally {
            if (preLoadDatas != null) {
                preLoadDatas.close();
            }
        }

        // A non-original row takes precedence over the original; null when the track has neither.
        if (preLoadDataWithoutCues != null) {
            return preLoadDataWithoutCues;
        } else if (originalPreLoad != null) {
            return originalPreLoad;
        }

        return null;
    }

    public void initWritableDatabase() {
        this.database = this.getWritableDatabase();
    }

    /**
     * Save the preloaded data to the database.
     * If a non-original preload data is already stored for the track, that row is updated,
     * otherwise the given preload data is inserted.
     *
     * @return the number of updated rows, or the row ID of the newly inserted row
     */
    public long savePreloadData(PreLoadData preLoadData) {
        // With only an original row stored, the new data is inserted, leaving both rows. The
        // return value is either an update count or a new row ID.
        PreLoadData existingPreload = getPreloadData(preLoadData.trackId);

        if (existingPreload != null && !existingPreload.isOriginalPreloadData) {
            return updatePreloadRow(preLoadData);
        } else {
            return CupboardFactory.cupboard().withDatabase(this.getWritableDatabase()).put(preLoadData);
        }
    }
}
