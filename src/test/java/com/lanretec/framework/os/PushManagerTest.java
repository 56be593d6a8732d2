/*
 * Registers with a push service on loopback, then checks the decoded registration id and that a
 * message sent to this device reaches the listener of its port. PUSH_SERVER is pointed at the
 * service's port before the manager is fetched. The registration callback and the port listener
 * both append to the shared events vector, and waitFor drains the main looper while polling it, so
 * anything posted to the main thread runs. The finally block resets the manager, stops the service
 * and clears the override, so later tests see the bundled setting.
 */
package com.lanretec.framework.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.os.impl.AppContextHolder;
import com.lanretec.framework.util.Base64;
import com.lanretec.stubs.PushService;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The platform push manager against the push service stand-in: registration, then a pushed message
 * reaching the listener of its port on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
	private final Vector events = new Vector();

	/**
	 * Returns once count events are present or five seconds pass. It returns without error on
	 * timeout, so the assertion after each call reports any shortfall.
	 */
	private void waitFor(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (events.size() < count && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void registersAndDeliversToItsPort() throws Exception {
		AppContextHolder.setContext(RuntimeEnvironment.getApplication());
		// The manager registers under this device id, and service.send addresses devices by it, so
		// it must match the "dev1" sends below.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
		// The port is read back with getPort when PUSH_SERVER is set.
		PushService service = PushService.start(0);
		AppConfig.setDefault("PUSH_SERVER", "127.0.0.1:" + service.getPort());
		try {
			PushManager manager = PushManager.getInstance();
			manager.addListener(7007, new MessageListener() {
				@Override
				public void onMessage(int port, String message) {
					events.addElement(port + " " + message);
				}
			});
			manager.enqueueRegistration(7007, "AppSell", new RegistrationCallback() {
				@Override
				public void onSuccess(String registrationId) {
					// The id arrives Base64-encoded, and decoding it gives the pipe-separated
					// fields matched below.
					events.addElement(new String(Base64.decodeString(registrationId)));
				}

				@Override
				public void onFailure() {
					events.addElement("failed");
				}
			});
			waitFor(1);
			assertEquals(1, events.size());
			// app name|port|address|token|version|environment
			assertTrue(events.elementAt(0).toString(), events.elementAt(0).toString().matches("[^|]+\\|7007\\|AppSell\\|dev1\\|[^|]*\\|0"));

			service.send("dev1", "PUR|p42|New order");
			// This message is for another device id, so the listener must not receive it.
			service.send("dev2", "PUR|p43|Not for this device");
			waitFor(2);
			// waitFor(2) only proves the first message arrived; this pause and idle give a wrongly
			// delivered second message time to show up before the list is compared.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			// subList(1, ...) skips the registration entry at index 0.
			assertEquals("[7007 PUR|p42|New order]", events.subList(1, events.size()).toString());
		} finally {
			PushManager.getInstance().reset();
			service.stop();
			AppConfig.setDefault("PUSH_SERVER", null);
		}
	}
}
