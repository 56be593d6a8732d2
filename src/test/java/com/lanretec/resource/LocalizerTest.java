/*
 * Tests the string table read through Localizer. One test scans every .java file under
 * src/main/java for quoted "TXT_" keys and requires each to resolve to text other than the key
 * itself. Another checks formatMessage on "!" keys and on plain patterns. It also checks that a
 * lookup gives the same instance each time, and that two date patterns from the table format a
 * fixed Calendar.
 */
package com.lanretec.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanretec.framework.os.impl.AppContextHolder;
import com.lanretec.framework.util.StringUtil;
import com.lanretec.framework.util.TimeFormatter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The shipped string table: every key the code names is in it, "!" keys resolve through
 * StringUtil.formatMessage, and a key gives the same String each time.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalizerTest {

	@Before
	public void setUp() {
		AppContextHolder.setContext(RuntimeEnvironment.getApplication());
	}

	@Test
	public void everyKeyInTheCodeIsInTheTable() throws Exception {
		// The key must end in a letter or digit, so a prefix literal ending in "_" is not matched.
		// The optional "!" lies outside the group, so group 1 is the bare key.
		Pattern key = Pattern.compile("\"!?(TXT_[A-Z0-9_]*[A-Z0-9])\"");
		TreeSet<String> missing = new TreeSet<String>();
		int count = 0;
		// The path is relative to the working directory, so the test must run from the module
		// root.
		for (File f : (Iterable<File>) Files.walk(new File("src/main/java").toPath()).map(p -> p.toFile()).filter(f -> f.getName().endsWith(".java"))::iterator) {
			Matcher m = key.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			while (m.find()) {
				count++;
				// A lookup that gives back the key, as the same object or as equal text, is taken
				// as no entry.
				if (Localizer.get(m.group(1)) == m.group(1) || Localizer.get(m.group(1)).equals(m.group(1))) {
					missing.add(m.group(1));
				}
			}
		}
		// Requiring more than 200 matches catches a walk that found no files, which would leave
		// missing empty and pass.
		assertTrue(count > 200);
		assertEquals("keys missing from " + Localizer.STRINGS_FILE, "[]", missing.toString());
		// the demo customers are named by a computed key
		assertNotEquals("TXT_DEMO_CUST_1", Localizer.getString("TXT_DEMO_CUST_1"));
	}

	@Test
	public void bangKeysAndArguments() {
		assertEquals("5 minutes ago", StringUtil.formatMessage("!TXT_MINS_AGO", new Object[] { "5" }));
		// The arguments are two day names, then hour and minute as Integers twice. The expected
		// text shows minute 5 padded to "05".
		assertEquals("Mon-Fri 9:05-17:30", StringUtil.formatMessage("!TXT_OPENINGHOURS_MULTIDAY",
				new Object[] { "Mon", "Fri", new Integer(9), new Integer(5), new Integer(17), new Integer(30) }));
		// a pattern without "!" is taken as it is
		assertEquals("TXT_MINS_AGO 5", StringUtil.formatMessage("TXT_MINS_AGO {0}", new Object[] { "5" }));
		// the app compares a looked-up text by reference
		assertSame(Localizer.get("TXT_UNKNOWN"), Localizer.getString("TXT_UNKNOWN"));
		assertSame(Localizer.get("TXT_NO_SUCH_KEY"), Localizer.get("TXT_NO_SUCH_KEY"));

		Calendar cal = Calendar.getInstance();
		// The hour is set as 15 on the 24-hour scale, which the full pattern shows as 03 with PM.
		// Seconds keep their current value, which neither pattern prints.
		cal.set(2026, Calendar.MARCH, 4, 15, 7);
		assertEquals("Mar 4, 2026", TimeFormatter.format(Localizer.get("TXT_OTHER_YEAR"), cal));
		assertEquals("Wednesday, March 4, 2026 03:07 PM", TimeFormatter.format(Localizer.get("TXT_DATETIME_FULL"), cal));
	}
}
