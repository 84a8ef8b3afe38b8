/* Stand-in for the native audio engine (no audio processing): the observers of one deck controller. */
package com.belberio.android.sdk.soundsystem.library.deck;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belberio.android.sdk.soundsystem.library.event.SSAbsorbObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSAnalyseObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSBeatGridObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSBlissObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSBrakeObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSEchoObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSEchoOutObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSEqualizerObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSExtractionObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSFlangerObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSGainObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSInertiaObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSLoadTrackObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSManualCorrectionObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSPhaserObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSPitchObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSPlayingStatusObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSResonatorObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSReverbObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSScratchObserver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the observers subscribed to one {@link SSDeckController}. {@link SSDeck} tells them of
 * the deck's changes on the main thread.
 */
public class SSDeckControllerCallbackManager {

    private final Map<Class<?>, List<Object>> mObservers = new HashMap<>();
    private final Handler mHandler;

    public SSDeckControllerCallbackManager(Context context) {
        mHandler = new Handler(context.getMainLooper());
    }

    public void addAbsorbParamsObserver(SSAbsorbObserver.Params observer) {
        add(SSAbsorbObserver.Params.class, observer);
    }

    public void removeAbsorbParamsObserver(SSAbsorbObserver.Params observer) {
        remove(SSAbsorbObserver.Params.class, observer);
    }

    public void addAbsorbStateObserver(SSAbsorbObserver.State observer) {
        add(SSAbsorbObserver.State.class, observer);
    }

    public void removeAbsorbStateObserver(SSAbsorbObserver.State observer) {
        remove(SSAbsorbObserver.State.class, observer);
    }

    public void addAnalyseObserver(SSAnalyseObserver observer) {
        add(SSAnalyseObserver.class, observer);
    }

    public void removeAnalyseObserver(SSAnalyseObserver observer) {
        remove(SSAnalyseObserver.class, observer);
    }

    public void addBeatGridStateObserver(SSBeatGridObserver.State observer) {
        add(SSBeatGridObserver.State.class, observer);
    }

    public void removeBeatGridStateObserver(SSBeatGridObserver.State observer) {
        remove(SSBeatGridObserver.State.class, observer);
    }

    public void addBlissParamsObserver(SSBlissObserver.Params observer) {
        add(SSBlissObserver.Params.class, observer);
    }

    public void removeBlissParamsObserver(SSBlissObserver.Params observer) {
        remove(SSBlissObserver.Params.class, observer);
    }

    public void addBlissStateObserver(SSBlissObserver.State observer) {
        add(SSBlissObserver.State.class, observer);
    }

    public void removeBlissStateObserver(SSBlissObserver.State observer) {
        remove(SSBlissObserver.State.class, observer);
    }

    public void addBrakeObserver(SSBrakeObserver observer) {
        add(SSBrakeObserver.class, observer);
    }

    public void removeBrakeObserver(SSBrakeObserver observer) {
        remove(SSBrakeObserver.class, observer);
    }

    public void addEchoOutStateObserver(SSEchoOutObserver.State observer) {
        add(SSEchoOutObserver.State.class, observer);
    }

    public void removeEchoOutStateObserver(SSEchoOutObserver.State observer) {
        remove(SSEchoOutObserver.State.class, observer);
    }

    public void addEchoStateObserver(SSEchoObserver.State observer) {
        add(SSEchoObserver.State.class, observer);
    }

    public void removeEchoStateObserver(SSEchoObserver.State observer) {
        remove(SSEchoObserver.State.class, observer);
    }

    public void addEqualizerObserver(SSEqualizerObserver observer) {
        add(SSEqualizerObserver.class, observer);
    }

    public void removeEqualizerObserver(SSEqualizerObserver observer) {
        remove(SSEqualizerObserver.class, observer);
    }

    public void addExtractionObserver(SSExtractionObserver observer) {
        add(SSExtractionObserver.class, observer);
    }

    public void removeExtractionObserver(SSExtractionObserver observer) {
        remove(SSExtractionObserver.class, observer);
    }

    public void addFlangerParamsObserver(SSFlangerObserver.Params observer) {
        add(SSFlangerObserver.Params.class, observer);
    }

    public void removeFlangerParamsObserver(SSFlangerObserver.Params observer) {
        remove(SSFlangerObserver.Params.class, observer);
    }

    public void addFlangerStateObserver(SSFlangerObserver.State observer) {
        add(SSFlangerObserver.State.class, observer);
    }

    public void removeFlangerStateObserver(SSFlangerObserver.State observer) {
        remove(SSFlangerObserver.State.class, observer);
    }

    public void addGainObserver(SSGainObserver observer) {
        add(SSGainObserver.class, observer);
    }

    public void removeGainObserver(SSGainObserver observer) {
        remove(SSGainObserver.class, observer);
    }

    public void addInertiaObserver(SSInertiaObserver observer) {
        add(SSInertiaObserver.class, observer);
    }

    public void removeInertiaObserver(SSInertiaObserver observer) {
        remove(SSInertiaObserver.class, observer);
    }

    public void addLoadTrackObserver(SSLoadTrackObserver observer) {
        add(SSLoadTrackObserver.class, observer);
    }

    public void removeLoadTrackObserver(SSLoadTrackObserver observer) {
        remove(SSLoadTrackObserver.class, observer);
    }

    public void addManualCorrectionObserver(SSManualCorrectionObserver observer) {
        add(SSManualCorrectionObserver.class, observer);
    }

    public void removeManualCorrectionObserver(SSManualCorrectionObserver observer) {
        remove(SSManualCorrectionObserver.class, observer);
    }

    public void addPhaserParamsObserver(SSPhaserObserver.Params observer) {
        add(SSPhaserObserver.Params.class, observer);
    }

    public void removePhaserParamsObserver(SSPhaserObserver.Params observer) {
        remove(SSPhaserObserver.Params.class, observer);
    }

    public void addPhaserStateObserver(SSPhaserObserver.State observer) {
        add(SSPhaserObserver.State.class, observer);
    }

    public void removePhaserStateObserver(SSPhaserObserver.State observer) {
        remove(SSPhaserObserver.State.class, observer);
    }

    public void addPitchStateObserver(SSPitchObserver.State observer) {
        add(SSPitchObserver.State.class, observer);
    }

    public void removePitchStateObserver(SSPitchObserver.State observer) {
        remove(SSPitchObserver.State.class, observer);
    }

    public void addPlayingStatusObserver(SSPlayingStatusObserver observer) {
        add(SSPlayingStatusObserver.class, observer);
    }

    public void removePlayingStatusObserver(SSPlayingStatusObserver observer) {
        remove(SSPlayingStatusObserver.class, observer);
    }

    public void addResonatorParamsObserver(SSResonatorObserver.Params observer) {
        add(SSResonatorObserver.Params.class, observer);
    }

    public void removeResonatorParamsObserver(SSResonatorObserver.Params observer) {
        remove(SSResonatorObserver.Params.class, observer);
    }

    public void addResonatorStateObserver(SSResonatorObserver.State observer) {
        add(SSResonatorObserver.State.class, observer);
    }

    public void removeResonatorStateObserver(SSResonatorObserver.State observer) {
        remove(SSResonatorObserver.State.class, observer);
    }

    public void addReverbParamsObserver(SSReverbObserver.Params observer) {
        add(SSReverbObserver.Params.class, observer);
    }

    public void removeReverbParamsObserver(SSReverbObserver.Params observer) {
        remove(SSReverbObserver.Params.class, observer);
    }

    public void addReverbStateObserver(SSReverbObserver.State observer) {
        add(SSReverbObserver.State.class, observer);
    }

    public void removeReverbStateObserver(SSReverbObserver.State observer) {
        remove(SSReverbObserver.State.class, observer);
    }

    public void addScratchModeObserver(SSScratchObserver.Mode observer) {
        add(SSScratchObserver.Mode.class, observer);
    }

    public void removeScratchModeObserver(SSScratchObserver.Mode observer) {
        remove(SSScratchObserver.Mode.class, observer);
    }

    private synchronized void add(Class<?> type, Object observer) {
        List<Object> list = mObservers.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            mObservers.put(type, list);
        }
        if (observer != null && !list.contains(observer)) {
            list.add(observer);
        }
    }

    private synchronized void remove(Class<?> type, Object observer) {
        List<Object> list = mObservers.get(type);
        if (list != null) {
            list.remove(observer);
        }
    }

    /**
     * The observers of the given type, as a snapshot that may be walked while observers change.
     */
    @SuppressWarnings("unchecked")
    synchronized <T> List<T> observers(Class<T> type) {
        List<Object> list = mObservers.get(type);
        return list == null ? new CopyOnWriteArrayList<T>() : (List<T>) list;
    }

    /**
     * Runs the call on the main thread: at once when already there, else posted.
     */
    void dispatch(Runnable call, boolean later) {
        if (!later && Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            mHandler.post(call);
        }
    }
}
