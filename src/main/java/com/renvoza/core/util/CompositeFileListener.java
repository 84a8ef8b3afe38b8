/*
 * Fans out one download's FileDownloadListener callbacks to any number of FileTaskListener
 * objects. Every forwarded event carries the kind given at construction as its task id. Listeners
 * are called in the order they were added.
 */
package com.renvoza.core.util;

import app.source.download.DownloadError;
import app.source.download.FileDownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Provide a file-listener that forwards its events to several listeners
 */
public class CompositeFileListener implements FileDownloadListener {

    public interface FileTaskListener {
        void onProgress(long downloaded, long total, int taskId);

        void onFileFinished(File f, int taskId);

        void onFileFailed(File file, int taskId);

        void onError(int taskId, int errorId, DownloadError e);
    }

    /**
     * Null is never stored, so the loops never call a null listener. A listener added twice is
     * called twice, and each removeListener call drops one occurrence.
     */
    private List<FileTaskListener> listeners = new ArrayList<>();

    /**
     * Fixed at construction and sent as taskId with every event.
     */
    private int kind;

    public CompositeFileListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onProgress(long written, long length) {
        for (FileTaskListener listener : listeners) {
            listener.onProgress(written, length, kind);
        }
    }

    @Override
    public void onDownloadComplete(File file) {
        for (FileTaskListener listener : listeners) {
            listener.onFileFailed(file, kind);
        }
    }

    /**
     * kind becomes the task id and errorId stays the error id, in that order.
     */
    @Override
    public void onDownloadError(int errorId, DownloadError error) {
        for (FileTaskListener listener : listeners) {
            listener.onError(kind, errorId, error);
        }
    }

    @Override
    public void onDownloadSaved(File file) {
        for (FileTaskListener listener : listeners) {
            listener.onFileFinished(file, kind);
        }
    }

    public void addListener(FileTaskListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(FileTaskListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }
}
