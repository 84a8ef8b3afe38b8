/* Stand-in for the native audio engine's USB audio driver (a device: no USB audio is driven). */
package com.belberio.android.sdk.soundsystem.library.usb.usbdevices;

import android.hardware.usb.UsbDevice;

/**
 * A driver that starts and stops but drives no device: every setup fails.
 */
public class NativeUsbManagerImpl implements NativeUsbManager {

    @Override
    public boolean initialize() {
        return true;
    }

    @Override
    public void terminate() {
    }

    @Override
    public boolean setupDevice(UsbDevice usbDevice, int fileDescriptor, int bufferSize) {
        return false;
    }

    @Override
    public void releaseDevice(UsbDevice usbDevice) {
    }
}
