package com.renvoza.core.automix;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.renridex.model.dist.Music;
import com.belberio.android.sdk.multisource.renridex.model.local.RenriDex;
import com.belberio.android.sdk.multisource.local.data.LocalTrack;
import com.belberio.android.sdk.multisource.playlistmultisource.DjitPlaylistMultisource;
import com.belberio.android.sdk.multisource.playlistmultisource.djitplaylist.DjitTrack;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudTrack;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckControllerCallbackManager;
import com.belberio.android.sdk.soundsystem.library.event.SSAnalyseObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSLoadTrackObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSPlayingStatusObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSRecordObserver;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntable;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntableController;
import com.belberio.android.sdk.soundsystem.library.utils.initializer.SoundSystemDefaultValues;
import com.belberio.android.sdk.soundsystem.library.utils.preloaddata.PreLoadDataUtils;
import com.belberio.android.sdk.soundsystem.library.utils.preloaddata.SoundSystemPreloadData;
import com.renvoza.core.CoreState;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.database.PreLoadDatabaseHelper;
import com.renvoza.core.event.LibraryEventRouter;
import com.renvoza.core.models.FakeLocalTrack;
import com.renvoza.core.models.PreLoadData;
import com.renvoza.core.playlists.KeyProvider;
import com.renvoza.core.receivers.PlatineReceiver;
import com.renvoza.core.util.CompositeFileListener;
import com.renvoza.core.util.CoreUtils;
import com.renvoza.core.util.Preconditions;
import com.renvoza.core.util.CompositeFileListener.FileTaskListener;
import com.renvoza.core.session.TrackActions;
import app.source.MusicSource;
import app.source.SourceListener;
import app.source.download.OfflineSource;
import app.renridex.source.RenriDexSource;
import app.local.source.LocalMediaSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Manager of the two Decks of the application.
 */
public class DeckManager implements SSPlayingStatusObserver, SSRecordObserver, SSAnalyseObserver, SSLoadTrackObserver {

    private Context mContext;

    private SSDeckController[] mDeckControllers;
    private SSDeckControllerCallbackManager[] mCallbackManagers;

    @Nullable
    private Track[] loadedTracks;
    private Track[] lastTracks;
    private List<Track> historyTracks;

    public static PreLoadDatabaseHelper dataStore;

    private CompositeFileListener[] mDeckListeners;

    /**
     * One flag per deck, set by loadFileIntoDeck and consumed by onTrackLoaded.
     */
    private boolean[] autoPlayPending;

    private static DeckManager instance;

    private MediaMetadataRetriever metadataRetriever;

    /**
     * -1 means no track has been loaded on either deck yet.
     */
    private int lastDeck = -1;
    private int previousDeck = -1;

    public static DeckManager getInstance(Context context) {
        // The first context passed is kept. Later calls ignore their argument until
        // releaseInstance.
        if (instance == null) instance = new DeckManager(context);


        return instance;
    }

    public static void releaseInstance() {
        if (instance != null) {
            if (instance.mCallbackManagers != null) {
                for (SSDeckControllerCallbackManager callbackManager : instance.mCallbackManagers) {
                    callbackManager.removePlayingStatusObserver(instance);
                    callbackManager.removeAnalyseObserver(instance);
                    callbackManager.removeLoadTrackObserver(instance);
                }
                SSTurntable.getInstance().getTurntableControllers().get(0)
                        .getSSTurntableControllerCallbackManager().removeRecordObserver(instance);
            }
            // The next getInstance builds a new manager, which registers itself on the deck
            // callbacks again.
            instance = null;
        }
    }


    private DeckManager(Context context) {

        /**************************
         *  Get DeckController
         *************************/

        // Stop if the deck controllers or the turntable controllers are not available


        if (0 == SSDeck.getInstance().getDeckControllersForId(0).size()) {
            // Both early returns leave every field null. getLoadedTrack allows for that, but the
            // other methods assume the constructor ran to the end.
            return;
        }
        if (0 == SSTurntable.getInstance().getTurntableControllers().size()) {
            return;
        }

        mContext = context;

        mDeckControllers = new SSDeckController[2];
        mCallbackManagers = new SSDeckControllerCallbackManager[2];
        // get Controller for A deck
        mDeckControllers[0] = SSDeck.getInstance().getDeckControllersForId(0).get(0);
        // get Controller for B deck
        mDeckControllers[1] = SSDeck.getInstance().getDeckControllersForId(1).get(0);

        // get CallbackManager of the A Controller
        mCallbackManagers[0] = mDeckControllers[0].getSSDeckControllerCallbackManager();
        // get CallbackManager of the B Controller
        mCallbackManagers[1] = mDeckControllers[1].getSSDeckControllerCallbackManager();


        /**************************
         * add Listener on DeckController (Play, Pause)
         *************************/
        mCallbackManagers[0].addPlayingStatusObserver(this);
        // One observer serves both decks. The callbacks tell the decks apart with getDeckId.
        mCallbackManagers[0].addAnalyseObserver(this);
        mCallbackManagers[0].addLoadTrackObserver(this);

        mCallbackManagers[1].addPlayingStatusObserver(this);
        mCallbackManagers[1].addAnalyseObserver(this);
        mCallbackManagers[1].addLoadTrackObserver(this);

        // A recording start clears the history, so the mix lists only the tracks of its recording.
        SSTurntable.getInstance().getTurntableControllers().get(0)
                .getSSTurntableControllerCallbackManager().addRecordObserver(this);

        // Create a list that contains the history of the played songs
        historyTracks = new ArrayList<>();

        // Create an array which contains the currently loaded music of the two decks
        loadedTracks = new Track[2];

        // Holds, per deck, the track last added to historyTracks, so addPreviousTrack can skip
        // duplicates.
        lastTracks = new Track[2];

        // Create a MediaMetadataRetriever
        metadataRetriever = new MediaMetadataRetriever();

        // Create a PreLoadDatabaseHelper to save the Cues and the Preload datas of the songs
        dataStore = PreLoadDatabaseHelper.getInstance();
        // Static, and assigned here. The save and BPM helpers reach it through
        // DeckManager.dataStore.
        dataStore.initWritableDatabase();

        // create a CompositeFileListener for each deck
        mDeckListeners = new CompositeFileListener[2];
        // The deck index given here is the listener that resolveFile passes to the source's
        // download.
        mDeckListeners[0] = new CompositeFileListener(0);
        mDeckListeners[1] = new CompositeFileListener(1);

        // AutoPlay
        autoPlayPending = new boolean[2];

        autoPlayPending[0] = false;
        autoPlayPending[1] = false;
    }


    /**
     * Add the last track which was loaded in a deck in the history list
     */
    public void addPreviousTrack(int deckId) {
        // Identity check, so repeated calls for the same loaded track add it to the history only
        // once. While both slots are still null, nothing is added.
        if (lastTracks[deckId] != loadedTracks[deckId]) {
            historyTracks.add(loadedTracks[deckId]);
            lastTracks[deckId] = loadedTracks[deckId];
        }
    }


    /**
     * Called from onRecordingStart, so a mix built later lists only tracks added after that
     * recording began.
     */
    @TargetApi(19)
    private void clearHistory() {
        historyTracks.clear();
        lastTracks = new Track[2];
    }

    /**
     * Resolves file for given track and deck id.
     *
     * @param track  the track to resolve
     * @param deckId the deck id
     * @return {@code null} if the track is not yet downloaded
     */
    @Nullable
    private File resolveFile(@NonNull Track track, int deckId) {
        int sourceId = track.getSourceId();
        OfflineSource source = (OfflineSource) MultiSourceLibrary.getInstance().getSource(
                sourceId);
        // Null means the file is not local yet. The deck is told it is downloading, and the caller
        // has no path to load for now.
        File file = source.downloadTrack(track, mDeckListeners[deckId]);

        if (file == null) {
            PlatineReceiver.sendTrackDownloading(mContext, deckId);
        }

        return file;
    }


    /**
     * Build the final music created by renvoza mix (make it ready to share, set cover, title ...)
     *
     * @param file The default music file of the mix
     * @return The <code>RenriDex</code> which contain the audio file of the mix, the duration, the cover ...
     */

    /********************************************
     * RenriDex
     ********************************************/
    public RenriDex buildMix(File file) {

        RenriDex mixTrack = null;
        long storedMixId;
        try {
            metadataRetriever.setDataSource(file.getAbsolutePath());
            String duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            List<Music> listMusics = new ArrayList<>();
            for (Track track : historyTracks) {
                String trackArtist = track.getTrackArtist();
                // An empty artist is passed on as null, so the mix never lists a blank artist.
                if (trackArtist != null && trackArtist.isEmpty()) {
                    trackArtist = null;
                }
                listMusics.add(new Music.Builder()
                        .setTitle(track.getTrackName())
                        .setArtist(trackArtist)
                        .setCoverUri(track.getCover(0, 0))
                        .build());
            }
            mixTrack = new RenriDex.Builder()
                    .setAudioFormat(RenriDex.AUDIO_FORMAT.WAV)
                    .setDataUri(file.getAbsolutePath())
                    .setDuration(Integer.parseInt(duration))
                    .setListMusics(listMusics)
                    .build();
            Long mixId = ((RenriDexSource) MultiSourceLibrary.getInstance().getSource(1)).updateMix(mixTrack);

            // Reset the RenriDex source
            ((RenriDexSource) MultiSourceLibrary.getInstance().getSource(1)).reset();
            // Unboxing a null id throws here, and the catch turns that into a null result.
            storedMixId = mixId;
        } catch (Exception e) {
            BaseApplication.getCoreComponent()
                    .getCrashReporter()
                    .recordException(new IllegalStateException("Could not setDataSource from the file, we are not crashing but just logging to avoid crash. file is " + file.getPath() + "file exist : " + file.exists() + "length : " + file.length() + e.getMessage()));

            e.printStackTrace();
            return null;
        }
        // Only a positive id from updateMix counts as a stored mix. Zero or negative gives null.
        return storedMixId > 0 ? mixTrack : null;
    }

    @Nullable
    public String getCoverUrl(@NonNull Track track) {
        // Asks the track for a 1000 by 1000 cover.
        return track.getCover(1000, 1000);
    }


    @Nullable
    public Track getLoadedTrack(int deckId) {
        // loadedTracks is null only when the constructor returned early.
        return loadedTracks == null ? null : loadedTracks[deckId];
    }

    public int getPreviousDeck() {
        return previousDeck;
    }

    /**
     * Refresh the BPM information of the tracks with values we get from the Database
     */
    public void refreshBpmWhenReady() {
        LocalMediaSource localSource = (LocalMediaSource) CoreState.getMultiSourceManager().getSource(0);

        // Local source initialised
        if (localSource.getSyncState() >= 0) {
            updateTracksBpm();
        } else {
            // Local source not initialised yet. Register a Listener to be warned when it is ready
            localSource.register(new SourceListener() {
                @Override
                public void onTracksChanged(MusicSource.SourceResult<Track> result) {
                    localSource.unregister(this);
                    updateTracksBpm();
                }
            });
        }
    }

    /**
     * @return true if at least one of the tracks in the queue is not supported for the automix.
     */
    public boolean hasUnsupportedTrack() {
        List<Track> tracks = QueueManager.getInstance().getTracks();

        boolean unsupportedTrack = false;
        // Stops at the first track that can't be recorded. An empty queue gives false.
        for (Track track : tracks) {
            MusicSource trackSource = MultiSourceLibrary.getInstance().getSource(track.getSourceId());
            boolean canRecord = TrackActions.canRecord(track, trackSource);
            if (!canRecord) {
                unsupportedTrack = true;
                break;
            }
        }
        return unsupportedTrack;
    }

    /**
     * Return false if one or more of the loaded track are not ready to be used
     */
    public boolean areLoadedTracksReady() {
        // An empty deck counts as ready, so with no tracks loaded the result is true. Both decks
        // are checked and combined with a non-short-circuit AND.
        boolean ready = true;

        if (loadedTracks[0] != null) {
            MusicSource source = MultiSourceLibrary.getInstance().getSource(loadedTracks[0].getSourceId());
            ready = TrackActions.canRecord(loadedTracks[0], source);
        }

        if (loadedTracks[1] != null) {
            MusicSource source = MultiSourceLibrary.getInstance().getSource(loadedTracks[1].getSourceId());
            ready = ready & TrackActions.canRecord(loadedTracks[1], source);
        }
        return ready;
    }


    /***********************************************
     ************ Load Songs
     **********************************************/

    /**
     * Load a new music in a deck, based on the Track passed in parameter.
     *
     * @param deckId   the deck to load the track into
     * @param track    The Track to load into the deck.
     * @param withPlay true to start playing once the track is loaded
     * @return the result of the loading
     */
    public int loadTrack(int deckId, Track track, boolean withPlay) {
        // A null track is rejected before any source lookup or demo counting.
        Preconditions.checkNotNull(track);
        // Check if it is a DjitTrack
        if (track instanceof DjitTrack) {
            // Deal with it and update the Track into the DeckView
            DjitPlaylistMultisource djitPlaylistMultisource = (DjitPlaylistMultisource) MultiSourceLibrary.getInstance().getSource(10);
            // The converted track goes through this method again, so it is checked and counted
            // like any other track.
            Track convertedTrack = djitPlaylistMultisource.getDjitTrackBuilder().fromDjitTrack((DjitTrack) track);
            return loadTrack(deckId, convertedTrack, withPlay);
        }
        // Demo mode allows 10 loads in all, counted in the launch count. Once the count reaches
        // 10, return 3 before any deck state changes. A DjitTrack is counted only once, because it
        // is converted and re-entered above before this check.
        if (CoreState.isDemoMode()) // in demo mode, only a limited number of loads is allowed
        {

            int launchCount = CoreState.getLaunchCount();
            if (launchCount < 10) {
                CoreState.setLaunchCount(launchCount + 1);
            } else {
                return 3;
            }
        }


        // Recording state comes from the first turntable controller. With no controllers, the
        // track is checked as if nothing were recording.
        List<SSTurntableController> turntableControllers = SSTurntable.getInstance().getTurntableControllers();
        boolean isMixRecording = false;
        if (!turntableControllers.isEmpty()) {
            isMixRecording = turntableControllers.get(0).isRecording();
        }

        int trackSourceId = track.getSourceId();
        MusicSource trackSource = MultiSourceLibrary.getInstance().getSource(trackSourceId);
        // Returns 2 when the track can't be used under the current recording state. Nothing about
        // the decks has changed yet.
        if (!TrackActions.canRecordTrack(track, trackSource, isMixRecording)) {
            return 2;
        }
        String filePath = null;
        File mixFile;
        // The download-backed cases can leave filePath null. The deck is still updated and
        // notified below, with the file-ready flag false.
        switch (trackSourceId) {
            case 1:
                // Get the FilePath for the Mix
                filePath = ((RenriDex) track).getDataUri();

                if (filePath == null) {
                    // Download the file
                    mixFile = resolveFile(track, deckId);
                    if (mixFile != null) {
                        filePath = mixFile.getAbsolutePath();
                    }

                }
                break;

            case 0:
                // Get the music file path
                filePath = ((LocalTrack) track).getMusicUrl();
                break;

            case -1223:
                filePath = ((FakeLocalTrack) track).getUri().getPath();
                break;

            case 2:
            case 3:
            case 11:
            case 12:
                File deezerTrackFile = resolveFile(track, deckId);
                if (deezerTrackFile != null) {
                    filePath = deezerTrackFile.getAbsolutePath();
                }
                break;

            // An unknown source throws before loadedTracks or the receivers are touched.
            default:
                throw new IllegalArgumentException("Type of track not supported : " + track.getClass().getSimpleName());
        }

        // Send the track information to the Deck (start)
        if (deckId == 0) {
            // Update the loaded tracks
            loadedTracks[0] = track;

            // The second-to-last flag tells the deck whether a playable file is already available.
            PlatineReceiver.sendAddTrackToDeckA(mContext, track.getTrackName(), track.getTrackArtist(), getCoverUrl(track), track.getTrackDuration(), track.getDataId(), withPlay, filePath != null, track instanceof SoundcloudTrack);

        } else if (deckId == 1) {
            // Update the loaded tracks
            loadedTracks[1] = track;

            PlatineReceiver.sendAddTrackToDeckB(mContext, track.getTrackName(), track.getTrackArtist(), getCoverUrl(track), track.getTrackDuration(), track.getDataId(), withPlay, filePath != null, track instanceof SoundcloudTrack);

        }
        // Load track with the path
        if (filePath != null) {
            loadFileIntoDeck(track, filePath, deckId, withPlay);
        }

        // First load: previousDeck takes the same deck, as nothing was loaded before it. After
        // that it holds the deck of the load before. Loads on decks 0, 1, 1 leave previousDeck at
        // 0, 0, 1.
        if (lastDeck == -1) {
            previousDeck = deckId;
        } else {
            previousDeck = lastDeck;
        }
        lastDeck = deckId;

        return 0;
    }


    public void loadFileIntoDeck(Track track, String filePath, int deckId, boolean withPlay) {
        // Stored preload data for this dataId is handed to the deck. With none stored, an empty
        // string is passed instead.
        PreLoadData preloadResult = dataStore.getPreloadData(track.getDataId());

        byte[] key = null;
        // Only SoundcloudTrack files get the key. Every other track loads with a null key.
        if(track instanceof SoundcloudTrack) {
            key = KeyProvider.Holder.getInstance().getKey();
        }

        // Put the file path into the SoundSystem
        if (null != preloadResult) {
            mDeckControllers[deckId].loadFile(filePath, preloadResult.jsonPreloadData, key);
        } else {
            mDeckControllers[deckId].loadFile(filePath, "", key);
        }

        // onTrackLoaded reads this flag. It plays the deck and clears the flag only when the load
        // succeeded, so after a failed load the flag stays set until the next call here overwrites
        // it.
        autoPlayPending[deckId] = withPlay;
    }


    public void addDeckListener(FileTaskListener listener, int deck) {
        mDeckListeners[deck].addListener(listener);
    }

    /***************************************************************************************************
     *                                   SSAnalyseObserver
     *************************************************************************************************/

    @Override
    public void onComputationStarted(SSDeckController ssDeckController) {
    }

    @Override
    public void onComputationComplete(float fBPM, int nError, SSDeckController ssDeckController) {
        // update BPM
        int deckId = ssDeckController.getDeckId();
        // The BPM saved below comes from the preload data. fBPM and nError are not used.
        Track loadedTrack = loadedTracks[deckId];

        // Nothing to do if there is no loaded track for the deckId
        if (loadedTrack == null) {
            return;
        }
        String dataId = loadedTrack.getDataId();
        PreLoadData preloadResult = dataStore.getPreloadData(dataId);
        SoundSystemPreloadData ssPreloadResult;

        // Nothing stored yet: build preload data from the deck. It is saved only when its JSON is
        // non-empty, but the parsed result is still used below.
        if (null == preloadResult) {
            ssPreloadResult = PreLoadDataUtils.getPreloadData(ssDeckController);
            String preloadJson = PreLoadDataUtils.getJSONPreloadData(ssPreloadResult);
            if (preloadJson != null && !preloadJson.isEmpty()) {
                preloadResult = new PreLoadData(dataId, true, preloadJson);
                dataStore.savePreloadData(preloadResult);
            }
        } else {
            ssPreloadResult = PreLoadDataUtils.toSoundSystemPreloadData(preloadResult.jsonPreloadData);
        }

        if (ssPreloadResult != null) {
            // Null loudness: save the preload data again from the deck
            float loudness = ssPreloadResult.getPreloadAnalyseData().getLoudness();
            // Zero loudness triggers a fresh save from the deck, which also drops zero-valued cue
            // points.
            if (loudness == 0.0f) {
                savePreloadData(ssDeckController, dataId);
            }

            // Save the BPM
            CoreUtils.setTrackBpm(loadedTrack, ssPreloadResult.getPreloadAnalyseData().getBpm());
        }
    }

    /***************************************************************************************************
     *                                   SSPlayingStatusObserver
     *************************************************************************************************/

    @Override
    public void onPlayingStatusDidChange(boolean isPlaying, SSDeckController ssDeckController) {
    }

    @Override
    public void onEndOfMusic(SSDeckController ssDeckController) {
    }

    /***************************************************************************************************
     *                                   SSRecordObserver
     *************************************************************************************************/

    @Override

    public void onRecordingStart(String fileName, SSTurntableController ssTurntableController) {
        clearHistory();
    }

    @Override
    public void onRecordingStop(SSTurntableController ssTurntableController) {
    }

    /**
     * Save the preload data (analysis, ...) for a music.
     */
    private void savePreloadData(SSDeckController ssDeckController, String dataId) {

        // Check that each Cuepoint are right
        for (int i = 0; i < 4; i++) {
            // Only cue indexes 0 to 3 are checked. A cue at exactly 0.0 is removed before the data
            // is serialised.
            if (ssDeckController.getCuePointForCueIndex(i) == 0.0d) {
                ssDeckController.removeCuePositionForCueIndex(i);
            }
        }

        String preloadJson = ssDeckController.getStringPreloadData();
        // An empty or null buffer saves nothing and keeps any existing record.
        if (preloadJson == null || preloadJson.isEmpty()) {
            return;
        }
        PreLoadData pd = new PreLoadData(dataId, true, preloadJson);
        DeckManager.dataStore.savePreloadData(pd);
    }

    /**
     * Update all the BPM information of the tracks
     */
    private void updateTracksBpm() {
        LocalMediaSource localSource = (LocalMediaSource) CoreState.getMultiSourceManager().getSource(0);
        // Iterate on all the local songs
        List<Track> localTracks = localSource.getAllTracks(0).getResultList();
        for (Track track : localTracks) {
            String dataId = track.getDataId();
            PreLoadData preloadResult = DeckManager.dataStore.getPreloadData(dataId);
            if (null != preloadResult) {
                float bpm = PreLoadDataUtils.extractBpm(preloadResult.jsonPreloadData);
                // Non-positive BPM values are skipped, including the zeros written by
                // resetTracksBpm.
                if (bpm > 0) {
                    // Save BPM in the Calculated table of the Database
                    CoreUtils.setTrackBpm(track, bpm);
                }
            }
        }
    }

    @Override
    public void onTrackLoadFailed(SSDeckController ssDeckController, int errorCode, String errorMessage, String filePath) {

        // Extra metadata is for the log only. If the retriever throws, the log and event are sent
        // without a mime type. The crash report below is sent in both cases.
        try {
            Uri trackUri = Uri.parse(filePath);
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(mContext, trackUri);
                String mimeType = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                String hasAudio = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                String tracks = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS);

                Log.e("TrackManager", "Track load failed. Error code: " + errorCode + ". Error message: " + errorMessage + ". Mime type: " + mimeType + ". Has audio in file: " + hasAudio + ". Number tracks in file: " + tracks + " for file at path : " + filePath);
                LibraryEventRouter.getInstance().logTrackLoad(errorCode, errorMessage, mimeType, filePath);
            } finally {
                mediaMetadataRetriever.release();
            }
        } catch (Exception e) {
            Log.e("TrackManager", "Track load failed. Error code: " + errorCode + ". Error message: " + errorMessage + ".  for file at path : " + filePath);
            LibraryEventRouter.getInstance().logTrackLoad(errorCode, errorMessage, null, filePath);
        }
        String message = "Track load failed. ErrorCode: " + errorCode + ", ErrorMessage: " + errorMessage;
        BaseApplication.getCoreComponent().getCrashReporter().recordException(new IllegalArgumentException(message));
    }

    @Override
    public void onTrackUnloaded(boolean success, SSDeckController ssDeckController) {
    }

    @Override
    public void onTrackLoaded(boolean success, SSDeckController ssDeckController) {
        // Plays only when success is true and this deck has a pending auto-play. The flag is cleared so
        // a later load does not replay.
        if (success && autoPlayPending[ssDeckController.getDeckId()]) {
            ssDeckController.play();
            autoPlayPending[ssDeckController.getDeckId()] = false;
        }
    }

    public void resetTracksBpm() {
        LocalMediaSource localSource = ((LocalMediaSource) CoreState.getMultiSourceManager().getSource(0));
        List<Track> localTracks = localSource.getAllTracks(0).getResultList();
        for (Track track : localTracks) {
            // A BPM of 0 resets every local track. updateTracksBpm treats 0 as no value.
            CoreUtils.setTrackBpm(track, 0.0f);
        }
    }

    public void removeDeckListener(FileTaskListener listener, int deck) {
        mDeckListeners[deck].removeListener(listener);
    }

    /**
     * Save preload into DB for the given deck
     *
     * @param deckId the deck id
     */
    public void savePreloadForDeck(int deckId) {
        // Requires a track loaded on this deck. Otherwise getDataId is called on null.
        String dataId = loadedTracks[deckId].getDataId();
        PreLoadData preloadResult = new PreLoadData(dataId, false, mDeckControllers[deckId].getStringPreloadData());
        DeckManager.dataStore.savePreloadData(preloadResult);
    }

    /**
     * Save cue points for the given deck
     *
     * @param deckId the deck id
     */
    public void saveCuePoints(int deckId) {
        // The loop reads indexes 0 to 8, so NB_CUES must be at least 9.
        double[] cuePoints = new double[SoundSystemDefaultValues.NB_CUES];
        for (int i = 0; i < 9; i++) {
            cuePoints[i] = mDeckControllers[deckId].getCuePointForCueIndex(i);
        }
        String dataId = loadedTracks[deckId].getDataId();
        DeckManager.dataStore.updateCues(dataId, cuePoints);
    }
}
