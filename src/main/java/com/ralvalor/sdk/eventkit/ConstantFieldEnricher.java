/*
 * Enricher that writes one fixed string key and value into each event builder it is given; both
 * are checked non-null when it is constructed.
 */
package com.ralvalor.sdk.eventkit;

import sdk.core.common.base.Preconditions;

public class ConstantFieldEnricher implements EventEnricher {
    private final String key;
    private final String value;

    ConstantFieldEnricher(String key, String value) {
        Preconditions.checkNotNull(key);
        Preconditions.checkNotNull(value);
        this.key = key;
        this.value = value;
    }

    @Override
    public void enrich(Event.Builder builder) {
        // Overwrites any string already stored under the same key in this builder.
        builder.putString(key, value);
    }
}
