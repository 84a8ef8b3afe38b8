/*
 * Declares the presenter contract between USB device views and the USB layer. It covers
 * registering and removing views, forwarding pause, resume, create and destroy, querying plugged
 * compatible devices, setting one up with a buffer size, and controls for timecode and external
 * audio. Each of those controls takes a device, a channel and a buffer size, or returns a boolean
 * status.
 */
package com.belberio.android.sdk.soundsystem.library.usb.usbdevices;

import android.hardware.usb.UsbDevice;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Interface to implement for presenters of usb devices views.
 */
public interface UsbDevicesPresenter {

    void setUsbDevicesViewInternal(UsbDevicesViewInternal usbDevicesViewInternal);

    void addUsbDevicesView(UsbDevicesView usbDevicesView);

    void removeUsbDeviceView(UsbDevicesView usbDevicesView);

    void onPause();

	void onResume();

    void onCreate();

    void onDestroy();

	public boolean isUsbManagerInitialized();

    public List<UsbDevice> getPluggedCompatibleDevices();

    /**
     * Returns the first compatible plugged device, or null when none is plugged.
     */
    public UsbDevice getCurrentPreferedDevice();

    /**
     * Nothing is returned; in the implementation shown here, the outcome reaches views through
     * setup status callbacks.
     */
    public void setupUsbDevice(UsbDevice usbDevice, int bufferSize);

    public boolean startTimecode();

    public boolean startExternalAudio();

    public boolean stopTimecode();

    public boolean stopExternalAudio();

    public boolean enableTimecode(@NonNull UsbDevice usbDevice, int channel, int bufferSize);

    public boolean disableTimecode();

    public boolean isTimecodeActive();


    public boolean enableExternalAudio(@NonNull UsbDevice usbDevice, int channel, int bufferSize);

    public boolean disableExternalAudio();

    public boolean isExternalAudioActive();
}
