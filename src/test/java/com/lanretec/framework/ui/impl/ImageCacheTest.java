package com.lanretec.framework.ui.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanretec.framework.os.impl.AppContextHolder;
import com.lanretec.framework.ui.UiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
	@Test
	public void storedImageIsFoundAgainAfterRestartAndReplacedUnderItsKey() throws Exception {
		AppContextHolder.setContext(RuntimeEnvironment.getApplication());
		UiManager cache = UIManagerHolder.getInstance();
		cache.putImage("cache://logo", new ByteArrayInputStream(new byte[] {1, 2, 3}));
		cache.putImage("cache://cover", new ByteArrayInputStream(new byte[] {4, 5}));
		// Same key as the first put: after the restart logo must read {6}, not {1, 2, 3}.
		cache.putImage("cache://logo", new ByteArrayInputStream(new byte[] {6}));
		UIManagerHolder.shutdown();

		cache = UIManagerHolder.getInstance();
		assertTrue(cache.contains("cache://cover"));
		assertFalse(cache.contains("cache://other"));
		assertArrayEquals(new byte[] {4, 5}, read(cache.getImage("cache://cover").openStream()));
		assertArrayEquals(new byte[] {6}, read(cache.getImage("cache://logo").openStream()));
		// Leaves the singleton shut down, as at the restart above.
		UIManagerHolder.shutdown();
	}

	/**
	 * Reads byte by byte until -1, then closes the stream.
	 */
	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			out.write(b);
		}
		in.close();
		return out.toByteArray();
	}
}
