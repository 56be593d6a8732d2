package com.lanretec.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lanretec.flyer.AppDriver.*;


import com.lanretec.framework.ui.layout.LayoutContainerItem;
import com.lanretec.framework.ui.layout.LayoutImageItem;
import com.lanretec.framework.ui.layout.LayoutItem;
import com.lanretec.framework.ui.layout.LayoutTextItem;
import com.lanretec.resource.Localizer;
import com.lanretec.stubs.ShopServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * J17 and J12: the chat. The customer reads and writes in the public room and in its private
 * thread with the business; the admin reads the inbox, answers in a room, turns the room's
 * notifications off and on and answers a redeem request.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {

	AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		driver.server.addManagedApp(FB_USER, "shop1", "Corner Bakery");
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/** The admin writes in a room (thread null: the public room) as the merchant's device would */
	void adminSends(String thread, String id, String text) throws Exception {
		// A null thread is written as a JSON null, not as the string "null".
		driver.post("send_message", "{\"admin_id\":\"" + ADMIN_ID + "\",\"app_id\":\"shop1\",\"thread_id\":" + (thread == null ? "null" : "\"" + thread + "\"")
				+ ",\"message_id\":\"" + id + "\",\"message\":\"" + text + "\"}");
	}

	/** The messages of a room that the server holds */
	String roomOnServer(String thread) throws Exception {
		// Returns the raw JSON answer. Callers only check whether a text appears in it.
		return driver.post("get_messages", "{\"admin_id\":\"" + ADMIN_ID + "\",\"app_id\":\"shop1\",\"limit\":100,\"thread_id\":" + (thread == null ? "null" : "\"" + thread + "\"") + "}");
	}

	static boolean shows(Vector messages, String text) {
		for (Object m : messages) {
			// Objects.equals lets a null text, such as the public room's inbox row, match null.
			if (java.util.Objects.equals(text, ((ChatMessage) m).getText())) {
				return true;
			}
		}
		return false;
	}

	MainScreen launchCustomerMain() throws Exception {
		// adminMode is static and shared across tests, so it is set before each launch.
		AppRepository.adminMode = false;
		final AppSell app = driver.launch("customer", "shop1", null);
		runUntil(8000, () -> screenOf(app) == AppSell.SCREEN_MAIN);
		assertEquals(AppSell.SCREEN_MAIN, screenOf(app));
		return (MainScreen) app.getCurrentScreen();
	}

	@Test
	public void theCustomerReadsAndWritesInThePublicRoomAndItsPrivateThread() throws Exception {
		adminSends(null, "a1", "Welcome to our bakery");
		final MainScreen main = launchCustomerMain();
		// the chat tab, the third of the tab bar
		tapRow(main.tabBar, MainScreen.TAB_CHAT);
		runUntil(4000, () -> shows(main.messages, "Welcome to our bakery"));
		assertEquals(MainScreen.TAB_CHAT, main.viewState.tabIndex);
		assertTrue(shows(main.messages, "Welcome to our bakery"));

		// the sender's picture (the 96-pixel orange app icon) fills the 40x40 item of the row's
		// layout, and the drawn screen shows it inside those bounds
		final LayoutImageItem picture = (LayoutImageItem) ((LayoutContainerItem) main.chatList.selectionItems[1]).items.elementAt(0);
		// The picture loads later. Until it does, the image width is not 96.
		runUntil(3000, () -> picture.getImageWidth() == 96);
		assertEquals(96, picture.getImageWidth());
		assertEquals(40, picture.getWidth());
		assertEquals(40, picture.getHeight());
		int x = picture.getAbsoluteX(), y = picture.getAbsoluteY();
		android.graphics.Bitmap screen = draw();
		int inside = pixels(screen, x, y, x + 40, y + 40, 0xef6c00);
		assertTrue("orange pixels inside: " + inside, inside > 1200);
		// The wider box covers where a 96-pixel image drawn unscaled would spill over. The same
		// count shows nothing was drawn outside the 40x40 item.
		assertEquals(inside, pixels(screen, x - 8, y - 8, x + 104, y + 104, 0xef6c00));

		tap("chat_text");
		type("Hello shop");
		tap("send");
		// The message shows at once, before the server has it. The server's copy is awaited next.
		assertTrue(shows(main.messages, "Hello shop"));
		runUntil(3000, () -> { try { return roomOnServer(null).contains("Hello shop"); } catch (Exception e) { return false; } });
		assertTrue(roomOnServer(null).contains("Hello shop"));

		// the admin answers; back on the chat tab from another, the poller brings it in
		adminSends(null, "a2", "Fresh bread at seven");
		tapRow(main.tabBar, MainScreen.TAB_FLYERS);
		runUntil(500, () -> false);
		tapRow(main.tabBar, MainScreen.TAB_CHAT);
		runUntil(10000, () -> shows(main.messages, "Fresh bread at seven"));
		assertTrue(shows(main.messages, "Fresh bread at seven"));

		// the business writes in the private thread; opening its notification opens the thread
		final String custId = main.store.getCustId();
		adminSends(custId, "p1", "Your order is ready");
		// the route that its notification takes (PushTest opens the notifications)
		main.app.openRoom(custId);
		runUntil(10000, () -> custId.equals(main.threadId) && shows(main.messages, "Your order is ready"));
		assertEquals(custId, main.threadId);
		assertTrue(shows(main.messages, "Your order is ready"));
		// The private thread shows only its own messages, not those of the public room.
		assertTrue(!shows(main.messages, "Hello shop"));
	}

	/** A customer of the shop posts a command as its own device would */
	void customerPosts(String custId, String command, String fields) throws Exception {
		// device_id is derived from cust_id, so each customer always posts as the same device.
		driver.post(command, "{\"app_id\":\"shop1\",\"cust_id\":\"" + custId + "\",\"device_id\":\"dev_" + custId + "\"," + fields + "}");
	}

	/** The customer c1 writes in its private thread, buys a coupon and asks to redeem it; the purchase id */
	String seedRedeemRequest() throws Exception {
		customerPosts("c1", "send_message", "\"thread_id\":\"c1\",\"message_id\":\"c1m1\",\"message\":\"Do you have rye bread?\"");
		driver.post("add_update_flyer_v2", "{\"admin_id\":\"" + ADMIN_ID + "\",\"app_id\":\"shop1\",\"flyer_id\":\"shop1_c\",\"type\":3,\"title\":\"Two loaves\",\"item_name\":\"Two loaves\",\"price\":500}");
		driver.server.acceptPayments(true);
		HttpURLConnection http = (HttpURLConnection) new URL(driver.server.getBaseUrl() + "checkout/pay?flyer_id=shop1_c&app_id=shop1&cust_id=c1&price=500").openConnection();
		http.setInstanceFollowRedirects(false);
		String done = http.getHeaderField("Location");
		// "purchase_id=" is 12 characters long; the id is everything after it.
		String purchaseId = done.substring(done.indexOf("purchase_id=") + 12);
		customerPosts("c1", "request_redeem", "\"request_id\":\"c1r1\",\"msg_text\":\"Please redeem my coupon\",\"notif_text\":\"c1 asks to redeem\",\"purchase_id\":\"" + purchaseId + "\"");
		return purchaseId;
	}

	/** Launches the owner's app on the main screen's chat tab, its inbox shown */
	MainScreen openInbox(final int threads) throws Exception {
		// read once per process from APP_TYPE; the tests share one process
		AppRepository.adminMode = true;
		final AppSell app = driver.launch("admin", "shop1", ADMIN_ID);
		runUntil(8000, () -> screenOf(app) == AppSell.SCREEN_MAIN);
		final MainScreen main = (MainScreen) app.getCurrentScreen();
		// the owner's first question on the main screen (polling the Facebook page), once: no
		if (runUntil(3000, () -> find("negative") != null)) {
			tap("negative");
			runUntil(2000, () -> find("negative") == null);
		}
		tapRow(main.tabBar, MainScreen.TAB_CHAT);
		// threads is the number of inbox rows to wait for: the public room plus each private
		// thread.
		runUntil(10000, () -> main.messages.size() == threads);
		return main;
	}

	/** Opens row index of the inbox: the chat screen of that room, with its messages */
	FeedbackHandler openRoomRow(final MainScreen main, int row, final String text) throws Exception {
		// chatList row n shows main.messages element n - 1. Here row 1 is the public room and row
		// 2 is c1's thread.
		tapRow(main.chatList, row);
		runUntil(10000, () -> screenOf(main.app) == AppSell.SCREEN_CHAT && shows(((MainScreen) main.app.getCurrentScreen()).messages, text));
		assertEquals(AppSell.SCREEN_CHAT, screenOf(main.app));
		return (FeedbackHandler) main.app.getCurrentScreen();
	}

	String bell() {
		return ((LayoutTextItem) find("notif")).getText();
	}

	@Test
	public void theAdminAnswersInTheRoomsOfTheInboxAndRedeemsARequest() throws Exception {
		// Without a thread_id, c2 writes in the public room.
		customerPosts("c2", "send_message", "\"message_id\":\"c2m1\",\"message\":\"Open on Sunday?\"");
		String purchaseId = seedRedeemRequest();
		final MainScreen main = openInbox(2);
		// the public room first, then the thread of c1 with its last message, the redeem request
		assertEquals(null, ((ChatMessage) main.messages.elementAt(0)).getText());
		assertEquals("c1", ((ChatMessage) main.messages.elementAt(1)).getThreadId());
		assertEquals("Please redeem my coupon", ((ChatMessage) main.messages.elementAt(1)).getText());

		final FeedbackHandler room = openRoomRow(main, 2, "Please redeem my coupon");
		assertEquals("c1", room.threadId);
		assertTrue(shows(room.messages, "Do you have rye bread?"));
		tap("chat_text");
		type("Yes, fresh today");
		tap("send");
		runUntil(3000, () -> { try { return roomOnServer("c1").contains("Yes, fresh today"); } catch (Exception e) { return false; } });
		assertTrue(roomOnServer("c1").contains("Yes, fresh today"));

		// the room's notifications: on, off, on again
		runUntil(3000, () -> "\uf0f3".equals(bell()));
		tap("notif");
		runUntil(3000, () -> "\uf1f6".equals(bell()));
		assertEquals("\uf1f6", bell());
		String admin = "{\"admin_id\":\"" + ADMIN_ID + "\",\"app_id\":\"shop1\",\"thread_id\":\"c1\"}";
		assertTrue(driver.post("get_private_notif", admin).contains("\"enabled\":false"));
		tap("notif");
		runUntil(3000, () -> "\uf0f3".equals(bell()));
		assertTrue(driver.post("get_private_notif", admin).contains("\"enabled\":true"));

		// the request shows with its buttons: rejecting it answers in the thread; redeeming it
		// makes the purchase final
		runUntil(10000, () -> find("reject") != null);
		tap("reject");
		runUntil(10000, () -> shows(room.messages, Localizer.get("TXT_CHAT_REJECT_MSG")));
		assertTrue(roomOnServer("c1").contains(Localizer.get("TXT_CHAT_REJECT_MSG")));
		tap("redeem");
		// The redeem button disappears once the purchase is final. Filter 2 then lists the
		// purchase.
		runUntil(10000, () -> find("redeem") == null);
		assertTrue(find("redeem") == null);
		assertTrue(driver.post("get_purchases", "{\"admin_id\":\"" + ADMIN_ID + "\",\"app_id\":\"shop1\",\"filter\":2}").contains(purchaseId));

		// back to the inbox, then the public room
		tap("back");
		runUntil(3000, () -> screenOf(main.app) == AppSell.SCREEN_MAIN);
		FeedbackHandler publicRoom = openRoomRow(main, 1, "Open on Sunday?");
		assertEquals(null, publicRoom.threadId);
	}

	static String dialogText() {
		LayoutItem text = find("text");
		return text instanceof LayoutTextItem ? ((LayoutTextItem) text).getText() : null;
	}

	@Test
	public void anEmptyMessageIsNotSentAFailedRoomActionIsOfferedAgain() throws Exception {
		String purchaseId = seedRedeemRequest();
		final MainScreen main = openInbox(2);
		final FeedbackHandler room = openRoomRow(main, 2, "Please redeem my coupon");

		// an empty message: nothing is sent
		String held = roomOnServer("c1");
		tap("chat_text");
		// Send with nothing typed.
		tap("send");
		runUntil(1000, () -> false);
		// Neither an empty nor a null text was added locally.
		assertTrue(!shows(room.messages, "") && !shows(room.messages, null));
		assertEquals(held, roomOnServer("c1"));

		// the request was redeemed on another device meanwhile: the server says so
		runUntil(10000, () -> find("redeem") != null);
		// Redeemed outside the app, so the tap below gets the server's refusal.
		driver.post("redeem_coupon", "{\"admin_id\":\"" + ADMIN_ID + "\",\"app_id\":\"shop1\",\"purchase_id\":\"" + purchaseId + "\",\"notif_text\":\"done\"}");
		tap("redeem");
		runUntil(10000, () -> dialogText() != null && dialogText().contains("already been redeemed"));
		assertTrue(dialogText().contains("already been redeemed"));
		tap("single_negative");
		runUntil(2000, () -> find("single_negative") == null);

		// the server is down: turning the notifications off fails and is offered again; the retry,
		// with the server back, turns them off
		int port = driver.server.getPort();
		driver.server.stop();
		tap("notif");
		runUntil(8000, () -> dialogText() != null && dialogText().contains("could not be done"));
		assertTrue(dialogText().contains("could not be done"));
		assertEquals("\uf0f3", bell());
		ShopServer again = ShopServer.start(port, driver.push);
		try {
			// The managed app is added again on the new server before the retry.
			again.addManagedApp(FB_USER, "shop1", "Corner Bakery");
			// positive retries the notification change that failed.
			tap("positive");
			runUntil(10000, () -> "\uf1f6".equals(bell()));
			assertEquals("\uf1f6", bell());
			assertTrue(driver.post("get_private_notif", "{\"admin_id\":\"" + ADMIN_ID + "\",\"app_id\":\"shop1\",\"thread_id\":\"c1\"}").contains("\"enabled\":false"));
		} finally {
			// Stopped even when an assert fails, so the port is freed.
			again.stop();
		}
	}
}
