/*
 * Lazily creates one shared instance that passes availability and scanning queries to a
 * FileSupportChecker. reset swaps in a fresh checker, and later queries go to that new one.
 */
package com.renvoza.core.media;

/**
 * Singleton giving access to the current file support checker.
 */
public class ContentLibrary {
    private static ContentLibrary instance;
    private FileSupportChecker fileChecker;

    private ContentLibrary() {
        reset();
    }

    public static ContentLibrary getInstance() {
        if (instance == null) {
            instance = new ContentLibrary();
        }

        return instance;
    }

    public boolean isAvailable() {
        return fileChecker.isAvailable();
    }

    public boolean isScanning() {
        return fileChecker.isScanning();
    }

    public void reset() {
        fileChecker = new FileSupportChecker();
    }
}
