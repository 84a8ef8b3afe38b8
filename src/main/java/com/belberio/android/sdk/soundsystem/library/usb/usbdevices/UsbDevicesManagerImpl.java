package com.belberio.android.sdk.soundsystem.library.usb.usbdevices;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Usb devices manager implementation.
 *
 */
public class UsbDevicesManagerImpl implements UsbDevicesManager {

	/*
	 * STATIC	
	 */
	private static final String TAG = UsbDevicesManagerImpl.class.getSimpleName();
	/**
	 * Custom action for the permission result broadcast; onResume adds it to the receiver's filter
	 * so permission results reach onReceive.
	 */
	private static final String ACTION_USB_PERMISSION = "com.belberio.android.sdk.USB_PERMISSION";

	/*
	 * MEMBERS
	 */
	private Context 										mAppContext;
	private UsbManager 										mUsbManager;
	private PackageManager 									mPackageManager;
	private List<UsbDevice> 								mRegisteredUsbDevices;
	private UsbDevicesManagerListener						mUsbDevicesManagerListener;
    private NativeUsbManager 								mNativeUsbManager;
    private PendingIntent  									mPermissionIntent;

    /**
     * Serialises the register and unregister work done from broadcasts.
     */
    private final Object 									mUsbReceiverLock;
    private boolean 										isInitialized;
    private boolean											isReceiverRegistered;
    /**
     * Once set, the next onResume skips its rescan of plugged devices and clears it.
     */
    private boolean											isPendingPermissionRequest;
    
	/*
	 * CONSTRUCTORS
	 */    
	public UsbDevicesManagerImpl(Context context) {		
		// Create instance variables
        mUsbDevicesManagerListener = null;
        mUsbReceiverLock = new Object();        
		isInitialized = false;
    	isReceiverRegistered = false;
		isPendingPermissionRequest = false;
		
		// Keep context
		mAppContext = context;
	
		// Get USB manager handler
		mUsbManager = (UsbManager) mAppContext.getSystemService(Context.USB_SERVICE);

		// Get package manager
		mPackageManager = mAppContext.getPackageManager();

    	// Create registered USB device list
		mRegisteredUsbDevices = new ArrayList<>();

    	// Get native USB manager
        mNativeUsbManager = new NativeUsbManagerImpl();

        // Prepare permission intent
        mPermissionIntent = PendingIntent.getBroadcast(mAppContext, 0,
                new Intent(ACTION_USB_PERMISSION).setPackage(mAppContext.getPackageName()), PendingIntent.FLAG_MUTABLE);
	}
	
	/*
	 * FUNCTIONS
	 */
	
	/**
	 * Broadcast receiver.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Get intent action and usb device from intent
			final String action = intent.getAction();
			// Accessory broadcasts carry no EXTRA_DEVICE, so they end at the null check below.
			final UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

			if (action == null || usbDevice == null) {
				return;
			}

			synchronized (mUsbReceiverLock) {

				// A granted permission re-enters registerUsbDevice; hasPermission now passes and
				// the device is stored.
				if (ACTION_USB_PERMISSION.equals(action)) {
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						registerUsbDevice(usbDevice);
					}

				} else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
					registerUsbDevice(usbDevice);

				} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
					unregisterUsbDevice(usbDevice);
				}
			}
		}
	};

	/**
	 * Check if the specified usb device is compatible with this driver; if true, register it.
	 * @param usbDevice : Usb device to check.
	 */
	private void registerUsbDevice(@NonNull UsbDevice usbDevice) {

		// Check if usb device is already registered
		if (mRegisteredUsbDevices == null || mRegisteredUsbDevices.contains(usbDevice)) {
			// The duplicate check keeps onResume rescans and repeated attach broadcasts from
			// adding a device twice or firing onUsbDevicePlugged again.
			return;
		}
		
		// Check if the specified usb device is compatible and its not already registered.
		if (!isUsbDeviceCompatible(usbDevice)) {
			// Incompatible devices are reported with isCompatible false but never stored, so a
			// later detach sends no unplugged callback for them.
			if (mUsbDevicesManagerListener != null) {
				mUsbDevicesManagerListener.onUsbDevicePlugged(usbDevice, false);
			}
			
			return;
		}

		if (!mUsbManager.hasPermission(usbDevice)) {
			isPendingPermissionRequest = true;
			// The result comes back as an ACTION_USB_PERMISSION broadcast. No listener is told
			// anything until permission is granted.
			mUsbManager.requestPermission(usbDevice, mPermissionIntent);
			return;
		}

		// Compatible device, so register it.
		mRegisteredUsbDevices.add(usbDevice);

		if (mUsbDevicesManagerListener != null) {
			mUsbDevicesManagerListener.onUsbDevicePlugged(usbDevice, true);
		}
	}
	
	/**
	 * Unregister specified usb device.
	 * @param usbDevice : Usb device to unregister.
	 */
	private void unregisterUsbDevice(@NonNull UsbDevice usbDevice) {

		// Check if usb device is already registered
		if (mRegisteredUsbDevices == null || !mRegisteredUsbDevices.contains(usbDevice)) {
			// Only stored devices are released, so a detach of an unknown or incompatible device
			// does nothing.
			return;
		}
		
		// Remove usb device from registered list
		mRegisteredUsbDevices.remove(usbDevice);
		
		// Release usb device
		mNativeUsbManager.releaseDevice(usbDevice);

		if (mUsbDevicesManagerListener != null) {
			mUsbDevicesManagerListener.onUsbDeviceUnplugged(usbDevice);
		}
	}

	/*
	 * IMPLEMENTS USB INTERFACE
	 */

	@Override
	public boolean isDeviceUsbHostCompatible() {
		return mPackageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST);
	}

	/**
	 * Also returns false when already initialized, so false does not always mean the native start
	 * failed.
	 */
	@Override
	public boolean initialize() {
	
		// Check if manager is correctly created and that it is not already initialized.
		if (mNativeUsbManager == null || isInitialized) {
			return false;
		}
		
		// Start native USB manager
    	isInitialized = mNativeUsbManager.initialize();
		return isInitialized;
	}

	@Override
	public void terminate() {

		// Check if manager is correctly created and that it is actually initialized.
		if (mNativeUsbManager == null || !isInitialized) {
			// Calling this twice, or before initialize, does nothing.
			return;
		}
		
		// Terminate native USB manager
    	mNativeUsbManager.terminate();
    	isInitialized = false;
	}

	@Override
	public boolean isInitialized() {
		return isInitialized;
	}

	@Override
	public void onResume() {
		
		// If not yet initialized, perform initialize.
		if (!isInitialized) {
			// This retries the native start on every resume until it succeeds, even if onCreate's
			// initialize failed.
			isInitialized = mNativeUsbManager.initialize();
		}

		// Register USB reveiver, if not yet done.
		if (!isReceiverRegistered) {
			
			// Create new receiver filter
			IntentFilter filter = new IntentFilter();
			// Accessory actions are received but ignored by onReceive, because they carry no
			// EXTRA_DEVICE.
			filter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
			filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
			// Without this action in the filter, permission results never reach the receiver.
			filter.addAction(ACTION_USB_PERMISSION);
			
			// Register new USB receiver with the specified filter
			mAppContext.registerReceiver(mUsbReceiver, filter);
			isReceiverRegistered = true;
		}
		
		// Check if USB permissions are pending
		if (!isPendingPermissionRequest) {

			// Get current plugged device list
			List<UsbDevice> pluggedDeviceList = getPluggedCompatibleDevices();
			
			// Registered every plugged USB device found
			for (int index = 0; index < pluggedDeviceList.size(); index++) {
				registerUsbDevice(pluggedDeviceList.get(index));
			}	
		} else {
			isPendingPermissionRequest = false;
		}
	}

	@Override
	public void onPause() {

		// Unregister USB reveiver, if was actually registered.
		if (isReceiverRegistered) {
			// Keeping isReceiverRegistered in step avoids the exception unregisterReceiver throws
			// for a receiver that is not registered.
			mAppContext.unregisterReceiver(mUsbReceiver);
			isReceiverRegistered = false;
		}
	}

	@Override
	public List<UsbDevice> getPluggedCompatibleDevices() {

		// Check if USB manager is available.
		if (mUsbManager == null) {
			// Both empty cases return the shared immutable empty list.
			return Collections.emptyList();
		}
		
		// Get current USB plugged device list
		HashMap<String, UsbDevice> foundDeviceList = mUsbManager.getDeviceList();

		// Check if any device was found.
		if (foundDeviceList.isEmpty()) {
			return Collections.emptyList();
		}
		
		List<UsbDevice> pluggedDevices = new ArrayList<>(foundDeviceList.size());
		for (UsbDevice deviceItem : foundDeviceList.values()) {

			// Check if usb device is compatible with this driver.
			if (isUsbDeviceCompatible(deviceItem)) {
				pluggedDevices.add(deviceItem);
			}
		}

		// Callers get a read-only view. Order follows the HashMap iteration, so it is not stable
		// across calls.
		return Collections.unmodifiableList(pluggedDevices);
	}

	public void setUsbDevicesManagerListener(UsbDevicesManagerListener listener) {
		mUsbDevicesManagerListener = listener;
	}

	@Override
	public void setupUsbDevice(@NonNull UsbDevice usbDevice, int bufferSize) {

		// Initialize native USB manager if not yet done.
		if (!isInitialized) {
			// The device must already be stored, which means it is compatible and has permission.
			// Otherwise the failure callback fires.
			isInitialized = mNativeUsbManager.initialize();
		}

		// Check if usb device is already registered and have permission.
		if (!mRegisteredUsbDevices.contains(usbDevice) || !mUsbManager.hasPermission(usbDevice)) {

			if (mUsbDevicesManagerListener != null) {
				mUsbDevicesManagerListener.onUsbDeviceSetupFailed(usbDevice);
			}
			return;
		}

		// Open a USB connection with this device.
		UsbDeviceConnection connection = mUsbManager.openDevice(usbDevice);
		if (null == connection) {
			// No listener callback is sent when the device cannot be opened.
			return;
		}

		// Get USB file descriptor
    	int androidFileDescriptor = connection.getFileDescriptor();
    	
    	// Check if JNI manager is available and initialized.
    	boolean isSuccess = false;
    	if (mNativeUsbManager != null && isInitialized) {

    		// The native side works on the raw descriptor, not on the Java connection object.
    		isSuccess = mNativeUsbManager.setupDevice(usbDevice, androidFileDescriptor, bufferSize);

			if (mUsbDevicesManagerListener != null) {
	    		if (isSuccess) {
	    			mUsbDevicesManagerListener.onUsbDeviceSetupSucceed(usbDevice);
	    		} else {
	    			mUsbDevicesManagerListener.onUsbDeviceSetupFailed(usbDevice);
	    		}
	    	}
    	} else if (mUsbDevicesManagerListener != null) {
    		mUsbDevicesManagerListener.onUsbDeviceSetupFailed(usbDevice);
    	}

    	if (!isSuccess) {
    		connection.close();
    	}
	}

	/*
	 * USB COMPATIBLE DEVICE
	 */

	/**
	 * Check if specified usb device is compatible with this application.
	 * @param usbDevice : The device to check.
	 * @return True if the device is compatible with this driver.
	 */
	private boolean isUsbDeviceCompatible(@NonNull UsbDevice usbDevice) {

		int deviceClass = usbDevice.getDeviceClass();
		// A device-level audio class is accepted without looking at its interfaces.
		if (deviceClass == UsbConstants.USB_CLASS_AUDIO) {

			// This is an audio compatible class.
			return true;
		}
		if (deviceClass == UsbConstants.USB_CLASS_PER_INTERFACE) {

			// This is a device-dependent compatible class, so check if one of its interfaces is compatible.
			int interfacesCount = usbDevice.getInterfaceCount();
			for (int interfaceId = 0; interfaceId < interfacesCount; ++interfaceId) {
				UsbInterface usbDeviceInterface = usbDevice.getInterface(interfaceId);

				int interfaceClass = usbDeviceInterface.getInterfaceClass();
				int interfaceSubClass = usbDeviceInterface.getInterfaceSubclass();
				// Only audio-class interfaces with subclass 2 count. Other audio subclasses do not
				// make the device compatible.
				if (interfaceClass == UsbConstants.USB_CLASS_AUDIO && interfaceSubClass == 2) {
					return true;
				}
			}
		}
		return false;
	}


}
