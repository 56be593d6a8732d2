package com.lanretec.framework.os.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings store the app reads through AppConfig and Preferences: the bundled file, values
 * written and saved, and the overrides tests and the run command use.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		AppContextHolder.setContext(RuntimeEnvironment.getApplication());
		// Values written by an earlier test in this JVM are dropped both in memory and on disk.
		// The bundled file still applies.
		AppConfig.clear();
		AppConfig.save();
	}

	@Test
	public void bundledValuesAndDefaults() {
		// from src/main/assets/settings.properties
		assertEquals("admin", AppConfig.getString("APP_TYPE", null));
		assertEquals("admin", Preferences.get("APP_TYPE", (String) null));
		assertTrue(AppConfig.get("SERVER_URL").startsWith("http://127.0.0.1:"));
		assertEquals(7007, AppConfig.getInt("PUSH_NOTIFICATION_PORT", 0));
		assertEquals("5", AppConfig.get("HTTP_POOL_SIZE"));
		// a boolean kept as 0 reads false both ways the app reads it
		assertFalse(AppConfig.getBoolean("SCREENSHOT_MODE_EX", true));
		assertEquals(0, AppConfig.getInt("SCREENSHOT_MODE_EX", 1));
		// keys that are not in the file give the caller's default
		assertNull(AppConfig.getString("APP_ID", null));
		assertEquals(2015, Preferences.get("REVENUES_FIRST_YEAR", 1));
		assertEquals(Long.MIN_VALUE, Preferences.get("LAST_TRIAL_POPUP_TIME", Long.MIN_VALUE));
		assertEquals("[]", AppConfig.get("LAST_SHIPPINGS", "[]"));
	}

	@Test
	public void writeSaveAndReadBack() {
		AppConfig.setString("NAME", "Dana");
		AppConfig.setBoolean("IS_CUSTOMER_AUTHED", true);
		AppConfig.setInt("SUBSCRIBE_TRIAL_DAYS", 14);
		// 1234567890123 is larger than the int maximum of 2147483647, so this checks that a long
		// comes back without truncation.
		Preferences.put("LAST_TRIAL_POPUP_TIME", 1234567890123L);
		// a written value wins over the bundled one
		AppConfig.putString("APP_TYPE", "customer");
		assertTrue(AppConfig.save());
		// reading the store again from disk gives what was saved
		Preferences.reload();
		assertEquals("Dana", AppConfig.getString("NAME", null));
		assertTrue(AppConfig.getBoolean("IS_CUSTOMER_AUTHED", false));
		// A boolean written as true reads as 1 through getInt.
		assertEquals(1, AppConfig.getInt("IS_CUSTOMER_AUTHED", 0));
		assertEquals(14, Preferences.get("SUBSCRIBE_TRIAL_DAYS", 0));
		assertEquals(1234567890123L, Preferences.get("LAST_TRIAL_POPUP_TIME", Long.MIN_VALUE));
		assertEquals("customer", Preferences.get("APP_TYPE", (String) null));

		// a null value and remove() both drop the written value
		AppConfig.setString("NAME", null);
		AppConfig.remove("IS_CUSTOMER_AUTHED");
		AppConfig.save();
		// The store is reloaded so that the dropped values are checked as they are saved on disk.
		AppConfig.reload();
		assertNull(AppConfig.getString("NAME", null));
		assertFalse(AppConfig.getBoolean("IS_CUSTOMER_AUTHED", false));

		// logout: clear() drops what was written, and stays cleared on disk, but the bundled
		// values remain
		AppConfig.clear();
		AppConfig.save();
		AppConfig.reload();
		// The 14 written earlier is gone, so the caller's default of 0 comes back.
		assertEquals(0, AppConfig.getInt("SUBSCRIBE_TRIAL_DAYS", 0));
		assertEquals("admin", AppConfig.getString("APP_TYPE", null));
	}

	@Test
	public void setDefaultPointsASettingElsewhere() {
		String bundled = AppConfig.getProperty("SERVER_URL");
		AppConfig.setDefault("SERVER_URL", "http://127.0.0.1:12345/");
		try {
			assertEquals("http://127.0.0.1:12345/", AppConfig.getString("SERVER_URL", null));
			assertEquals("http://127.0.0.1:12345/", AppConfig.getProperty("SERVER_URL"));
		} finally {
			// A null default restores the bundled value. This runs in finally so that later tests
			// see the file's URL.
			AppConfig.setDefault("SERVER_URL", null);
		}
		assertEquals(bundled, AppConfig.getString("SERVER_URL", null));
	}
}
