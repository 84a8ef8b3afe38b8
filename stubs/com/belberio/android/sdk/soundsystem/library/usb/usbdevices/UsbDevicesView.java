/* Stand-in for the native audio engine (no audio processing): a view of the USB audio devices. */
package com.belberio.android.sdk.soundsystem.library.usb.usbdevices;

import android.hardware.usb.UsbDevice;

/**
 * Shows the plug and setup status of the USB devices.
 */
public interface UsbDevicesView {

    void updatePlugStatus(UsbDevice usbDevice, boolean isPlugged, boolean isCompatible);

    void updateSetupStatus(UsbDevice usbDevice, boolean isSetup);
}
