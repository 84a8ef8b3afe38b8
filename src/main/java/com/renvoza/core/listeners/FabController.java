/*
 * Lets a caller show or hide a floating action button, normally or instantly.
 */
package com.renvoza.core.listeners;

public interface FabController {
    void displayFAB();

    void hideFAB();

    void displayFABInstant();

    void hideFABInstant();
}
