package com.lanretec.framework.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;

import org.junit.Test;

/**
 * The byte and text forms the app reads and writes: Base64, stored strings, the string table and
 * binary trees, time texts.
 */
public class FormatsTest {

	/** A stream that hands out one byte per read, as a network or buffered stream may. */
	static InputStream inPieces(byte[] bytes) {
		return new ByteArrayInputStream(bytes) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				// One byte per call, so a reader that takes one read to fill its buffer comes up
				// short.
				return super.read(b, off, Math.min(len, 1));
			}

			@Override
			public synchronized int available() {
				// Capped as well, so a reader that sizes by available() also gets one byte at a
				// time.
				return Math.min(super.available(), 1);
			}
		};
	}

	@Test
	public void base64WithLineBreaksFillsItsArrayExactly() {
		// 18 groups and a one-byte tail make one line of 76 chars, which gets no line break
		assertEquals(76, new Base64().encode(new byte[55], true).length);
	}

	@Test
	public void readsStreamsThatComeInPieces() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		StringUtil.writeString(new DataOutputStream(bytes), "Café");
		assertEquals("Café", StringUtil.readString(new DataInputStream(inPieces(bytes.toByteArray()))));

		// a table of two strings at indexes 0 and 3 (a gap), and a node named by index 3
		ConstantPool.load(inPieces(new byte[] { 0, 2, 0, 0, 0, 1, 'a', 0, 3, 0, 1, 'b' }));
		assertEquals("b", ConstantPool.strings[3]);
		// ConstantPool.strings is static, so the node finds index 3 from the table loaded above.
		assertEquals("b", new ConstantPool(inPieces(new byte[] { 0, 3, 0, 0, 0, 0, 0, 0 })).parseBinary(false).getName());
	}

	@Test
	public void millisecondsHaveThreeDigits() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.SECOND, 7);
		cal.set(Calendar.MILLISECOND, 45);
		// 7 is padded to "07" and 45 to "045".
		assertEquals("07.045", TimeFormatter.format("%S.%C", cal));
	}
}
