package com.lanretec.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lanretec.flyer.AppDriver.*;

import android.view.KeyEvent;

import java.net.HttpURLConnection;
import java.net.URL;

import com.lanretec.framework.ui.layout.LayoutButtonItem;
import com.lanretec.framework.ui.layout.LayoutItem;
import com.lanretec.framework.ui.layout.impl.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * J8: the admin's coupons, from OSUIProcess: a new coupon from the main screen's add row in the
 * coupon editor (template, palette, its text, percent and price fields, validity, quantity,
 * pickup and a shipping), posted to the server; the coupon edited; its info dialog with the
 * buyers; the required fields and the cancel question.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CouponJobTest {

	AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/**
	 * The admin's published shop, posting its own flyers and subscribed (its subscription paid on
	 * the server's page), with the main screen shown and its first popup answered
	 */
	static MainScreen openShop(AppDriver driver) throws Exception {
		driver.server.addManagedApp(FB_USER, "shop1", "Corner Bakery");
		driver.server.setAccountType("shop1", 3);
		driver.server.setPublishState("shop1", 3);
		driver.server.acceptPayments(true);
		HttpURLConnection pay = (HttpURLConnection) new URL(driver.server.getBaseUrl() + "subscribe/pay?app_id=shop1&plan=year").openConnection();
		pay.setInstanceFollowRedirects(false);
		assertEquals("subscribe://status=0", pay.getHeaderField("Location"));
		final AppSell app = driver.launch("admin", "shop1", ADMIN_ID);
		runUntil(20000, () -> screenOf(app) == AppSell.SCREEN_MAIN && app.getRepository().getFlagged(1 | 2).length == 3 && find("negative") != null);
		tap("negative");
		// The condition never holds, so the app runs the whole 500 ms and the popup's closing can
		// finish.
		runUntil(500, () -> false);
		return (MainScreen) app.getCurrentScreen();
	}

	/** Deletes n characters in the focused edit, as the keyboard's delete key does */
	static void erase(int n) {
		for (int i = 0; i < n; i++) {
			// Each key needs its down and its up event; idle then lets the edit apply them.
			AppContext.getInstance().view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			AppContext.getInstance().view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		}
		idle();
	}

	/** Drags a finger from y0 to y1 at x, as when scrolling */
	static void drag(int x, int y0, int y1) {
		// All events share one down time. The moves come 20 ms apart and the up at 120 ms. From
		// 300 to 60 the finger passes 252, 204, 156, 108, then 60.
		long now = android.os.SystemClock.uptimeMillis();
		android.view.View view = AppContext.getInstance().view;
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + i * 20, android.view.MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 5, 0));
		}
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 120, android.view.MotionEvent.ACTION_UP, x, y1, 0));
		idle();
	}

	/** Taps the roller below its middle, n times: the next options */
	static void rollDown(int n) {
		LayoutItem roller = find("roller");
		for (int i = 0; i < n; i++) {
			// Taps 8 px above the roller's bottom edge, in its lower half, which moves to the next
			// option.
			tapAt(roller.getAbsoluteX() + roller.getWidth() / 2, roller.getAbsoluteY() + roller.getHeight() - 8);
		}
	}

	/** The server's answer for one flyer as another device asks for it */
	static String serverFlyer(AppDriver driver, String flyerId) throws Exception {
		return driver.post("get_flyer", "{\"app_id\":\"shop1\",\"flyer_id\":\"" + flyerId + "\"}");
	}

	@Test
	public void theAdminAddsACouponFromATemplate() throws Exception {
		MainScreen main = openShop(driver);
		final AppSell app = main.app;
		// the owner's last row: header, statistics, add
		tapRow(main.flyerList, 2);
		runUntil(15000, () -> find("valid_for_but") != null);
		final FlyerEditor editor = (FlyerEditor) app.dialogLayout.listener;
		assertTrue(editor instanceof AddCouponDialog);
		assertTrue(editor.previewBytes != null);
		// the discount template, the third palette
		tap("templates_but");
		runUntil(500, () -> false);
		tapRow(find("templates_list"), 1);
		runUntil(1000, () -> false);
		assertEquals("coupon_discount", editor.templates[editor.templateIndex].getId());
		tap("palettes_but");
		runUntil(500, () -> false);
		tapRow(find("palettes_list"), 2);
		runUntil(1000, () -> false);
		// the title replaces the template's text
		tap("TITLE");
		runUntil(500, () -> false);
		type("Half price bread\n");
		runUntil(500, () -> false);
		// the discount rolls from 5 % by two steps of 5
		tap("DISCOUNT");
		runUntil(500, () -> false);
		rollDown(2);
		runUntil(10000, () -> editor.fieldValues.has("DISCOUNT"));
		runUntil(500, () -> false);
		// the price 12.50: the whole part, then the cents
		byte[] before = editor.previewBytes;
		tap("PRICE");
		runUntil(500, () -> false);
		// Clears the whole part before typing. The newline ends it, and the next typing goes to
		// the cents.
		erase(4);
		type("12\n");
		erase(2);
		type("50\n");
		// The arrays are compared by reference: a new array means the preview was drawn again
		// after the price changed.
		runUntil(8000, () -> editor.fieldValues.has("PRICE") && editor.previewBytes != before);
		assertTrue(editor.previewBytes != before);
		// The price layer must be closed before scrolling.
		runUntil(3000, () -> find("close_layers") == null);
		// below the preview: valid for 2 days (one step past 24 hours), 12 coupons (two past 10), pickup at every branch
		drag(160, 300, 60);
		runUntil(800, () -> false);
		tap("valid_for_but");
		// rollDown taps relative to the roller's bounds, so it must be laid out wide first, or the
		// taps land elsewhere.
		runUntil(3000, () -> "rollerson".equals(editor.layersContainer.getState()) && find("roller").getWidth() > 100);
		assertEquals("rollerson", editor.layersContainer.getState());
		rollDown(1);
		runUntil(10000, () -> find("close_layers") == null);
		tap("quantity_but");
		runUntil(3000, () -> "rollerson".equals(editor.layersContainer.getState()) && find("roller").getWidth() > 100);
		rollDown(2);
		runUntil(10000, () -> find("close_layers") == null);
		tap("delivery_text");
		runUntil(500, () -> false);
		// Pickup is already checked, so nothing is tapped for it.
		assertTrue(((LayoutButtonItem) find("pickup_but")).isChecked());
		// a courier at 5.50: its description, then the price's whole part and cents
		tap("add_shipping");
		runUntil(500, () -> false);
		tap("desc_edit");
		type("Courier\n");
		runUntil(500, () -> false);
		// One character is cleared from the whole part before 5, and two from the cents before 50.
		erase(1);
		type("5\n");
		erase(2);
		type("50\n");
		runUntil(1000, () -> false);
		tap("accept_but");
		runUntil(500, () -> false);
		tap("close_delivery");
		runUntil(500, () -> false);
		// 550 is 5.50 in cents, formatted as the app shows amounts.
		assertEquals("Pickup, Courier (" + app.formatAmount(550) + ")", ((LayoutButtonItem) find("delivery_text")).getText());
		// scrolled to the end, the button posts
		drag(160, 300, 60);
		runUntil(800, () -> false);
		assertEquals("Post", ((LayoutButtonItem) find("send")).getText());
		long posted = System.currentTimeMillis();
		tap("send");
		runUntil(30000, () -> app.dialogLayout == null && main.flyers.size() == 1);

		// the coupon is the flyers tab's first row, and the server holds it
		assertEquals(1, main.flyers.size());
		Flyer coupon = (Flyer) main.flyers.elementAt(0);
		assertEquals("Half price bread", coupon.getTitle());
		String held = serverFlyer(driver, coupon.getId());
		// The typed parts come back in cents and steps. 12 and 50 give price 1250, the courier's 5
		// and 50 give 550, DISCOUNT 5 plus two steps of 5 gives 15, and quantity 10 plus two steps
		// gives 12. The theme's 2 is the palette row tapped.
		assertTrue(held, held.contains("\"type\":3") && held.contains("\"price\":1250") && held.contains("\"limit\":12")
				&& held.contains("\"pickup_branches\":\"all\"") && held.contains("\"shippings\":[{\"price\":550,\"is_international\":false,\"desc\":\"Courier\"}]") && held.contains("\"flyer_data\":{\"PRICE\":1250,\"DISCOUNT\":15,\"TITLE\":\"Half price bread\"}")
				&& held.contains("\"theme\":\"TEMPLATE|coupon_discount|2|"));
		long expiry = coupon.getExpiry() - posted;
		// Valid for 2 days is 48 h, or 172,800,000 ms after posting. The check admits from just
		// over 47 h up to 48 h plus one minute.
		assertTrue(expiry > 47 * 3600000L && expiry <= 48 * 3600000L + 60000);
	}

	@Test
	public void theAdminSeesACouponsBuyerThenEditsIt() throws Exception {
		driver.server.addManagedApp(FB_USER, "shop1", "Corner Bakery");
		driver.post("add_update_flyer_v2", "{\"admin_id\":\"" + ADMIN_ID + "\",\"app_id\":\"shop1\",\"flyer_id\":\"shop1_1\",\"type\":3,\"title\":\"Half price bread\","
				+ "\"flyer_data\":{\"PRICE\":1000,\"DISCOUNT\":15,\"TITLE\":\"Half price bread\"},\"theme\":\"TEMPLATE|coupon_discount|2|0\",\"price\":1000,\"limit\":12,\"pickup_branches\":\"all\"}");
		// The purchase is made before launching, so the shop opens with one buyer.
		RevenuesTest.buy(driver, "c1");
		final MainScreen main = openShop(driver);
		final AppSell app = main.app;
		runUntil(10000, () -> main.flyers.size() == 1);
		// the coupon's dialog: its info button shows the statistics and the buyer
		tapRow(main.flyerList, 2);
		runUntil(10000, () -> find("info_but") != null && find("info_but").isVisible());
		tap("info_but");
		runUntil(10000, () -> find("purchases_list") != null && find("purchases_list").isVisible());
		assertEquals("1", RevenuesTest.text("purchased_text"));
		// 11 left is the limit of 12 less the one purchase.
		assertEquals("11", RevenuesTest.text("left_text"));
		assertEquals(app.formatCompactAmount(1000, 6), RevenuesTest.text("revenues_text"));
		assertEquals(1, ((com.lanretec.framework.ui.layout.LayoutListExItem) find("purchases_list")).selectionItems.length);
		tap("close_dialog");
		runUntil(3000, () -> app.dialogLayout == null);
		runUntil(500, () -> false);

		// its edit button opens the coupon editor on it; a new title is posted
		tapRow(main.flyerList, 2);
		runUntil(10000, () -> find("edit_but") != null);
		tap("edit_but");
		runUntil(15000, () -> app.dialogLayout != null && app.dialogLayout.listener instanceof AddCouponDialog && find("valid_for_but") != null);
		final FlyerEditor editor = (FlyerEditor) app.dialogLayout.listener;
		assertEquals("coupon_discount", editor.templates[editor.templateIndex].getId());
		tap("TITLE");
		runUntil(500, () -> false);
		// 16 deletes clear "Half price bread", which is 16 characters.
		erase(16);
		type("Cheap bread\n");
		runUntil(3000, () -> find("close_layers") == null);
		// the price's cents emptied count as none
		tap("PRICE");
		runUntil(500, () -> false);
		// The first newline keeps the whole part and moves to the cents. Clearing the cents and
		// confirming leaves 1000.
		type("\n");
		erase(2);
		type("\n");
		runUntil(3000, () -> find("close_layers") == null);
		assertEquals(1000, editor.fieldValues.getInt("PRICE", 0));
		drag(160, 300, 60);
		runUntil(800, () -> false);
		// Two scrolls reach the post button at the end.
		drag(160, 300, 60);
		runUntil(800, () -> false);
		tap("send");
		runUntil(30000, () -> app.dialogLayout == null && "Cheap bread".equals(((Flyer) main.flyers.elementAt(0)).getTitle()));
		String held = serverFlyer(driver, "shop1_1");
		// purchased 1 shows that the edit kept the earlier sale.
		assertTrue(held, held.contains("\"TITLE\":\"Cheap bread\"") && held.contains("\"type\":3") && held.contains("\"price\":1000") && held.contains("\"purchased\":1"));
	}

	@Test
	public void emptyRequiredFieldsBlinkAndCancelAsksOnlyAfterAChange() throws Exception {
		final MainScreen main = openShop(driver);
		final AppSell app = main.app;
		tapRow(main.flyerList, 2);
		runUntil(15000, () -> find("valid_for_but") != null);
		final FlyerEditor editor = (FlyerEditor) app.dialogLayout.listener;
		// the price template: its title and price are required, its picture is not
		assertEquals("coupon_price", editor.templates[editor.templateIndex].getId());
		drag(160, 300, 60);
		runUntil(800, () -> false);
		drag(160, 300, 60);
		runUntil(800, () -> false);
		tap("send");
		// Right after the tap, every required field blinks and no optional one does. The key names
		// the field that differs.
		for (int i = 0; i < editor.fields.length; i++) {
			assertEquals(editor.fields[i].getKey(), !editor.fields[i].isOptional(), editor.fieldAreas[i].findItem("blink").getAlpha() > 0);
		}
		runUntil(1000, () -> false);
		// A second later the editor is still open, so the post did not go through.
		assertTrue(app.dialogLayout != null && app.dialogLayout.listener == editor);
		// nothing was changed: cancel closes the editor at once
		tap("cancel");
		runUntil(3000, () -> app.dialogLayout == null);
		assertTrue(app.dialogLayout == null);
		runUntil(1000, () -> false);

		// a typed title: the first cancel warns, the second drops it
		tapRow(main.flyerList, 2);
		runUntil(15000, () -> find("valid_for_but") != null);
		tap("TITLE");
		runUntil(500, () -> false);
		type("Bread\n");
		runUntil(3000, () -> find("close_layers") == null);
		tap("cancel");
		runUntil(500, () -> false);
		// After a change, the first cancel only shows the note and keeps the editor.
		assertEquals(com.lanretec.resource.Localizer.get("TXT_ADDCOUPON_CANCEL_NOTE"), ((com.lanretec.framework.ui.layout.LayoutTextItem) app.noteLayout.findItem("text")).getText());
		assertTrue(app.dialogLayout != null);
		tap("cancel");
		runUntil(3000, () -> app.dialogLayout == null);
		assertEquals(0, main.flyers.size());
		// The server's feed is empty, so the dropped coupon was never posted.
		assertTrue(driver.post("get_feed", "{\"app_id\":\"shop1\",\"limit\":10}").contains("\"flyers\":[]"));
	}
}
