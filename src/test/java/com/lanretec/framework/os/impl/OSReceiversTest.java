/*
 * Hands the receiver an alarm intent directly and checks that the alarm callback set through the
 * static setter receives event code 2, recorded in the vector as "[2]".
 */
package com.lanretec.framework.os.impl;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Broadcasts the app's receiver hands on to the callbacks that asked for them.
 */
@RunWith(RobolectricTestRunner.class)
public class OSReceiversTest {

	@Test
	public void anAlarmReachesItsCallback() {
		final Vector events = new Vector();
		OSReceivers.setAlarmCallback(new EventCallback() {
			public void onEvent(int event) {
				events.addElement(event);
			}
		});
		new OSReceivers().onReceive(RuntimeEnvironment.getApplication(), new Intent("com.lanretec.osutils.ALARM_ALERT"));
		assertEquals("[2]", events.toString());
	}
}
