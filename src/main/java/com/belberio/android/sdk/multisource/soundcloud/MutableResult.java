package com.belberio.android.sdk.multisource.soundcloud;

import app.source.MusicSource;

/**
 * A {@link MusicSource.SourceResult} that also records the offset and limit of the last page
 * requested, so the next request asks for the page after it. Both stay 0 until set.
 */
public class MutableResult<T> extends MusicSource.SourceResult<T> {

    private int requestedOffset;

    private int requestedLimit;

    public int getRequestedOffset() {
        return requestedOffset;
    }

    public void setRequestedOffset(int requestedOffset) {
        this.requestedOffset = requestedOffset;
    }

    public int getRequestedLimit() {
        return requestedLimit;
    }

    public void setRequestedLimit(int requestedLimit) {
        this.requestedLimit = requestedLimit;
    }
}
