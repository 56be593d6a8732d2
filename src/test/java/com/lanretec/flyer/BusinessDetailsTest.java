package com.lanretec.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lanretec.flyer.AppDriver.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.os.impl.AppContextHolder;
import com.lanretec.framework.ui.impl.OSUIApplication;
import com.lanretec.framework.ui.layout.LayoutItem;
import com.lanretec.framework.ui.layout.LayoutListExItem;
import com.lanretec.framework.ui.layout.LayoutTextItem;
import com.lanretec.framework.ui.layout.impl.AppContext;
import com.lanretec.framework.util.JsonArray;
import com.lanretec.framework.util.JsonObject;
import com.lanretec.framework.util.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * J6: the owner edits the business on the main screen's business tab (name, about, logo, cover, a
 * branch's location, phone and opening hours); each edit is saved to the server and shown, also
 * after the app starts again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusinessDetailsTest {

	/**
	 * The driver holds the server and the launched app. It is closed after each test.
	 */
	AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		driver.server.addManagedApp(FB_USER, "shop1", "Corner Bakery");
		// This is the only place the location search can return; typing "Baker" matches it.
		driver.server.addPlace("12 Baker Street, London", 51.52, -0.158);
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/** The app as the server holds it */
	JsonObject serverApp() throws Exception {
		// Read straight from the server, not through the app, so the asserts check what was
		// actually saved.
		String answer = driver.post("get_app_details", "{\"admin_id\":\"" + ADMIN_ID + "\",\"app_id\":\"shop1\"}");
		return ((JsonObject) JsonParser.parse(answer)).getObject("app");
	}

	/** Launches the owner's app and opens the business tab, once it shows the shop's name */
	MainScreen openBusinessTab(String name) throws Exception {
		final AppSell app = driver.launch("admin", "shop1", ADMIN_ID);
		// Waits for the shop's name and not just the main screen, so the details are loaded before
		// any tab is used.
		assertTrue(runUntil(8000, () -> screenOf(app) == AppSell.SCREEN_MAIN && name.equals(text("app_name"))));
		// the owner is asked once whether to post the Facebook page's posts: not now
		if (runUntil(500, () -> app.isDialogShown())) {
			tap("negative");
			// A condition that is always false just runs the app for the given number of
			// milliseconds.
			runUntil(400, () -> false);
		}
		// Row 0 of the tab bar is the business tab; the test checks this as TAB_BUSINESS.
		tapRowOf("tabs", 0);
		runUntil(600, () -> false);
		return (MainScreen) app.getCurrentScreen();
	}

	static String text(String id) {
		LayoutItem item = find(id);
		return item instanceof LayoutTextItem ? ((LayoutTextItem) item).getText() : null;
	}

	static boolean dialogShown(String id) throws Exception {
		return runUntil(2000, () -> find(id) != null);
	}

	/** Types into a dialog's text after clearing it, and taps its positive button */
	static void enter(String text) throws Exception {
		// clear_text comes first, so the typed text replaces what the dialog shows instead of
		// being appended to it.
		tap("clear_text");
		tap("text_edit");
		type(text);
		tap("positive");
	}

	/** Taps the button, and answers the picker it opens with a small PNG of one colour */
	static void pickImage(String button, int rgb) throws Exception {
		tap(button);
		Activity activity = OSUIApplication.getCurrentActivity();
		// The button must have started an activity for a result; otherwise there is nothing to
		// answer.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertTrue(request != null);
		Bitmap png = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		// rgb comes without alpha, so full opacity is ORed in.
		png.eraseColor(0xff000000 | rgb);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		png.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		Uri uri = Uri.parse("content://com.lanretec.test/" + button + ".png");
		// The URI is registered before the result is delivered, because the app reads the picked
		// image through it.
		shadowOf(AppContextHolder.getContext().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes.toByteArray()));
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
	}

	/** Drags the list up by dy, as a finger does */
	static void dragUp(String list, int dy) throws Exception {
		LayoutItem item = find(list);
		// The drag starts 10 px above the list's bottom edge, so the touch lands inside the list.
		int x = item.getAbsoluteX() + item.getWidth() / 2, y = item.getAbsoluteY() + item.getHeight() - 10;
		long now = SystemClock.uptimeMillis();
		AppContext.getInstance().view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 16 ms apart, each one dy/10 further up. For example, dy 200 moves 20 px
			// per step.
			AppContext.getInstance().view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 16, MotionEvent.ACTION_MOVE, x, y - dy * i / 10, 0));
		}
		// The finger lifts at 200 ms, at the full distance.
		AppContext.getInstance().view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, y - dy, 0));
		runUntil(600, () -> false);
	}

	static void tapRowOf(String list, int index) {
		LayoutItem row = (LayoutItem) ((LayoutListExItem) find(list)).selectionItems[index];
		tapAt(row.getAbsoluteX() + row.getWidth() / 2, row.getAbsoluteY() + row.getHeight() / 2);
	}

	@Test
	public void theOwnerEditsTheBusinessAndSeesItAfterARestart() throws Exception {
		MainScreen main = openBusinessTab("Corner Bakery");
		assertEquals(MainScreen.TAB_BUSINESS, main.viewState.tabIndex);

		tap("edit_name");
		assertTrue(dialogShown("text_edit"));
		enter("Corner Cafe");
		runUntil(5000, () -> find("text_edit") == null && saved());
		assertEquals("Corner Cafe", text("app_name"));

		tap("edit_about");
		assertTrue(dialogShown("text_edit"));
		enter("Fresh bread every morning");
		runUntil(5000, () -> find("text_edit") == null && saved());

		pickImage("edit_logo", 0x8e24aa);
		runUntil(5000, () -> saved());
		// a saved logo is the server's: the later saves don't send it again
		String logo = serverApp().getString("picture");
		pickImage("edit_cover", 0xff7043);
		runUntil(5000, () -> saved());

		// a new branch at the place the location search finds
		LayoutListExItem branches = (LayoutListExItem) find("branches");
		// The last row of branches opens the location search for a new branch.
		tapRowOf("branches", branches.selectionItems.length - 1);
		assertTrue(dialogShown("text_edit"));
		tap("text_edit");
		type("Baker");
		// Waits until the search lists exactly the one place added in setUp.
		runUntil(4000, () -> ((LayoutListExItem) find("list")).selectionItems.length == 1);
		tapRowOf("list", 0);
		runUntil(5000, () -> find("text_edit") == null && saved());

		// its phone, scrolled into view
		dragUp("branches", 200);
		tap("edit_phone");
		assertTrue(dialogShown("text_edit"));
		enter("020 7946 0000");
		runUntil(5000, () -> find("text_edit") == null && saved());

		// its opening hours: Sunday to Thursday 9:00 to 18:00, then changed to Saturday 10:00 to 12:00
		tap("edit_hours");
		assertTrue(dialogShown("save_hours"));
		// Quarter hours: 9 * 4 = 36 is 9:00 and 18 * 4 = 72 is 18:00. Days 0 to 4 are Sunday to
		// Thursday.
		addHours(0, 4, 9 * 4, 18 * 4);
		tap("positive");
		runUntil(5000, () -> find("save_hours") == null && saved());
		tap("edit_hours");
		assertTrue(dialogShown("save_hours"));
		addHours(6, 6, 10 * 4, 12 * 4);
		// del_hours removes the earlier window, so only the Saturday one is left (asserted below).
		tap("del_hours");
		tap("positive");
		runUntil(5000, () -> find("save_hours") == null && saved());

		JsonObject saved = serverApp();
		assertEquals("Corner Cafe", saved.getString("name"));
		assertEquals("Fresh bread every morning", saved.getString("about"));
		assertTrue(logo.startsWith("http"));
		assertEquals(logo, saved.getString("picture"));
		assertTrue(saved.getString("cover").startsWith("http"));
		JsonObject branch = (JsonObject) saved.getJsonArray("branches").get(0);
		assertEquals("12 Baker Street, London", branch.getString("address"));
		assertEquals(51.52, branch.getNumber("latitude"), 0.001);
		assertEquals("020 7946 0000", branch.getString("phone"));
		JsonArray hours = branch.getJsonArray("opening_hours");
		assertEquals(1, hours.size());
		JsonObject window = (JsonObject) hours.get(0);
		// Minutes are printed without padding, so 10:00 reads "10:0".
		assertEquals("6 6 10:0 12:0", window.getInt("from_dow", -1) + " " + window.getInt("to_dow", -1) + " " + window.getInt("from_hour", -1) + ":" + window.getInt("from_min", -1) + " "
				+ window.getInt("to_hour", -1) + ":" + window.getInt("to_min", -1));

		// after a restart the business tab shows the saved details: the name, the picked logo and
		// cover as the server holds them, the branch with its map
		driver.launched.pause().stop().destroy();
		main = openBusinessTab("Corner Cafe");
		assertTrue(main.branchRows.contains(new Integer(0)));
		// The cover's and the logo's colours must both be drawn in the band from y 88 to 192. The
		// pixel counts are lower bounds.
		assertTrue(runUntil(5000, () -> pixels(draw(), 0, 88, 320, 192, 0xff7043) > 2000 && pixels(draw(), 0, 88, 320, 192, 0x8e24aa) > 1000));
		assertTrue(app().repository.mapUrls.size() == 1);
	}

	@Test
	public void aFailedSaveKeepsTheEditAndItsRetrySavesIt() throws Exception {
		openBusinessTab("Corner Bakery");
		// Kept so the working URL can be put back before the retry.
		String server = AppConfig.getString("SERVER_URL", null);
		// the server can't be reached while the name is saved
		AppConfig.setDefault("SERVER_URL", "http://127.0.0.1:1/");
		tap("edit_name");
		assertTrue(dialogShown("text_edit"));
		enter("Corner Cafe");
		assertTrue(runUntil(5000, () -> "Retry".equals(text("positive"))));
		assertEquals("Your business details could not be saved.", text("text"));
		// the edit is shown and kept as edited; the server still has the old name
		assertEquals("Corner Cafe", text("app_name"));
		// The failed edit stays marked as edited, so it is still there to retry.
		assertTrue(AppConfig.getBoolean("IS_APP_EDITED", false));
		AppConfig.setDefault("SERVER_URL", server);
		assertEquals("Corner Bakery", serverApp().getString("name"));

		// positive is now the Retry button.
		tap("positive");
		assertTrue(runUntil(5000, () -> saved()));
		assertEquals("Corner Cafe", serverApp().getString("name"));
		assertEquals("Corner Cafe", text("app_name"));
	}

	/**
	 * Adds an opening-hours window in the hours dialog: the add row brings the rollers, each moved
	 * by taps from where the add row puts them (Sunday, 12:00) to the days and quarter hours given.
	 */
	static void addHours(int fromDay, int toDay, int fromQuarter, int toQuarter) throws Exception {
		tap("add_hours");
		runUntil(500, () -> false);
		roll("to_dow", toDay);
		roll("from_dow", fromDay);
		roll("from_time", fromQuarter - 48);
		roll("to_time", toQuarter - 48);
		tap("save_hours");
		runUntil(500, () -> false);
	}

	/** Taps the roller below its middle (on) or above it (back) until it moved by steps */
	static void roll(String id, int steps) {
		LayoutItem roller = find(id);
		for (int i = 0; i < Math.abs(steps); i++) {
			// A tap 8 px inside the bottom edge moves forward one step; 8 px inside the top moves
			// back one.
			tapAt(roller.getAbsoluteX() + roller.getWidth() / 2, roller.getAbsoluteY() + (steps > 0 ? roller.getHeight() - 8 : 8));
		}
	}

	/** The details are saved and the wait is over */
	static boolean saved() {
		// appEdited stays true until the server has taken the edit. wait_anim is shown while a
		// save is running.
		return !app().repository.appEdited && find("wait_anim") == null;
	}

	static AppSell app() {
		return AppSell.getInstance();
	}
}
