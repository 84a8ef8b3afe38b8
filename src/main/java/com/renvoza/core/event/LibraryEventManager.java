package com.renvoza.core.event;

import androidx.annotation.Nullable;

import com.belberio.android.sdk.multisource.datamodels.Track;

/**
 * Analytics contract for library and feature events. LibraryEventRouter forwards every call to one
 * installed implementation of this interface.
 */
public interface LibraryEventManager {

    void startSession();
    void logSoundcloudLoginClick();

    void logSearch(String searchQuery);

    void logPlaybackStep(PlaybackStep step);
    void logFeatureCompletion(FeatureType featureType, String item, CompletionType completionType);

    void logPlaybackStart(PlaybackStep step);
    void logPlaybackEnd(PlaybackStep step);

    void logMusicSourceSelected(int sourceId);
    void setBrowseMode(BrowseMode browseMode);

    void logFeatureUse(FeatureType featureType, String item);
    /**
     * deck is a deck index. trackId, trackName and source are all nullable, so implementations
     * must accept null for each of them.
     */
    void logTrackLoad(int deck, @Nullable String trackId, @Nullable String trackName,
                      @Nullable String source);
    void logFeaturePurchase(FeatureType featureType, String item,
                            PurchaseMethod purchaseMethod);
    void logPlaylistCreated();
    /**
     * Log informations of current play track.
     *
     * @param track  the track
     * @param source the source of the track
     */
    void logTrack(Track track, String source);

    /**
     * Library Playback steps
     */
    enum PlaybackStep {
        /**
         * User accessed the library.
         */
        LIBRARY_ACCESS("library-access"),

        /**
         * User loaded a track into one of the decks.
         */
        LOAD_TRACK("load-track"),

        /**
         * User pressed play after the track was loaded into a deck.
         */
        PLAY_TRACK("play-track"),
        ;

        /**
         * This field has no modifier, so only code in com.renvoza.core.event can read it, unlike
         * the public value fields of the other enums. Changing a string changes what
         * implementations receive.
         */
        final String value;

        PlaybackStep(String value) {
            this.value = value;
        }
    }

    /**
     * User Choice types
     */
    enum CompletionType {
        /**
         * buy completed
         */
        BUY("buy_completed"),

        /**
         * ads view completed
         */
        ADS("ads_completed"),

        /**
         * view closed
         */
        CLOSE("close_button")
        ;

        public final String value;

        CompletionType(String value) {
            this.value = value;
        }
    }

    /**
     * Possible purchase methods
     */
    enum PurchaseMethod {
        /**
         * Paid purchase
         */
        BUY("buy"),

        /**
         * Watch ads purchase
         */
        ADS("ads");

        public final String value;

        PurchaseMethod(String value) {
            this.value = value;
        }
    }

    /**
     * Possible mode which can be used for browsing
     */
    enum BrowseMode {
        /**
         * Unlike the other enums, these constants carry no string value, so implementations
         * receive only the constant itself.
         */
        QUEUE,
        PLAYLIST,
        ALBUM,
        ARTIST;
    }

    /**
     * Possible features which can be purchased.
     */
    enum FeatureType {
        /**
         * hotcues feature
         */
        HOT_CUES("hot_cues"),

        /**
         * fx feature
         */
        FX("fx"),

        /**
         * sample pack feature
         */
        SAMPLE_PACK("sample_pack"),

        /**
         * track feature
         */
        TRACK("track"),
        /**
         * Feature values use underscores, while PlaybackStep values use hyphens.
         */
        RECORD("record"),
        SKIN("skin");

        public final String value;

        FeatureType(String value) {
            this.value = value;
        }
    }
}
