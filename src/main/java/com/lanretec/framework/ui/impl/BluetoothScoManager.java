/*
 * Answers whether Bluetooth audio can be used and switches SCO on and off for AudioRouter. On the
 * first availability query, initBluetooth sets up the adapter, the AudioManager, the device-state
 * listener and the headset profile proxy. ProfileServiceListener fills headsetProfile later.
 * isBluetoothAvailable first trusts a connected headset-profile device. It then falls back to
 * devices tracked by OSReceivers that are also bonded and have an audio class. Device-state
 * changes are posted via AppConfig.post as a BluetoothStateRunnable.
 */
package com.lanretec.framework.ui.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.os.impl.AppContextHolder;
import com.lanretec.framework.os.impl.DeviceStateListener;
import com.lanretec.framework.os.impl.Logger;
import com.lanretec.framework.os.impl.OSReceivers;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

class BluetoothScoManager implements DeviceStateListener {
	final AudioRouter owner;
	/**
	 * No Bluetooth work is done here; setScoEnabled does nothing until initBluetooth has run from
	 * isScoAvailable or isBluetoothAvailable.
	 */
	BluetoothScoManager(AudioRouter owner) {
		this.owner = owner;

		// Lazy init service
	}

	private BluetoothAdapter bluetoothAdapter;
	private AudioManager audioManager;
	private boolean bluetoothSupported;
	
	/**
	 * Null until the profile proxy connects; while null, isBluetoothAvailable uses only the
	 * bonded-device check.
	 */
	BluetoothProfile headsetProfile;
	
	/**
	 * Accepts a device that offers the rendering service or whose class is hands-free, car audio,
	 * wearable headset or headphones. A class of 0 is also accepted, while a device with no class
	 * is not.
	 */
	private boolean isDeviceAvailable(BluetoothDevice dev) {
		BluetoothClass cl = dev.getBluetoothClass();
		
		if (cl != null) {
			int deviceClass = cl.getDeviceClass();

			Logger.getInstance().log(3, "FW_MEDIA", "BT isAvailable: class {0} {1} {2}", new Object[] {String.valueOf(deviceClass), dev.getName(), dev.getAddress()});
			if (cl.hasService(BluetoothClass.Service.RENDER) || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE ||
					deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO ||
					deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET ||
					deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES ||
					deviceClass == 0) {
				return true;
			}
		}
		return false;
	}
	
	private void initBluetooth() {
		// Set-up runs once an adapter is found; with no adapter, bluetoothAdapter stays null and
		// each call tries getDefaultAdapter again.
		if (bluetoothAdapter == null) {
			Context ctx = AppContextHolder.getContext();
			
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter == null) {
				bluetoothSupported = false;
			} else {
				bluetoothSupported = true;
				
				audioManager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);

				// Register bluetooth listener
				OSReceivers.setAppListener(this);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// The proxy arrives asynchronously, so early queries may run with
					// headsetProfile still null.
					boolean result = bluetoothAdapter.getProfileProxy(ctx, new ProfileServiceListener(this), BluetoothProfile.HEADSET);
					Logger.getInstance().log("FW_MEDIA", "BT getProfileProxy {0}", new Object[] {String.valueOf(result)});
				}
			}
		}
	}

	@Override
	public void onStateChanged() {
		// The routing work runs in BluetoothStateRunnable through AppConfig.post, not inside this
		// callback.
		AppConfig.post(new BluetoothStateRunnable(this));
	}

	public void setScoEnabled(boolean enable) {
		// audioManager stays null until initBluetooth has found an adapter.
		if (!bluetoothSupported || audioManager == null) {
			return;
		}
		
		if (enable) {
			Logger.getInstance().log("FW_MEDIA", "BT startBluetoothSco");
			// The isBluetoothScoOn checks keep repeated requests from starting or stopping SCO
			// twice.
			if (!audioManager.isBluetoothScoOn()) {
				audioManager.startBluetoothSco();
			}
		} else {
			Logger.getInstance().log("FW_MEDIA", "BT stopBluetoothSco");
			if (audioManager.isBluetoothScoOn()) {
				audioManager.stopBluetoothSco();
			}
		}
	}
	
	public boolean isBluetoothAvailable() {
		initBluetooth();
		
		if (!bluetoothSupported || bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
			return false;
		}
		
		// Any connected headset-profile device counts, whatever its class; the class is read only
		// for the log.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && headsetProfile != null) {
			List<BluetoothDevice> connected = headsetProfile.getConnectedDevices();
			int size = connected.size();
			if (size > 0) {
				BluetoothDevice dev2 = connected.get(0);
				
				BluetoothClass cl = dev2.getBluetoothClass();
				int deviceClass = cl != null ? cl.getDeviceClass() : 0;
				
				Logger.getInstance().log(3, "FW_MEDIA", "BT isAvailable {0} {1}, class {2}", new Object[] {dev2.getName(), dev2.getAddress(), Integer.valueOf(deviceClass)});
				return true;
			} else {
				Logger.getInstance().log(3, "FW_MEDIA", "BT isAvailable: no connected devices");
			}
		}
		// Fallback: a device tracked by OSReceivers counts only if a bonded device has the same
		// address and passes isDeviceAvailable.
		Hashtable<String, BluetoothDevice> devices = OSReceivers.getBluetoothDevices();
		Set<BluetoothDevice> bonded = bluetoothAdapter.getBondedDevices();
		
		for (Enumeration<BluetoothDevice> e = devices.elements(); e.hasMoreElements();) {
			BluetoothDevice dev = e.nextElement();
			for (BluetoothDevice dev2 : bonded) {
				if (dev.getAddress().equals(dev2.getAddress())) {
					if (isDeviceAvailable(dev2))
						return true;
				}
			}
		}
		return false;
	}
	
	public boolean isScoAvailable() {
		initBluetooth();
		
		// Short-circuits when there is no adapter, so audioManager is not read while null.
		return bluetoothSupported && audioManager.isBluetoothScoAvailableOffCall();
	}
}
