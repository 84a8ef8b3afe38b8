/* Stand-in for the native audio engine (no audio processing): its USB audio driver's interface. */
package com.belberio.android.sdk.soundsystem.library.usb.usbdevices;

import android.hardware.usb.UsbDevice;

/**
 * The engine's USB audio driver.
 */
public interface NativeUsbManager {

    boolean initialize();

    void terminate();

    boolean setupDevice(UsbDevice usbDevice, int fileDescriptor, int bufferSize);

    void releaseDevice(UsbDevice usbDevice);
}
