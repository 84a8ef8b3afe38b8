/* Stand-in for the native audio engine (no audio processing): the presenter's own USB view. */
package com.belberio.android.sdk.soundsystem.library.usb.usbdevices;

/**
 * The view the presenter keeps for itself.
 */
public interface UsbDevicesViewInternal {
}
