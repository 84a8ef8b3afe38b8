package com.renvoza.core.models;

/**
 * Preload (analysis) JSON of one track, stored by Cupboard in the PreLoadData table of
 * PreLoadDatabaseHelper. A track has at most one original row and one edited (non-original) row.
 */
public class PreLoadData {

    public Long _id;
    public String trackId;
    public String jsonPreloadData;
    public boolean isOriginalPreloadData;

    /**
     * Used by Cupboard when it reads a row.
     */
    public PreLoadData() {
    }

    public PreLoadData(String trackId, boolean isOriginalPreloadData, String jsonPreloadData) {
        this.trackId = trackId;
        this.isOriginalPreloadData = isOriginalPreloadData;
        this.jsonPreloadData = jsonPreloadData;
    }
}
