/*
 * Routes every library analytics call through one process-wide object to a LibraryEventManager
 * supplied later through install. Callers get the router with getInstance, and startup code must
 * call install before any log or setBrowseMode call, because each method first runs
 * checkInstalled, which throws IllegalStateException while no delegate is set. After that check,
 * each method passes its arguments unchanged to the delegate. The router keeps no state of its own
 * beyond the delegate reference.
 */
package com.renvoza.core.event;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belberio.android.sdk.multisource.datamodels.Track;

public class LibraryEventRouter implements LibraryEventManager {

    /**
     * Created lazily by getInstance on first use and kept for the life of the process.
     */
    private static LibraryEventRouter instance;
    
    /**
     * Null until install runs; every interface method reads it, and a later install call replaces
     * it for all calls that follow.
     */
    private @Nullable LibraryEventManager delegate;

    /**
     * Guard shared by all forwarding methods; because it throws on null, the delegate call that
     * follows runs only once a delegate is set.
     */
    private void checkInstalled() {
        if (delegate == null) {
            throw new IllegalStateException("You should have called \"install(LibraryEventManager" +
                    "\" before to call this method.");
        }
    }

    public static LibraryEventRouter getInstance() {
        if (instance == null) {
            instance = new LibraryEventRouter();
        }
        return instance;
    }

    @Override
    public void startSession() {
        checkInstalled();
        delegate.startSession();
    }

    @Override
    public void logSoundcloudLoginClick() {
        checkInstalled();
        delegate.logSoundcloudLoginClick();
    }

    @Override
    public void logSearch(String searchQuery) {
        checkInstalled();
        delegate.logSearch(searchQuery);
    }

    @Override
    public void logPlaybackStep(PlaybackStep step) {
        checkInstalled();
        delegate.logPlaybackStep(step);
    }

    @Override
    public void logFeatureCompletion(FeatureType featureType, String item,
                                  CompletionType completionType) {
        checkInstalled();
        delegate.logFeatureCompletion(featureType, item, completionType);
    }

    @Override
    public void logPlaybackStart(PlaybackStep step) {
        checkInstalled();
        delegate.logPlaybackStart(step);
    }

    @Override
    public void logPlaybackEnd(PlaybackStep step) {
        checkInstalled();
        delegate.logPlaybackEnd(step);
    }

    @Override
    public void logMusicSourceSelected(int sourceId) {
        checkInstalled();
        delegate.logMusicSourceSelected(sourceId);
    }

    @Override
    public void setBrowseMode(final BrowseMode browseMode) {
        checkInstalled();
        delegate.setBrowseMode(browseMode);
    }

    @Override
    public void logFeatureUse(FeatureType featureType, String item) {
        checkInstalled();
        delegate.logFeatureUse(featureType, item);
    }

    @Override
    public void logTrackLoad(int deck, @Nullable String trackId, @Nullable String trackName,
                             @Nullable String source) {
        checkInstalled();
        delegate.logTrackLoad(deck, trackId, trackName, source);
    }

    @Override
    public void logFeaturePurchase(FeatureType featureType, String item,
                                   PurchaseMethod purchaseMethod) {
        checkInstalled();
        delegate.logFeaturePurchase(featureType, item, purchaseMethod);
    }

    @Override
    public void logPlaylistCreated() {
        checkInstalled();
        delegate.logPlaylistCreated();
    }

    @Override
    public void logTrack(Track track, String source) {
        checkInstalled();
        delegate.logTrack(track, source);
    }

    /**
     * Stores the delegate without any check; calling it again swaps the target, and the singleton
     * keeps it until it is replaced.
     */
    public void install(@NonNull LibraryEventManager eventManager) {
        delegate = eventManager;
    }
}
