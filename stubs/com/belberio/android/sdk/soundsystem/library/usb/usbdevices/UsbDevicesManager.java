/* Stand-in for the native audio engine (no audio processing): the USB audio devices manager's interface. */
package com.belberio.android.sdk.soundsystem.library.usb.usbdevices;

import android.hardware.usb.UsbDevice;

import java.util.List;

/**
 * Finds the plugged USB audio devices and sets one up for the sound system.
 */
public interface UsbDevicesManager {

    boolean isDeviceUsbHostCompatible();

    boolean initialize();

    void terminate();

    boolean isInitialized();

    void onResume();

    void onPause();

    List<UsbDevice> getPluggedCompatibleDevices();

    void setupUsbDevice(UsbDevice usbDevice, int bufferSize);
}
