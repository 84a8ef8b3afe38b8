package com.renvoza.core.ui.marker;

/**
 * Marker interface.
 */
public interface UiMarker {
}
