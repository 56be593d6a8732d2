package com.lanretec.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lanretec.flyer.AppDriver.*;

import android.content.Intent;
import android.net.Uri;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.ui.layout.LayoutTextItem;
import com.lanretec.resource.Localizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * J2: the app launched from OSUIProcess by an address (a deep link: the intent's data). restart goes
 * back to the splash and refreshes; approve, in marketing mode, logs the admin out and signs in with
 * the app id; an address without a command is ignored.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeepLinkTest {

	AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		// a device that has not run the app yet
		AppConfig.clear();
		AppConfig.save();
		driver.server.addManagedApp(FB_USER, "shop1", "Corner Bakery");
	}

	@After
	public void tearDown() {
		driver.close();
		// the mode lives as long as the process, and the tests share one
		AppRepository.marketingMode = false;
	}

	static Intent link(String address) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(address));
	}

	@Test
	public void restartShowsTheSplashThenTheRefreshedShop() throws Exception {
		// The link reaches the app as the intent's data.
		final AppSell app = driver.launch("customer", "shop1", null, link("flyers://open?command=restart"));
		// The link is taken as a command, not handed on as the app's arguments.
		assertNull(app.getArguments());
		// Right after launch the app is on the splash screen; the shop's details come only after
		// the refresh.
		assertEquals(AppSell.SCREEN_START, screenOf(app));
		runUntil(8000, () -> screenOf(app) == AppSell.SCREEN_MAIN && app.getRepository().getAppDetails() != null);
		assertEquals(AppSell.SCREEN_MAIN, screenOf(app));
		assertEquals("Corner Bakery", app.getRepository().getAppDetails().getName());
	}

	/** The marketer's app ran on this device and signed in (marketing mode), then it was closed */
	void marketerWasSignedIn() throws Exception {
		driver.server.addManagedApp("200000000000002", "demo1", "Demo shop");
		// The marketer's admin account in marketing mode, with its session stored as the device's
		// config.
		driver.server.setMarketing("adm200000000000002", true);
		AppConfig.putString("APP_ID", "demo1");
		AppConfig.putString("ADMIN_ID", "adm200000000000002");
		AppConfig.save();
		// the process starts anew, so the wait below sees this session's own sign-in
		AppRepository.marketingMode = false;
		final AppSell first = driver.launch("admin", null, null, null);
		// Marketing mode only shows once this launch has signed in.
		runUntil(5000, () -> first.getRepository().isMarketing());
		assertTrue(first.getRepository().isMarketing());
		// the answers of the closed session come in first
		runUntil(1500, () -> false);
		// The activity is torn down as a closed app would be, so the next launch starts with the
		// stored session.
		driver.launched.pause().stop().destroy();
	}

	@Test
	public void approveInMarketingModeLogsTheAdminOutAndSignsInWithTheAppId() throws Exception {
		marketerWasSignedIn();
		// The wait dialog is checked right after launch, before any loop runs, while the session
		// change is under way.
		final AppSell app = driver.launch("admin", null, null, link("flyers://open?command=approve&app_id=shop1"));
		// the wait dialog stays up while the session changes
		assertTrue(find("wait_anim") != null);
		runUntil(8000, () -> screenOf(app) == AppSell.SCREEN_MAIN && find("wait_anim") == null);
		assertEquals(AppSell.SCREEN_MAIN, screenOf(app));
		// The new session is the admin of shop1 (added in setUp), no longer the marketer's.
		assertEquals(ADMIN_ID, AppConfig.getString("ADMIN_ID", null));
		assertFalse(app.getRepository().isMarketing());
		assertNull(find("wait_anim"));
	}

	@Test
	public void approveOfAnUnknownAppLogsOutAndShowsTheError() throws Exception {
		marketerWasSignedIn();
		final AppSell app = driver.launch("admin", null, null, link("flyers://open?command=approve&app_id=nosuchapp"));
		runUntil(8000, () -> find("text") != null);
		assertEquals(Localizer.get("TXT_CREATE_APP_ERROR"), ((LayoutTextItem) find("text")).getText());
		assertNull(find("wait_anim"));
		// logged out: the marketer's session is gone
		assertNull(AppConfig.getString("ADMIN_ID", null));
		// The error dialog closes on its negative button.
		tap("single_negative");
		runUntil(1000, () -> find("text") == null);
		assertNull(find("text"));
	}

	/** An address without a command, and approve outside marketing mode, change nothing */
	@Test
	public void linksWithoutACommandOrOutsideMarketingModeAreIgnored() throws Exception {
		final AppSell customer = driver.launch("customer", "shop1", null, link("flyers://open?app_id=demo1"));
		assertNull(customer.getArguments());
		runUntil(8000, () -> screenOf(customer) == AppSell.SCREEN_MAIN);
		assertEquals("shop1", customer.getRepository().getAppId());
		// Late answers of this session come in before it is torn down, as in marketerWasSignedIn.
		runUntil(1500, () -> false);
		driver.launched.pause().stop().destroy();

		// A normal admin session, not in marketing mode, so approve is not acted on and no wait
		// dialog shows.
		final AppSell admin = driver.launch("admin", "shop1", ADMIN_ID, link("flyers://open?command=approve&app_id=demo1"));
		assertNull(find("wait_anim"));
		runUntil(8000, () -> screenOf(admin) == AppSell.SCREEN_MAIN);
		assertEquals(AppSell.SCREEN_MAIN, screenOf(admin));
		assertEquals(ADMIN_ID, AppConfig.getString("ADMIN_ID", null));
		assertEquals("shop1", admin.getRepository().getAppId());
	}
}
