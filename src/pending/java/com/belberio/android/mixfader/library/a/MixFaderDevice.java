package com.belberio.android.mixfader.library.a;

import android.os.Handler;

import com.belberio.android.mixfader.library.b.MixFaderInfo;
import com.belberio.android.sdk.mixfader.library.control.MixFaderControl;

import java.util.List;

/**
 * Class that handles a {@link MixFaderControl}.
 */
public class MixFaderDevice {

    /**
     * Interface to listen to device connection state.
     */
    public interface ConnectionListener {
    }

    /**
     * Interface to listen to the mix fader cross fader event.
     */
    public interface CrossFaderListener {
    }

    /**
     * Interface to listen to device calibration state.
     */
    public interface CalibrationListener {
    }

    /**
     * List of connection state listeners.
     */
    private List<ConnectionListener> connectionListeners;

    /**
     * List of calibration state listeners.
     */
    private List<CalibrationListener> calibrationListeners;

    /**
     * List of crossfader listeners.
     */
    private List<CrossFaderListener> crossFaderListeners;

    /**
     * The {@link MixFaderControl}.
     */
    private MixFaderControl device;

    /**
     * The channel information of the mix fader.
     */
    private MixFaderInfo info;

    /**
     * Current connection state of the mix fader.
     */
    private int connectionState;

    /**
     * Runs the delayed enable task posted by scheduleReconnect.
     */
    private Handler handler;

    /**
     * Set to true only inside the delayed task, so calls made before that task runs each post
     * another task.
     */
    private boolean connectedNotified;

    /**
     * When connected and not yet notified, marks the device as notified and enables it after a delay.
     */
    private void scheduleReconnect() {
        // The connection check and the posting run under the device lock; the posted task runs
        // later without it.
        synchronized(device) {
            if (isConnected() && !connectedNotified) {
                // After 1000 ms, the flag is set and the device enabled on the handler's thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectedNotified = true;
                        device.setEnabled(true);

                    }
                }, 1000);
            }
        }
    }

    /**
     * Add a {@link CalibrationListener} to the list listeners. *
     *
     * @param listener The {@link CalibrationListener} to add.
     */
    public boolean addCalibrationListener(CalibrationListener listener) {
        synchronized (calibrationListeners) {
            // Null and already registered listeners are rejected with false, so each listener is
            // held at most once.
            if (listener != null && !calibrationListeners.contains(listener)) {
                return calibrationListeners.add(listener);
            }

            return false;
        }
    }

    /**
     * Add a {@link CrossFaderListener} to the list listeners. *
     *
     * @param listener The {@link CrossFaderListener} to add.
     */
    public boolean addCrossFaderListener(CrossFaderListener listener) {
        synchronized (crossFaderListeners) {
            if (listener != null && !crossFaderListeners.contains(listener)) {
                return crossFaderListeners.add(listener);
            }

            return false;
        }
    }

    /**
     * Add a {@link ConnectionListener} to the list listeners. *
     *
     * @param listener The {@link ConnectionListener} to add.
     */
    public boolean addConnectionListener(ConnectionListener listener) {
        synchronized (connectionListeners) {
            if (listener != null && !connectionListeners.contains(listener)) {
                // Runs before the add, while the connectionListeners lock is held, so the device
                // lock is taken inside it; code taking both locks must keep this order.
                scheduleReconnect();
                return connectionListeners.add(listener);
            }

            return false;
        }
    }

    /**
     * @return the current state reported by the {@link MixFaderControl}.
     */
    public int getState() {
        // Reports the control's level, not the local connectionState field.
        return device.getLevel();
    }

    /**
     * @return The channel information of the {@link MixFaderControl}.
     */
    public MixFaderInfo getInfo() {
        return info;
    }

    /**
     * @return the {@link MixFaderControl}.
     */
    public MixFaderControl getDevice() {
        return device;
    }

    /**
     * @return the name of the {@link MixFaderControl}.
     */
    public String getName() {
        return device.getName();
    }

    /**
     * @return the serial number of the {@link MixFaderControl}.
     */
    public String getSerialNumber() {
        // The control's address serves as the serial number; CalibrationActivity matches devices
        // by it.
        return device.getAddress();
    }

    /**
     * Check if the mix fader is connected.
     *
     * @return {@code true} if the mix fader is connected, {@code false} otherwise. See also
     * {@link #isReady()}.
     */
    public boolean isConnected() {
        // Only state 1 counts as connected; this reads the local field, while isReady asks the
        // control.
        return connectionState == 1;
    }

    /**
     * Check if the mix fader is ready.
     *
     * @return {@code true} if the device reports itself as connected.
     */
    public boolean isReady() {
        return device.isConnected();
    }

    /**
     * Remove the listener from the calibration listeners.
     *
     * @param listener The {@link CalibrationListener} to remove.
     */
    public boolean removeCalibrationListener(CalibrationListener listener) {
        synchronized (calibrationListeners) {
            // Removing a listener that was never added returns false.
            return calibrationListeners.remove(listener);
        }
    }

    /**
     * Remove the listener from the crossFader listeners.
     *
     * @param listener The {@link CrossFaderListener} to remove.
     */
    public boolean removeCrossFaderListener(CrossFaderListener listener) {
        synchronized (crossFaderListeners) {
            return crossFaderListeners.remove(listener);
        }
    }

    /**
     * Remove the listener from the connection listeners.
     *
     * @param listener The {@link ConnectionListener} to remove.
     */
    public boolean removeConnectionListener(ConnectionListener listener) {
        synchronized (connectionListeners) {
            return connectionListeners.remove(listener);
        }
    }

    /**
     * Set the values of the crossfader
     * @param dataLeft Value for the left side.
     * @param dataRight Value for the right side.
     */
    public void setRange(int dataLeft, int dataRight) {
        // Both values go straight to setPosition without any range check.
        device.setPosition(dataLeft, dataRight);
    }
}
