package com.lanretec.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lanretec.flyer.AppDriver.*;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.ui.layout.LayoutButtonItem;
import com.lanretec.framework.ui.layout.LayoutItem;
import com.lanretec.framework.ui.layout.LayoutTextItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * J11: the owner of a published shop, launched from OSUIProcess against the stand-ins, subscribes:
 * from the trial reminder, through the subscribe dialog's plans and the vendor choice, to the
 * plan's status page in the web dialog; with a promo code; and the gates that need a valid
 * subscription. The server stand-in holds the subscription; its payment page declines until the
 * test accepts payments.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubscriptionTest {

	AppDriver driver;
	AppSell app;
	/**
	 * JUnit makes a new instance for each test, so ran starts false every time; only running the
	 * held job sets it.
	 */
	boolean ran;
	final Runnable job = () -> ran = true;

	@Before
	public void setUp() throws Exception {
		// the device's settings as a new install has them (the store outlives a test in this JVM)
		for (String key : new String[] { "LAST_TRIAL_POPUP_TIME", "SUBSCRIBE_PROMO_CODE", "SUBSCRIBE_PROMO_CODE_DESC", "SUBSCRIBE_PLANS", "SUBSCRIBE_VENDORS", "SUBSCRIBE_TRIAL_DAYS" }) {
			AppConfig.remove(key);
		}
		driver = new AppDriver();
		// launch() waits for the account to report publish state 3, so the shop needs that state
		// on the server before the app starts.
		driver.server.addManagedApp(FB_USER, "shop1", "Corner Bakery");
		driver.server.setPublishState("shop1", 3);
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/** The admin app on its main screen, with the app details and the subscribe offer from the server */
	void launch() throws Exception {
		app = driver.launch("admin", "shop1", ADMIN_ID);
		// The reminder and the subscribe dialog read the plans from settings, so the wait also
		// covers their arrival. This result is not checked; the assertion after it reports a
		// timeout.
		runUntil(8000, () -> screenOf(app) == AppSell.SCREEN_MAIN && app.appModel.getAccount() != null && app.appModel.getAccount().getPublishState() == 3
				&& AppConfig.get("SUBSCRIBE_PLANS") != null && !app.isDialogShown());
		assertEquals(AppSell.SCREEN_MAIN, screenOf(app));
	}

	static String text(String id) {
		LayoutItem item = find(id);
		// Buttons and text items keep their text in different classes. A missing id gives null,
		// and any other item type fails the cast.
		return item instanceof LayoutButtonItem ? ((LayoutButtonItem) item).getText() : item != null ? ((LayoutTextItem) item).getText() : null;
	}

	static void waitFor(String id) throws Exception {
		assertTrue("no " + id, runUntil(5000, () -> find(id) != null));
	}

	String serverApp() throws Exception {
		// This reads the server's own record, so the assertions see what the server holds rather
		// than the app's model.
		return driver.post("get_app_details", "{\"admin_id\":\"" + ADMIN_ID + "\",\"app_id\":\"shop1\"}");
	}

	/** The plan's status page in the web dialog, submitted: it ends on subscribe://status=… */
	void payOnStatusPage(String plan, String vendor) throws Exception {
		assertTrue(runUntil(5000, () -> driver.webView() != null));
		String url = shadowOf(driver.webView()).getLastLoadedUrl();
		// The vendor must be in the query and the plan must come last, so the URL's parameter
		// order matters here.
		assertTrue(url, url.contains("vendor=" + vendor) && url.endsWith("plan=" + plan));
		driver.webSubmit(driver.webPage(), "pay");
	}

	@Test
	public void theTrialReminderLeadsToASubscriptionWithAVendorAndThenTheHeldJobRuns() throws Exception {
		// Without this, submitting the status page is declined, as in the second test.
		driver.server.acceptPayments(true);
		launch();
		// a trial is not a valid subscription
		assertFalse(app.isSubscriptionValid());
		// the trial of 14 days has just begun: the reminder takes the job (a flyer's post) until answered
		assertTrue(app.checkSubscriptionReminder(job));
		waitFor("positive");
		assertEquals("Your free trial ends in 14 days.", text("title"));
		// once a day only
		assertFalse(app.checkSubscriptionReminder(job));

		tap("positive");
		waitFor("plan1");
		assertEquals("Keep your shop published", text("title"));
		assertEquals("4.99/mo", text("plan0"));
		assertEquals("49.99/yr", text("plan1"));
		assertEquals("Free for the first 14 days", text("trial_text"));

		// two vendors: the choice comes first
		tap("plan0");
		waitFor("option1");
		assertEquals("Card", text("option0"));
		assertEquals("Bank transfer", text("option1"));
		tap("option0");
		payOnStatusPage("month", "card");

		// This wait's result is not checked; the assertions that follow fail if the page never
		// finished.
		runUntil(5000, () -> "Done!".equals(text("title")));
		assertEquals("Your subscription is active. Your shop stays published.", text("text"));
		assertNull(driver.webView());
		assertTrue(app.isSubscriptionValid());
		assertTrue(serverApp().contains("\"subscription_state\":3"));
		assertTrue(serverApp().contains("\"plan\":\"month\""));
		// The job is still held after the payment. Only the confirmation tap runs it.
		assertFalse(ran);
		tap("single_positive");
		assertTrue(ran);
	}

	@Test
	public void theGatesRefuseUntilTheSubscriptionIsPaidAndADeclinedPaymentIsRetried() throws Exception {
		launch();
		// unsubscribed on the server, and the app details refreshed
		final int[] status = { 1, 1 };
		app.appModel.unsubscribe(s -> status[0] = s);
		runUntil(5000, () -> status[0] == 0);
		// The details are fetched again so that the app's model matches the server before the
		// gates are checked.
		app.appModel.fetchAppDetails(s -> status[1] = s);
		runUntil(5000, () -> status[1] == 0);
		assertTrue(serverApp().contains("\"subscription_state\":0"));

		assertFalse(app.isSubscriptionValid());
		// This refuses and does not run the job. It runs only once validateSubscription succeeds
		// after the payment.
		assertFalse(app.validateSubscription(job));
		waitFor("single_positive");
		assertEquals("This needs an active subscription.", text("title"));
		assertFalse(ran);

		// the prompt opens the subscribe dialog; the yearly plan by bank transfer is declined
		tap("single_positive");
		waitFor("plan1");
		tap("plan1");
		waitFor("option1");
		tap("option1");
		payOnStatusPage("year", "bank");
		runUntil(5000, () -> find("positive") != null);
		assertEquals("The subscription failed (error -1).", text("text"));
		assertTrue(serverApp().contains("\"subscription_state\":0"));

		// the retry opens the same status page again, and this time the payment goes through
		driver.server.acceptPayments(true);
		tap("positive");
		payOnStatusPage("year", "bank");
		runUntil(5000, () -> "Done!".equals(text("title")));
		assertTrue(serverApp().contains("\"subscription_state\":3"));
		assertTrue(app.isSubscriptionValid());
		assertTrue(app.validateSubscription(job));
		assertTrue(ran);
	}

	@Test
	public void aPromoCodeIsRedeemedOrRefusedAndAFreeOneSubscribesWithoutPayment() throws Exception {
		driver.server.addPromoCode("OLD10", "10 % off", 10, true);
		driver.server.addPromoCode("FREE100", "A free year", 100, false);
		launch();
		app.showSubscribeDialog(null);
		waitFor("promo_code");

		// an expired code (-13): a note, and the code is dropped
		tap("promo_code");
		// The code is typed in lower case, but the text shown later names it in upper case.
		type("old10");
		tap("promo_but");
		runUntil(5000, () -> find("text") != null && "This promo code has expired.".equals(text("text")));
		assertEquals("This promo code has expired.", text("text"));
		// the expired code refetches the plans without a code; its late answer would drop the next code
		runUntil(5000, () -> app.getRepository().api.calls.isEmpty());

		// a code of 100 %: the dialog comes back with its one plan, which uses the code
		app.showSubscribeDialog(null);
		waitFor("promo_code");
		tap("promo_code");
		type("free100");
		tap("promo_but");
		runUntil(5000, () -> "A free year".equals(text("plan0")));
		assertEquals("Promo code FREE100: A free year", text("promo_text"));
		assertNull(find("plan1"));

		// the code expires before it is used: the -13 offers a retry, which reopens the dialog
		driver.server.addPromoCode("FREE100", "A free year", 100, true);
		tap("plan0");
		runUntil(5000, () -> find("positive") != null);
		assertEquals("This promo code has expired.", text("text"));
		driver.server.addPromoCode("FREE100", "A free year", 100, false);
		tap("positive");
		waitFor("plan0");
		tap("plan0");
		runUntil(5000, () -> "Done!".equals(text("title")));
		assertTrue(serverApp().contains("\"subscription_state\":3"));
		// After the free subscription, the code is no longer kept in settings.
		assertNull(AppConfig.get("SUBSCRIBE_PROMO_CODE"));
		assertTrue(app.isSubscriptionValid());
	}
}
