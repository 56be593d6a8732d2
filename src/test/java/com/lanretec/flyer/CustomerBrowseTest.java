package com.lanretec.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lanretec.flyer.AppDriver.*;

import com.lanretec.framework.ui.layout.LayoutContainerItem;
import com.lanretec.framework.ui.layout.LayoutItem;
import com.lanretec.framework.ui.layout.LayoutListExItem;
import com.lanretec.framework.ui.layout.LayoutTextItem;

import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * J13: the customer browses the shop: the feed, a coupon's popup (pictures, countdown, like) and
 * the business page (about with its website link, a branch with its map, phone and hours).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerBrowseTest {

	AppDriver driver;

	@Before
	public void setUp() throws Exception {
		// as in a fresh process: the platform keeps the first context it was given (the first test's)
		java.lang.reflect.Field context = com.lanretec.framework.os.impl.AppContextHolder.class.getDeclaredField("appContext");
		context.setAccessible(true);
		// Must be set before the driver is built, so the launched app uses this test's
		// application.
		context.set(null, org.robolectric.RuntimeEnvironment.getApplication());
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/**
	 * The shop (about with a website, one branch open every day) and a coupon of 5.00, ten of them,
	 * ending expireIn ms from now; shipping adds a local shipping option of 2.50.
	 */
	static void seedShop(AppDriver driver, long expireIn, boolean shipping) throws Exception {
		driver.server.addManagedApp(FB_USER, "shop1", "Corner Bakery");
		driver.post("modify_app", "{\"admin_id\":\"" + ADMIN_ID + "\",\"app_id\":\"shop1\",\"name\":\"Corner Bakery\",\"about\":\"Fresh bread daily, see www.bakery.example\","
				+ "\"branches\":[{\"id\":\"b1\",\"name\":\"Main street\",\"address\":\"1 Main street\",\"phone\":\"555-0101\",\"latitude\":40.5,\"longitude\":-73.9,"
				+ "\"opening_hours\":[{\"from_dow\":0,\"to_dow\":6,\"from_hour\":0,\"from_min\":0,\"to_hour\":0,\"to_min\":0}]}]}");
		// a green picture of 320x240
		android.graphics.Bitmap wide = android.graphics.Bitmap.createBitmap(320, 240, android.graphics.Bitmap.Config.ARGB_8888);
		// Opaque green. The popup's pixel counts look for its RGB value, 0x43a047.
		wide.eraseColor(0xff43a047);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		wide.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		String picture = Base64.getEncoder().encodeToString(png.toByteArray());
		driver.post("add_update_flyer_v2", "{\"admin_id\":\"" + ADMIN_ID + "\",\"app_id\":\"shop1\",\"flyer_id\":\"shop1_1\",\"type\":3,\"title\":\"Two loaves\","
				+ "\"details\":\"Two loaves for the price of one\",\"picture\":\"" + picture + "\",\"content_type\":\"image/png\",\"price\":500,\"limit\":10,"
				+ "\"expire_time\":" + (System.currentTimeMillis() + expireIn) + ",\"pickup_branches\":\"all\""
				+ (shipping ? ",\"shippings\":[{\"desc\":\"Courier\",\"price\":250,\"is_international\":false}]" : "") + "}");
	}

	/** Launches the customer's app and waits for the feed */
	static AppSell launchCustomer(AppDriver driver) throws Exception {
		final AppSell app = driver.launch("customer", "shop1", null);
		// The business page needs the app details, so they are awaited along with the one flyer.
		runUntil(8000, () -> screenOf(app) == AppSell.SCREEN_MAIN && ((MainScreen) app.getCurrentScreen()).flyers.size() == 1
				&& app.getRepository().getAppDetails() != null);
		assertEquals(AppSell.SCREEN_MAIN, screenOf(app));
		return app;
	}

	/** Taps a row of a list near its top, where the row has no buttons */
	static void tapRow(LayoutListExItem list, int index) {
		LayoutItem row = (LayoutItem) list.items.elementAt(index);
		// Taps half the row's height down, but no more than 60 px. A 200 px row is tapped at 60,
		// an 80 px row at 40.
		tapAt(row.getAbsoluteX() + row.getWidth() / 2, row.getAbsoluteY() + Math.min(row.getHeight() / 2, 60));
	}

	static String post(AppDriver driver, String command, String body) {
		try {
			return driver.post(command, body);
		} catch (Exception e) {
			// Turns a failed request into a test failure, so the call can sit inside a runUntil
			// condition.
			throw new AssertionError(e);
		}
	}

	static String text(String id) {
		LayoutItem item = find(id);
		// Null when the item is absent. A present item must be a text item.
		return item != null ? ((LayoutTextItem) item).getText() : null;
	}

	@Test
	public void theCustomerOpensACouponLikesItAndSeesTheBusiness() throws Exception {
		// 2 days plus 5,400,000 ms, which is 1 h 30 min. The countdown starts at 02 days and 01
		// hour.
		seedShop(driver, 2 * 86400000L + 5400000L, false);
		final AppSell app = launchCustomer(driver);
		MainScreen main = (MainScreen) app.getCurrentScreen();

		// the coupon's row opens its popup: the countdown runs, the buy button shows
		tapRow(main.flyerList, 1);
		runUntil(3000, () -> find("buy_but") != null && app.popupLayout.getAlpha() == 255);
		assertNotNull(find("buy_but"));
		assertEquals("02", text("countdown_days"));
		assertEquals("01", text("countdown_hours"));
		final String secs = text("countdown_secs");
		// The seconds must change within 2.5 s, showing that the countdown ticks.
		runUntil(2500, () -> !secs.equals(text("countdown_secs")));
		assertTrue(!secs.equals(text("countdown_secs")));
		assertEquals("0", text("likes"));

		// a like counts in the popup and on the server
		tap("like_but");
		// The popup counts the like at once. The server is polled because its count lands later.
		assertEquals("1", text("likes"));
		String asked = "{\"app_id\":\"shop1\",\"cust_id\":\"" + app.getRepository().getCustId() + "\",\"flyer_id\":\"shop1_1\"}";
		runUntil(3000, () -> post(driver, "get_flyer", asked).contains("\"is_liked\":true"));
		assertTrue(post(driver, "get_flyer", asked).contains("\"likes\":1"));

		// the picture opens whole, and the close button first closes the picture, then the popup
		tapRow((LayoutListExItem) find("pics_list"), 0);
		runUntil(1000, () -> find("pic_image") != null);
		assertEquals("showpic", app.popupLayout.getState());
		// at its own size at the top (under the close button), then centred by a tap, with the
		// backdrop above and below
		runUntil(1000, () -> pixels(draw(), 0, 0, 320, 470, 0x43a047) == 320 * 240 - 44 * 44);
		assertEquals(320 * 240 - 44 * 44, pixels(draw(), 0, 0, 320, 470, 0x43a047));
		tapAt(160, 300);
		// Centred in 470 px, the picture spans rows 115 to 355, since (470 - 240) / 2 = 115.
		runUntil(2000, () -> pixels(draw(), 0, 115, 320, 355, 0x43a047) == 320 * 240);
		android.graphics.Bitmap centred = draw();
		assertEquals(320 * 240, pixels(centred, 0, 115, 320, 355, 0x43a047));
		// Above: 320 x 115 = 36,800 backdrop pixels of colour 0, less the close button's 1,936.
		// Below: all 36,800.
		assertEquals(320 * 115 - 44 * 44, pixels(centred, 0, 0, 320, 115, 0));
		assertEquals(320 * 115, pixels(centred, 0, 355, 320, 470, 0));
		tap("close_dialog");
		runUntil(1000, () -> find("pic_image") == null);
		// The first close only leaves the picture state; the popup stays until the second close.
		assertNull(app.popupLayout.getState());
		tap("close_dialog");
		runUntil(1000, () -> app.popupLayout == null && find("buy_but") == null);
		assertNull(find("buy_but"));

		// the business page: about with the website link, the branch with its map, phone and hours
		main.selectTab(MainScreen.TAB_BUSINESS);
		runUntil(3000, () -> main.branchList.items.size() == 4);
		LayoutContainerItem branch = (LayoutContainerItem) main.branchList.items.elementAt(2);
		String shown = texts(branch);
		assertTrue(shown, shown.contains("1 Main street\n") && shown.contains("555-0101\n") && shown.contains("Open now"));
		// the website in the about text opens in the browser
		final LayoutItem link = linkIn((LayoutContainerItem) main.branchList.items.elementAt(1));
		assertNotNull(link);
		// the pager has come to the business page
		runUntil(3000, () -> link.getAbsoluteX() >= 0 && link.getAbsoluteX() < 320 && main.pager.getComponent().scrollX == 0);
		tapAt(link.getAbsoluteX() + link.getWidth() / 2, link.getAbsoluteY() + link.getHeight() / 2);
		android.content.Intent browser = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(browser);
		// The www address in the about text opens with an http scheme added.
		assertEquals("http://www.bakery.example", browser.getDataString());
	}

	/**
	 * J16: a job that needs a known customer asks for the login. Nothing in the app asks yet (no
	 * caller of requireLogin), so the test asks as such a job would.
	 */
	@Test
	public void theCustomerLogsInWithFacebookAfterACancelledLogin() throws Exception {
		seedShop(driver, 86400000L, false);
		final AppSell app = launchCustomer(driver);
		// An array, so the lambda can count the runs.
		final int[] ran = new int[1];
		Runnable job = () -> ran[0]++;

		app.requireLogin("Log in to go on", true, job);
		runUntil(3000, () -> find("fblogin") != null && app.dialogLayout.getAlpha() == 255);
		assertEquals("Log in to go on", text("title"));
		tap("close");
		runUntil(2000, () -> app.dialogLayout == null && find("fblogin") == null);
		// A closed login dialog never runs the job.
		assertEquals(0, ran[0]);

		app.requireLogin("Log in to go on", true, job);
		runUntil(3000, () -> find("fblogin") != null && app.dialogLayout.getAlpha() == 255);
		tap("fblogin");
		runUntil(5000, () -> ran[0] == 1 && app.waitLayout == null);
		assertEquals(1, ran[0]);
		String custId = app.getRepository().getCustId();
		String customer = driver.post("get_customer", "{\"app_id\":\"shop1\",\"cust_id\":\"" + custId + "\",\"other_cust_id\":\"" + custId + "\"}");
		assertTrue(customer, customer.contains("\"auth_type\":1"));
		// known now: the job runs at once
		app.requireLogin("Log in to go on", true, job);
		// With the customer known, the job runs within the call and no dialog opens.
		assertEquals(2, ran[0]);
		assertNull(app.dialogLayout);
	}

	/** The first link (a button) in the rich text of a row */
	static LayoutItem linkIn(LayoutContainerItem row) {
		for (int i = 0; i < row.items.size(); i++) {
			LayoutItem item = (LayoutItem) row.items.elementAt(i);
			// Only a button whose parent is rich text counts as a link. The search is depth first
			// and returns null if none is found.
			if (item instanceof com.lanretec.framework.ui.layout.LayoutButtonItem && row instanceof com.lanretec.framework.ui.layout.LayoutRichTextItem) {
				return item;
			}
			LayoutItem found = item instanceof LayoutContainerItem ? linkIn((LayoutContainerItem) item) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The texts of the items in a container, one a line */
	static String texts(LayoutContainerItem row) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < row.items.size(); i++) {
			LayoutItem item = (LayoutItem) row.items.elementAt(i);
			if (item instanceof LayoutContainerItem) {
				all.append(texts((LayoutContainerItem) item));
			} else if (item instanceof LayoutTextItem && ((LayoutTextItem) item).getText() != null) {
				// Items without text are skipped. Each text ends with a newline, so a check for
				// "555-0101\n" matches an item whose text ends there.
				all.append(((LayoutTextItem) item).getText()).append('\n');
			}
		}
		return all.toString();
	}
}
