/*
 * Turns deck ticks and play-state changes into started, counted and stopped events for
 * SoundcloudTrack instances; other tracks and empty decks are ignored. setListener must be called
 * first, because it stores the listener and hooks the tick and deck listeners into the
 * PlaybackSource. Each tick adds wall-clock play time to a per-track total. Once the total reaches
 * 30 000 ms, it reports a count and restarts from zero, so continuous play counts again after
 * another 30 seconds. All state is keyed by track id, so the same track on both decks shares one
 * total.
 */
package com.renvoza.core.playtracking;

import androidx.annotation.Nullable;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudTrack;
import com.renvoza.core.util.Preconditions;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracker fed by a {@link PlaybackSource}: a play is counted once a track has been playing for 30 seconds.
 */
class PlaybackTrackerImpl implements PlaybackTracker {
    private final PlaybackSource source;
    /**
     * Milliseconds of play accumulated since the track's record was last started; reset to 0 on
     * every count.
     */
    private final Map<String, Long> playedMillis = new HashMap<>();
    /**
     * Last sample per track: the deck time and the wall-clock time from which the next interval is
     * measured.
     */
    private final Map<String, PlayRecord> records = new HashMap<>();
    /**
     * True from a stop until the next tick for that track, so that tick adds no elapsed time.
     */
    private final Map<String, Boolean> justStoppedTracks = new HashMap<>();
    private final TickListener tickListener;
    private final DeckStateListener deckListener;
    private final Map<String, Boolean> startedTracks = new HashMap<>();

    private TrackEventListener listener;
    private boolean initialized = false;
    private boolean observing = false;

    PlaybackTrackerImpl(PlaybackSource source) {
        Preconditions.checkNotNull(source);
        this.tickListener = createTickListener();
        this.deckListener = createDeckListener();
        this.source = source;
    }

    private TickListener createTickListener() {
        return new TickListener() {
            @Override
            public void onTick(long timestamp, int deck) {
                PlaybackTrackerImpl.this.onTimeTick(timestamp, deck);
            }
        };
    }

    private DeckStateListener createDeckListener() {
        return new DeckStateListener() {
            @Override
            public void onStarted(int deckId) {
                PlaybackTrackerImpl.this.onDeckStarted(deckId);
            }

            @Override
            public void onStopped(int deckId) {
                PlaybackTrackerImpl.this.onDeckStopped(deckId);
            }
        };
    }

    @Nullable
    private SoundcloudTrack getSoundcloudTrack(int deckId) {
        com.belberio.android.sdk.multisource.datamodels.Track track = source.getTrack(deckId);
        if (track == null) {
            return null;
        }

        if (!(track instanceof SoundcloudTrack)) {
            return null;
        }
        return (SoundcloudTrack) track;
    }

    @Nullable
    private String getTrackId(int deckId) {
        SoundcloudTrack track = getSoundcloudTrack(deckId);
        if (track == null) {
            return null;
        }
        return track.getDataId();
    }

    private boolean isJustStopped(String trackId) {
        // A missing key counts as false here and in isStarted.
        return justStoppedTracks.containsKey(trackId) && justStoppedTracks.get(trackId);
    }

    private boolean isStarted(String trackId) {
        return startedTracks.containsKey(trackId) && startedTracks.get(trackId);
    }

    private void onDeckStopped(int deckId) {
        String trackId = getTrackId(deckId);
        if (trackId == null) {
            return;
        }

        // Only an explicit false skips the event; a track never seen before still reports a stop.
        if (startedTracks.containsKey(trackId) && !startedTracks.get(trackId)) {
            return;
        }

        startedTracks.put(trackId, false);
        justStoppedTracks.put(trackId, true);
        listener.onPlayStopped(trackId);
    }

    private void onDeckStarted(int deckId) {
        String trackId = getTrackId(deckId);
        if (trackId == null) {
            return;
        }

        // Repeated start events for a track already marked started are dropped, so onPlayStarted
        // fires once per start.
        if (startedTracks.containsKey(trackId) && startedTracks.get(trackId)) {
            return;
        }

        startedTracks.put(trackId, true);
        listener.onPlayStarted(trackId);
    }

    private void onTimeTick(long timestamp, int deckId) {
        String trackId = getTrackId(deckId);
        if (trackId == null) {
            return;
        }

        // Deck registration may have failed in setListener because controllers were not ready, so
        // it is retried on every tick. On success, decks that are already playing get the start
        // event they would otherwise have missed.
        if (!observing) {
            observing = source.registerDeckListener(deckListener);
            if (observing) {
                for (int id = 0; id < 2; id++) {
                    if (source.isDeckPlaying(id)) {
                        onDeckStarted(id);
                    }
                }
            }
        }

        long systemTimestamp = source.now();

        boolean started = isStarted(trackId);
        boolean justStopped = isJustStopped(trackId);
        boolean counted = shouldCount(trackId, timestamp, systemTimestamp, justStopped, started);
        // The flag lasts one tick: shouldCount has already used it, so the next interval is
        // measured normally.
        if (justStopped) {
            justStoppedTracks.put(trackId, false);
        }
        if (!counted) {
            return;
        }

        countPlay(trackId, timestamp, systemTimestamp);
    }

    private void startRecord(String id, PlayRecord record) {
        playedMillis.put(id, 0L);
        records.put(id, record);
    }

    private void countPlay(String trackId, long timestamp, long systemTimestamp) {
        // A new record with the current samples restarts the total at zero before the count is
        // reported.
        startRecord(trackId, new PlayRecord(timestamp, systemTimestamp));
        listener.onPlayCounted(trackId);
    }

    interface TickListener {
        void onTick(long timestamp, int deckId);
    }

    interface DeckStateListener {
        void onStarted(int deckId);

        void onStopped(int deckId);
    }

    interface PlaybackSource {
        void setTickListener(TickListener listener);

        boolean registerDeckListener(DeckStateListener listener);

        long now();

        @Nullable
        Track getTrack(int deckId);

        boolean isDeckPlaying(int deckId);
    }

    /**
     * The first tick for a track only creates its record and never counts. Example: a recorded 20
     * 000 ms, a previous wall-clock of 1 000 and now 11 500, with the track started, give 20 000 +
     * 10 500 = 30 500, which reaches the threshold.
     */
    private boolean shouldCount(String trackId, long timestamp, long systemTimestamp, boolean justStopped, boolean started) {
        PlayRecord record = new PlayRecord(timestamp, systemTimestamp);

        if (!records.containsKey(trackId)) {
            startRecord(trackId, record);
            return false;
        }

        PlayRecord previous = records.get(trackId);
        boolean updated = timestamp != previous.timestamp;
        Long recordedPlaybackMillis = playedMillis.get(trackId);
        long currentPlaybackTime = 0;
        // Time is added only while the track is started and has not stopped since the last tick,
        // so a stop and restart between ticks adds nothing for the gap. A clock moving backwards
        // is clamped to 0.
        if (started && !justStopped) {
            currentPlaybackTime = Math.max(systemTimestamp - previous.systemTimestamp, 0);
        }
        long newPlaybackTime = recordedPlaybackMillis + currentPlaybackTime;

        if (newPlaybackTime >= 30 * 1000) {
            return true;
        }
        // If the deck time has not moved, the old record is kept, so the next tick where it moves
        // adds the whole wall-clock gap since that record.
        if (updated) {
            playedMillis.put(trackId, newPlaybackTime);
            records.put(trackId, record);
        }

        return false;
    }

    private class PlayRecord {
        private final long timestamp;
        private final long systemTimestamp;

        private PlayRecord(long timestamp, long systemTimestamp) {
            this.timestamp = timestamp;
            this.systemTimestamp = systemTimestamp;
        }
    }


    @Override
    public void setListener(TrackEventListener listener) {
        Preconditions.checkNotNull(listener);
        // Only the first call takes effect; later listeners are ignored.
        if (initialized) {
            return;
        }

        // The listener is assigned before the source gets the tick and deck listeners, so no
        // callback can reach it while it is still null.
        this.listener = listener;
        source.setTickListener(tickListener);
        // This can be false if deck controllers are not ready yet; onTimeTick retries it.
        observing = source.registerDeckListener(deckListener);
        initialized = true;
    }
}
