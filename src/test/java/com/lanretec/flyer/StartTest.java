package com.lanretec.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.ui.impl.OSUIProcess;
import com.lanretec.framework.ui.layout.LayoutItem;
import com.lanretec.framework.ui.layout.LayoutTextItem;
import com.lanretec.stubs.PushService;
import com.lanretec.stubs.ShopServer;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * J1: the app launched from OSUIProcess against the shop server and push stand-ins on loopback. The
 * splash comes first; after its timer the main screen (customer; admin with an app) or the setup
 * screen (admin without one) is current, and the drawn view shows it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	/** The Facebook stand-in's user, and the admin the server makes of it */
	static final String FB_USER = "100000000000001", ADMIN_ID = "adm" + FB_USER;

	PushService push;
	ShopServer server;
	ActivityController<OSUIProcess> launched;

	@Before
	public void setUp() throws Exception {
		push = PushService.start(0);
		server = ShopServer.start(0, push);
		AppConfig.setDefault("SERVER_URL", server.getBaseUrl());
		AppConfig.setDefault("PUSH_SERVER", "127.0.0.1:" + push.getPort());
	}

	@After
	public void tearDown() {
		if (launched != null) {
			launched.pause().stop().destroy();
		}
		for (String key : new String[] { "APP_TYPE", "APP_ID", "ADMIN_ID", "SERVER_URL", "PUSH_SERVER" }) {
			AppConfig.setDefault(key, null);
		}
		server.stop();
		push.stop();
	}

	/** A shop on the server, made for the Facebook stand-in's user, with one flyer */
	void seedShop() throws Exception {
		server.addManagedApp(FB_USER, "shop1", "Corner Bakery");
		String picture = Base64.getEncoder().encodeToString(Files.readAllBytes(new File("src/main/assets/images/cust1.png").toPath()));
		post("add_update_flyer_v2", "{\"admin_id\":\"" + ADMIN_ID + "\",\"app_id\":\"shop1\",\"flyer_id\":\"shop1_1\",\"title\":\"Fresh bread\","
				+ "\"details\":\"Fresh bread every morning\",\"picture\":\"" + picture + "\",\"content_type\":\"image/png\"}");
	}

	void post(String command, String body) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl() + command).openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		String answer = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(answer, answer.contains("\"status\":0"));
	}

	/** Starts the app as the launcher does: settings first, then the activity created, started and resumed */
	AppSell launch(String appType, String appId, String adminId) {
		AppConfig.setDefault("APP_TYPE", appType);
		AppConfig.setDefault("APP_ID", appId);
		AppConfig.setDefault("ADMIN_ID", adminId);
		launched = RunApp.launch();
		shadowOf(Looper.getMainLooper()).idle();
		return AppSell.getInstance();
	}

	/**
	 * Runs the main looper and draws frames until done holds or ms pass. The app's timers and the
	 * stand-ins run on threads of their own, in real time, and post back to the main looper; the
	 * animations go on as frames are drawn.
	 */
	static void runUntil(long ms, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			RunApp.draw();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	static int screenOf(AppSell app) {
		return app.getCurrentScreen() != null ? app.getCurrentScreen().getState() : -1;
	}

	/** Pixels in the rectangle within 24 of rgb in each channel */
	static int pixels(Bitmap b, int left, int top, int right, int bottom, int rgb) {
		int n = 0;
		for (int y = Math.max(0, top); y < Math.min(bottom, b.getHeight()); y++) {
			for (int x = Math.max(0, left); x < Math.min(right, b.getWidth()); x++) {
				int c = b.getPixel(x, y);
				if (Math.abs(Color.red(c) - (rgb >> 16 & 255)) < 24 && Math.abs(Color.green(c) - (rgb >> 8 & 255)) < 24 && Math.abs(Color.blue(c) - (rgb & 255)) < 24) {
					n++;
				}
			}
		}
		return n;
	}

	@Test
	public void theCustomerSeesTheShopsNameOnTheSplashThenItsFlyers() throws Exception {
		seedShop();
		final AppSell app = launch("customer", "shop1", null);
		assertEquals(AppSell.SCREEN_START, screenOf(app));
		final LayoutItem name = ((SplashScreen) app.getCurrentScreen()).splashView.getLayoutRoot().findItem("name");
		// the name comes from the server and fades in before the timer ends
		runUntil(4000, () -> "Corner Bakery".equals(((LayoutTextItem) name).getText()) && name.getAlpha() > 160);
		assertEquals("Corner Bakery", ((LayoutTextItem) name).getText());
		assertEquals(AppSell.SCREEN_START, screenOf(app));
		Bitmap splash = RunApp.draw();
		int w = splash.getWidth(), h = splash.getHeight();
		// the name's white text, fading in over the dark background
		int light = 0;
		for (int y = h / 2; y < h / 2 + 60; y++) {
			for (int x = 16; x < w - 16; x++) {
				light += Color.red(splash.getPixel(x, y)) > 150 && Color.blue(splash.getPixel(x, y)) > 150 ? 1 : 0;
			}
		}
		assertTrue(light > 100);

		runUntil(6000, () -> screenOf(app) == AppSell.SCREEN_MAIN && ((MessageHandler) app.getCurrentScreen()).flyers.size() == 1);
		assertEquals(AppSell.SCREEN_MAIN, screenOf(app));
		MessageHandler main = (MessageHandler) app.getCurrentScreen();
		assertEquals(1, main.flyers.size());
		assertEquals(MessageHandler.TAB_FLYERS, main.viewState.tabIndex);
		// the flyer's picture (a teal disc) arrives from the server
		runUntil(3000, () -> pixels(RunApp.draw(), 0, 88, w, h, 0x00897b) > 500);
		Bitmap shown = RunApp.draw();
		// the toolbar, the tab bar, the flyer's card and its picture
		assertTrue(pixels(shown, 0, 0, w, 48, 0x1565c0) > w * 20);
		assertTrue(pixels(shown, 0, 48, w, 88, 0x0d47a1) > w * 10);
		assertTrue(pixels(shown, 0, 88, w, h, 0x455a64) > 2000);
		assertTrue(pixels(shown, 0, 88, w, h, 0x00897b) > 500);
	}

	@Test
	public void theAdminWithAShopGoesFromTheSplashToTheMainScreen() throws Exception {
		seedShop();
		final AppSell app = launch("admin", "shop1", ADMIN_ID);
		assertEquals(AppSell.SCREEN_START, screenOf(app));
		Bitmap splash = RunApp.draw();
		assertTrue(pixels(splash, 0, 0, splash.getWidth(), splash.getHeight(), 0x1565c0) > splash.getWidth() * splash.getHeight() / 2);

		runUntil(7000, () -> screenOf(app) == AppSell.SCREEN_MAIN && ((MessageHandler) app.getCurrentScreen()).flyers.size() == 1);
		MessageHandler main = (MessageHandler) app.getCurrentScreen();
		assertEquals(AppSell.SCREEN_MAIN, screenOf(app));
		assertTrue(main.isOwner);
		assertEquals(1, main.flyers.size());
		Bitmap shown = RunApp.draw();
		int w = shown.getWidth(), h = shown.getHeight();
		// the owner's statistics row shows the shop's tier (tier0.png, a brown disc)
		assertTrue(pixels(shown, 0, 88, w, h, 0x8d6e63) > 300);
		assertTrue(pixels(shown, 0, 88, w, h, 0x455a64) > 2000);
	}

	@Test
	public void theAdminWithoutAShopGoesFromTheSplashToTheSetupScreen() throws Exception {
		final AppSell app = launch("admin", null, null);
		assertEquals(AppSell.SCREEN_START, screenOf(app));
		runUntil(7000, () -> screenOf(app) == AppSell.SCREEN_SETTINGS);
		assertEquals(AppSell.SCREEN_SETTINGS, screenOf(app));
		Bitmap shown = RunApp.draw();
		// the Facebook login button
		assertTrue(pixels(shown, 0, 100, shown.getWidth(), 170, 0x3b5998) > 3000);
	}
}
