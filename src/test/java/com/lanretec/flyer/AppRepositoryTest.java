/*
 * Checks AppRepository's requests against a ShopServer started on loopback, with the same calls
 * the app makes. Before each test, setUp starts the server, points AppConfig's SERVER_URL at it,
 * wipes stored settings and creates the AppSell instance. The admin, customer and adminWithApp
 * builders set APP_TYPE, APP_ID and the static AppRepository.adminMode, then create a repository
 * whose ApiClient is also placed in AppSell as its image loader. Answers arrive through callbacks
 * run on the main looper, so every wait goes through waitFor, which pumps that looper. AppConfig
 * defaults and adminMode are static, so they are shared across tests, and each builder resets
 * them.
 */
package com.lanretec.flyer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.os.impl.AppContextHolder;
import com.lanretec.framework.ui.impl.UIManagerHolder;
import com.lanretec.framework.util.JsonArray;
import com.lanretec.framework.util.JsonObject;
import com.lanretec.stubs.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.function.BooleanSupplier;

/**
 * The data layer's exchanges with the shop server stand-in on loopback, through AppRepository as
 * the app calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRepositoryTest {
	/** The Facebook stand-in user the server knows, with two pages */
	static final String FB_TOKEN = "fb:100000000000001:token";

	/**
	 * The errorStatusReachesTheCallback test sets this to null after stopping the server, so
	 * tearDown does not stop it a second time.
	 */
	ShopServer server;

	/** A request's outcome */
	static class Result implements ResultCallback {
		/**
		 * Holds null until the callback fires, so a null value means "no answer yet" and 0 is a
		 * real status.
		 */
		Integer status;

		public void onResult(int status) {
			this.status = status;
		}

		/**
		 * Pumps the main looper until onResult runs, then returns its status: 0 on success,
		 * negative on failure, as the tests assert.
		 */
		int await() {
			waitFor(() -> status != null);
			return status;
		}
	}

	/** The messages a room is handed */
	static class Room implements MessageStore {
		final Vector messages = new Vector();

		/**
		 * Left empty because these tests only collect the messages that onNewMessages hands over.
		 */
		public void onReset() {
		}

		public void onNewMessages(Vector chatMessages) {
			messages.addAll(chatMessages);
		}
	}

	/** Runs the main looper, where the answers are handed on, until the condition holds. */
	static void waitFor(BooleanSupplier condition) {
		// Allows 20 seconds in total; after that the assertion fails the test.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs the tasks queued on the main looper, where answers are delivered; without this
			// the callbacks never run and the wait times out.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// The short sleep gives the request threads time to finish before the next check.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and getBaseUrl then gives the URL with the port
		// actually chosen.
		server = ShopServer.start(0, null);
		AppContextHolder.setContext(RuntimeEnvironment.getApplication());
		AppConfig.setDefault("SERVER_URL", server.getBaseUrl());
		AppConfig.setDefault("APP_TYPE", "admin");
		// The defaults are set first, then stored values are cleared and saved, so lookups fall
		// back to this server and admin type and not to what an earlier test wrote.
		AppConfig.clear();
		AppConfig.save();
		// the application the repository reports to
		new AppSell(null);
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
		// customer() sets an APP_ID default; clearing it here stops the next test from starting
		// with that app id.
		AppConfig.setDefault("APP_ID", null);
	}

	/**
	 * A repository on its own client, which is also the app's image loader, as AppSell.onCreate
	 * makes them.
	 */
	private static AppRepository repository() {
		ApiClient api = new ApiClient();
		try {
			// The field is looked up by name and opened with setAccessible; it is set on the
			// AppSell created in setUp, so image downloads share the repository's client and its
			// cache.
			Field loader = AppSell.class.getDeclaredField("imageLoader");
			loader.setAccessible(true);
			loader.set(AppSell.getInstance(), api);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return new AppRepository(api);
	}

	private AppRepository admin() {
		AppConfig.setDefault("APP_TYPE", "admin");
		// adminMode is static and shared by all tests, so it is set before the repository is
		// built.
		AppRepository.adminMode = true;
		return repository();
	}

	/** A customer of the app, on a device with nothing written yet */
	private AppRepository customer(String appId) {
		// Clears what an earlier admin login stored, such as ADMIN_ID, so the customer starts as a
		// new device.
		AppConfig.clear();
		AppConfig.save();
		AppConfig.setDefault("APP_TYPE", "customer");
		AppConfig.setDefault("APP_ID", appId);
		AppRepository.adminMode = false;
		return repository();
	}

	/** An admin signed up with the app of his first page */
	private AppRepository adminWithApp() {
		AppRepository admin = admin();
		// The order matters: createApp takes its page id from getPages, which is filled only by
		// fetchPages, which needs the login.
		assertEquals(0, login(admin));
		Result pages = new Result();
		admin.fetchPages(pages);
		assertEquals(0, pages.await());
		Result created = new Result();
		admin.createApp(((PageInfo) admin.getPages().elementAt(0)).getPageId(), created);
		assertEquals(0, created.await());
		return admin;
	}

	private static int login(AppRepository admin) {
		Result result = new Result();
		admin.login(FB_TOKEN, result);
		return result.await();
	}

	/**
	 * images maps a field name to an absolute file path, and may be null. The return value is the
	 * request's status.
	 */
	private static int post(AppRepository admin, String id, int type, String title, Hashtable images, long price, long expiry, int limit) {
		JsonObject values = new JsonObject();
		values.put("TITLE", title);
		// an image field holds its local file's name until the upload puts the URL there
		if (images != null)
			values.put("IMAGE1", new File((String) images.get("IMAGE1")).getName());
		Result result = new Result();
		// The byte array and template string are fixed filler. The purchase test passes type 3
		// with price, expiry and limit for the flyer it checks out.
		admin.addOrUpdateFlyer(id, true, type, "New: " + title, title, new byte[] { 1, 2, 3 }, values, "TEMPLATE|t1|0|0",
				null, images, "About " + title, false, price, expiry, limit, null, null, null, result);
		return result.await();
	}

	@Test
	public void adminSignsUpListsPagesAndCreatesApp() {
		AppRepository admin = admin();
		assertEquals(0, login(admin));
		// The server builds the admin id from the user number in the token: 100000000000001
		// becomes adm100000000000001.
		assertEquals("adm100000000000001", AppConfig.getString("ADMIN_ID", null));

		Result pages = new Result();
		admin.fetchPages(pages);
		assertEquals(0, pages.await());
		assertEquals(2, admin.getPages().size());
		// No app exists yet, so the purchases cache is empty. After createApp, the same fetch
		// returns one entry that is an app.
		assertEquals(0, admin.getPurchasesCache().size());
		assertNull(admin.getProfile());

		PageInfo page = (PageInfo) admin.getPages().elementAt(0);
		Result created = new Result();
		admin.createApp(page.getPageId(), created);
		assertEquals(0, created.await());
		assertEquals(page.getPageId(), admin.getAppId());
		assertEquals(page.getPageId(), AppConfig.getString("APP_ID", null));
		assertEquals(page.getName(), admin.getAppDetails().getName());

		pages = new Result();
		admin.fetchPages(pages);
		assertEquals(0, pages.await());
		assertEquals(1, admin.getPurchasesCache().size());
		assertTrue(((PageInfo) admin.getPurchasesCache().elementAt(0)).isApp());
	}

	@Test
	public void customerStartAuthenticatesAndLoadsDetailsAndFeed() {
		AppRepository admin = adminWithApp();
		String appId = admin.getAppId();
		assertEquals(0, post(admin, admin.generateId(), 0, "Bread", null, 0, 0, 0));

		AppRepository customer = customer(appId);
		// The customer repository starts loading on its own when created, so the test waits for
		// the feed, the details and the customer record all together.
		waitFor(() -> customer.getFlyers().size() == 1 && customer.getAppDetails().getName() != null
				&& customer.customers.getObject(customer.getCustId()) != null);
		assertEquals(admin.getAppDetails().getName(), customer.getAppDetails().getName());
		assertEquals("Bread", ((Flyer) customer.getFlyers().elementAt(0)).getTitle());
		assertEquals(customer.getCustId(), AppConfig.getString("CUST_ID", null));
		assertTrue(AppConfig.getString("FLYERS", "").contains("Bread"));
	}

	@Test
	public void flyerIsPostedWithItsImageAndReadBackInTheFeed() throws Exception {
		AppRepository admin = adminWithApp();
		// The eight-byte PNG signature plus one more byte, nine bytes in all, so the cached copy
		// can be compared byte for byte.
		byte[] image = new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 7 };
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMAGE1_1.png");
		FileOutputStream out = new FileOutputStream(file);
		out.write(image);
		out.close();
		Hashtable images = new Hashtable();
		images.put("IMAGE1", file.getAbsolutePath());
		String id = admin.generateId();

		assertEquals(0, post(admin, id, 0, "Cake", images, 0, 0, 0));
		Flyer flyer = admin.getFlyerById(id);
		assertNotNull(flyer);
		assertEquals("Cake", flyer.getTitle());
		String url = flyer.getFieldValues().getString("IMAGE1");
		// After the upload, IMAGE1 no longer holds the file name but a URL on this server.
		assertTrue(url, url.startsWith(server.getBaseUrl()));

		final Integer[] status = new Integer[1];
		admin.api.download(url, url, new ValueCallback() {
			public void onValue(int s, String value) {
				status[0] = s;
			}
		});
		waitFor(() -> status[0] != null);
		assertEquals(0, status[0].intValue());
		// The downloaded bytes are read back from the UI manager's image cache under the same URL.
		InputStream in = UIManagerHolder.getInstance().getImage(url).openStream();
		byte[] cached = new byte[image.length];
		assertEquals(image.length, in.read(cached));
		assertArrayEquals(image, cached);
	}

	@Test
	public void messageIsSentAndReadBackInItsRoom() {
		String appId = adminWithApp().getAppId();
		AppRepository sender = customer(appId);
		sender.loadPublicThreads(new Room());
		Result sent = new Result();
		sender.sendMessage(sender.createMessage("Open on Sunday?", null), sent);
		assertEquals(0, sent.await());
		// sentMessages empties once the server has taken the message, so the reader built next can
		// find it there.
		waitFor(() -> sender.sentMessages.isEmpty());

		// another device of the same customer reads the room from the server
		AppConfig.remove("PUBLIC_ROOM");
		AppRepository reader = repository();
		waitFor(() -> reader.getPublicThreads().size() == 1);
		ChatMessage message = (ChatMessage) reader.getPublicThreads().elementAt(0);
		assertEquals("Open on Sunday?", message.getText());
		assertEquals(sender.getCustId(), message.getCustomerId());
		assertTrue(message.getTime() > 0);
	}

	@Test
	public void purchaseStatusIsChanged() throws Exception {
		AppRepository admin = adminWithApp();
		String couponId = admin.generateId();
		// The expiry is one day ahead (86,400,000 ms is 24 h), with price 1000 and a limit of 10.
		assertEquals(0, post(admin, couponId, 3, "Pizza", null, 1000, System.currentTimeMillis() + 86400000L, 10));
		server.acceptPayments(true);
		HttpURLConnection checkout = (HttpURLConnection) new URL(server.getBaseUrl() + "checkout/pay?app_id=" + admin.getAppId()
				+ "&flyer_id=" + couponId + "&cust_id=c1&price=1000").openConnection();
		// Redirects are not followed, so the Location header can be read. The purchase id is
		// whatever follows its last '='.
		checkout.setInstanceFollowRedirects(false);
		String location = checkout.getHeaderField("Location");
		assertTrue(location, location.startsWith("purchase://status=0&purchase_id="));
		String purchaseId = location.substring(location.lastIndexOf('=') + 1);

		Result loaded = new Result();
		admin.loadPurchasesByFilter(0, loaded);
		assertEquals(0, loaded.await());
		assertEquals(0, admin.getPurchaseById(purchaseId).getStatus());

		Result changed = new Result();
		admin.changeCouponStatus(admin.getPurchaseById(purchaseId), 2, "Your pizza is ready", changed);
		assertEquals(0, changed.await());
		loaded = new Result();
		admin.loadPurchasesByFilter(0, loaded);
		assertEquals(0, loaded.await());
		assertEquals(2, admin.getPurchaseById(purchaseId).getStatus());
	}

	/** A room's message of a purchase not loaded yet stays pending over syncs; its time's offset counts */
	@Test
	public void aMessageOfAPurchaseNotLoadedStaysPendingOverSyncs() {
		AppRepository repo = customer("app1");
		JsonObject m = new JsonObject();
		m.put("message_id", "m1");
		m.put("purchase_id", "p1");
		m.put("message_time", "2026-06-01T12:30:00.000+02:00");
		JsonArray source = new JsonArray();
		source.add(m);
		JsonArray archive = new JsonArray();
		Hashtable active = new Hashtable();
		// The first sync reports a change. The second sync with the same source must not queue a
		// second request for purchase p1, so one pending request remains.
		assertTrue(repo.syncMessages(source, archive, active, null));
		repo.syncMessages(source, archive, active, null);
		assertEquals(1, repo.pendingRequests.size());
		// The +02:00 offset is subtracted: 12:30 at +02:00 is the same instant as 10:30 UTC.
		assertEquals(AppSell.parseIsoTime("2026-06-01T10:30:00.000Z"), ((ChatMessage) active.get("m1")).getTime());
		assertEquals("1.234k", AppSell.formatCompactNumber(1234, 10));
	}

	@Test
	public void errorStatusReachesTheCallback() {
		AppRepository admin = admin();
		Result refused = new Result();
		admin.login("not-a-token", refused);
		assertEquals(-1, refused.await());
		// A refused login returns -1 and stores no ADMIN_ID.
		assertNull(AppConfig.getString("ADMIN_ID", null));

		// no server at all: the transport's error
		server.stop();
		// With nothing listening, the failure comes from the transport; only a negative status is
		// asserted, not its exact value.
		server = null;
		Result unreachable = new Result();
		admin.login(FB_TOKEN, unreachable);
		assertTrue(unreachable.await() < 0);
	}
}
