/*
 * Single callback for when a refresh is requested.
 */
package com.renvoza.core.listeners;

public interface RefreshListener {
    void onRefresh();
}
