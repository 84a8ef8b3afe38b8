/*
 * Presents USB devices to views through one shared instance that owns a UsbDevicesManagerImpl
 * built on the application context and acts as its listener. Plug, unplug and setup events from
 * the manager fan out to every registered UsbDevicesView in the order the views were added.
 * onCreate and onDestroy initialize and terminate the manager. onPause and onResume unregister or
 * register its broadcast receiver, and onResume also rescans plugged devices. Device queries and
 * setup are passed straight to the manager.
 */
package com.belberio.android.sdk.soundsystem.library.usb.usbdevices;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Usb devices presenter implementation.
 */
public class UsbDevicesPresenterImpl implements UsbDevicesPresenter, UsbDevicesManagerListener {

    /*
     * STATIC
     */
    private static UsbDevicesPresenter sInstance;

    /*
     * MEMBERS
     */
    private Context mAppContext;

    private UsbDevicesManagerImpl mUsbManager;
    /**
     * Holds each view once; addUsbDevicesView rejects a view already present.
     */
    private List<UsbDevicesView>    mUsbDevicesViewList;
    /**
     * Only stored and returned; no callback in this class reads it.
     */
    private UsbDevicesViewInternal mUsbDevicesViewInternal;

	/*
	 * CONSTRUCTORS
	 */

    private UsbDevicesPresenterImpl(Context context) {

        // The long-lived instance keeps the application context rather than the one passed in,
        // which could be an Activity.
        mAppContext = context.getApplicationContext();
        mUsbManager = new UsbDevicesManagerImpl(mAppContext);
        // The manager checks its listener for null before each callback, so without this line no
        // plug or setup event would reach any view.
        mUsbManager.setUsbDevicesManagerListener(this);
        mUsbDevicesViewList = new ArrayList<>();

    }

    /**
     * Only the first call builds the instance; later calls ignore their context argument and
     * return that same object.
     */
    public static UsbDevicesPresenter getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new UsbDevicesPresenterImpl(context);
        }

        return sInstance;
    }

	/*
	 * FUNCTIONS
	 */

    /**
     * Add a new UsbDevicesView on the presenter.
     * When we add a view on the presenter, all others callback and actions are used directly on this view.
     *
     * @param usbDevicesView : The view to add.
     */
    public void addUsbDevicesView(UsbDevicesView usbDevicesView) {
        // contains relies on equals, so adding a view twice still gives it one update per event.
        if (mUsbDevicesViewList.contains(usbDevicesView)) {
            return;
        }

        mUsbDevicesViewList.add(usbDevicesView);
    }

    /**
     * Remove a usb devices view from this presenter
     *
     * @param usbDevicesView : The view to remove.
     */
    public void removeUsbDeviceView(UsbDevicesView usbDevicesView) {
        if (!mUsbDevicesViewList.contains(usbDevicesView)) {
            return;
        }

        mUsbDevicesViewList.remove(usbDevicesView);
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it changes who is notified.
     */
    public List<UsbDevicesView> getUsbDevicesViews() {
        return mUsbDevicesViewList;
    }

    public UsbDevicesManager getUsbManager() {
        return mUsbManager;
    }

    public void setUsbDevicesViewInternal(UsbDevicesViewInternal usbDevicesViewInternal) {
        this.mUsbDevicesViewInternal = usbDevicesViewInternal;
    }

    public UsbDevicesViewInternal getUsbDevicesViewInternal() {
        return mUsbDevicesViewInternal;
    }

	/**
	 * The manager returns false if it is already initialized, and that result is ignored here;
	 * onResume and setupUsbDevice also initialize it when needed.
	 */
	@Override
	public void onCreate() {

        // Initialize usb library
        getUsbManager().initialize();
	}

	@Override
	public void onDestroy() {

        // Terminate usb library
        getUsbManager().terminate();
	}

    /**
     * While the receiver is unregistered, attach, detach and permission broadcasts reach neither
     * the manager nor any view.
     */
    @Override
    public void onPause() {
        getUsbManager().onPause();
    }

    /**
     * The rescan is skipped once after a permission request, and the pending flag is then cleared.
     */
    @Override
    public void onResume() {
        getUsbManager().onResume();
    }

    /**
     * The manager passes false for devices that fail its audio class check, and true only after
     * the device is registered with permission. Views are always told the device is plugged.
     */
    @Override
    public void onUsbDevicePlugged(UsbDevice usbDevice, boolean isCompatible) {

        // Prevent all views
        List<UsbDevicesView> usbDevicesViews = getUsbDevicesViews();
        for (int i = 0, usbDeviceViewSize = usbDevicesViews.size(); i < usbDeviceViewSize; i++) {
            UsbDevicesView usbDeviceView = usbDevicesViews.get(i);
            usbDeviceView.updatePlugStatus(usbDevice, true, isCompatible);
        }
    }

    /**
     * Fired only for devices the manager had registered.
     */
    @Override
    public void onUsbDeviceUnplugged(UsbDevice usbDevice) {

        // Prevent all views
        List<UsbDevicesView> usbDevicesViews = getUsbDevicesViews();
        for (int i = 0, usbDeviceViewSize = usbDevicesViews.size(); i < usbDeviceViewSize; i++) {
            UsbDevicesView usbDeviceView = usbDevicesViews.get(i);
            usbDeviceView.updatePlugStatus(usbDevice, false, false);
        }
    }

    @Override
    public void onUsbDeviceSetupSucceed(UsbDevice usbDevice) {

        // Prevent all views
        List<UsbDevicesView> usbDevicesViews = getUsbDevicesViews();
        for (int i = 0, usbDeviceViewSize = usbDevicesViews.size(); i < usbDeviceViewSize; i++) {
            UsbDevicesView usbDeviceView = usbDevicesViews.get(i);
            usbDeviceView.updateSetupStatus(usbDevice, true);
        }
    }

    /**
     * Also fired when the device is not registered or lacks permission.
     */
    @Override
    public void onUsbDeviceSetupFailed(UsbDevice usbDevice) {

        // Prevent all views
        List<UsbDevicesView> usbDevicesViews = getUsbDevicesViews();
        for (int i = 0, usbDeviceViewSize = usbDevicesViews.size(); i < usbDeviceViewSize; i++) {
            UsbDevicesView usbDeviceView = usbDevicesViews.get(i);
            usbDeviceView.updateSetupStatus(usbDevice, false);
        }
    }

	@Override
	public boolean isUsbManagerInitialized() {
		return getUsbManager().isInitialized();
	}

    @Override
    public List<UsbDevice> getPluggedCompatibleDevices() {
        return getUsbManager().getPluggedCompatibleDevices();
    }

    @Override
    public UsbDevice getCurrentPreferedDevice() {
        // Null while no compatible device is plugged.
        List<UsbDevice> pluggedDevices = getUsbManager().getPluggedCompatibleDevices();
        // The order follows the manager's walk over the HashMap from UsbManager, not the order
        // devices were plugged, so with two compatible devices this class does not choose which
        // comes first.
        return pluggedDevices.isEmpty() ? null : pluggedDevices.get(0);
    }

    @Override
    public void setupUsbDevice(@NonNull UsbDevice usbDevice, int bufferSize) {
        // If openDevice returns null, the manager returns without calling back, so views get no
        // setup update.
        getUsbManager().setupUsbDevice(usbDevice, bufferSize);
    }

    @Override
    public boolean startTimecode() {
        return false;
    }

    @Override
    public boolean startExternalAudio() {
        return false;
    }

    @Override
    public boolean stopTimecode() {
        return false;
    }

    @Override
    public boolean stopExternalAudio() {
        return false;
    }

    @Override
    public boolean enableTimecode(@NonNull UsbDevice usbDevice, int channel, int bufferSize) {
        return false;
    }

    @Override
    public boolean disableTimecode() {
        return false;
    }

    @Override
    public boolean isTimecodeActive() {
        return false;
    }

    @Override
    public boolean enableExternalAudio(@NonNull UsbDevice usbDevice, int channel, int bufferSize) {
        return false;
    }

    @Override
    public boolean disableExternalAudio() {
        return false;
    }

    @Override
    public boolean isExternalAudioActive() {
        return false;
    }
}
