package com.renvoza.core.listeners;

/**
 * Callbacks a list screen sends to its owner; savedOrInSelection is queried per item id.
 */
public interface ListOwnerCallback {

    void onFirstLoad();

    void onReset();

    void onClose();

    void onTabSelected(int idPosition);

    boolean savedOrInSelection(String id);
}
