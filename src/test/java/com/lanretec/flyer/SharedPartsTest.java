/*
 * Drives the merchant's admin app for shop "shop1" through AppDriver, each test starting from a
 * new driver, emptied saved settings and the main screen. Most waits are runUntil polls whose
 * result is ignored, so a wait that times out shows up as the assertion after it failing. One test
 * changes state only on the server and checks that the app reads it again; the other calls the
 * popups directly, drives them by taps and records the listener's callbacks in order.
 */
package com.lanretec.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lanretec.flyer.AppDriver.*;

import android.app.Dialog;
import android.widget.TextView;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.ui.ItemHandler;
import com.lanretec.framework.ui.layout.LayoutListExItem;
import com.lanretec.framework.ui.layout.LayoutTextItem;
import com.lanretec.framework.ui.layout.ListEntry;
import com.lanretec.resource.Localizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The shared parts, opened in the running merchant's app as the jobs open them: restoring purchases
 * over the engine's IPC, the menu, the device permission popup and the native wait dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedPartsTest {

	AppDriver driver;
	AppSell app;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		// Settings are static and outlive a test in this JVM, so they are cleared and saved before
		// the launch reads them.
		AppConfig.clear();
		AppConfig.save();
		driver.server.addManagedApp(FB_USER, "shop1", "Corner Bakery");
		app = driver.launch("admin", "shop1", ADMIN_ID, null);
		// The wait also needs the shop's name, so the app details have arrived from the server
		// before a test reads them.
		runUntil(8000, () -> screenOf(app) == AppSell.SCREEN_MAIN && app.getRepository().getAppDetails().getName() != null);
		assertEquals(AppSell.SCREEN_MAIN, screenOf(app));
	}

	@After
	public void tearDown() {
		driver.close();
	}

	@Test
	public void restoringPurchasesAsksTheEngineThenRefreshesTheShop() throws Exception {
		// The new shop starts at publish state 0; the change below happens only on the server, so
		// reading 3 later shows that the app fetched the shop again.
		assertEquals(0, app.getRepository().getAppDetails().getPublishState());
		driver.server.setPublishState("shop1", 3);
		app.restorePurchases();
		// the engine's answer comes back over the binder, and the shop is read again
		runUntil(5000, () -> app.getRepository().getAppDetails().getPublishState() == 3);
		assertEquals(3, app.getRepository().getAppDetails().getPublishState());
	}

	@Test
	public void theMenuThePermissionPopupAndTheNativeWaitDialog() throws Exception {
		final List<Object> chosen = new ArrayList<Object>();
		ItemHandler listener = new ItemHandler() {
			@Override
			public boolean onAction(int action, Object value) {
				// Each callback becomes "action:value", with a list entry cut to its first text,
				// so one list string shows both the order and the kind of each callback.
				chosen.add(action + ":" + (value instanceof ListEntry ? ((ListEntry) value).texts[0] : value));
				return true;
			}
		};
		Vector<ListEntry> items = new Vector<ListEntry>();
		items.add(new ListEntry(null, new String[] { "Share" }));
		items.add(new ListEntry(null, new String[] { "Delete" }));
		assertTrue(app.showMenu(20, 100, items, listener));
		// Waits until the menu has faded in past alpha 200 before the row is tapped.
		runUntil(1000, () -> find("menu_container") != null && find("menu_container").getAlpha() > 200);
		assertEquals(2, ((LayoutListExItem) find("list")).selectionItems.length);
		tapRow(find("list"), 1);
		runUntil(1000, () -> find("menu_container") == null);
		// Tapping row 1 ("Delete") reports action 0 with that entry.
		assertEquals("[0:Delete]", chosen.toString());
		assertNull(find("menu_container"));
		// a tap beside the menu cancels it
		app.showMenu(20, 100, items, listener);
		runUntil(1000, () -> find("menu_container") != null && find("menu_container").getAlpha() > 200);
		tapAt(300, 460);
		runUntil(1000, () -> find("menu_container") == null);
		// The tap at (300, 460) lands away from the menu placed at (20, 100) and reports action 1
		// with a null value.
		assertEquals("[0:Delete, 1:null]", chosen.toString());

		final boolean[] done = new boolean[1];
		// Two permissions with granted flags true and false; the runnable sets done[0] when the
		// popup closes.
		app.showPermissionsPopup("Permissions", "The shop needs these", new int[] { 3, 2 }, new boolean[] { true, false }, false, () -> done[0] = true);
		// A wait with no condition just runs the looper for 500 ms so the popup is built.
		runUntil(500, () -> false);
		assertEquals("Permissions", ((LayoutTextItem) find("perm_title")).getText());
		assertEquals(2, ((LayoutListExItem) find("perm_list")).selectionItems.length);
		tap("perm_close");
		runUntil(1000, () -> find("perm_title") == null);
		assertTrue(done[0]);

		app.showWaitDialog("!TXT_PLEASE_WAIT", true);
		idle();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait != null && wait.isShowing());
		// The alert's message view is looked up by name at run time.
		int message = wait.getContext().getResources().getIdentifier("alertMessage", "id", wait.getContext().getPackageName());
		assertEquals(Localizer.get("TXT_PLEASE_WAIT"), ((TextView) wait.findViewById(message)).getText().toString());
		app.hideWaitDialog();
		idle();
		// The same Dialog object is checked, so hiding has to dismiss the dialog that was shown.
		assertFalse(wait.isShowing());
	}
}
