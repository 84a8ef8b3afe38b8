/*
 * Callback that adds fields to the Event.Builder passed to it.
 */
package com.ralvalor.sdk.eventkit;

public interface EventEnricher {
    void enrich(Event.Builder builder);
}
