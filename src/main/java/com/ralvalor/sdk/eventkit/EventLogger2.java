package com.ralvalor.sdk.eventkit;

/**
 * Public entry point for recording events.
 */
public interface EventLogger2 {

    /**
     * Log event and add timestamp & installation id if available.
     *
     * @param name Name of the event
     * @param value Value for the event
     */
    void log(String name, String value);

    /**
     * Enrichers run on every event built after they are added.
     */
    void addListener(EventEnricher listener);
}
