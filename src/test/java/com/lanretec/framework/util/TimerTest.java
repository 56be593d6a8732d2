package com.lanretec.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The one-shot timers the screens use: a run is delivered on the main thread with its payload,
 * cancelling stops it, and scheduling again replaces the pending run.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {
	private final Vector fired = new Vector();

	private final ValueListener listener = new ValueListener() {
		@Override
		public void onValue(Object value) {
			// A failure here is thrown while the test idles the main looper.
			assertTrue(Looper.getMainLooper().isCurrentThread());
			fired.addElement(value);
		}
	};

	/** Lets the timer thread run for ms, delivering what it posts to the main thread. */
	private void runFor(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			// The timer thread runs in real time; idle() delivers what it has posted to the main
			// thread every 10 ms.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void firesOnceWithItsPayload() throws Exception {
		DelayedCallback timer = new DelayedCallback(listener);
		timer.schedule(30, "first");
		assertTrue(timer.isPending());
		// 300 ms is ten times the 30 ms delay.
		runFor(300);
		assertEquals("[first]", fired.toString());
		assertFalse(timer.isPending());
	}

	@Test
	public void cancelledOrReplacedRunsDoNotFire() throws Exception {
		DelayedCallback cancelled = new DelayedCallback(listener);
		cancelled.schedule(30);
		cancelled.cancel();
		assertFalse(cancelled.isPending());

		DelayedCallback poll = new DelayedCallback(listener);
		poll.schedule(30, "old");
		// This replaces the pending "old" run, so "old" never fires even though its 30 ms pass
		// first.
		poll.schedule(60, "new");
		runFor(300);
		assertEquals("[new]", fired.toString());
		// Once the run is delivered, the timer is no longer active.
		assertFalse(poll.isActive());
	}
}
