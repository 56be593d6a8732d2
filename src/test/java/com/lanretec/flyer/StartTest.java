package com.lanretec.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lanretec.flyer.AppDriver.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.lanretec.framework.ui.layout.LayoutItem;
import com.lanretec.framework.ui.layout.LayoutTextItem;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * J1: the app launched from OSUIProcess against the shop server and push stand-ins on loopback. The
 * splash comes first; after its timer the main screen (customer; admin with an app) or the setup
 * screen (admin without one) is current, and the drawn view shows it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/** A shop on the server, made for the Facebook stand-in's user, with one flyer */
	void seedShop() throws Exception {
		driver.server.addManagedApp(FB_USER, "shop1", "Corner Bakery");
		String picture = Base64.getEncoder().encodeToString(Files.readAllBytes(new File("src/main/assets/images/cust1.png").toPath()));
		driver.post("add_update_flyer_v2", "{\"admin_id\":\"" + ADMIN_ID + "\",\"app_id\":\"shop1\",\"flyer_id\":\"shop1_1\",\"title\":\"Fresh bread\","
				+ "\"details\":\"Fresh bread every morning\",\"picture\":\"" + picture + "\",\"content_type\":\"image/png\"}");
	}

	@Test
	public void theCustomerSeesTheShopsNameOnTheSplashThenItsFlyers() throws Exception {
		seedShop();
		final AppSell app = driver.launch("customer", "shop1", null);
		assertEquals(AppSell.SCREEN_START, screenOf(app));
		final LayoutItem name = ((SplashScreen) app.getCurrentScreen()).splashView.getLayoutRoot().findItem("name");
		// the name comes from the server and fades in before the timer ends
		runUntil(4000, () -> "Corner Bakery".equals(((LayoutTextItem) name).getText()) && name.getAlpha() > 160);
		assertEquals("Corner Bakery", ((LayoutTextItem) name).getText());
		assertEquals(AppSell.SCREEN_START, screenOf(app));
		Bitmap splash = draw();
		int w = splash.getWidth(), h = splash.getHeight();
		// the name's white text, fading in over the dark background
		int light = 0;
		for (int y = h / 2; y < h / 2 + 60; y++) {
			for (int x = 16; x < w - 16; x++) {
				light += Color.red(splash.getPixel(x, y)) > 150 && Color.blue(splash.getPixel(x, y)) > 150 ? 1 : 0;
			}
		}
		assertTrue(light > 100);

		runUntil(6000, () -> screenOf(app) == AppSell.SCREEN_MAIN && ((MainScreen) app.getCurrentScreen()).flyers.size() == 1);
		assertEquals(AppSell.SCREEN_MAIN, screenOf(app));
		MainScreen main = (MainScreen) app.getCurrentScreen();
		assertEquals(1, main.flyers.size());
		assertEquals(MainScreen.TAB_FLYERS, main.viewState.tabIndex);
		// the flyer's picture (a teal disc) arrives from the server
		runUntil(3000, () -> pixels(draw(), 0, 88, w, h, 0x00897b) > 500);
		Bitmap shown = draw();
		// the toolbar, the tab bar, the flyer's card and its picture
		assertTrue(pixels(shown, 0, 0, w, 48, 0x1565c0) > w * 20);
		assertTrue(pixels(shown, 0, 48, w, 88, 0x0d47a1) > w * 10);
		assertTrue(pixels(shown, 0, 88, w, h, 0x455a64) > 2000);
		assertTrue(pixels(shown, 0, 88, w, h, 0x00897b) > 500);
	}

	@Test
	public void theAdminWithAShopGoesFromTheSplashToTheMainScreen() throws Exception {
		seedShop();
		final AppSell app = driver.launch("admin", "shop1", ADMIN_ID);
		assertEquals(AppSell.SCREEN_START, screenOf(app));
		Bitmap splash = draw();
		assertTrue(pixels(splash, 0, 0, splash.getWidth(), splash.getHeight(), 0x1565c0) > splash.getWidth() * splash.getHeight() / 2);

		runUntil(7000, () -> screenOf(app) == AppSell.SCREEN_MAIN && ((MainScreen) app.getCurrentScreen()).flyers.size() == 1);
		MainScreen main = (MainScreen) app.getCurrentScreen();
		assertEquals(AppSell.SCREEN_MAIN, screenOf(app));
		assertTrue(main.isOwner);
		assertEquals(1, main.flyers.size());
		// the owner's one-time questions over the main screen are answered no, and fade out
		for (int i = 0; i < 3 && runUntil(2000, () -> find("negative") != null); i++) {
			tap("negative");
			runUntil(500, () -> false);
		}
		Bitmap shown = draw();
		int w = shown.getWidth(), h = shown.getHeight();
		// the owner's statistics row shows the shop's tier (tier0.png, a brown disc)
		assertTrue(pixels(shown, 0, 88, w, h, 0x8d6e63) > 300);
		assertTrue(pixels(shown, 0, 88, w, h, 0x455a64) > 2000);
	}

	@Test
	public void theAdminWithoutAShopGoesFromTheSplashToTheSetupScreen() throws Exception {
		final AppSell app = driver.launch("admin", null, null);
		assertEquals(AppSell.SCREEN_START, screenOf(app));
		runUntil(7000, () -> screenOf(app) == AppSell.SCREEN_SETTINGS);
		assertEquals(AppSell.SCREEN_SETTINGS, screenOf(app));
		Bitmap shown = draw();
		// the Facebook login button
		assertTrue(pixels(shown, 0, 100, shown.getWidth(), 170, 0x3b5998) > 3000);
	}
}
