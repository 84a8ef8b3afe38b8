package com.belberio.android.sdk.mixfader.library.control;

import androidx.annotation.IntRange;

/**
 * This class should be used to control the mixfader.
 */
public interface MixFaderControl {
    /**
     * get channel used for communication with the mixfader.
     *
     * @return the channel used for communication.
     */
    int getChannel();

    /**
     * get the level of the current feature used for communication.
     *
     * @return the level of the current feature.
     */
    @IntRange(from = 0, to = 255)
    int getLevel();

    /**
     * Get the address of the mixfader.
     *
     * @return the address of the mixfader.
     */
    String getAddress();

    /**
     * Get the name of the mixfader.
     *
     * @return the name of the mixfader.
     */
    String getName();

    /**
     * get if the mixfader is connected or not.
     *
     * @return <code>true</code> if connected, <code>false</code> if not.
     */
    boolean isConnected();

    /**
     * notify the mixfader that you want to change the position of the potentiometer
     *
     * @param channel  the channel to use to communicate with mixfader,
     *                 must be between 0 (inclusive) and 255 (inclusive)
     * @param position the value between 0 (inclusive) and 255 (inclusive)
     * @return <code>true</code> if write command has been successful, <code>false</code> if not.
     */
    boolean setPosition(@IntRange(from = 0, to = 255) int channel,
                        @IntRange(from = 0, to = 255) int position);

    /**
     * Enabled or disable the control buttons on the mixfader
     *
     * @param enabled the state of the control buttons.
     */
    void setEnabled(boolean enabled);

}
