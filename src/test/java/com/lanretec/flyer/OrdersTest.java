package com.lanretec.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lanretec.flyer.AppDriver.*;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * J9: customers' purchases reach the owner's app; the owner marks them processed and shipped,
 * redeems one, rejects a redeem request and blocks a customer; each change reaches the customer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersTest {

	AppDriver driver;
	AppSell app;
	/**
	 * An array so the callback lambda can write it; 1 stands for "no answer yet", so an answer of
	 * 1 can't be told from none.
	 */
	final int[] result = {1};

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		driver.server.addManagedApp(FB_USER, "shop1", "Corner Bakery");
		driver.post("add_update_flyer_v2", "{\"admin_id\":\"" + ADMIN_ID + "\",\"app_id\":\"shop1\",\"flyer_id\":\"shop1_1\",\"title\":\"Fresh bread\","
				+ "\"item_name\":\"Bread coupon\",\"price\":1000}");
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/** A customer pays on the checkout page, as its web view does; the purchase id */
	String buy(String custId) throws Exception {
		driver.server.acceptPayments(true);
		// Pays the way the checkout page's link does, without a web view; the redirect's Location
		// carries the result.
		HttpURLConnection http = (HttpURLConnection) new URL(driver.server.getBaseUrl() + "checkout/pay?app_id=shop1&flyer_id=shop1_1&cust_id=" + custId + "&price=1000").openConnection();
		http.setInstanceFollowRedirects(false);
		String done = http.getHeaderField("Location");
		assertTrue(done.startsWith("purchase://status=0"));
		// "purchase_id=" is 12 characters; the id runs to the end of the address.
		return done.substring(done.indexOf("purchase_id=") + 12);
	}

	String customerPosts(String custId, String command, String fields) throws Exception {
		// The device id "dev_" + custId is what pushed() looks for in the sent notifications.
		return driver.post(command, "{\"app_id\":\"shop1\",\"cust_id\":\"" + custId + "\",\"device_id\":\"dev_" + custId + "\"" + fields + "}");
	}

	/** The owner's app on its main screen, with the purchases loaded */
	Purchase launchOwner(String purchaseId) throws Exception {
		app = driver.launch("admin", "shop1", ADMIN_ID);
		assertTrue(runUntil(8000, () -> screenOf(app) == AppSell.SCREEN_MAIN));
		// Filter 0 loads the shop's purchases into the owner's model.
		app.appModel.loadPurchasesByFilter(0, null);
		assertTrue(runUntil(5000, () -> app.appModel.getPurchaseById(purchaseId) != null));
		return app.appModel.getPurchaseById(purchaseId);
	}

	ResultCallback answer() {
		// Each call resets the slot, so waitAnswer sees only this request's answer.
		result[0] = 1;
		return (int status) -> result[0] = status;
	}

	int waitAnswer() throws Exception {
		runUntil(5000, () -> result[0] != 1);
		return result[0];
	}

	boolean pushed(String custId, String message) {
		// Each sent push is recorded as the device id, a space, then the message.
		return driver.push.getSent().contains("dev_" + custId + " " + message);
	}

	/** Opens the coupon's info dialog from the flyers tab and taps its first buyer row */
	void tapBuyer() throws Exception {
		MainScreen main = (MainScreen) app.getCurrentScreen();
		tapRow(main.flyerList, 2);
		assertTrue(runUntil(10000, () -> find("info_but") != null && find("info_but").isVisible()));
		tap("info_but");
		assertTrue(runUntil(10000, () -> find("purchases_list") != null && find("purchases_list").isVisible()));
		tapRow(find("purchases_list"), 0);
		assertTrue(runUntil(3000, () -> find("option0") != null));
	}

	void option(String id) throws Exception {
		tap(id);
		runUntil(1000, () -> false);
	}

	@Test
	public void theOwnerProcessesShipsRedeemsRejectsAndBlocksTheCustomerSeesEach() throws Exception {
		driver.post("add_update_flyer_v2", "{\"admin_id\":\"" + ADMIN_ID + "\",\"app_id\":\"shop1\",\"flyer_id\":\"shop1_1\",\"type\":3,\"title\":\"Half price bread\","
				+ "\"flyer_data\":{\"PRICE\":1000,\"DISCOUNT\":15,\"TITLE\":\"Half price bread\"},\"theme\":\"TEMPLATE|coupon_discount|2|0\",\"price\":1000,\"limit\":12,\"pickup_branches\":\"all\"}");
		customerPosts("c1", "update_customer_address", ",\"address\":{\"name\":\"Ann\",\"street\":\"1 Main St\",\"city\":\"Springfield\"}");
		driver.server.acceptPayments(true);
		// The shipping description makes this order a shipped one, so its buyer row offers
		// processed and shipped.
		HttpURLConnection http = (HttpURLConnection) new URL(driver.server.getBaseUrl() + "checkout/pay?app_id=shop1&flyer_id=shop1_1&cust_id=c1&price=1000&shipping_desc=Post").openConnection();
		http.setInstanceFollowRedirects(false);
		String done = http.getHeaderField("Location");
		String p1 = done.substring(done.indexOf("purchase_id=") + 12);
		app = CouponJobTest.openShop(driver).app;

		// a buyer row offers the order's actions: processed, then shipped
		tapBuyer();
		option("option0");
		assertTrue(runUntil(5000, () -> pushed("c1", "PRO|" + p1 + "|Your order Half price bread is being prepared")));
		// Processed is status 2; shipped, and later a redeemed coupon, are status 3.
		assertTrue(customerPosts("c1", "get_purchases", ",\"filter\":0").contains("\"status\":2"));
		tapBuyer();
		option("option1");
		assertTrue(runUntil(5000, () -> pushed("c1", "SNT|" + p1 + "|Your order Half price bread has been shipped")));
		assertTrue(customerPosts("c1", "get_purchases", ",\"filter\":0").contains("\"status\":3"));

		// a second coupon is redeemed
		String p2 = buy("c1");
		app.appModel.loadPurchasesByFilter(0, null);
		assertTrue(runUntil(5000, () -> app.appModel.getPurchaseById(p2) != null));
		Purchase second = app.appModel.getPurchaseById(p2);
		app.appModel.redeemCoupon(second, "Enjoy", answer());
		assertEquals(0, waitAnswer());
		assertEquals(3, second.getStatus());
		assertTrue(pushed("c1", "RED|" + p2 + "|Enjoy"));

		// a redeem request is rejected with a reason
		String p3 = buy("c1");
		customerPosts("c1", "request_redeem", ",\"request_id\":\"c1r1\",\"msg_text\":\"Redeem please\",\"notif_text\":\"c1 asks\",\"purchase_id\":\"" + p3 + "\"");
		// A stand-alone message carrying only the ids of the customer's request is enough for the
		// owner to reject it.
		ChatMessage request = new ChatMessage(app.appModel, new com.lanretec.framework.util.JsonObject());
		request.data.put("message_id", "c1r1");
		request.data.put("purchase_id", p3);
		app.appModel.redeemCouponRejected(request, "Out of stock", answer());
		assertEquals(0, waitAnswer());
		assertTrue(driver.push.getSent().toString(), driver.push.getSent().toString().contains("REJ|" + p3));

		// blocked from a buyer row (the newest order, picked up: its one action), the customer can't ask to redeem; unblocked, it can
		tapBuyer();
		option("option0");
		assertTrue(runUntil(5000, () -> app.appModel.isBlocked("c1")));
		// driver.post fails with an AssertionError carrying the answer when the server refuses;
		// the IllegalStateException is not caught, so a taken request fails the test.
		try {
			customerPosts("c1", "request_redeem", ",\"request_id\":\"c1r2\",\"msg_text\":\"m\",\"notif_text\":\"n\",\"purchase_id\":\"" + p3 + "\"");
			throw new IllegalStateException("a blocked customer's request was taken");
		} catch (AssertionError refused) {
			assertTrue(refused.getMessage().contains("\"status\":-9"));
		}
		tapBuyer();
		// The same option unblocks once the customer is blocked.
		option("option0");
		assertTrue(runUntil(5000, () -> !app.appModel.isBlocked("c1")));
		customerPosts("c1", "request_redeem", ",\"request_id\":\"c1r3\",\"msg_text\":\"m\",\"notif_text\":\"n\",\"purchase_id\":\"" + p3 + "\"");
	}

	@Test
	public void aRedeemedCouponABadStatusOrAnUnknownCustomerIsRefused() throws Exception {
		String p1 = buy("c1");
		Purchase first = launchOwner(p1);
		app.appModel.redeemCoupon(first, "Enjoy", answer());
		assertEquals(0, waitAnswer());
		// redeemed on another device meanwhile: already redeemed
		app.appModel.redeemCoupon(first, "Again", answer());
		// A second redeem of the same purchase is answered -14.
		assertEquals(-14, waitAnswer());
		// a status out of range, and a customer the shop doesn't know, leave the state as it was
		app.appModel.changeCouponStatus(first, 7, "x", answer());
		// A status of 7 is refused with -1, and the purchase stays redeemed (status 3).
		assertEquals(-1, waitAnswer());
		assertEquals(3, first.getStatus());
		app.appModel.blockUser("nobody", true, answer());
		// An unknown customer is answered -4 and stays unblocked.
		assertEquals(-4, waitAnswer());
		assertTrue(!app.appModel.isBlocked("nobody"));
	}
}
