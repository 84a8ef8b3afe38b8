/*
 * Decides whether a track from the music library may be loaded, queued or recorded, and sends it
 * either to the automix queue or straight to a deck. loadTrackWithPrompts is the main entry: it
 * throttles repeated taps, then checks demo mode, a memory-based duration limit, storage or
 * network, a streaming block reason and low-device limits, showing a toast or dialog at the first
 * failing step. loadTrackToDeck then queues the track while automix runs, or asks DeckManager to
 * load it and reacts to the returned code. The only mutable state is the static lastActionTime
 * used by the throttle. The rest are stateless sort, recording, lock and readiness helpers used by
 * the library screens.
 */
package com.renvoza.core.session;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.renridex.model.local.RenriDex;
import com.belberio.android.sdk.multisource.playlistmultisource.DjitPlaylistMultisource;
import com.belberio.android.sdk.multisource.playlistmultisource.djitplaylist.DjitTrack;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntable;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntableController;
import com.renvoza.core.R;
import com.renvoza.core.automix.AutomixManager;
import com.renvoza.core.automix.DeckManager;
import com.renvoza.core.automix.QueueManager;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.config.CoreComponent;
import com.renvoza.core.CoreState;
import com.renvoza.core.event.LibraryEventRouter;
import com.renvoza.core.listeners.ListOwnerCallback;
import com.renvoza.core.models.FakeLocalTrack;
import com.renvoza.core.product.DelegatingCoreProductManager;
import com.renvoza.core.ui.dialog.ConfirmDialogs;
import com.renvoza.core.ui.dialog.ConfirmationDialogFragment;
import com.renvoza.core.ui.dialog.TrackProgressDialog;
import com.renvoza.core.util.CoreUtils;
import com.renvoza.core.util.DialogUtils;
import com.renvoza.core.util.SharedPreferenceHelper;
import com.facebook.device.yearclass.DeviceInfo;
import com.ralvalor.sdk.android.multisource.mwm_renvoza.MwmRenvozaTrack;
import com.ralvalor.sdk.android.multisource.mwm_renvoza.MwmRenvozaTrackSource;
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.UnlockCondition;
import app.source.MusicSource;
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackActions {

    /**
     * Shared by every caller and set when the class loads, so an action within 600 ms of class
     * loading is throttled too.
     */
    private static long lastActionTime = System.currentTimeMillis();

    /**
     * Returns true when fewer than 600 ms have passed since the last accepted action. Only an
     * accepted call moves the timestamp, so blocked taps don't extend the window: accepted at
     * 1000, a call at 1400 is blocked, and a call at 1650 is accepted and becomes the new
     * reference.
     */
    private static boolean isActionThrottled() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastActionTime < 600) {
            return true;
        } else {
            lastActionTime = currentTime;
            return false;
        }
    }

    /**
     * Sorts the list in place by name, ignoring case. A pair where either track or either name is
     * null compares as 0.
     */
    public static void sortByName(List<Track> tracks) {
        Collections.sort(tracks, new Comparator<Track>() {
            @Override
            public int compare(Track first, Track second) {
                if (first != null && second != null && first.getTrackName() != null && second.getTrackName() != null) {
                    return first.getTrackName().compareToIgnoreCase(second.getTrackName());
                }

                return 0;
            }

        });
    }

    /**
     * Ascending by duration, using the difference cast to int: durations 180000 and 240000 give
     * -60000, so the first sorts earlier.
     */
    public static void sortByDuration(List<Track> tracks) {
        Collections.sort(tracks, new Comparator<Track>() {
            @Override
            public int compare(Track first, Track second) {
                if (first != null && second != null) {
                    return (int) (first.getTrackDuration() - second.getTrackDuration());
                }

                return 0;
            }
        });
    }

    /**
     * Float.compare gives a total order over float values, including NaN, so ascending BPM order
     * holds for every value.
     */
    public static void sortByBpm(List<Track> tracks) {
        Collections.sort(tracks, new Comparator<Track>() {
            @Override
            public int compare(Track first, Track second) {
                if (first != null && second != null) {
                    return Float.compare(first.getBPM(), second.getBPM());
                }


                return 0;
            }
        });
    }

    /**
     * Collections.sort is stable, so locked tracks move to the end while the order inside each
     * group stays as before; this can be applied after another sort to keep that sort within both
     * groups.
     */
    public static void sortByRewardedLast(List<Track> tracks) {
        Collections.sort(tracks, new Comparator<Track>() {
            @Override
            public int compare(Track track, Track track1) {
                boolean track1RewardedOrStoreLocked = isRewardedOrStoreLocked(track);
                boolean track2RewardedOrStoreLocked = isRewardedOrStoreLocked(track1);

                if (track1RewardedOrStoreLocked && !track2RewardedOrStoreLocked) {
                    return 1;
                } else if (!track1RewardedOrStoreLocked && track2RewardedOrStoreLocked) {
                    return -1;
                }

                return 0;
            }
        });
    }

    /**
     * True for exactly three source ids and false for every other.
     */
    public static boolean isSpecialSourceId(int sourceId) {
        return (sourceId == 2 ||
                sourceId == 3 ||
                sourceId == 12);
    }

    /**
     * A null track also counts as real, because instanceof is false for null.
     */
    private static boolean isRealTrack(Track track) {
        return !(track instanceof FakeLocalTrack);
    }

    /**
     * While automix runs, the track goes to the automix queue instead of a deck, unless it is
     * already queued or recording forbids it. Otherwise DeckManager decides. Both success paths
     * set result -10 and finish the activity; every failure leaves the activity open.
     */
    private static void loadTrackToDeck(AppCompatActivity activity, Track track, String origin) {
        Context context = activity.getApplicationContext();
        Resources resources = context.getResources();
        AutomixManager automixManager = AutomixManager.getInstance(context);

        if (automixManager.isRunning()) {
            QueueManager queueManager = QueueManager.getInstance();
            if (queueManager.containsTrack(track)) {
                Toast.makeText(
                        context,
                        context.getString(R.string.track_already_in_queue),
                        Toast.LENGTH_SHORT)
                        .show();
            } else {
                // Recording state is read from the first turntable controller only; an empty
                // controller list counts as not recording.
                List<SSTurntableController> turntableControllerList = SSTurntable.getInstance().getTurntableControllers();
                boolean isRecording = !turntableControllerList.isEmpty() && turntableControllerList.get(0).isRecording();
                // The source may be null; canRecord then returns false for every track except
                // FakeLocalTrack.
                MusicSource source = CoreState.getMultiSourceManager().getSource(track.getSourceId());
                if (isRecording && !canRecord(track, source)) {
                    Toast.makeText(
                            context,
                            resources.getString(R.string.w),
                            Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // The track is queued before the activity finishes, so the caller receiving
                    // result -10 can rely on it being pending.
                    queueManager.addPendingAutomixTrack(track);
                    activity.setResult(-10);
                    activity.finish();
                }
            }
        } else {
            DeckManager deckManager = DeckManager.getInstance(context);
            // Result codes returned by DeckManager.loadTrack
            int resultCode = deckManager.loadTrack(CoreState.getAppMode(), track, false);
            // Code 0 is the only one that logs the track with its origin, which is null when
            // reached through loadTrack.
            if (resultCode == 0) {
                LibraryEventRouter.getInstance().logTrack(track, origin);
                activity.setResult(-10);
                activity.finish();
            } else if (resultCode == 3) {
                // Only onReset does something here: it opens the "library" link. The other
                // callback methods are left empty.
                ConfirmDialogs.createSingleButtonDialog(activity, R.string.e1, context.getString(R.string.c1), android.R.string.ok, new ListOwnerCallback() {
                    @Override
                    public void onTabSelected(int position) {
                    }

                    @Override
                    public boolean onQueryChanged(String newValue) {
                        return false;
                    }

                    @Override
                    public void onFirstLoad() {
                    }

                    @Override
                    public void onClose() {
                    }

                    @Override
                    public void onReset() {
                        DialogUtils.openLink(context, "library");
                    }
                }).show();
            } else if (resultCode == 1) {
                // Any code other than 0 to 3 falls through with no feedback.
                DialogUtils.showSimpleDialog(context, activity.getSupportFragmentManager());
            } else if (resultCode == 2) {
                Toast.makeText(
                        context,
                        resources.getString(R.string.v),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Only tracks that isTrackAvailableOffline accepts reach the file removal, and only an
     * MwmRenvozaTrackSource can remove the file.
     */
    public static void markTrackUsed(Track track) {
        if (!isTrackAvailableOffline(track)) {
            return;
        }

        int sourceId = track.getSourceId();
        MusicSource trackSource = MultiSourceLibrary.getInstance().getSource(sourceId);
        if (trackSource instanceof MwmRenvozaTrackSource) {
            MwmRenvozaTrackSource renvozaTrackSource = (MwmRenvozaTrackSource) trackSource;
            renvozaTrackSource.removeTrackFile(track.getDataId());
        }
    }

    /**
     * Returns true only when it has shown a dialog, so the caller knows not to load. On a low
     * device, a duration above 600000 is refused outright; one above 240000 and up to 600000 gets
     * a warning when the preference is on. Duration 300000 with the preference off returns false
     * and the caller loads at once.
     */
    private static boolean checkLowDeviceLimits(final Activity activity, final Track track, final ListOwnerCallback listener) {
        if (BaseApplication.isLowDevice()) {
            if (track.getTrackDuration() > 600000) {
                showTooLongTrackDialog(activity);
                return true;
            } else if (track.getTrackDuration() > 240000
                    && SharedPreferenceHelper.isLowEndLongMusicEnabled(activity)) {
                showLongTrackWarning(activity, listener);
                return true;
            }
        }
        return false;
    }

    /**
     * Only MwmRenvozaTrack can be locked. It is reported unlocked while the account service is not
     * ready, on PRO, and on FREE when the product manager is available. Otherwise it is locked
     * when its playlist entry requires REWARDED_OR_STORE and the track lock store does not list it
     * as unlocked.
     */
    public static boolean isRewardedOrStoreLocked(Track track) {
        if (!(track instanceof MwmRenvozaTrack)) {
            return false;
        }

        CoreComponent coreComponent = BaseApplication.getCoreComponent();
        if (!coreComponent.getAccountService().isReady()) {
            return false;
        }

        CoreState.ApplicationType applicationType = CoreState.getApplicationType();
        DelegatingCoreProductManager coreProductManager = coreComponent.getProductManager();
        // A FREE build whose product manager is unavailable, or any type other than FREE and PRO,
        // reaches the lock lookup.
        if (!(applicationType == CoreState.ApplicationType.FREE && coreProductManager.isAvailable())
                && applicationType != CoreState.ApplicationType.PRO) {
            // Assumes source 11 is an MwmRenvozaTrackSource; any other type throws
            // ClassCastException here.
            MwmRenvozaTrackSource source = (MwmRenvozaTrackSource) CoreState.getMultiSourceManager().getSource(11);
            // An unknown track may give a null condition, which is never equal to
            // REWARDED_OR_STORE, so it reads as unlocked.
            UnlockCondition trackUnlockCondition = source.getPlaylistEntry(track.getDataId());

                return trackUnlockCondition == UnlockCondition.REWARDED_OR_STORE
                        && !coreComponent.provideTrackLockSource().isTrackLocked(track.getDataId());
        } else {
            return false;
        }
    }

    /**
     * Reports the outcome of adding tracks: onBlocked when recording forbids a track during
     * automix, onAccepted when it was queued.
     */
    public interface TrackActionCallback {
        void onBlocked();
        void onAccepted();
    }

    /**
     * Callbacks run on the calling thread here, unlike addTracksToDeck. The recording check only
     * matters while automix runs. Otherwise the result of QueueManager.addTrack decides, and when
     * it returns false no callback runs at all.
     */
    public static void addTrackToDeck(Activity activity, Track track, final TrackActionCallback callback) {
        AutomixManager automixManager = AutomixManager.getInstance(activity);
        List<SSTurntableController> turntableControllerList = SSTurntable.getInstance().getTurntableControllers();
        boolean isRecording = !turntableControllerList.isEmpty() && turntableControllerList.get(0).isRecording();
        boolean canRecord = canRecord(track, CoreState.getMultiSourceManager().getSource(track.getSourceId()));

        if (automixManager.isRunning()) {
            if (isRecording && !canRecord) {
                if (callback != null) {
                    callback.onBlocked();
                }
            } else {
                QueueManager.getInstance().addPendingAutomixTrack(track);
                if (callback != null) {
                    callback.onAccepted();
                }
            }
        } else {
            if (QueueManager.getInstance().addTrack(track) && callback != null) {
                callback.onAccepted();
            }
        }
    }

    /**
     * Callbacks are posted with runOnUiThread, so they run on the UI thread whichever thread calls
     * this. With automix off, the tracks and both callbacks are handed to TrackProgressDialog
     * instead of being queued here.
     */
    public static void addTracksToDeck(final Activity activity, final List<Track> tracks, final TrackActionCallback callback, final ListOwnerCallback listener) {
        AutomixManager automixManager = AutomixManager.getInstance(activity);
        List<SSTurntableController> turntableControllerList = SSTurntable.getInstance().getTurntableControllers();
        boolean isRecording = !turntableControllerList.isEmpty() && turntableControllerList.get(0).isRecording();
        // The whole list is checked up front, so one track that can't be recorded blocks the whole
        // batch; an empty list passes.
        boolean allCanRecord = allRecordAllowed(tracks);

        if (automixManager.isRunning()) {
            if (isRecording && !allCanRecord) {
                if (callback != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onBlocked();
                        }
                    });
                }
            } else {
                QueueManager.getInstance().addTracks(tracks);
                if (callback != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAccepted();
                        }
                    });
                }
            }
        } else if (activity != null && !activity.isFinishing()) {
            TrackProgressDialog.create(activity, tracks, callback, listener).show();
        }
    }

    /**
     * Returns false, with a toast, only when recording is on, the track can't be recorded and
     * automix runs; every other case returns true.
     */
    public static boolean checkRecordAllowed(Context context, Track track, MusicSource source, boolean isRecording) {
        if (isRecording) {
            AutomixManager automixManager = AutomixManager.getInstance(context);
            if (!canRecord(track, source) && automixManager.isRunning()) {
                Toast.makeText(
                        context.getApplicationContext(),
                        context.getResources().getString(R.string.v),
                        Toast.LENGTH_SHORT)
                        .show();
                return false;
            }
        }

        return true;
    }

    /**
     * Same recording rule as checkRecordAllowed, but with no toast and no automix condition.
     */
    public static boolean canRecordTrack(Track track, MusicSource source, boolean isRecording) {
        return !isRecording || canRecord(track, source);
    }

    /**
     * True only for MwmRenvozaTrackSource tracks that the source reports as deletable; every other
     * source gives false.
     */
    public static boolean isTrackAvailableOffline(Track track) {
        int sourceId = track.getSourceId();
        MusicSource trackSource = MultiSourceLibrary.getInstance().getSource(sourceId);
        if (trackSource instanceof MwmRenvozaTrackSource) {
            MwmRenvozaTrackSource renvozaTrackSource = (MwmRenvozaTrackSource) trackSource;
            return renvozaTrackSource.isTrackDeletable(track.getDataId());
        }

        return false;
    }

    /**
     * Returns false, with a toast, only when all three conditions hold: online, an unsupported
     * track on a deck, and loaded tracks ready.
     */
    public static boolean checkAccountLimit(Context context, boolean isOnline) {
        DeckManager deckManager = DeckManager.getInstance(context);

        if (isOnline && deckManager.hasUnsupportedTrack() && deckManager.areLoadedTracksReady()) {
            Toast.makeText(
                    context.getApplicationContext(),
                    context.getResources().getString(R.string.x),
                    Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * The readiness check comes first, so decks that aren't ready are reported with their own
     * message whether or not automix runs.
     */
    public static boolean checkPlaybackAllowed(Context context) {
        AutomixManager automixManager = AutomixManager.getInstance(context);
        DeckManager deckManager = DeckManager.getInstance(context);

        if (!deckManager.areLoadedTracksReady()) {
            Toast.makeText(
                    context.getApplicationContext(),
                    context.getResources().getString(R.string.w),
                    Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else if (automixManager.isRunning() && !deckManager.hasUnsupportedTrack()) {
            Toast.makeText(
                    context.getApplicationContext(),
                    context.getResources().getString(R.string.x),
                    Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        return true;
    }

    /**
     * The null origin is passed on to LibraryEventRouter.logTrack when loading succeeds.
     */
    public static void loadTrack(AppCompatActivity activity, Track track) {
        loadTrackWithPrompts(activity, track, null);
    }

    public static void loadTrackWithPrompts(final AppCompatActivity activity, final Track track, final String origin) {
        final Context context = activity.getApplicationContext();

        // Throttled calls return silently, with no toast.
        if (isActionThrottled()) {
            return;
        }

        // In demo mode only tracks found in the rewarded catalog may load.
        if (CoreState.isDemoMode() && !isInRewardedCatalog(track)) {
            Toast.makeText(
                    context,
                     context.getString(R.string.b1),
                    Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // A total memory of -1 is treated by isDurationAllowed like the lowest memory tier.
        long totalMemory = DeviceInfo.getTotalMemory(context);
        long trackDuration = track.getTrackDuration();
        // A track over the duration limit gets a toast, and none of the later checks run.
        if (!isDurationAllowed(totalMemory, trackDuration)) {
            Toast.makeText(
                    context,
                    context.getString(R.string.i1),
                    Toast.LENGTH_SHORT)
                    .show();
        } else if (!isTrackOnStorage(track) && !CoreUtils.isNetworkAvailable(context)) {
            Toast.makeText(
                    context,
                    context.getString(R.string.j1),
                    Toast.LENGTH_SHORT)
                    .show();
        } else {
            // The block reason is computed only after the track passed the storage or network
            // check.
            int loadTrackBlockReason = getLoadBlockReason(context, track);

            // NONE and NON_STREAMED take the same path; they differ only in how getLoadBlockReason
            // got there.
            if (loadTrackBlockReason == LOAD_BLOCK_REASON_NONE || loadTrackBlockReason == LOAD_BLOCK_REASON_NON_STREAMED) {
                // checkLowDeviceLimits returns true when it has opened a dialog. In that case the
                // dialog callback does the loading, so loadTrackToDeck must not also be called
                // here. RenriDex tracks skip the low-device limits entirely.
                if (track instanceof RenriDex || !checkLowDeviceLimits(activity, track, new ListOwnerCallback() {
                    @Override
                    public void onTabSelected(int position) {}

                    @Override
                    public boolean onQueryChanged(String newValue) { return false; }

                    // Loads the track, then calls disableLowEndLongMusic.
                    @Override
                    public void onFirstLoad() {
                        loadTrackToDeck(activity, track, origin);
                        SharedPreferenceHelper.disableLowEndLongMusic(context);
                    }

                    @Override
                    public void onClose() { }

                    // onReset also loads; onClose does nothing, so closing the dialog drops the
                    // load.
                    @Override
                    public void onReset() {
                        loadTrackToDeck(activity, track, origin);
                    }
                })) {
                    loadTrackToDeck(activity, track, origin);
                }
            } else if (loadTrackBlockReason == LOAD_BLOCK_REASON_FLAG_TWO) {
                // Positive and neutral buttons both load the track; the neutral one also clears
                // both flags, and the negative one loads nothing.
                ConfirmationDialogFragment dialogFragment = ConfirmationDialogFragment.newInstance(
                        DIALOG_REQUEST_CODE,
                        R.string.P, android.R.string.ok, R.string.n, R.string.Q,
                        context.getString(R.string.O),
                        null);

                dialogFragment.setCallback(new ConfirmationDialogFragment.ConfirmationCallback() {
                    @Override
                    public void onConfirmationDialogFragmentPositiveButtonClick(int requestCode, Bundle optionParameters) {
                        loadTrackToDeck(activity, track, origin);
                    }

                    @Override
                    public void onConfirmationDialogFragmentNegativeButtonClick(int requestCode, Bundle optionParameters) {

                    }

                    @Override
                    public void onConfirmationDialogFragmentNeutralButtonClick(int requestCode, Bundle optionParameters) {
                        loadTrackToDeck(activity, track, origin);
                        SharedPreferenceHelper.setFlagTwo(context,false);
                        SharedPreferenceHelper.setFlagThree(context, false);
                    }
                });

                dialogFragment.show(activity.getSupportFragmentManager(), "");
            } else if (loadTrackBlockReason == LOAD_BLOCK_REASON_FLAG_THREE) {
                // No load on this path, only the toast.
                Toast.makeText(
                        context,
                        context.getString(R.string.r4),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * With a listener, a two-button dialog lets the listener decide whether to load; without one,
     * a single OK dialog with no callback is shown. loadTrackWithPrompts always passes a listener.
     */
    public static void showLongTrackWarning(Activity activity, ListOwnerCallback listener) {
        if (listener != null) {
            ConfirmDialogs.createConfirmDialog(activity, -1, activity.getResources().getString(R.string.k1),
                    android.R.string.ok, R.string.l1, listener).show();
        } else {
            ConfirmDialogs.createSingleButtonDialog(activity, -1, activity.getResources().getString(R.string.k1),
                    android.R.string.ok, null).show();
        }
    }

    /**
     * This dialog has no callback, so a track refused by checkLowDeviceLimits for its length is
     * never loaded from here.
     */
    public static void showTooLongTrackDialog(Activity activity) {
        ConfirmDialogs.createSingleButtonDialog(activity, -1, activity.getResources().getString(R.string.m1),
                android.R.string.ok, null).show();
    }

    /**
     * Stops at the first streamed track or the first track with data type 700; an empty list
     * returns false.
     */
    public static boolean containsStreamingTrack(List<Track> tracks) {
        for (Track track : tracks) {
            if (isStreamed(track) || track.getDataType() == 700) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a new list in the same order and leaves the input unchanged.
     */
    public static List<Track> filterRealTracks(List<Track> unfilteredTracks) {
        List<Track> filteredTracks = new ArrayList<Track>(unfilteredTracks.size());

        for (Track unfilteredTrack : unfilteredTracks) {
            if (isRealTrack(unfilteredTrack)) {
                filteredTracks.add(unfilteredTrack);
            }
        }

        return filteredTracks;
    }

    /**
     * Picks a duration limit from the memory tier, with inclusive memory bounds and a strict
     * duration check. Memory 1500000000 is above MEMORY_LIMIT_2 and at most MEMORY_LIMIT_3, so the
     * duration must be below DURATION_LIMIT_3, 1800000.
     */
    private static boolean isDurationAllowed(long deviceMemory, long trackDuration) {
        if (deviceMemory == -1) {
            return (trackDuration < DURATION_LIMIT_1);
        } else if (deviceMemory <= MEMORY_LIMIT_1) {
            return (trackDuration < DURATION_LIMIT_1);
        } else if (deviceMemory <= MEMORY_LIMIT_2) {
            return (trackDuration < DURATION_LIMIT_2);
        } else if (deviceMemory <= MEMORY_LIMIT_3) {
            return (trackDuration < DURATION_LIMIT_3);
        } else if (deviceMemory <= MEMORY_LIMIT_4) {
            return (trackDuration < DURATION_LIMIT_4);
        } else {
            return (trackDuration < DURATION_LIMIT_5);
        }
    }

    /**
     * For a DjitTrack, the data type of its origin track decides, not its own.
     */
    public static boolean isStreamable(Track track) {
        int dataType = track.getDataType();

        if (track instanceof DjitTrack) {
            DjitTrack djitTrack = (DjitTrack)track;
            dataType = djitTrack.getOriginTrackDataType();
        }

        return dataType == 200
                || dataType == 400
                || dataType == 1200
                || dataType == 1300;
    }

    /**
     * A DjitTrack is converted with the builder of source 10 and checked again. A FakeLocalTrack
     * with an existing file is on storage; if the file is missing, it falls through to its source
     * like any other track.
     */
    public static boolean isTrackOnStorage(Track track) {
        if (track instanceof DjitTrack) {
            DjitPlaylistMultisource multisource = (DjitPlaylistMultisource) CoreState.getMultiSourceManager().getSource(10);
            return isTrackOnStorage(multisource.getDjitTrackBuilder().fromDjitTrack((DjitTrack)track));
        } else if (track instanceof FakeLocalTrack) {
            FakeLocalTrack fakeLocalTrack = (FakeLocalTrack) track;
            String filePath = fakeLocalTrack.getUri().getPath();
            File file = new File(filePath);
            if (file.exists()) {
                return true;
            }
        }

        int sourceId = track.getSourceId();
        MusicSource trackSource = CoreState.getMultiSourceManager().getSource(sourceId);
        return trackSource.isTrackOnStorage(track);
    }

    /**
     * FakeLocalTrack is recordable even when the source is null; other tracks need a non-null
     * source that allows recording.
     */
    public static boolean canRecord(Track track, MusicSource source) {
        if (track instanceof FakeLocalTrack) {
            return true;
        }

        if (source == null) {
            return false;
        }

        return source.recordAllowed();
    }

    /**
     * Delegates entirely to isStreamable.
     */
    public static boolean isStreamed(Track track) {
        return isStreamable(track);
    }

    /**
     * Checks run in order: null track, demo-mode catalog, existing local file, then the track's
     * source. The first check that decides returns the result.
     */
    public static boolean isTrackReady(Context context, Track track) {
        if (track == null) {
            return false;
        }

        if (CoreState.isDemoMode() && !isInRewardedCatalog(track)) {
            return false;
        }

        if (track instanceof FakeLocalTrack) {
            FakeLocalTrack fakeLocalTrack = (FakeLocalTrack) track;
            String filePath = fakeLocalTrack.getUri().getPath();
            File file = new File(filePath);
            if (file.exists()) {
                return true;
            }
        }

        MusicSource trackSource;
        Track convertedTrack = track;

        // A DjitTrack is checked against its origin source, using the track rebuilt by source 10;
        // when source 10 is missing, it is not ready.
        if (track instanceof DjitTrack) {
            DjitPlaylistMultisource multisource = (DjitPlaylistMultisource) CoreState.getMultiSourceManager().getSource(10);
            MultiSourceLibrary multiSourceManager = CoreState.getMultiSourceManager();
            DjitTrack djitTrack = (DjitTrack) track;
            trackSource = multiSourceManager.getSource(djitTrack.getOriginTrackSourceId());

            if (multisource == null) {
                return false;
            }

            convertedTrack = multisource.getDjitTrackBuilder().fromDjitTrack(djitTrack);
        } else {
            trackSource = CoreState.getMultiSourceManager().getSource(track.getSourceId());
        }

        // A present track is ready when stored, or when the original track is streamable and a
        // network is available.
        if (trackSource != null && convertedTrack != null) {
            try {
                if (trackSource.isTrackPresent(convertedTrack)) {
                    return trackSource.isTrackOnStorage(convertedTrack)
                            || (isStreamed(track) && CoreUtils.isNetworkAvailable(context));
                } else {
                    return false;
                }
            } catch (UnsupportedOperationException e) {
                BaseApplication.getCoreComponent().getCrashReporter().recordException(e);
                return false;
            }
        }

        return false;
    }

    // Sources are cached per id so each one is looked up only once.
    private static boolean allRecordAllowed(List<Track> tracks) {
        Map<Integer, MusicSource> localSourceCache = new HashMap<>();

        for (Track track : tracks) {
            MusicSource musicSource = localSourceCache.get(track.getSourceId());
            if (musicSource == null) {
                musicSource = CoreState.getMultiSourceManager().getSource(track.getSourceId());
                localSourceCache.put(track.getSourceId(), musicSource);
            }

            // Returns at the first track that can't be recorded, without looking at the rest.
            if (!canRecord(track, musicSource)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Linear scan of source 11's offline tracks, matching by dataId. Tracks from other sources and
     * null give false.
     */
    public static boolean isInRewardedCatalog(Track track) {
        if (track != null && track.getSourceId() == 11) {
            MwmRenvozaTrackSource source = (MwmRenvozaTrackSource) CoreState.getMultiSourceManager().getSource(11);
            List<Track> rewardedTracks = source.getOfflineTracks();
            for (Track nextTrack : rewardedTracks) {
                if (nextTrack.getDataId().equals(track.getDataId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Passed to ConfirmationDialogFragment; the callbacks here ignore the request code they get
     * back.
     */
    private static final int DIALOG_REQUEST_CODE = 42;

    /**
     * Duration limits, one per memory tier in isDurationAllowed, in the units returned by
     * getTrackDuration.
     */
    private static final  long DURATION_LIMIT_1 = 900000;
    private static final  long DURATION_LIMIT_2 = 1200000;
    private static final  long DURATION_LIMIT_3 = 1800000;
    private static final  long DURATION_LIMIT_4 = 2700000;
    private static final  long DURATION_LIMIT_5 = 3600000;

    /**
     * Upper bounds, inclusive, for the tiers compared with DeviceInfo.getTotalMemory.
     */
    private static final long MEMORY_LIMIT_1 =  805306368;
    private static final long MEMORY_LIMIT_2 =  1073741824;
    private static final long MEMORY_LIMIT_3 =  2147483648L;
    private static final long MEMORY_LIMIT_4 =  3221225472L;

    /**
     * Produced only by getLoadBlockReason and read only by loadTrackWithPrompts.
     */
    private static final int LOAD_BLOCK_REASON_NONE = 0;
    private static final int LOAD_BLOCK_REASON_NON_STREAMED = 1;
    private static final int LOAD_BLOCK_REASON_FLAG_TWO = 2;
    private static final int LOAD_BLOCK_REASON_FLAG_THREE = 3;
    /**
     * A stored track, or one neither stored nor streamed, gives NONE. A streamed track gives
     * NON_STREAMED on Wi-Fi, or when flag two isn't disabled and flag three isn't enabled.
     * Otherwise flag three enabled gives FLAG_TWO, the dialog, and flag three off with flag two
     * disabled gives FLAG_THREE, the toast.
     */
    private static int getLoadBlockReason(Context context, Track track){
        if (isTrackOnStorage(track)) {
            return LOAD_BLOCK_REASON_NONE;
        } else if (isStreamed(track)) {
            boolean flagTwoDisabled = SharedPreferenceHelper.isFlagTwoDisabled(context);
            boolean flagThreeEnabled = SharedPreferenceHelper.isFlagThreeEnabled(context);

            if (CoreUtils.isWifiConnected(context) || (!flagTwoDisabled && !flagThreeEnabled)) {
                return LOAD_BLOCK_REASON_NON_STREAMED;
            } else {
                return flagThreeEnabled ? LOAD_BLOCK_REASON_FLAG_TWO : LOAD_BLOCK_REASON_FLAG_THREE;
            }
        } else {
            return LOAD_BLOCK_REASON_NONE;
        }
    }

}
