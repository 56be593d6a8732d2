package com.lanretec.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.lanretec.flyer.AppDriver.*;

import com.lanretec.framework.ui.layout.LayoutItem;
import com.lanretec.framework.ui.layout.LayoutListExItem;
import com.lanretec.framework.ui.layout.LayoutTextItem;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * J10: the owner opens the revenues dialog from the main screen's menu, browses the purchases by
 * month and the transfers by year with their sums and exports them; and links a withdrawal account,
 * a bank account through its form or a one-value account, which the server keeps and the dialog
 * then names as the current one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RevenuesTest {

	AppDriver driver;
	AppSell app;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		driver.server.addManagedApp(FB_USER, "shop1", "Corner Bakery");
		driver.post("add_update_flyer_v2", "{\"admin_id\":\"" + ADMIN_ID + "\",\"app_id\":\"shop1\",\"flyer_id\":\"shop1_1\",\"title\":\"Fresh bread\","
				+ "\"item_name\":\"Bread coupon\",\"price\":1000}");
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/** A customer pays for the flyer on the checkout page, as its web view does */
	static void buy(AppDriver driver, String custId) throws Exception {
		driver.server.acceptPayments(true);
		HttpURLConnection http = (HttpURLConnection) new URL(driver.server.getBaseUrl() + "checkout/pay?app_id=shop1&flyer_id=shop1_1&cust_id=" + custId + "&price=1000").openConnection();
		http.setInstanceFollowRedirects(false);
		assertTrue(http.getHeaderField("Location").startsWith("purchase://status=0"));
	}

	static long time(int yearsBack, int month) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -yearsBack);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, 10);
		return c.getTimeInMillis();
	}

	void launchOwner() throws Exception {
		app = driver.launch("admin", "shop1", ADMIN_ID);
		// the main screen's one-time question (poll the Facebook page?) is answered no
		assertTrue(runUntil(8000, () -> screenOf(app) == AppSell.SCREEN_MAIN && find("menu") != null));
		// (asked once: a later launch in this process finds it answered)
		if (runUntil(8000, () -> find("negative") != null || com.lanretec.framework.os.impl.AppConfig.getBoolean("WAS_FB_POPUP_SHOWN", false)) && find("negative") != null) {
			tap("negative");
		}
		// the dialog fades out before the screen takes taps again
		runUntil(500, () -> false);
	}

	/** Opens the owner's menu and picks an entry */
	void menu(int entry) throws Exception {
		tap("menu");
		assertTrue(runUntil(2000, () -> find("list") != null));
		tapRow(find("list"), entry);
	}

	static String text(String id) {
		LayoutItem item = find(id);
		return item != null ? ((LayoutTextItem) item).getText() : null;
	}

	static boolean shown(String id, String text) {
		return text.equals(text(id));
	}

	@Test
	public void theOwnerSeesPurchasesByMonthAndTransfersByYearWithTheirSumsAndExportsThem() throws Exception {
		buy(driver, "c1");
		buy(driver, "c2");
		driver.server.addTransfer("shop1", 1500, "Bank 12-345-678", time(0, 0));
		driver.server.addTransfer("shop1", 700, "Bank 12-345-678", time(1, 5));
		launchOwner();

		menu(0);
		// this month's two purchases, net of the 10 % commission
		assertTrue(runUntil(4000, () -> shown("purchases_total", app.formatCompactAmount(1800, 10))));
		assertEquals(2, ((LayoutListExItem) find("purchases_list")).selectionItems.length);
		// earned: transferred 2200 + this month 1800 + pending (1800 net - 2200 transferred)
		assertEquals(app.formatCompactAmount(3600, 6), text("earned_text"));
		assertEquals(app.formatCompactAmount(2200, 6), text("transferred_text"));
		assertEquals(app.formatCompactAmount(1800, 6), text("thismonth_text"));

		// the month roller: a month back holds no purchase
		tap("purs_month_but");
		assertTrue(runUntil(2000, () -> find("roller") != null));
		LayoutItem roller = find("roller");
		tapAt(roller.getAbsoluteX() + roller.getWidth() / 2, roller.getAbsoluteY() + 5);
		tap("close_roller");
		int month = Calendar.getInstance().get(Calendar.MONTH);
		if (month > 0) {
			assertTrue(runUntil(4000, () -> shown("purchases_total", app.formatCompactAmount(0, 10))));
			assertEquals(0, ((LayoutListExItem) find("purchases_list")).selectionItems.length);
		}

		// the transfers of this year, then of the last one by the year roller
		LayoutItem tabs = find("tabs");
		tapAt(tabs.getAbsoluteX() + tabs.getWidth() * 3 / 4, tabs.getAbsoluteY() + tabs.getHeight() / 2);
		assertTrue(runUntil(4000, () -> shown("transfers_total", app.formatCompactAmount(1500, 10))));
		tap("trans_year_but");
		assertTrue(runUntil(2000, () -> find("roller") != null));
		tapAt(roller.getAbsoluteX() + roller.getWidth() / 2, roller.getAbsoluteY() + 5);
		assertTrue(runUntil(6000, () -> shown("transfers_total", app.formatCompactAmount(700, 10))));

		// export: the request reaches the server, and the note tells where the report goes
		tap("trans_export");
		assertTrue(runUntil(4000, () -> shown("text", Localizer("TXT_REVENUES_EXPORT_NOTE"))));
		List<Map<String, Object>> exports = driver.server.getExports();
		assertEquals(1, exports.size());
		assertEquals("transfers", exports.get(0).get("what"));
		assertEquals(1L, exports.get(0).get("count"));

		// shown again, the screen names the year its transfers are of
		app.dialogLayout.reset();
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1), text("trans_year_but"));
	}

	/** The account the server holds for the shop, as its details answer names it */
	String linkedOnServer() throws Exception {
		return driver.post("get_app_details", "{\"app_id\":\"shop1\"}");
	}

	/** Closes the note with a tap, and waits for the screen to take taps again */
	static void closeNote() throws Exception {
		tap("text");
		runUntil(500, () -> false);
	}

	@Test
	public void theOwnerLinksABankAccountThroughItsFormAndTheDialogNamesItAsCurrent() throws Exception {
		launchOwner();
		menu(1);
		assertTrue(runUntil(2000, () -> find("option1") != null));
		assertEquals(Localizer("TXT_LINKACCOUNT_DESC_EMPTY"), text("text"));
		assertEquals("Bank account", ((LayoutTextItem) find("option1")).getText());
		tap("option1");
		assertTrue(runUntil(2000, () -> find("account_name") != null));

		// the form's check: with fields left empty it stays open and says so, and nothing is sent
		tap("bank");
		type("12");
		tap("positive");
		runUntil(300, () -> false);
		assertNotNull(find("error"));
		assertNotNull(find("account_name"));
		assertFalse(linkedOnServer().contains("\"withdrawal_data\":{"));

		tap("branch");
		type("345");
		tap("account");
		type("678901");
		tap("account_name");
		type("Lee");
		tap("positive");
		assertTrue(runUntil(4000, () -> shown("text", Localizer("TXT_LINKACCOUNT_SUCCESS"))));
		String shop = linkedOnServer();
		assertTrue(shop, shop.contains("\"withdrawal_type\":1"));
		assertTrue(shop, shop.contains("\"title\":\"Lee 12-345-678901\""));
		assertTrue(shop, shop.contains("\"bank\":\"12\",\"branch\":\"345\",\"account\":\"678901\",\"account_name\":\"Lee\""));

		// the dialog now names the linked account, and its form opens filled in
		closeNote();
		menu(1);
		assertTrue(runUntil(2000, () -> find("option1") != null));
		assertEquals(com.lanretec.framework.util.StringUtil.formatMessage("!TXT_LINKACCOUNT_DESC_CURRENT", new Object[]{"Lee 12-345-678901"}), text("text"));
		tap("option1");
		assertTrue(runUntil(2000, () -> find("account_name") != null));
		assertEquals("678901", ((LayoutTextItem) find("account")).getText());
	}

	@Test
	public void aOneValueAccountTheServerRefusesIsLinkedWhenTriedAgain() throws Exception {
		launchOwner();
		// the server takes no e-mail accounts for now
		driver.server.setSetting("WITHDRAWAL_ALLOWED_TYPES", "1|2");
		for (int attempt = 0; attempt < 2; attempt++) {
			menu(1);
			assertTrue(runUntil(2000, () -> find("option0") != null));
			tap("option0");
			assertTrue(runUntil(2000, () -> find("text_edit") != null));
			tap("text_edit");
			type("lee@example.com");
			tap("positive");
			if (attempt == 0) {
				assertTrue(runUntil(4000, () -> shown("text", Localizer("TXT_LINKACCOUNT_ERROR"))));
				assertFalse(linkedOnServer().contains("\"withdrawal_data\":{"));
				tap("single_positive");
				runUntil(500, () -> false);
				driver.server.setSetting("WITHDRAWAL_ALLOWED_TYPES", "0|1|2");
			}
		}
		assertTrue(runUntil(4000, () -> shown("text", Localizer("TXT_LINKACCOUNT_SUCCESS"))));
		String shop = linkedOnServer();
		assertTrue(shop, shop.contains("\"withdrawal_type\":0"));
		assertTrue(shop, shop.contains("\"account\":\"lee@example.com\"") && shop.contains("\"title\":\"lee@example.com\""));
	}

	static String Localizer(String key) {
		return com.lanretec.resource.Localizer.get(key);
	}
}
