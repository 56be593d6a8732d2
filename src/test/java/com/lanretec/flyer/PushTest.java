package com.lanretec.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lanretec.flyer.AppDriver.*;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.ui.layout.LayoutTextItem;

import java.net.HttpURLConnection;
import java.net.URL;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * J3: the engine service's push receiver registers the device (its Android id) with the push
 * stand-in; what the shop server pushes shows as a system notification, and opening it routes the
 * app as AppSell.onNotificationOpened says for its type.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

	static final String DEVICE = "a1b2c3d4e5f60718";

	AppDriver driver;
	Application context;
	NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		AppConfig.clear();
		AppConfig.save();
		context = RuntimeEnvironment.getApplication();
		// the device id the app sends the server is the push token too
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
		notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		driver.server.addManagedApp(FB_USER, "shop1", "Corner Bakery");
	}

	@After
	public void tearDown() {
		driver.close();
	}

	List<Notification> shown() {
		return shadowOf(notifications).getAllNotifications();
	}

	/** The app goes to the background, as when the user leaves it */
	void leave() {
		driver.launched.pause().stop();
	}

	/**
	 * Opens the notification as the user does: its intent goes to the app's receiver, which starts
	 * the activity; the system hands that intent to the running one and brings it to the front.
	 */
	void open(Notification n) throws Exception {
		n.contentIntent.send();
		idle();
		Intent started = shadowOf(context).getNextStartedActivity();
		assertNotNull(started);
		driver.launched.newIntent(started);
		idle();
		driver.launched.restart().resume();
		idle();
	}

	void postFlyer(String id, String notif) throws Exception {
		driver.post("add_update_flyer_v2", "{\"admin_id\":\"" + ADMIN_ID + "\",\"app_id\":\"shop1\",\"flyer_id\":\"" + id + "\",\"title\":\"Bread\","
				+ "\"notif_title\":\"" + notif + "\",\"item_name\":\"Cake\",\"price\":500,\"details\":\"Fresh bread every morning\"}");
	}

	@Test
	public void aNewFlyerShowsAsANotificationThatOpensTheFlyer() throws Exception {
		final AppSell app = driver.launch("customer", "shop1", null, null);
		runUntil(8000, () -> screenOf(app) == AppSell.SCREEN_MAIN);
		runUntil(1500, () -> false);
		leave();
		postFlyer("shop1_2", "Fresh bread today");
		assertTrue(driver.push.getSent().contains(DEVICE + " FLYER|shop1_2|Fresh bread today"));

		runUntil(5000, () -> shown().size() == 1);
		assertEquals(1, shown().size());
		Notification n = shown().get(0);
		assertEquals("Fresh bread today", shadowOf(n).getContentText().toString());

		open(n);
		runUntil(5000, () -> find("pics_list") != null);
		assertNotNull(find("pics_list"));
		assertEquals(AppSell.SCREEN_MAIN, screenOf(app));
		assertEquals(0, shown().size());
	}

	/** A purchase made at the checkout page, as the customer's browser does; its id */
	String purchase(String flyerId, String custId, long price) throws Exception {
		driver.server.acceptPayments(true);
		HttpURLConnection http = (HttpURLConnection) new URL(driver.server.getBaseUrl() + "checkout/pay?app_id=shop1&flyer_id=" + flyerId + "&cust_id=" + custId + "&price=" + price).openConnection();
		http.setInstanceFollowRedirects(false);
		String to = http.getHeaderField("Location");
		assertTrue(to, to.startsWith("purchase://status=0&purchase_id="));
		return to.substring(to.lastIndexOf('=') + 1);
	}

	/**
	 * The merchant's app: a message in the foreground shows as a note; opened from the background, a
	 * message opens its room and a purchase the main screen.
	 */
	@Test
	public void theMerchantsNotificationsRouteByTypeAndPlace() throws Exception {
		// the owner answered the once-popups, whose text item would hide the note's
		AppConfig.setBoolean("WAS_LAUNCHED_POPUP_SHOWN", true);
		AppConfig.setBoolean("WAS_FB_POPUP_SHOWN", true);
		AppConfig.save();
		final AppSell app = driver.launch("admin", "shop1", ADMIN_ID, null);
		runUntil(8000, () -> screenOf(app) == AppSell.SCREEN_MAIN);
		runUntil(1500, () -> false);
		driver.post("send_message", "{\"app_id\":\"shop1\",\"cust_id\":\"c9\",\"device_id\":\"c9dev\",\"thread_id\":\"c9\",\"message\":\"Is it fresh?\",\"message_id\":\"m1\"}");
		runUntil(5000, () -> find("text") != null);
		assertEquals("Is it fresh?", ((LayoutTextItem) find("text")).getText());
		assertEquals(0, shown().size());
		assertEquals(AppSell.SCREEN_MAIN, screenOf(app));
		tap("text");
		// the text after the type and id is optional
		app.onNotificationOpened("MSG|c9");

		leave();
		driver.post("send_message", "{\"app_id\":\"shop1\",\"cust_id\":\"c9\",\"device_id\":\"c9dev\",\"thread_id\":\"c9\",\"message\":\"Hello?\",\"message_id\":\"m2\"}");
		runUntil(5000, () -> shown().size() == 1);
		assertEquals("Hello?", shadowOf(shown().get(0)).getContentText().toString());
		open(shown().get(0));
		runUntil(3000, () -> screenOf(app) == AppSell.SCREEN_CHAT);
		assertEquals(AppSell.SCREEN_CHAT, screenOf(app));

		leave();
		postFlyer("shop1_3", "Cakes");
		purchase("shop1_3", "c9", 500);
		runUntil(5000, () -> shown().size() == 1);
		assertEquals("Bread", shadowOf(shown().get(0)).getContentText().toString());
		open(shown().get(0));
		runUntil(3000, () -> screenOf(app) == AppSell.SCREEN_MAIN);
		assertEquals(AppSell.SCREEN_MAIN, screenOf(app));
		assertEquals(0, shown().size());
	}

	/** The customer's app: a purchase's status change, opened from the background, sets its status and opens the chat */
	@Test
	public void aStatusChangeOpenedFromTheBackgroundMarksThePurchase() throws Exception {
		postFlyer("shop1_3", "Cakes");
		final AppSell app = driver.launch("customer", "shop1", null, null);
		runUntil(8000, () -> screenOf(app) == AppSell.SCREEN_MAIN && AppConfig.getString("CUST_ID", null) != null);
		final String purchaseId = purchase("shop1_3", AppConfig.getString("CUST_ID", null), 500);
		app.getRepository().refreshAll(null);
		runUntil(3000, () -> app.getRepository().getPurchaseById(purchaseId) != null);
		assertEquals(0, app.getRepository().getPurchaseById(purchaseId).getStatus());

		leave();
		driver.post("coupon_change_status", "{\"admin_id\":\"" + ADMIN_ID + "\",\"app_id\":\"shop1\",\"purchase_id\":\"" + purchaseId + "\",\"status\":2,\"notif_text\":\"Your cake is ready\"}");
		runUntil(5000, () -> shown().size() == 1);
		assertEquals("Your cake is ready", shadowOf(shown().get(0)).getContentText().toString());
		open(shown().get(0));
		runUntil(3000, () -> ((MainScreen) app.getCurrentScreen()).viewState.tabIndex == MainScreen.TAB_CHAT);
		assertEquals(2, app.getRepository().getPurchaseById(purchaseId).getStatus());
		assertEquals(MainScreen.TAB_CHAT, ((MainScreen) app.getCurrentScreen()).viewState.tabIndex);
	}
}
