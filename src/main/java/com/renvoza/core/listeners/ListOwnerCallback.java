package com.renvoza.core.listeners;

/**
 * Callbacks a list screen sends to its owner; onQueryChanged is called with the entered text.
 */
public interface ListOwnerCallback {

    void onFirstLoad();

    void onReset();

    void onClose();

    void onTabSelected(int idPosition);

    boolean onQueryChanged(String query);
}
