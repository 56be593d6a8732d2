package com.lanretec.resource;

import com.lanretec.framework.os.impl.AppContextHolder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The app's texts by key, from the asset file STRINGS_FILE (Java properties read as UTF-8:
 * KEY=text, with {0}-style arguments). A key returns the same String instance every time; a key
 * not in the table returns itself.
 */
public class Localizer {
	public static final String STRINGS_FILE = "strings.properties";

	private static Properties table;

	private static final Hashtable<String, String> missing = new Hashtable<String, String>();

	private static synchronized Properties table() {
		// Without a context, nothing is cached, so a later call loads the file once the context is
		// set.
		if (table == null && AppContextHolder.getContext() != null) {
			Properties p = new Properties();
			try {
				InputStream in = AppContextHolder.getContext().getAssets().open(STRINGS_FILE);
				p.load(new InputStreamReader(in, "UTF-8"));
				in.close();
			} catch (Exception ex) {
				// no table: every key stands for itself
			}
			// A failed read still caches p, so the file is tried only once.
			table = p;
		}
		// Before a context exists, each call gets a new empty table.
		return table != null ? table : new Properties();
	}

	public static String get(String key) {
		String text = table().getProperty(key);
		if (text == null) {
			// putIfAbsent keeps the first String stored for a key, so later calls return that same
			// instance.
			missing.putIfAbsent(key, key);
			text = missing.get(key);
		}
		return text;
	}

	public static String getString(String key) {
		return get(key);
	}

	public static String getText(String key) {
		return get(key);
	}
}
