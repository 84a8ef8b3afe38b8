/* Stand-in for the native audio engine (no audio processing): the observers of one turntable controller. */
package com.belberio.android.sdk.soundsystem.library.turntable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belberio.android.sdk.soundsystem.library.event.SSContinuousSynchronisationObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSCrossFaderObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSPrecueingObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSRecordObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the observers subscribed to one {@link SSTurntableController}. {@link SSTurntable} tells
 * them of the turntable's changes on the main thread.
 */
public class SSTurntableControllerCallbackManager {

    final List<SSContinuousSynchronisationObserver> mSynchronisationObservers = new CopyOnWriteArrayList<>();
    final List<SSCrossFaderObserver.Value> mCrossFaderObservers = new CopyOnWriteArrayList<>();
    final List<SSPrecueingObserver.State> mPrecueingObservers = new CopyOnWriteArrayList<>();
    private final List<SSRecordObserver> mRecordObservers = new CopyOnWriteArrayList<>();
    private final Handler mHandler;

    public SSTurntableControllerCallbackManager(Context context) {
        mHandler = new Handler(context.getMainLooper());
    }

    public void addContinuousSynchronisationObserver(SSContinuousSynchronisationObserver observer) {
        add(mSynchronisationObservers, observer);
    }

    public void removeContinuousSynchronisationObserver(SSContinuousSynchronisationObserver observer) {
        mSynchronisationObservers.remove(observer);
    }

    public void addCrosFaderValueObserver(SSCrossFaderObserver.Value observer) {
        add(mCrossFaderObservers, observer);
    }

    public void removeCrosFaderValueObserver(SSCrossFaderObserver.Value observer) {
        mCrossFaderObservers.remove(observer);
    }

    public void addPrecueingStateObserver(SSPrecueingObserver.State observer) {
        add(mPrecueingObservers, observer);
    }

    public void removePrecueingStateObserver(SSPrecueingObserver.State observer) {
        mPrecueingObservers.remove(observer);
    }

    public void addRecordObserver(SSRecordObserver observer) {
        add(mRecordObservers, observer);
    }

    public void removeRecordObserver(SSRecordObserver observer) {
        mRecordObservers.remove(observer);
    }

    public void onRecordingStart(final String fileName, final SSTurntableController controller) {
        dispatch(new Runnable() {
            public void run() {
                for (SSRecordObserver observer : mRecordObservers) {
                    observer.onRecordingStart(fileName, controller);
                }
            }
        });
    }

    public void onRecordingStop(final SSTurntableController controller) {
        dispatch(new Runnable() {
            public void run() {
                for (SSRecordObserver observer : mRecordObservers) {
                    observer.onRecordingStop(controller);
                }
            }
        });
    }

    private static <T> void add(List<T> observers, T observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * Runs the call on the main thread: at once when already there, else posted.
     */
    void dispatch(Runnable call) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            mHandler.post(call);
        }
    }
}
