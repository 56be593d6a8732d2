/*
 * Decides where playback audio goes (speakerphone, in-call mode, wired headset or Bluetooth SCO)
 * and tracks the AudioManager mode it last applied. applySpeakerRouting picks MODE_NORMAL or
 * MODE_IN_CALL from Bluetooth and headset state and switches SCO through BluetoothScoManager.
 * setRouteMode then applies the mode and notifies the RouteChangeListener, but only when the mode
 * differs from audioMode. A HeadsetReceiver registered in the constructor keeps headsetPlugged
 * current, and the event runnables set audioMode to -1 to force the next routing call to reapply.
 * release undoes Bluetooth and mode changes, using the PREF_SETMODE preference to know whether a
 * mode was ever applied.
 */
package com.lanretec.framework.ui.impl;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.lanretec.framework.os.impl.AppContextHolder;
import com.lanretec.framework.os.impl.Logger;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class AudioRouter {
	/**
	 * Read by the Bluetooth and headset runnables for playbackActive and speakerOn.
	 */
	final MediaPlaybackController player;

	public AudioRouter(MediaPlaybackController player, RouteChangeListener listener) {
		this.player = player;
		// -1 is neither MODE_NORMAL nor MODE_IN_CALL, the only modes setRouteMode receives, so the
		// first routing call always applies and notifies.
		audioMode = -1;
		// Below FROYO bluetoothManager stays null; isBluetoothScoAvailable and
		// revertBluetoothRoute check the SDK level before using it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			bluetoothManager = new BluetoothScoManager(this);
		}
			
		Context ctx = AppContextHolder.getContext();
		
		this.listener = listener;
		
		audioManager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
		
		headsetReceiver = new HeadsetReceiver(this);
		// Plug broadcasts are handled later through HeadsetEventRunnable; the receiver is
		// unregistered in finalize.
		ctx.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		
		// Read initial headset state
		headsetPlugged = isWiredHeadsetOn();
	}
	
	RouteChangeListener listener;
	BluetoothScoManager bluetoothManager;
	/**
	 * Last value asked of enableBluetooth, even when SCO was not actually switched;
	 * revertBluetoothRoute relies on it.
	 */
	private boolean bluetoothRequested;
	/**
	 * True only after SCO was switched on through bluetoothManager.
	 */
	private boolean bluetoothOn;
	/**
	 * Set at construction from the AudioManager and afterwards only by HeadsetEventRunnable.
	 */
	boolean headsetPlugged;
	private HeadsetReceiver headsetReceiver;
	
	/**
	 * Last mode applied by setRouteMode, or -1 to force the next call to reapply;
	 * getAudioStreamType derives the stream from it.
	 */
	int audioMode;
	private AudioManager audioManager;
	
	/**
	 * The audioMode guard means repeated routing with the same mode neither touches AudioManager
	 * nor notifies the listener again.
	 */
	private void setRouteMode(int mode) {
		if (mode != audioMode) {
			audioMode = mode;
			applyAudioMode(mode);
			listener.onRouteChanged();
		}
	}
	
	/**
	 * Speaker output (MODE_NORMAL, SCO off) is chosen only when the speaker is requested and
	 * neither Bluetooth nor a wired headset is present; otherwise MODE_IN_CALL is used and SCO
	 * follows Bluetooth availability. Example: speaker=true with a headset plugged gives
	 * MODE_IN_CALL with SCO off.
	 */
	void applySpeakerRouting(boolean speaker) {
		boolean btAvailable = isBluetoothConnected();
		if (!btAvailable && !headsetPlugged && speaker) {
			Logger.getInstance().log(3, "FW_MEDIA", "BT audioRoutingSetSpeaker OFF");
			enableBluetooth(false);
			setRouteMode(AudioManager.MODE_NORMAL);
		} else
		{
			if (btAvailable) {
				Logger.getInstance().log(3, "FW_MEDIA", "BT audioRoutingSetSpeaker ON");
				enableBluetooth(true);
			} else {
				Logger.getInstance().log(3, "FW_MEDIA", "BT audioRoutingSetSpeaker OFF");
				enableBluetooth(false);
			}
			setRouteMode(AudioManager.MODE_IN_CALL);
		}

	}
	
	private void applyAudioMode(int mode) {
		Context ctx = AppContextHolder.getContext();
		AudioManager audio = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
		
		// Prefs
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		// Recorded before the mode changes so resetAudioMode knows there is something to undo.
		prefs.putBoolean("PREF_SETMODE", true);
		prefs.commit();
		
		// The speakerphone is on for MODE_NORMAL and off for any other mode.
		boolean speaker = mode == AudioManager.MODE_NORMAL;

		audio.setMode(mode);
		if (audio.isSpeakerphoneOn() != speaker) {
			audio.setSpeakerphoneOn(speaker);
		}
	}
	
	private void enableBluetooth(boolean enable) {
		if (enable) {
			bluetoothRequested = true;
		} else {
			bluetoothRequested = false;
		}
		Logger.getInstance().log(3, "FW_MEDIA", "BT enableBluetooth: " + bluetoothOn + " " + enable);

		// Turning SCO on also needs a connected Bluetooth device; turning it off needs only a
		// change of state, so a repeated request does nothing.
		if ((bluetoothOn != enable) && (!enable || isBluetoothConnected())) {
			bluetoothOn = enable;
			bluetoothManager.setScoEnabled(bluetoothOn);
		}
	}
	
	private void revertBluetoothRoute() {
		// Only undoes Bluetooth that was last requested on.
		if (bluetoothRequested) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				enableBluetooth(false);
			}
		}
	}	
	
	private void resetAudioMode() {
		Context ctx = AppContextHolder.getContext();
		
		// Skip if mode was not set
		if (!PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("PREF_SETMODE", false)) {
			return;
		}

		// Prefs
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		// Cleared first, so a second call returns early.
		prefs.putBoolean("PREF_SETMODE", false);
		prefs.commit();
		
		AudioManager audio = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			// Revert speaker and bluetooth routing
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				// From FROYO the speakerphone is left alone while SCO is on.
				if (!isBluetoothOn()) {
					if (audio.isSpeakerphoneOn()) {
						audio.setSpeakerphoneOn(false);
					}
				}
			} else {
				if (audio.isSpeakerphoneOn()) {
					audio.setSpeakerphoneOn(false);
				}
			}
			audio.setMode(AudioManager.MODE_NORMAL);

		} else {
			audio.setMode(AudioManager.MODE_NORMAL);
		}
	}
	
	public boolean isBluetoothScoAvailable() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			return false;
		}
		return bluetoothManager.isScoAvailable();
	}
	
	/**
	 * True only when SCO works off-call and a Bluetooth audio device is found.
	 */
	public boolean isBluetoothConnected() {
		if (!isBluetoothScoAvailable()) {
			return false;
		}
		return bluetoothManager.isBluetoothAvailable();
	}
	
	public boolean isWiredHeadsetOn() {
		return audioManager.isWiredHeadsetOn();
	}
	
	public boolean isBluetoothOn() {
		return bluetoothOn;
	}
	
	/**
	 * RoutingRunnable uses this to decide whether a speaker-on request may take effect.
	 */
	public boolean isBuiltInRoute() {
		return !isBluetoothConnected() && !headsetPlugged;
	}

	public void release() {
		// Reverting first clears bluetoothOn when Bluetooth was requested, so resetAudioMode then
		// also turns the speakerphone off.
		revertBluetoothRoute();
		resetAudioMode();
	}
	
	@Override
	protected void finalize() {
		release();

		Context ctx = AppContextHolder.getContext();
		ctx.unregisterReceiver(headsetReceiver);
	}
	
	/**
	 * MODE_IN_CALL plays on the voice-call stream; any other value, including -1, plays on the
	 * music stream.
	 */
	public int getAudioStreamType() {
		// Get from mode
		return audioMode == AudioManager.MODE_IN_CALL ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
	}
}
