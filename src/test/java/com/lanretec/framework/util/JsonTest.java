package com.lanretec.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * JSON text parsed, changed through the forms the app calls, written back and copied.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonTest {

	private static final String TEXT = "{\"status\":0,\"title\":\"Caf\\u00e9 \\\"Blue\\\"\",\"price\":12.5,\"open\":true,"
			+ "\"gone\":null,\"branches\":[{\"id\":\"7\",\"hours\":[1,2]},\"x\"],\"owner\":{\"name\":\"Dana\"}}";

	@Test
	public void parseAndWriteBack() {
		JsonObject o = (JsonObject) JsonParser.parse(TEXT);
		assertEquals(0, o.getInt("status", -1));
		assertEquals("Café \"Blue\"", o.getString("title"));
		// A delta of 0 holds because 12.5 is exact as a float.
		assertEquals(12.5f, o.getFloat("price", 0), 0);
		assertTrue(o.getBoolean("open", false));
		assertEquals("Dana", o.getObject("owner").getString("name"));
		JsonArray branches = o.getJsonArray("branches");
		assertEquals(2, branches.size());
		assertEquals("7", ((JsonObject) branches.get(0)).getString("id"));
		assertEquals("x", ((JsonString) branches.get(1)).getValue());
		// a missing key: null from the one-argument form, the default from the others
		assertNull(o.getString("missing"));
		assertEquals(5, o.optInt("missing", 5));

		// written back as text and parsed again, it is the same object
		JsonValue again = JsonParser.parse(o.toString());
		// equals compares contents; the parsed copy is a different object.
		assertEquals(o, again);
		assertEquals("Café \"Blue\"", ((JsonObject) again).getString("title"));
	}

	@Test
	public void putCopyAndArrayChanges() {
		JsonObject request = new JsonObject();
		request.put("app_id", "42");
		request.put("limit", 100);
		// 1700000000000 is past the int range, read back with getLong after the copy.
		request.put("since", 1700000000000L);
		request.put("push", true);
		JsonArray shippings = (JsonArray) JsonParser.parse("[\"a\",\"c\"]");
		request.put("shippings", shippings);
		// A null string removes the key instead of storing a null.
		request.put("app_id", (String) null);
		assertTrue(!request.has("app_id"));

		// copy() goes through the binary form, nested arrays included, and is independent
		JsonObject copy = (JsonObject) request.copy();
		assertEquals(request, copy);
		assertEquals(1700000000000L, copy.getLong("since"));
		copy.getJsonArray("shippings").insert(1, "b");
		assertEquals("[\"a\",\"b\",\"c\"]", copy.getJsonArray("shippings").toString());
		// The original still has two elements, so the copy did not share the array.
		assertEquals(2, shippings.size());

		// any change to an array counts, even one that is undone
		int saved = shippings.modCount();
		shippings.insert(0, "z");
		shippings.remove(0);
		assertEquals("[\"a\",\"c\"]", shippings.toString());
		// Compare modCount, not contents, to see whether an array was changed.
		assertNotEquals(saved, shippings.modCount());
	}

	@Test
	public void badTextGivesNull() {
		// The shared NULL constant, not a Java null, so assertSame is the check.
		assertSame(JsonParser.NULL, JsonParser.parse("{\"a\":"));
	}
}
