/*
 * Checks the screen stack of UiApplication and the reset path of MediaPlaybackController. Every
 * TestScreen appends each callback to the static log, so one list records the order of
 * handleEvent, show, hide and update across pushScreen, replaceScreen, goBack and setScreen.
 * Screens are reached by the number they were built with.
 */
package com.lanretec.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanretec.framework.os.Lifecycle;
import com.lanretec.framework.os.impl.AppContextHolder;
import com.lanretec.framework.ui.impl.MediaPlaybackController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UiApplicationTest {
	/**
	 * Static so each TestScreen can append; it is never cleared, so the expected list assumes
	 * nothing else wrote to it.
	 */
	static final List<String> log = new ArrayList<String>();

	static class TestScreen extends UiElement {
		final int id;

		TestScreen(int id) {
			this.id = id;
		}

		@Override
		public int getState() {
			// The same number is passed to pushScreen and the other navigation calls.
			return id;
		}

		@Override
		public void handleEvent(Object event) {
			log.add("event" + id + ":" + event);
		}

		@Override
		public BaseControl getControl() {
			return null;
		}

		@Override
		public void update() {
			log.add("update" + id);
		}

		@Override
		public void onShow() {
			log.add("show" + id);
		}

		@Override
		public void onHide() {
			log.add("hide" + id);
		}
	}

	@Test
	public void screensArePushedReplacedAndPoppedInOrder() {
		AppContextHolder.setContext(RuntimeEnvironment.getApplication());
		UiApplication app = new UiApplication((Lifecycle)null) {
		};
		TestScreen start = new TestScreen(1);
		// Not kept in a variable, yet pushScreen(2, ...) and setScreen(2, ...) still reach it, as
		// the event2 entries show.
		new TestScreen(2);
		TestScreen third = new TestScreen(3);

		app.pushScreen(1, "a");
		app.pushScreen(2, "b");
		// Replacing drops screen 2, so the next goBack returns to screen 1.
		app.replaceScreen(3, "c");
		assertSame(third, app.getCurrentScreen());
		assertEquals("c", app.getCurrentScreenData());
		app.goBack();
		assertSame(start, app.getCurrentScreen());
		assertEquals("a", app.getCurrentScreenData());
		// Only screen 1 is left, so goBack reports false.
		assertFalse(app.goBack());
		app.setScreen(2, "d");

		// A plain push only hides the outgoing screen. Replace, goBack and setScreen also call its
		// update. goBack shows screen 1 with no new event, and getCurrentScreenData still gives
		// "a".
		assertEquals(java.util.Arrays.asList(
				"event1:a", "show1",
				"hide1", "event2:b", "show2",
				"hide2", "update2", "event3:c", "show3",
				"hide3", "update3", "show1",
				"hide1", "update1", "event2:d", "show2"), log);
	}

	@Test
	public void resettingAPlayerThatCannotRecordRunsOnReset() {
		AppContextHolder.setContext(RuntimeEnvironment.getApplication());
		final boolean[] reset = new boolean[1];
		// resetAll on a controller that cannot record must call onReset, which this override
		// records.
		new MediaPlaybackController() {
			@Override
			public void onReset() {
				reset[0] = true;
			}
		}.resetAll();
		assertTrue(reset[0]);
	}
}
