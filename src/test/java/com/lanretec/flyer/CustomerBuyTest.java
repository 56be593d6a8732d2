package com.lanretec.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lanretec.flyer.AppDriver.*;
import static com.lanretec.flyer.CustomerBrowseTest.*;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * J14 and J15: the customer buys a coupon (the payment dialog, the checkout page in the web dialog,
 * the purchase:// answer) and asks the shop to redeem it from the coupon dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerBuyTest {

	AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/** The web view the web dialog laid over the activity, or null */
	WebView webView() {
		return findWebView(driver.launched.get().getWindow().getDecorView());
	}

	static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The page loaded in the web view, as its client hears it: the page finishes loading, the user
	 * taps its "pay" link, and the server's redirect is the address the web view is asked to open.
	 * Returns that address.
	 */
	String payOnPage() throws Exception {
		// Waits until the web dialog has put a web view on screen and asked it to load a page,
		// because the checkout address is only known from that load.
		runUntil(5000, () -> webView() != null && shadowOf(webView()).getLastLoadedUrl() != null);
		WebView web = webView();
		assertNotNull(web);
		String page = shadowOf(web).getLastLoadedUrl();
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Robolectric's web view only records the load, so the client hears the page start and
		// finish by hand, as it would from a real page.
		client.onPageStarted(web, page, null);
		client.onPageFinished(web, page);
		idle();
		// The test fetches the checkout page itself from the test server to find the link a user
		// would tap.
		String html = new String(new URL(page).openStream().readAllBytes(), StandardCharsets.UTF_8);
		Matcher pay = Pattern.compile("id=\"pay\" href=\"([^\"]*)\"").matcher(html);
		assertTrue(html, pay.find());
		// The href is HTML, so its ampersands come entity-escaped and must be turned back before
		// the address is opened.
		HttpURLConnection http = (HttpURLConnection) new URL(pay.group(1).replace("&amp;", "&")).openConnection();
		http.setInstanceFollowRedirects(false);
		assertEquals(302, http.getResponseCode());
		String next = http.getHeaderField("Location");
		// A true answer means the web dialog handles the address itself instead of letting the web
		// view open it.
		assertTrue("the web dialog takes the answer", client.shouldOverrideUrlLoading(web, next));
		idle();
		return next;
	}

	/** Opens the coupon's popup from the feed and taps its buy button */
	void buy(AppSell app) throws Exception {
		MainScreen main = (MainScreen) app.getCurrentScreen();
		tapRow(main.flyerList, 1);
		// Taps are made only once the popup has reached full alpha.
		runUntil(3000, () -> find("buy_but") != null && app.popupLayout.getAlpha() == 255);
		tap("buy_but");
		runUntil(3000, () -> find("pay0") != null && app.dialogLayout.getAlpha() == 255);
		assertNotNull(find("pay0"));
	}

	@Test
	public void theCustomerBuysACouponForPickup() throws Exception {
		// Two days in milliseconds (2 × 86400000).
		seedShop(driver, 2 * 86400000L, false);
		driver.server.acceptPayments(true);
		final AppSell app = launchCustomer(driver);
		buy(app);
		// The coupon's price is 500 cents, shown as $5.00.
		assertEquals("Total: $5.00", text("text"));

		tap("pay0");
		String answer = payOnPage();
		assertTrue(answer, answer.startsWith("purchase://status=0&purchase_id="));
		// "purchase_id=" is 12 characters, so this takes everything after it to the end; it relies
		// on the id being the answer's last parameter.
		String purchaseId = answer.substring(answer.indexOf("purchase_id=") + 12);

		// the new purchase is the customer's, and the coupon dialog shows it
		runUntil(5000, () -> find("redeem_but") != null);
		assertNotNull(find("redeem_but"));
		assertNotNull(app.getRepository().getPurchaseById(purchaseId));
		// The admin's view of the orders, which shows who bought and from which branch.
		String orders = driver.post("get_purchases", "{\"admin_id\":\"" + ADMIN_ID + "\",\"app_id\":\"shop1\",\"filter\":0}");
		assertTrue(orders, orders.contains("\"purchase_id\":\"" + purchaseId + "\"") && orders.contains("\"cust_id\":\"" + app.getRepository().getCustId() + "\"")
				&& orders.contains("\"branch_id\":\"b1\""));
	}

	/** Buys the coupon for pickup, up to its coupon dialog; returns the purchase id */
	String buyForPickup(AppSell app) throws Exception {
		buy(app);
		tap("pay0");
		String answer = payOnPage();
		runUntil(5000, () -> find("redeem_but") != null && app.dialogLayout.getAlpha() == 255);
		return answer.substring(answer.indexOf("purchase_id=") + 12);
	}

	/**
	 * The customer's own view of its purchases, under the given filter.
	 */
	String purchases(AppSell app, int filter) throws Exception {
		return driver.post("get_purchases", "{\"app_id\":\"shop1\",\"cust_id\":\"" + app.getRepository().getCustId() + "\",\"filter\":" + filter + "}");
	}

	@Test
	public void theCustomerAsksToRedeemTheCouponAndFindsItUsedOnceRedeemed() throws Exception {
		seedShop(driver, 2 * 86400000L, false);
		driver.post("send_message", "{\"admin_id\":\"" + ADMIN_ID + "\",\"app_id\":\"shop1\",\"thread_id\":null,\"message_id\":\"a1\",\"message\":\"Fresh bread at seven\"}");
		driver.server.acceptPayments(true);
		final AppSell app = launchCustomer(driver);
		final String purchaseId = buyForPickup(app);
		assertTrue(app.getRepository().getUnusedPurchases().contains(app.getRepository().getPurchaseById(purchaseId)));

		// the first tap asks to confirm, the second asks the shop
		tap("redeem_but");
		assertEquals("Ask the shop to mark this coupon as redeemed?", text("text2"));
		tap("redeem_but");
		final MainScreen main = (MainScreen) app.getCurrentScreen();
		// The wait dialog is gone (waitLayout null) once the request has been answered.
		runUntil(5000, () -> main.viewState.tabIndex == MainScreen.TAB_CHAT && find("redeem_but") == null && app.waitLayout == null);
		assertEquals(MainScreen.TAB_CHAT, main.viewState.tabIndex);
		String thread = driver.post("get_messages", "{\"app_id\":\"shop1\",\"cust_id\":\"" + app.getRepository().getCustId() + "\",\"thread_id\":\""
				+ app.getRepository().getCustId() + "\",\"limit\":0}");
		assertTrue(thread, thread.contains("\"purchase_id\":\"" + purchaseId + "\""));

		// the private thread shows, no flyer popup over it: the toolbar's back leads to the public room
		runUntil(5000, () -> ChatTest.shows(main.messages, "Please redeem my coupon \"Two loaves\"."));
		tap("back");
		runUntil(5000, () -> ChatTest.shows(main.messages, "Fresh bread at seven"));
		assertEquals(null, main.threadId);
		assertTrue(ChatTest.shows(main.messages, "Fresh bread at seven"));

		// the shop redeems it; back in the app the coupon is among the used ones
		driver.post("redeem_coupon", "{\"admin_id\":\"" + ADMIN_ID + "\",\"app_id\":\"shop1\",\"purchase_id\":\"" + purchaseId + "\",\"notif_text\":\"Redeemed\"}");
		// Going to the background and back is what the wait below relies on to bring the redeemed
		// state into the app.
		driver.launched.pause().resume();
		runUntil(5000, () -> app.getRepository().getUsedPurchases().size() == 1 && app.getRepository().getUnusedPurchases().size() == 0);
		assertEquals(purchaseId, ((Purchase) app.getRepository().getUsedPurchases().elementAt(0)).getId());
		assertEquals(0, app.getRepository().getUnusedPurchases().size());
	}

	@Test
	public void aCouponRedeemedMeanwhileIsToldAlreadyRedeemed() throws Exception {
		seedShop(driver, 2 * 86400000L, false);
		driver.server.acceptPayments(true);
		final AppSell app = launchCustomer(driver);
		String purchaseId = buyForPickup(app);
		// The shop redeems the coupon before the customer asks, so the coupon dialog still shows
		// the redeem button.
		driver.post("redeem_coupon", "{\"admin_id\":\"" + ADMIN_ID + "\",\"app_id\":\"shop1\",\"purchase_id\":\"" + purchaseId + "\",\"notif_text\":\"Redeemed\"}");
		tap("redeem_but");
		tap("redeem_but");
		runUntil(5000, () -> "This coupon has already been redeemed.".equals(text("text")));
		assertEquals("This coupon has already been redeemed.", text("text"));
	}

	@Test
	public void theCustomerGivesTheShippingAddressWithItsRequiredFields() throws Exception {
		seedShop(driver, 2 * 86400000L, true);
		driver.server.acceptPayments(true);
		final AppSell app = launchCustomer(driver);
		buy(app);
		// shipping instead of pickup adds its price
		tapRow((com.lanretec.framework.ui.layout.LayoutListExItem) find("options_list"), 1);
		// The shipped price is 750 cents ($7.50), so the shipping adds $2.50 to the $5.00 coupon.
		assertEquals("Total: $7.50", text("text"));
		tap("pay0");
		runUntil(5000, () -> find("name_text") != null && app.dialogLayout.getAlpha() == 255);

		// the required fields left empty keep the form open and tell so
		tap("positive");
		assertTrue(find("error") != null);
		assertNotNull(find("name_text"));
		for (String[] field : new String[][] { { "name_text", "Ann Lee" }, { "address1_text", "2 Elm road" }, { "city_text", "Springfield" },
				{ "phone_text", "555-0199" }, { "email_text", "ann@mail.example" } }) {
			tap(field[0]);
			type(field[1]);
		}
		tap("positive");
		String answer = payOnPage();
		assertTrue(answer, answer.startsWith("purchase://status=0&purchase_id="));
		String purchaseId = answer.substring(answer.indexOf("purchase_id=") + 12);
		// a shipped coupon opens the customer's thread with the shop, not the coupon dialog
		final MainScreen main = (MainScreen) app.getCurrentScreen();
		runUntil(5000, () -> main.viewState.tabIndex == MainScreen.TAB_CHAT && app.waitLayout == null);
		assertEquals(MainScreen.TAB_CHAT, main.viewState.tabIndex);
		String bought = purchases(app, 1);
		assertTrue(bought, bought.contains("\"purchase_id\":\"" + purchaseId + "\"") && bought.contains("\"shipping_desc\":\"Courier\"")
				&& bought.contains("\"address1\":\"2 Elm road\"") && bought.contains("\"price\":750"));
	}

	@Test
	public void theCheckoutsFailuresAreTold() throws Exception {
		seedShop(driver, 2 * 86400000L, false);
		final AppSell app = launchCustomer(driver);
		// declined by the payment page
		buy(app);
		tap("pay0");
		// acceptPayments has not been switched on in this test yet, so the page declines with
		// status -1.
		assertTrue(payOnPage().startsWith("purchase://status=-1&"));
		runUntil(3000, () -> "The purchase failed.".equals(text("text")));
		assertEquals("The purchase failed.", text("text"));
		tap("single_positive");
		// The error dialog is closed, so the flyer popup and its buy button are back for the
		// second try.
		runUntil(2000, () -> app.dialogLayout == null && find("single_positive") == null);

		// the coupon ended while the checkout page was open
		driver.server.acceptPayments(true);
		tap("buy_but");
		runUntil(3000, () -> find("pay0") != null && app.dialogLayout.getAlpha() == 255);
		tap("pay0");
		runUntil(5000, () -> webView() != null && shadowOf(webView()).getLastLoadedUrl() != null);
		// Posting the same flyer id replaces it, here with an expire time a second in the past,
		// while the checkout page is still open.
		driver.post("add_update_flyer_v2", "{\"admin_id\":\"" + ADMIN_ID + "\",\"app_id\":\"shop1\",\"flyer_id\":\"shop1_1\",\"type\":3,\"title\":\"Two loaves\","
				+ "\"price\":500,\"limit\":10,\"expire_time\":" + (System.currentTimeMillis() - 1000) + ",\"pickup_branches\":\"all\"}");
		assertTrue(payOnPage().startsWith("purchase://status=-16&"));
		runUntil(3000, () -> "This offer has expired.".equals(text("text")));
		assertEquals("This offer has expired.", text("text"));
		// Neither failure leaves a purchase behind.
		assertEquals(0, app.getRepository().getUnusedPurchases().size());
	}
}
