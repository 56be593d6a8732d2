/*
 * Connects an IpcClient to the engine's binder within one Robolectric process. It checks that a
 * purchase result and a ping each come back to the client's listener. The shadow application is
 * told which binder to return for the bind intent, so connectService reaches an
 * OSIPCServiceBinder. Main looper idles let the connection and the replies run. After
 * disconnectService a ping returns false.
 */
package com.lanretec.framework.ui.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.lanretec.flyer.IpcClient;
import com.lanretec.flyer.PurchaseListener;
import com.lanretec.framework.os.impl.AppContextHolder;
import com.lanretec.framework.os.impl.OSEngineProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IpcTest {
	@Test
	public void purchaseResultSentByTheClientIsConfirmedByTheEngine() {
		Application app = RuntimeEnvironment.getApplication();
		AppContextHolder.setContext(app);
		// The engine service's binder for the action the client binds to
		Intent bind = new Intent();
		// Action and package must match the client's bind intent for the shadow to hand out this
		// binder.
		bind.setAction(OSIPCServiceBinder.class.getName());
		bind.setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, OSEngineProcess.class), new OSIPCServiceBinder().getBinder());

		final List<String> results = new ArrayList<String>();
		IpcClient client = new IpcClient("THEAPP");
		client.setPurchaseListener(new PurchaseListener() {
			public void onPurchaseResult(boolean result) {
				results.add("result " + result);
			}

			public void onPurchaseCancelled() {
				results.add("cancelled");
			}

			public void onPurchaseRefresh() {
				results.add("refresh");
			}
		});
		// 0 is the expected return; the connection itself completes when the main looper is idled
		// next.
		assertEquals(0, client.connectService());
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(client.sendPurchaseResult(true));
		assertTrue(client.sendPing());
		shadowOf(Looper.getMainLooper()).idle();
		// The purchase result comes back as "result true" and the ping as "refresh", in the order
		// sent.
		assertEquals(java.util.Arrays.asList("result true", "refresh"), results);

		client.disconnectService();
		// Once disconnected, sending reports false.
		assertEquals(false, client.sendPing());
	}
}
