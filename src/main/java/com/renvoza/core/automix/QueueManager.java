/*
 * Keeps two queues: the user's play queue, saved to storage after inserts, moves, removals and
 * clear, and a separate automix queue used while automix is on. It also keeps a list of pending
 * automix tracks, a pool of library tracks and a list of recently played tracks. Changes to the
 * main queue reach QueueStateObservers through posts to the main looper, while automix edits call
 * QueueListeners synchronously. startAutomix seeds the automix queue from the other deck, the main
 * queue and the pool. Pops and removals then top it back up to two entries through
 * pollAvailableTrack, which skips recently played tracks. getInstanceWithInit must create the
 * single instance before getInstance is used.
 */
package com.renvoza.core.automix;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import app.local.source.LocalMediaSource;
import app.source.MusicSource;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Data;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.renridex.model.local.RenriDex;
import com.belberio.android.sdk.multisource.local.data.LocalTrack;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntable;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntableController;
import com.renvoza.core.CoreState;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.queue.CurrentQueueStorage;
import com.renvoza.core.receivers.TrackEditionReceiver;
import com.renvoza.core.session.TrackActions;
import com.ralvalor.sdk.android.multisource.mwm_renvoza.MwmRenvozaTrackSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;

public class QueueManager {
    /**
     * Receives automix queue edits only, called on the caller's thread with positions in
     * automixQueue.
     */
    public interface QueueListener {
        void musicAdded(Track track, int indexTrack);

        void musicListAdded(List<Track> tracks, int indexListInsert);

        void musicDeleted(Track track, int indexList);

        void musicDeletedList(List<Track> tracks, int indexListStart, int indexListEnd);

        void musicMoved(Track track, int indexStart, int indexListEnd);
    }

    /**
     * Called through main-looper posts after main-queue changes. A true result from isStale
     * (checked after adds) or from onQueueEmpty (inside clear) removes the observer; the results
     * of onTrackRemoved and onTrackMoved are ignored.
     */
    public interface QueueStateObserver {

        boolean isStale();

        boolean onTrackRemoved();

        boolean onTrackMoved();

        boolean onQueueEmpty();
    }

    private static QueueManager instance;
    private Context context;
    private final LinkedList<Track> queue = new LinkedList<>();
    /**
     * Pool of library tracks that pollAvailableTrack draws from; refillAvailableTracks fills it.
     */
    private final LinkedList<Track> availableTracks = new LinkedList<>();
    /**
     * Data ids listed here are rejected by pollAvailableTrack. Streamed tracks are never added,
     * and each refill empties the list.
     */
    private List<Track> playedTracks = new ArrayList<>();
    /**
     * Head is the next track to play; it is meant for use only while automixState is 1.
     */
    private LinkedList<Track> automixQueue = new LinkedList<>();
    /**
     * Bound to the main looper, so every observer callback runs on the main thread.
     */
    private Handler handler;
    private final List<QueueStateObserver> stateObservers = new ArrayList<>();
    private final List<QueueListener> queueListeners = new ArrayList<>();

    private TrackEditionReceiver trackEditionReceiver;

    // 0: automix off, 1: automix on
    private int automixState = 0;
    private boolean shuffleEnabled = false;
    /**
     * Held outside automixQueue until commitPendingAutomix inserts them; containsTrack counts
     * them, and removeFromAutomix searches only here while any exist.
     */
    private ArrayList<Track> pendingAutomixTracks = new ArrayList<>();

    /**
     * Private constructor for a singleton.
     */
    private QueueManager(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        trackEditionReceiver = new TrackEditionReceiver(this.context) {
            @Override
            public void onTrackEdited(String trackDataId, String displayName, String artistName, String albumName, String artworkUrl) {
                // Only RenriDex entries get the new name and cover. Matching by data id ignores
                // case, and every matching entry is updated.
                Iterator<Track> trackIterator = queue.iterator();
                while (trackIterator.hasNext()) {
                    Data data = trackIterator.next();
                    if (data.getDataId().equalsIgnoreCase(trackDataId)) {
                        if (data instanceof RenriDex) {
                            RenriDex mix = (RenriDex) data;
                            mix.setName(displayName);
                            mix.setCoverUri(artworkUrl);
                        }
                    }
                }

            }
        };
        // The anonymous receiver captures this instance, so edits reach the queue of the singleton
        // that built it.
        TrackEditionReceiver.registerTrackEditionReceiver(trackEditionReceiver);
    }

    private void saveQueue() {
        // Writes the whole main queue each time, so every editing method calls it after its
        // change.
        CurrentQueueStorage.saveCurrentQueue(context, queue);
    }

    /**
     * An index equal to the size appends. A null track, or one that the record check rejects,
     * leaves the queue unchanged and returns false. The recording flag comes from the first
     * turntable controller and is false when there is none.
     */
    private boolean insertTrackAt(Track track, int index) {
        if (index < 0 || index > queue.size()) {
            throw new IllegalArgumentException("the position isn't valid : position = " + index + " and the size of list is : " + queue.size());
        }

        if (track != null) {
            MusicSource source = MultiSourceLibrary.getInstance().getSource(track.getSourceId());
            boolean isRecording = false;
            List<SSTurntableController> controllerList = SSTurntable.getInstance().getTurntableControllers();
            if (!controllerList.isEmpty()) {
                SSTurntableController turntableController = controllerList.get(0);
                isRecording = turntableController.isRecording();
            }
            if (TrackActions.checkRecordAllowed(context.getApplicationContext(), track, source, isRecording)) {
                queue.add(index, track);
                saveQueue();
                //insert succeeded
                return true;
            }
        }

        //insert failed
        return false;
    }

    /**
     * A null candidate gives false, which makes pollAvailableTrack keep drawing. A candidate with
     * a null data id always counts as not played.
     */
    private boolean isNotPlayedRecently(Track candidateTrack) {
        if (candidateTrack != null) {
            for (Data playedTrack : playedTracks) {
                if (candidateTrack.getDataId() != null &&
                        candidateTrack.getDataId().equals(playedTrack.getDataId())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /****************************************
     * Static methods
     ***************************************/

    public static QueueManager getInstance() {
        // Throws until getInstanceWithInit has created the instance.
        if (instance != null) {
            return instance;
        } else {
            throw new IllegalStateException("You don't have call 'getInstanceWithInit(Context)' method for initialize this manager before call this method");
        }
    }

    /**
     * Contexts passed after the first call are ignored.
     */
    public static QueueManager getInstanceWithInit(Context context) {
        if (instance == null) {
            instance = new QueueManager(context);
        }
        return getInstance();
    }

    public void moveTrack(int fromPosition, int toPosition) {
        // Out-of-range positions are ignored without notice. Example: moving 1 to 3 in [A,B,C,D]
        // removes B to give [A,C,D], then inserts at 3 to give [A,C,D,B].
        if (fromPosition < 0 || fromPosition >= queue.size() || toPosition < 0 || toPosition >= queue.size()) {
            return;
        }

        // toPosition is where the track ends up, as the queue screen's drag and drop reports it.
        queue.add(toPosition, queue.remove(fromPosition));

        saveQueue();

        // Observers are told only after the queue has been saved.
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (stateObservers) {
                    for (Iterator<QueueStateObserver> i = stateObservers.iterator(); i.hasNext(); ) {
                        QueueStateObserver o = i.next();
                        o.onTrackMoved();
                    }
                }
            }
        });
    }

    public Track popNextTrack(boolean sendUpdate) {
        // Takes the head of automixQueue; poll returns null when the queue is empty.
        Track track = automixQueue.poll();
        if (!TrackActions.isStreamed(track)) {
            playedTracks.add(track);
        }
        if (sendUpdate) {
            for (QueueListener listener : queueListeners) {
                // Reported at index 0 because the popped track was the head.
                listener.musicDeleted(track, 0);
            }
        }
        // Stops early when the pool yields nothing. Each added track goes through
        // insertAutomixTrack, which throws while automix is off, and listeners get musicAdded for
        // it.
        while (automixQueue.size() < 2) {
            Track nextTrack = pollAvailableTrack();
            if (nextTrack == null) {
                break;
            }
            addAutomixTrack(nextTrack);
        }
        return track;
    }

    public boolean hasAvailableTrack() {
        // True as soon as one main-queue track fails TrackActions.isTrackOnStorage; false for an
        // empty queue.
        for (Track track : getTracks()) {
            if (!TrackActions.isTrackOnStorage(track)) {
                return true;
            }
        }
        return false;
    }

    public boolean isQueueEmpty() {
        return queue.isEmpty();
    }


    /****************************************
     * Non static methods
     ***************************************/

    public void addQueueListener(QueueListener listener) {
        // Listeners are deduplicated through equals, so adding the same one twice has no effect.
        if (queueListeners != null && !queueListeners.contains(listener)) {
            queueListeners.add(listener);
        }
    }

    /**
     * Null observers are ignored, and the list is guarded by the same lock the posted callbacks
     * use.
     */
    public void addStateObserver(@Nullable QueueStateObserver observer) {
        if (stateObservers != null && observer != null) {
            synchronized (stateObservers) {
                if (!stateObservers.contains(observer)) {
                    stateObservers.add(observer);
                }
            }
        }
    }

    /**
     * Empties both queues without saving or notifying, and leaves the pending tracks and the pool
     * untouched.
     */
    public void clearQueues() {
        if (queue != null) {
            queue.clear();
        }
        if (automixQueue != null) {
            automixQueue.clear();
        }
    }

    /**
     * This method fills the current queue with the tracks last saved.
     */
    public void restoreQueue() {
        // Demo
        if (CoreState.isDemoMode()) {
            return;
        }
        // end Demo

        if (availableTracks.isEmpty()) {
            // Fills the pool only when it is empty, so repeated restores do not duplicate library
            // tracks.
            refillAvailableTracks();
        }

        List<Track> tracks = CurrentQueueStorage.getCurrentQueue(context);

        // Restored entries are appended through insertTrackAt, so the record check applies again
        // and each accepted track triggers a save. Local tracks are fetched again by id from
        // source 0, and those no longer found are dropped.
        if (tracks.size() != 0) {
            // source 0: local library
            LocalMediaSource localMediaSource = (LocalMediaSource) MultiSourceLibrary.getInstance().getSource(0);

            for (Track track : tracks) {
                if (localMediaSource != null && track instanceof LocalTrack) {
                    MusicSource.SourceResult<Track> queuedTrackResult = localMediaSource.getTrackForId(track.getDataId());
                    if (queuedTrackResult.getResultList() != null && !queuedTrackResult.getResultList().isEmpty()) {
                        insertTrackAt(queuedTrackResult.getResultList().get(0), queue.size());
                    }
                } else {
                    insertTrackAt(track, queue.size());
                }
            }
        }
    }

    /**
     * This method remove the given track to the current queue.
     *
     * @param track The track to remove
     */
    public void removeTrack(Track track) {

        // Removes every entry whose data id matches, ignoring case, and posts one onTrackRemoved
        // for each match.
        if (track != null) {
            Iterator<Track> trackIterator = queue.iterator();
            while (trackIterator.hasNext()) {
                Data data = trackIterator.next();
                if (track.getDataId().equalsIgnoreCase(data.getDataId())) {
                    trackIterator.remove();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (stateObservers) {
                                for (Iterator<QueueStateObserver> i = stateObservers.iterator(); i.hasNext(); ) {
                                    QueueStateObserver o = i.next();
                                    o.onTrackRemoved();
                                }
                            }
                        }
                    });
                }
            }
        }

        // Posted whenever the queue is empty afterwards, even when nothing was removed or the
        // track was null.
        if (queue.size() == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (stateObservers) {
                        for (Iterator<QueueStateObserver> i = stateObservers.iterator(); i.hasNext(); ) {
                            QueueStateObserver o = i.next();
                            o.onQueueEmpty();
                        }
                    }
                }
            });
        }

        // Saves even when nothing matched.
        saveQueue();
    }

    public void removeFromAutomix(Track track) {
        if (automixState == 0) {
            throw new IllegalStateException("Automix is off, you can't call this method before calling startAutomix()");
        }
        if (null == track) {
            return;
        }

        int trackIndex = -1;
        // While pending tracks exist, only they are searched. automixQueue stays unchanged even if
        // the track is not pending, and no listener is called.
        if (pendingAutomixTracks.size() > 0) {
            for (int i = 0; i < pendingAutomixTracks.size(); i++) {
                if (Data.Utils.equals(track, pendingAutomixTracks.get(i))) {
                    trackIndex = i;
                    break;
                }
            }
            if (trackIndex != -1) {
                pendingAutomixTracks.remove(trackIndex);
            }
            return;
        }

        for (int i = 0; i < automixQueue.size(); i++) {
            if (Data.Utils.equals(track, automixQueue.get(i))) {
                trackIndex = i;
                break;
            }
        }
        if (trackIndex == -1) {
            return;
        }
        automixQueue.remove(trackIndex);
        // The refill happens before the deletion is announced, so listeners receive musicAdded for
        // each refill first and then musicDeleted with the old index.
        while (automixQueue.size() < 2) {
            addAutomixTrack(pollAvailableTrack());
        }
        // call listeners
        for (QueueListener listener : queueListeners) {
            listener.musicDeleted(track, trackIndex);
        }
    }

    public Track removeAutomixTrackAt(int position, boolean sendUpdate) {
        if (automixState == 0) {
            throw new IllegalStateException("Automix is off, you can't call this method before calling startAutomix()");
        }
        // LinkedList.remove throws IndexOutOfBoundsException for an invalid position. Here the
        // deletion is announced before the refill.
        Track removedTrack = automixQueue.remove(position);
        if (sendUpdate) {
            // call listeners
            for (QueueListener listener : queueListeners) {
                listener.musicDeleted(removedTrack, position);
            }
        }
        while (automixQueue.size() < 2) {
            addAutomixTrack(pollAvailableTrack());
        }
        return removedTrack;
    }

    public List<Track> removeAutomixTracks(int position, int numberTrack) {
        if (automixState == 0) {
            throw new IllegalStateException("Automix is off, you can't call this method before calling startAutomix()");
        }
        // Negative arguments throw. A count of 0 returns an empty list without a refill or any
        // notification.
        if (position < 0 || numberTrack < 0) {
            throw new IllegalArgumentException("The startPosition and/or itemCount is negatif ( startPosition:" + position + ", itemCount:" + numberTrack + ")");
        }

        List<Track> tracks = new ArrayList<>();
        if (numberTrack == 0) {
            return tracks;
        }

        for (int i = 0; i < numberTrack; i++) {
            // Removing repeatedly at the same index takes consecutive entries, so position plus
            // numberTrack must not exceed the size, or LinkedList.remove throws partway through.
            Track track = automixQueue.remove(position);
            if (track != null) {
                tracks.add(track);
            }
        }

        while (automixQueue.size() < 2) {
            addAutomixTrack(pollAvailableTrack());
        }

        // call listeners
        for (QueueListener listener : queueListeners) {
            // The third argument carries the count. Example: removing 2 tracks from position 1
            // reports (tracks, 1, 2).
            listener.musicDeletedList(tracks, position, numberTrack);
        }

        return tracks;
    }

    /**
     * This method is used to remove the selected track from the current queue
     *
     * @param position The index of the track to remove
     */
    public void removeTrackAt(int position) {
        // An invalid position is recorded through the crash reporter instead of throwing, and the
        // queue is not saved.
        int size = queue.size();
        if (position >= 0 && position < size) {
            queue.remove(position);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (stateObservers) {
                        for (Iterator<QueueStateObserver> i = stateObservers.iterator(); i.hasNext(); ) {
                            QueueStateObserver o = i.next();
                            o.onTrackRemoved();
                        }
                    }
                }
            });
            if (queue.size() == 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (stateObservers) {
                            for (Iterator<QueueStateObserver> i = stateObservers.iterator(); i.hasNext(); ) {
                                QueueStateObserver o = i.next();
                                o.onQueueEmpty();
                            }
                        }
                    }
                });
            }
            saveQueue();
        }
        else {
            BaseApplication.getCoreComponent().getCrashReporter()
                    .recordException(new IllegalStateException("We cannot remove track at position "+position+" (list size : "+size+")."));
        }
    }

    /**
     * Affects only how pollAvailableTrack picks from the pool.
     */
    public void setShuffle(boolean shuffle) {
        this.shuffleEnabled = shuffle;
    }

    public int getPendingAutomixCount() {
        return pendingAutomixTracks.size();
    }

    /********************************
     * very specific methods regarding automix queue
     *******************************/
    public void startAutomix() {
        // A second start only logs a warning, so the seeding below runs once per start.
        if (automixState == 1) {
            Log.w("QueueManager", "The automix is Already Started.");
            return;
        }
        automixState = 1;

        if (availableTracks.isEmpty()) {
            refillAvailableTracks();
        }

        // Pending tracks are kept; only the automix queue is rebuilt.
        automixQueue.clear();

        // The active deck's track is marked as played so that pool draws skip it, unless it is
        // streamed.
        int currentDeckId = AutomixManager.getInstance(this.context).getActiveDeck();
        if (currentDeckId != -1) {
            Track currentTrack = DeckManager.getInstance(this.context).getLoadedTrack(currentDeckId);
            if (currentTrack != null && !TrackActions.isStreamed(currentTrack)) {
                playedTracks.add(currentTrack);
            }
        }

        // The track loaded on the other deck becomes the first automix entry.
        int nextDeckId = AutomixManager.getInstance(this.context).getOtherDeck();
        if (nextDeckId != -1) {
            Track nextTrack = DeckManager.getInstance(this.context).getLoadedTrack(nextDeckId);
            if (nextTrack != null) {
                automixQueue.add(nextTrack);
                if (!TrackActions.isStreamed(nextTrack)) {
                    playedTracks.add(nextTrack);
                }
            }
        }

        // refill the automix
        if (!queue.isEmpty()) {
            synchronized (queue) {
                for (Track track : queue) {
                    // automixState is already 1, so containsTrack looks at automixQueue plus
                    // pending tracks and matches on both data id and source id.
                    if (!containsTrack(track)) {
                        // skip the track loaded on the active deck (deck 0 when none is active)
                        if (DeckManager.getInstance(this.context).getLoadedTrack(currentDeckId != -1 ? currentDeckId : 0) != track) {
                            automixQueue.add(track);
                        }
                    }
                }
            }
        }

        if (automixQueue.size() < 2) {
            synchronized (automixQueue) {
                // Tracks are added directly, so unlike addAutomixTrack no listener hears about
                // these entries.
                while (automixQueue.size() < 2 && !availableTracks.isEmpty()) {
                    automixQueue.add(pollAvailableTrack());
                }
            }
        }
    }

    public void stopAutomix() {
        if (automixState == 0) {
            Log.w("QueueManager", "The automix is Already Stoped.");
            return;
        }
        automixState = 0;
        // Pending tracks and the pool survive a stop.
        automixQueue.clear();
    }

    public void removeQueueListener(QueueListener listener) {
        if (queueListeners != null && queueListeners.contains(listener)) {
            queueListeners.remove(listener);
        }
    }

    public void removeStateObserver(@Nullable QueueStateObserver observer) {
        if (stateObservers != null) {
            synchronized (stateObservers) {
                if (stateObservers.contains(observer)) {
                    stateObservers.remove(observer);
                }
            }
        }
    }

    public void addPendingAutomixTrack(Track currentTrack) {
        if (automixState == 0) {
            throw new IllegalStateException("Automix is off, you can't call this method before calling startAutomix()");
        }

        // Pending tracks stay invisible to peekNextTrack and popNextTrack until
        // commitPendingAutomix.
        pendingAutomixTracks.add(currentTrack);
    }

    public void addPendingAutomixTracks(List<Track> tracks) {
        if (automixState == 0) {
            throw new IllegalStateException("Automix is off, you can't call this method before calling startAutomix()");
        }

        pendingAutomixTracks.addAll(tracks);
    }

    /**
     * @param position the position to insert the track
     * @param track    the track to insert
     */
    public void insertAutomixTrack(int position, Track track) {
        if (automixState == 0) {
            throw new IllegalStateException("Automix is off, you can't call this method before calling startAutomix()");
        }
        // An invalid position throws before any listener is called.
        automixQueue.add(position, track);
        for (QueueListener listener : queueListeners) {
            listener.musicAdded(track, position);
        }
    }

    public void insertAutomixTracks(int position, List<Track> tracks) {
        if (automixState == 0) {
            throw new IllegalStateException("Automix is off, you can't call this method before calling startAutomix()");
        }
        automixQueue.addAll(position, tracks);
        for (QueueListener listener : queueListeners) {
            listener.musicListAdded(tracks, position);
        }
    }

    public void addAutomixTrack(Track track) {
        insertAutomixTrack(automixQueue.size(), track);
    }

    public void addAutomixTracks(List<Track> tracks) {
        insertAutomixTracks(automixQueue.size(), tracks);
    }

    /**
     * Needs no automix check. An out-of-range index becomes an append; for example, -1 or size+1
     * becomes size.
     */
    public void commitPendingAutomix(int listIndexInsert) {
        if (listIndexInsert < 0 || listIndexInsert > automixQueue.size()) {
            listIndexInsert = automixQueue.size();
        }
        // Copied before clearing so listeners receive the committed tracks while the pending list
        // is already empty.
        ArrayList<Track> pendingTracks = new ArrayList<>(pendingAutomixTracks);
        pendingAutomixTracks.clear();
        automixQueue.addAll(listIndexInsert, pendingTracks);
        for (QueueListener listener : queueListeners) {
            listener.musicListAdded(pendingTracks, listIndexInsert);
        }
    }

    /**
     * This method is used to add a list of tracks to the current queue
     *
     * @param tracks The tracks to add
     * @return True means that the track has been added to the current queue otherwise false
     */
    public boolean addTracks(List<Track> tracks) {
        return addTracksAt(tracks, queue.size());
    }

    /**
     * Position advances after every inserted track so the list keeps its order. The result is
     * false if any single insert failed.
     */
    public boolean addTracksAt(List<Track> tracks, int position) {
        boolean success = true;

        for (Track track : tracks) {
            // A rejected track does not advance the position. Example: adding [A,B,C] at 0 with B
            // rejected puts A at 0 and C at 1, and returns false. An invalid starting position
            // throws from insertTrackAt.
            if (insertTrackAt(track, position)) {
                position++;
            } else {
                success = false;
            }
        }

        // Posted whether or not anything was inserted; it only drops observers that report
        // themselves stale.
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (stateObservers) {
                    for (ListIterator<QueueStateObserver> i = stateObservers.listIterator(); i.hasNext(); ) {
                        QueueStateObserver o = i.next();
                        if (o.isStale()) {
                            i.remove();
                        }
                    }
                }
            }
        });

        return success;
    }

    /**
     * This method is used to add the specified track to the current queue
     *
     * @param track The track to add
     * @return True means that the track has been added to the current queue otherwise false
     */
    public boolean addTrack(Track track) {
        return addTrackAt(track, queue.size());
    }

    public boolean addTrackAt(Track track, int position) {
        boolean success = insertTrackAt(track, position);

        if (success) {
            // Stale observers are pruned only after a successful insert.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (stateObservers) {
                        for (ListIterator<QueueStateObserver> i = stateObservers.listIterator(); i.hasNext(); ) {
                            QueueStateObserver o = i.next();
                            if (o.isStale()) {
                                i.remove();
                            }
                        }
                    }
                }
            });
        }

        return success;
    }

    public void clear() {
        queue.clear();
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (stateObservers) {
                    for (ListIterator<QueueStateObserver> i = stateObservers.listIterator(); i.hasNext(); ) {
                        QueueStateObserver o = i.next();
                        // Observers that return true from onQueueEmpty are unregistered.
                        if (o.onQueueEmpty()) {
                            i.remove();
                        }
                    }
                }
            }
        });

        saveQueue();
    }

    /**
     * This method returns a copy of the automix queue.
     *
     * @return The current automix queue
     */
    public List<Track> getAutomixQueue() {
        if (automixState == 0) {
            throw new IllegalStateException("Automix is off, you can't call this method before calling startAutomix()");
        }
        // Callers can change the returned copy without touching automixQueue.
        List<Track> queue = new LinkedList<>();
        queue.addAll(automixQueue);
        return queue;
    }

    public Track moveAutomixTrack(int fromPosition, int toPosition) {
        return moveAutomixTrackOptionally(fromPosition, toPosition, true);
    }

    public Track moveAutomixTrackOptionally(int fromPosition, int toPosition, boolean sendUpdates) {
        if (automixState == 0) {
            throw new IllegalStateException("Automix is off, you can't call this method before calling startAutomix()");
        }
        // toPosition is an index in the list after the removal. Example: moving 0 to 2 in [A,B,C]
        // gives [B,C,A]. Invalid indices throw from LinkedList.
        Track track = automixQueue.remove(fromPosition);
        automixQueue.add(toPosition, track);

        if (sendUpdates) {
            for (QueueListener listener : queueListeners) {
                listener.musicMoved(track, fromPosition, toPosition);
            }
        }

        return track;
    }

    public Track peekNextTrack() {
        if (automixState == 0) {
            throw new IllegalStateException("Automix is off, you can't call this method before calling startAutomix()");
        }

        // Returns null for an empty automix queue instead of throwing.
        if (automixQueue.size() > 0){
            return automixQueue.getFirst();
        }

        return null;
    }

    /**
     * Returns null only when a refill still leaves the pool empty.
     */
    public Track pollAvailableTrack() {
        if (availableTracks.isEmpty()) {
            refillAvailableTracks();
            if (availableTracks.isEmpty()) {
                return null;
            }
        }

        Track selectedTrack;
        do {
            // get candidate track to be played
            if (shuffleEnabled && availableTracks.size() > 1) {
                // choose a random available track if shuffle is on
                Random rand = new Random();
                int randomIndex = rand.nextInt(availableTracks.size());
                selectedTrack = availableTracks.remove(randomIndex);
            } else {
                // choose first available track
                selectedTrack = availableTracks.poll();
            }

            // A null pick from an empty pool triggers a refill. The refill also empties
            // playedTracks, so the next pick is accepted.
            if (selectedTrack == null && availableTracks.isEmpty()) {
                // the list is empty, and can't be polled anymore, refill it
                refillAvailableTracks();
            }

        } while (!isNotPlayedRecently(selectedTrack));

        return selectedTrack;
    }

    /**
     * This method returns the actual and real queue managed by this queue manager. For the
     * automix queue, use getAutomixQueue()
     *
     * @return The current queue
     */
    public List<Track> getTracks() {
        List<Track> queue = new ArrayList<>();
        queue.addAll(this.queue);
        return queue;
    }

    /**
     * Fill availableTracks with all tracks of the library.
     */
    public void refillAvailableTracks() {
        // source 0: local library, sort type 0
        LocalMediaSource localMediaSource = (LocalMediaSource)MultiSourceLibrary.getInstance().getSource(0);
        // Appends without clearing first, so calling this on a non-empty pool duplicates entries.
        availableTracks.addAll(localMediaSource.getAllTracks(0).getResultList());

        // source 11: mwm renvoza tracks
        MwmRenvozaTrackSource mwmRenvozaTrackSource = (MwmRenvozaTrackSource)MultiSourceLibrary.getInstance().getSource(11);
        MusicSource.SourceResult<Track> resourceResult = mwmRenvozaTrackSource.getAllTracks(0);
        // When the result code is 0, only tracks the source reports as on storage are added;
        // otherwise its offline tracks are added instead.
        if (resourceResult.getResultCode() == 0) {
            for (Track track : resourceResult.getResultList()) {
                if (mwmRenvozaTrackSource.isTrackOnStorage(track)) {
                    availableTracks.add(track);
                }
            }
        } else {
            availableTracks.addAll(mwmRenvozaTrackSource.getOfflineTracks());
        }
        // Every track becomes eligible again after a refill.
        playedTracks.clear();
    }

    public boolean containsTrack(Track track) {
        if (track != null) {
            List<Track> tracks;
            // Looks at automixQueue plus pending tracks while automix is on, and at the main queue
            // otherwise. A match needs both the data id and the source id to be equal.
            if (automixState == 1) {
                tracks = new ArrayList<Track>(automixQueue);
                if (pendingAutomixTracks.size() > 0) {
                    tracks.addAll(pendingAutomixTracks);
                }
            } else {
                tracks = new ArrayList<Track>(queue);
            }
            for (int i = 0; i < tracks.size(); i++) {
                if (tracks.get(i).getDataId().equals(track.getDataId()) && tracks.get(i).getSourceId() == track.getSourceId()) {
                    return true;
                }
            }
        }
        return false;
    }
}
