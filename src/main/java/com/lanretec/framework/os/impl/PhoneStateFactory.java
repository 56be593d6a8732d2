package com.lanretec.framework.os.impl;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanretec.framework.os.PhoneState;

/**
 * The phone state: 4 when no call is in progress (or the state cannot be read), otherwise the
 * TelephonyManager call state (1 ringing, 2 off hook).
 */
public class PhoneStateFactory implements PhoneState {
	private static PhoneStateFactory instance;

	public static synchronized PhoneState getInstance() {
		if (instance == null) {
			instance = new PhoneStateFactory();
		}
		return instance;
	}

	@Override
	public int getPhoneStatus() {
		try {
			Context context = AppContextHolder.getContext();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int state = tm.getCallState();
			// Idle is mapped to 4, so callers never see 0; ringing and off hook pass through
			// unchanged.
			return state == TelephonyManager.CALL_STATE_IDLE ? 4 : state;
		} catch (Exception ex) {
			// Any failure to read the state, such as a missing context or service, counts as no
			// call in progress.
			return 4;
		}
	}
}
