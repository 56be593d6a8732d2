package com.lanretec.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lanretec.flyer.AppDriver.*;

import com.lanretec.framework.ui.layout.LayoutContainerItem;
import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.resource.Localizer;
import com.lanretec.framework.ui.layout.LayoutTextEditItem;
import com.lanretec.framework.ui.layout.LayoutTextItem;
import com.lanretec.stubs.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * J4: the admin without a shop on the setup screen: the Facebook login (stand-in), the pick popups
 * of pages and shops, the contact email, the shop made on the server, then the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdminSetupTest {

	AppDriver driver;
	AppSell app;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		driver.close();
		// the settings the app wrote (its shop, the admin) would stay for the next test
		AppConfig.clear();
		AppConfig.save();
	}

	/** Launches the admin app without a shop and waits for the setup screen */
	SetupScreen launchSetup() throws Exception {
		app = driver.launch("admin", null, null);
		// SCREEN_SETTINGS is the state of the setup screen.
		runUntil(7000, () -> screenOf(app) == AppSell.SCREEN_SETTINGS);
		assertEquals(AppSell.SCREEN_SETTINGS, screenOf(app));
		return (SetupScreen) app.getCurrentScreen();
	}

	/** Waits until the popup with this id has faded in */
	static LayoutContainerItem popup(String id) throws Exception {
		// A popup is found while it is still fading in, so the test acts only once its alpha
		// reaches 255.
		runUntil(6000, () -> find(id) != null && find(id).getAlpha() == 255);
		assertEquals(id + " shown", 255, find(id).getAlpha());
		return (LayoutContainerItem) find(id);
	}

	@Test
	public void theAdminLogsInPicksAPageGivesAnEmailAndGetsTheShop() throws Exception {
		// the stand-in Facebook user, without an email at Facebook
		driver.server.addFacebookUser(FB_USER, "Dana Stand-in", null);
		SetupScreen setup = launchSetup();
		tap("fb_but");
		LayoutContainerItem pages = popup("pages_popup");
		// the user's two pages; the search box is for marketing mode only
		assertEquals(2, setup.pages.size());
		// The second page, the row tapped below.
		assertEquals("Book Nook", ((PageInfo) setup.pages.elementAt(1)).getName());
		assertNull(find("search"));
		tapRow(pages.findItem("list"), 1);

		popup("email_popup");
		// Without an email from the page login, the field starts empty. The button's state changes
		// once an address is typed.
		assertEquals(2, ((com.lanretec.framework.ui.layout.LayoutButtonItem) find("confirm_email_but")).getState());
		tap("email");
		type("dana@booknook.example");
		assertEquals(0, ((com.lanretec.framework.ui.layout.LayoutButtonItem) find("confirm_email_but")).getState());
		tap("confirm_email_but");

		runUntil(8000, () -> screenOf(app) == AppSell.SCREEN_MAIN);
		assertEquals(AppSell.SCREEN_MAIN, screenOf(app));
		MainScreen main = (MainScreen) app.getCurrentScreen();
		assertTrue(main.isOwner);
		assertEquals("Book Nook", main.business.getName());
		// the server holds the admin's email and the shop made for the page
		String shop = driver.post("get_app_details", "{\"admin_id\":\"" + ADMIN_ID + "\",\"app_id\":\"200000000000002\"}");
		// The shop is made under the page's id as its app_id.
		assertTrue(shop, shop.contains("\"admin_id\":\"" + ADMIN_ID + "\"") && shop.contains("\"page_id\":\"200000000000002\""));
		String admin = driver.post("login_signin", "{\"admin_id\":\"" + ADMIN_ID + "\"}");
		assertTrue(admin, admin.contains("\"email\":\"dana@booknook.example\""));
	}
	/** The admin signed up at the server before, in marketing mode: it makes shops for other businesses */
	void marketingAdmin() throws Exception {
		// Signing up with this token makes the admin ADMIN_ID on the server.
		driver.post("login_signup", "{\"access_token\":\"fb:" + FB_USER + "\"}");
		driver.server.setMarketing(ADMIN_ID, true);
		// A page owned by another user, reachable only through the search.
		driver.server.addFacebookPage("100000000000002", "200000000000009", "Bike Barn");
	}

	@Test
	public void inMarketingModeTheAdminFindsAnotherBusinessPageByNameAndMakesItsShop() throws Exception {
		marketingAdmin();
		SetupScreen setup = launchSetup();
		tap("fb_but");
		LayoutContainerItem pages = popup("pages_popup");
		assertEquals(2, setup.pages.size());
		// an empty search asks nothing
		tap("search_text");
		// A lone newline submits an empty search, and the list stays as it was.
		type("\n");
		assertEquals(2, setup.pages.size());
		tap("search_text");
		type("bike\n");
		runUntil(4000, () -> setup.pages.size() == 1);
		assertEquals("Bike Barn", ((PageInfo) setup.pages.elementAt(0)).getName());
		tapRow(pages.findItem("list"), 0);

		// the admin's email from Facebook is offered
		popup("email_popup");
		// The email the server already holds for the admin is prefilled.
		assertEquals("dana@example.com", ((LayoutTextEditItem) find("email")).getText());
		tap("confirm_email_but");
		runUntil(8000, () -> screenOf(app) == AppSell.SCREEN_MAIN);
		assertEquals(AppSell.SCREEN_MAIN, screenOf(app));
		assertEquals("Bike Barn", ((MainScreen) app.getCurrentScreen()).business.getName());
		String shop = driver.post("get_app_details", "{\"app_id\":\"200000000000009\"}");
		assertTrue(shop, shop.contains("\"admin_id\":\"" + ADMIN_ID + "\""));
	}

	@Test
	public void aShopThatAnotherAdminHoldsIsRefusedAndRetryStartsOverFromTheLogin() throws Exception {
		marketingAdmin();
		// Another admin already holds a shop under this page's id, so creating it fails.
		driver.server.addManagedApp("100000000000002", "200000000000009", "Bike Barn");
		SetupScreen setup = launchSetup();
		tap("fb_but");
		LayoutContainerItem pages = popup("pages_popup");
		tap("search_text");
		type("bike\n");
		runUntil(4000, () -> setup.pages.size() == 1);
		tapRow(pages.findItem("list"), 0);
		popup("email_popup");
		tap("confirm_email_but");

		// the server refuses the shop (it belongs to another admin): the error and a retry
		runUntil(5000, () -> find("positive") != null);
		assertEquals(Localizer.get("TXT_CREATE_APP_ERROR"), ((LayoutTextItem) find("text")).getText());
		assertEquals(AppSell.SCREEN_SETTINGS, screenOf(app));
		tap("positive");
		// the retry logs in again and offers the admin's own pages
		runUntil(6000, () -> setup.pages.size() == 2 && find("pages_popup") != null && find("pages_popup").getAlpha() == 255);
		assertEquals(2, setup.pages.size());
		String shop = driver.post("get_app_details", "{\"app_id\":\"200000000000009\"}");
		// The refused request left the shop with its first admin.
		assertTrue(shop, shop.contains("\"admin_id\":\"adm100000000000002\""));
	}

	@Test
	public void whenTheServerCannotBeReachedTheLoginFailsAndRetryGoesOnOnceItIsBack() throws Exception {
		SetupScreen setup = launchSetup();
		// The server restarts on the same port, the one SERVER_URL points at.
		int port = driver.server.getPort();
		driver.server.stop();
		tap("fb_but");
		runUntil(8000, () -> find("positive") != null);
		assertEquals(Localizer.get("TXT_LOGIN_ERROR"), ((LayoutTextItem) find("text")).getText());
		assertEquals(AppSell.SCREEN_SETTINGS, screenOf(app));
		ShopServer back = ShopServer.start(port, driver.push);
		try {
			tap("positive");
			popup("pages_popup");
			assertEquals(2, setup.pages.size());
		} finally {
			back.stop();
		}
	}
	@Test
	public void theAdminsShopsComeFirstWithAButtonForANewOneFromAPage() throws Exception {
		// the admin made a shop for the first page before, on another device
		driver.post("login_signup", "{\"access_token\":\"fb:" + FB_USER + "\"}");
		// Made before launch, so the login finds an existing shop and opens the apps popup.
		driver.post("create_app", "{\"admin_id\":\"" + ADMIN_ID + "\",\"app_id\":\"200000000000001\",\"page_id\":\"200000000000001\"}");
		SetupScreen setup = launchSetup();
		tap("fb_but");
		LayoutContainerItem apps = popup("apps_popup");
		assertEquals(Localizer.get("TXT_SETUP_APP_TITLE"), ((LayoutTextItem) apps.findItem("title")).getText());
		// In the apps popup, pages holds the admin's shops, here one.
		assertEquals(1, setup.pages.size());
		assertEquals("Corner Bakery", ((PageInfo) setup.pages.elementAt(0)).getName());
		// The bottom button switches to the page picker with both pages.
		tap("bottom_but");
		popup("pages_popup");
		assertEquals(2, setup.pages.size());
	}

	@Test
	public void aShopMadeForTheAdminOpensWithoutAnyQuestion() throws Exception {
		// The shop is already managed for this user, so the login goes straight to the main
		// screen.
		driver.server.addManagedApp(FB_USER, "shop1", "Corner Bakery");
		launchSetup();
		tap("fb_but");
		runUntil(8000, () -> screenOf(app) == AppSell.SCREEN_MAIN);
		assertEquals(AppSell.SCREEN_MAIN, screenOf(app));
		assertEquals("Corner Bakery", ((MainScreen) app.getCurrentScreen()).business.getName());
		// The shop chosen by the login is written as APP_ID.
		assertEquals("shop1", AppConfig.get("APP_ID"));
	}
}
