package com.lanretec.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lanretec.flyer.AppDriver.*;
import static com.lanretec.flyer.CouponJobTest.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lanretec.framework.ui.impl.OSUIApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * J7: the admin's flyers, from OSUIProcess: a flyer made from the basic template opened from the
 * flyers tab, its text and picture changed in the flyer editor, posted with its picture, then
 * deleted; the promotion; a server error and its retry.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlyerJobTest {

	AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/** Answers the system picker, as the user picking the picture file does */
	static void pick(File picture) {
		// Precondition: the app has just started the picker for a result; otherwise there is no
		// intent to answer.
		Activity activity = OSUIApplication.getCurrentActivity();
		ShadowActivity shadow = shadowOf(activity);
		// Taking the started intent removes it, so each call answers one picker.
		Intent chooser = shadow.getNextStartedActivityForResult().intent;
		// RESULT_OK with the picture's file address as data is what the picker returns when a file
		// is chosen.
		shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		idle();
	}

	/**
	 * The shop's flyer shop1_1 "Fresh bread" with these fields besides, its row's dialog, whose edit
	 * button opens the flyer editor on its template, and "Warm bread" typed as its title; the editor
	 */
	FlyerEditor retitleFlyer(String fields) throws Exception {
		driver.server.addManagedApp(FB_USER, "shop1", "Corner Bakery");
		driver.post("add_update_flyer_v2", "{\"admin_id\":\"" + ADMIN_ID + "\",\"app_id\":\"shop1\",\"flyer_id\":\"shop1_1\",\"type\":0,\"title\":\"Fresh bread\"," + fields + "}");
		final MainScreen main = openShop(driver);
		final AppSell app = main.app;
		runUntil(10000, () -> main.flyers.size() == 1);
		// Row 2 is the first flyer: flyer n sits at row n + 2, as the search in the promotion test
		// also uses.
		tapRow(main.flyerList, 2);
		runUntil(10000, () -> find("edit_but") != null);
		tap("edit_but");
		runUntil(15000, () -> app.dialogLayout != null && app.dialogLayout.listener instanceof AddFlyerDialog);
		tap("TITLE");
		// A short pause after the tap on the title, before erasing.
		runUntil(500, () -> false);
		// "Fresh bread" is 11 characters, so 11 erases leave the title empty.
		erase(11);
		// The newline ends the text entry; the layers it opened then close.
		type("Warm bread\n");
		runUntil(3000, () -> find("close_layers") == null);
		return (FlyerEditor) app.dialogLayout.listener;
	}

	@Test
	public void theAdminEditsAFlyerWithAPictureThenDeletesIt() throws Exception {
		// The picture goes to the server base64-encoded, with its content type beside it.
		String picture = Base64.getEncoder().encodeToString(Files.readAllBytes(new File("src/main/assets/images/cust1.png").toPath()));
		final FlyerEditor editor = retitleFlyer("\"flyer_data\":{\"TITLE\":\"Fresh bread\"},\"theme\":\"TEMPLATE|flyer_basic|1|0\",\"picture\":\"" + picture + "\",\"content_type\":\"image/png\"");
		final AppSell app = editor.app;
		final MainScreen main = (MainScreen) app.getCurrentScreen();
		// The theme "TEMPLATE|flyer_basic|1|0" gives the template id flyer_basic and palette 1.
		assertEquals("flyer_basic", editor.templates[editor.templateIndex].getId());
		assertEquals(1, editor.paletteIndex);
		// and a picture
		tap("IMAGE");
		pick(new File("src/main/assets/images/cust2.png"));
		runUntil(8000, () -> editor.fieldValues.has("IMAGE"));
		String file = editor.fieldValues.getString("IMAGE");
		// The picked file is copied into the editor's temp folder under the name kept in the field
		// values.
		assertTrue(new File(editor.tempFolder + file).length() > 0);
		drag(160, 300, 60);
		runUntil(800, () -> false);
		tap("send");
		runUntil(30000, () -> app.dialogLayout == null && "Warm bread".equals(((Flyer) main.flyers.elementAt(0)).getTitle()));

		// the server holds the new title and the uploaded picture; the customers' feed has it
		String held = serverFlyer(driver, "shop1_1");
		// After upload the picture field holds the server's http address; the theme's last part is
		// not checked.
		assertTrue(held, held.contains("\"TITLE\":\"Warm bread\"") && held.contains("\"IMAGE\":\"http://") && held.contains("\"theme\":\"TEMPLATE|flyer_basic|1|"));
		String feed = driver.post("get_feed", "{\"app_id\":\"shop1\",\"limit\":10}");
		assertTrue(feed, feed.contains("\"title\":\"Warm bread\""));

		// deleted from its dialog, after the question
		runUntil(1000, () -> false);
		tapRow(main.flyerList, 2);
		runUntil(10000, () -> find("del_but") != null);
		tap("del_but");
		runUntil(10000, () -> find("positive") != null);
		tap("positive");
		runUntil(15000, () -> main.flyers.size() == 0 && app.popupLayout == null);
		assertEquals(0, main.flyers.size());
		assertFalse(driver.post("get_feed", "{\"app_id\":\"shop1\",\"limit\":10}").contains("shop1_1"));
	}

	@Test
	public void theAdminTakesThePromotePopupAndPostsThePromotion() throws Exception {
		// the owner answered the earlier popups; a published shop with a flyer is asked to promote
		com.lanretec.framework.os.impl.AppConfig.setBoolean("WAS_LAUNCHED_POPUP_SHOWN", true);
		com.lanretec.framework.os.impl.AppConfig.setBoolean("WAS_FB_POPUP_SHOWN", true);
		com.lanretec.framework.os.impl.AppConfig.save();
		driver.server.addManagedApp(FB_USER, "shop1", "Corner Bakery");
		driver.server.setPublishState("shop1", 3);
		driver.server.setAccountType("shop1", 3);
		driver.server.acceptPayments(true);
		// Asking for a header makes the connection send the request; only its effect on the server
		// is needed, not the answer.
		new java.net.URL(driver.server.getBaseUrl() + "subscribe/pay?app_id=shop1&plan=year").openConnection().getHeaderField("Location");
		driver.post("add_update_flyer_v2", "{\"admin_id\":\"" + ADMIN_ID + "\",\"app_id\":\"shop1\",\"flyer_id\":\"shop1_1\",\"type\":0,\"title\":\"Fresh bread\","
				+ "\"flyer_data\":{\"TITLE\":\"Fresh bread\"},\"theme\":\"TEMPLATE|flyer_basic|1|0\"}");
		final AppSell app = driver.launch("admin", "shop1", ADMIN_ID);
		runUntil(20000, () -> screenOf(app) == AppSell.SCREEN_MAIN && find("positive") != null);
		tap("positive");
		// The promote popup's positive button opens the promote editor.
		runUntil(15000, () -> app.dialogLayout != null && app.dialogLayout.listener instanceof PromoteDialog && find("send") != null);
		final FlyerEditor editor = (FlyerEditor) app.dialogLayout.listener;
		assertEquals("promote", editor.templates[editor.templateIndex].getId());
		tap("TITLE");
		runUntil(500, () -> false);
		type("Fresh every morning\n");
		runUntil(3000, () -> find("close_layers") == null);
		drag(160, 300, 60);
		runUntil(800, () -> false);
		tap("send");
		runUntil(30000, () -> app.dialogLayout == null);
		String held = serverFlyer(driver, "shop1_PROMOTE");
		assertTrue(held, held.contains("\"TITLE\":\"Fresh every morning\"") && held.contains("\"theme\":\"TEMPLATE|promote|"));
		// the promotion's own flyer dialog opens it in the promote editor again; unchanged, it cancels at once
		runUntil(1000, () -> false);
		final MainScreen main = (MainScreen) app.getCurrentScreen();
		// Row 2 holds flyers.elementAt(0); the loop walks until the promotion and runs off the
		// list's end if it is absent.
		int row = 2;
		while (!((Flyer) main.flyers.elementAt(row - 2)).getId().equals("shop1_PROMOTE")) {
			row++;
		}
		tapRow(main.flyerList, row);
		runUntil(10000, () -> find("edit_but") != null);
		tap("edit_but");
		runUntil(15000, () -> app.dialogLayout != null && app.dialogLayout.listener instanceof PromoteDialog && find("cancel") != null);
		// The editor opens with the title the server holds, not an empty template.
		assertEquals("Fresh every morning", ((FlyerEditor) app.dialogLayout.listener).fieldValues.getString("TITLE"));
		tap("cancel");
		runUntil(3000, () -> app.dialogLayout == null);
		assertTrue(app.dialogLayout == null);
	}

	@Test
	public void aServerErrorOffersARetryWhichPostsTheFlyer() throws Exception {
		final FlyerEditor editor = retitleFlyer("\"flyer_data\":{\"TITLE\":\"Fresh bread\",\"IMAGE\":\"" + driver.server.getBaseUrl() + "img/gen/8d6e63.png\"},\"theme\":\"TEMPLATE|flyer_basic|1|0\"");
		final AppSell app = editor.app;
		final MainScreen main = (MainScreen) app.getCurrentScreen();
		drag(160, 300, 60);
		runUntil(800, () -> false);
		// the server fails the post: the user is asked whether to retry, and the flyer is unchanged
		driver.server.failNext("add_update_flyer_v2", -4);
		tap("send");
		runUntil(15000, () -> find("positive") != null && find("text") != null);
		assertEquals(com.lanretec.resource.Localizer.get("TXT_ADD_FLYER_ERROR"), RevenuesTest.text("text"));
		// The failed post left the server's flyer untouched.
		assertTrue(serverFlyer(driver, "shop1_1").contains("\"TITLE\":\"Fresh bread\""));
		// retry reopens the editor with the new title, and its send posts it
		tap("positive");
		// Retry reopens the same editor instance, with the edits kept.
		runUntil(10000, () -> app.dialogLayout != null && app.dialogLayout.listener == editor && find("send") != null);
		assertEquals("Warm bread", editor.fieldValues.getString("TITLE"));
		drag(160, 300, 60);
		runUntil(800, () -> false);
		tap("send");
		runUntil(30000, () -> app.dialogLayout == null && "Warm bread".equals(((Flyer) main.flyers.elementAt(0)).getTitle()));
		assertTrue(serverFlyer(driver, "shop1_1").contains("\"TITLE\":\"Warm bread\""));
	}
}
