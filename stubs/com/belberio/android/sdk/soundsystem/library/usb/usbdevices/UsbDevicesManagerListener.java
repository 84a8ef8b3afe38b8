/* Stand-in for the native audio engine (no audio processing): told of the USB audio devices. */
package com.belberio.android.sdk.soundsystem.library.usb.usbdevices;

import android.hardware.usb.UsbDevice;

/**
 * Told when a USB device is plugged or unplugged, and of the result of its setup.
 */
public interface UsbDevicesManagerListener {

    void onUsbDevicePlugged(UsbDevice usbDevice, boolean isCompatible);

    void onUsbDeviceUnplugged(UsbDevice usbDevice);

    void onUsbDeviceSetupSucceed(UsbDevice usbDevice);

    void onUsbDeviceSetupFailed(UsbDevice usbDevice);
}
