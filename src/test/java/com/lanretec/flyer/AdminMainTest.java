package com.lanretec.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lanretec.flyer.AppDriver.*;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.ui.layout.LayoutContainerItem;
import com.lanretec.framework.ui.layout.LayoutItem;
import com.lanretec.framework.ui.layout.LayoutTextItem;
import com.lanretec.resource.Localizer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * J5: the owner's main screen: the flyers with the counters and the publish state, the tabs, the
 * chat inbox, and the one-time popups (Facebook page polling, launch, promote).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdminMainTest {

	AppDriver driver;
	AppSell app;
	MainScreen main;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		// the owner's shop with one flyer, seen twice by a customer who also wrote to the shop
		driver.server.addManagedApp(FB_USER, "shop1", "Corner Bakery");
		// The shop's one flyer, shop1_1, which launchMain waits for.
		driver.post("add_update_flyer_v2", "{\"admin_id\":\"" + ADMIN_ID + "\",\"app_id\":\"shop1\",\"flyer_id\":\"shop1_1\",\"title\":\"Fresh bread\","
				+ "\"details\":\"Fresh bread every morning\"}");
		// Two views, which the statistics row shows as "2".
		for (int i = 0; i < 2; i++) {
			driver.post("view_flyer", "{\"app_id\":\"shop1\",\"cust_id\":\"c1\",\"flyer_id\":\"shop1_1\"}");
		}
		// This message makes the customer's thread that the chat tab lists.
		driver.post("send_message", "{\"app_id\":\"shop1\",\"cust_id\":\"c1\",\"thread_id\":\"c1\",\"message\":\"Open on Sunday?\",\"message_id\":\"c1m1\"}");
	}

	@After
	public void tearDown() {
		// These popup flags are read as defaults, so they are reset before the store is cleared.
		for (String key : new String[] { "WAS_FB_POPUP_SHOWN", "WAS_LAUNCHED_POPUP_SHOWN" }) {
			AppConfig.setDefault(key, null);
		}
		driver.close();
		AppConfig.clear();
		AppConfig.save();
	}

	/** Launches the owner's app and waits for the main screen with the flyer and the popup shown on it */
	void launchMain() throws Exception {
		app = driver.launch("admin", "shop1", ADMIN_ID);
		// The screen alone is not enough: the flyer must also have arrived from the server.
		runUntil(8000, () -> screenOf(app) == AppSell.SCREEN_MAIN && ((MainScreen) app.getCurrentScreen()).flyers.size() == 1);
		assertEquals(AppSell.SCREEN_MAIN, screenOf(app));
		main = (MainScreen) app.getCurrentScreen();
	}

	/** Waits for the query dialog and gives its text */
	static String queryText() throws Exception {
		// The positive button appearing marks the query dialog as shown.
		runUntil(4000, () -> find("positive") != null);
		return ((LayoutTextItem) find("text")).getText();
	}

	/** The texts shown in a row, in layout order */
	static List<String> texts(LayoutItem item, List<String> into) {
		// Depth first, with a container's own text before its children's.
		if (item instanceof LayoutTextItem && ((LayoutTextItem) item).getText() != null) {
			into.add(((LayoutTextItem) item).getText());
		}
		if (item instanceof LayoutContainerItem) {
			for (Object child : ((LayoutContainerItem) item).items) {
				texts((LayoutItem) child, into);
			}
		}
		return into;
	}

	@Test
	public void theOwnerSeesTheCountersSwitchesTabsReadsTheInboxAndTurnsOnPagePolling() throws Exception {
		// Added before launch, so accepting polling brings this post in as a second flyer.
		driver.server.addPagePost("shop1", "Warm croissants today");
		launchMain();
		// the flyers tab: the statistics row with the views, and the unpublished shop's flyer marked as a demo
		assertEquals(MainScreen.TAB_FLYERS, main.viewState.tabIndex);
		// Row 1 is the statistics row and row 2 the flyer.
		assertTrue(texts((LayoutItem) main.flyerList.selectionItems[1], new ArrayList<String>()).contains("2"));
		assertTrue(texts((LayoutItem) main.flyerList.selectionItems[2], new ArrayList<String>()).contains(Localizer.get("TXT_DEMO_FLYER")));

		// asked once whether to take the page's posts as flyers: yes
		assertEquals(Localizer.get("TXT_FB_POLL_POPUP"), queryText());
		tap("positive");
		// Both conditions: the post became a flyer, and the dialog closed.
		runUntil(4000, () -> main.flyers.size() == 2 && find("positive") == null);
		assertEquals(2, main.flyers.size());
		assertTrue(AppConfig.getBoolean("WAS_FB_POPUP_SHOWN", false));
		String shop = driver.post("get_app_details", "{\"app_id\":\"shop1\"}");
		// The server's answer is the failure message.
		assertTrue(shop, shop.contains("\"is_do_polling\":true"));

		// the tabs: the business, then the chat with the customer's thread in the inbox
		tapRow(main.tabBar, MainScreen.TAB_BUSINESS);
		assertEquals(MainScreen.TAB_BUSINESS, main.viewState.tabIndex);
		assertEquals(MainScreen.TAB_BUSINESS, main.pager.getCurrentIndex());
		tapRow(main.tabBar, MainScreen.TAB_CHAT);
		assertEquals(MainScreen.TAB_CHAT, main.viewState.tabIndex);
		// the public room first, then the customer's thread
		runUntil(4000, () -> main.chatList.selectionItems.length == 3);
		assertEquals(2, main.messages.size());
		assertTrue(texts((LayoutItem) main.chatList.selectionItems[2], new ArrayList<String>()).contains("Open on Sunday?"));
	}

	@Test
	public void afterTheLaunchTheOwnerIsAskedOnceToPromoteAndNoLeavesTheScreen() throws Exception {
		// With the page popup marked shown, the first query is the launch popup.
		AppConfig.setDefault("WAS_FB_POPUP_SHOWN", "true");
		// With publish state 3, the main screen offers the launch popup.
		driver.server.setPublishState("shop1", 3);
		launchMain();
		assertEquals(Localizer.get("TXT_LAUNCHED_POPUP"), queryText());
		tap("negative");
		runUntil(2000, () -> find("positive") == null);
		assertTrue(!app.isDialogShown());
		assertTrue(AppConfig.getBoolean("WAS_LAUNCHED_POPUP_SHOWN", false));
		assertEquals(AppSell.SCREEN_MAIN, screenOf(app));

		// back from the customer's thread the screen shows again: the flyer's promotion is offered
		openThreadAndBack();
		assertEquals(Localizer.get("TXT_PROMOTE_POPUP"), queryText());
		tap("negative");
		runUntil(2000, () -> find("positive") == null);
		assertTrue(AppConfig.getBoolean("WAS_PROMOTE_POPUP_SHOWN", false));
		// and nothing more after that
		openThreadAndBack();
		// The result is ignored. This only waits 500 ms so a late dialog would be there for the
		// check below.
		runUntil(500, () -> app.isDialogShown());
		assertNull(find("positive"));
	}

	/** Opens the customer's thread from the inbox, then taps back to the main screen */
	void openThreadAndBack() throws Exception {
		// A dialog still closing would take the tap meant for the tab bar.
		runUntil(2000, () -> find("positive") == null);
		tapRow(main.tabBar, MainScreen.TAB_CHAT);
		runUntil(4000, () -> main.chatList.selectionItems.length == 3);
		tapRow(main.chatList, 2);
		runUntil(4000, () -> screenOf(app) == AppSell.SCREEN_CHAT);
		assertEquals(AppSell.SCREEN_CHAT, screenOf(app));
		tap("back");
		runUntil(2000, () -> screenOf(app) == AppSell.SCREEN_MAIN);
		assertEquals(AppSell.SCREEN_MAIN, screenOf(app));
	}
}
