/*
 * Checks that HttpConnection posts a request body whole when the body stream yields one byte per
 * read. A loopback HttpServer echoes the body it read, and the listener gathers response chunks
 * into answer until it flags done. The test thread loops, idling the main looper so anything
 * posted there runs.
 */
package com.lanretec.framework.os.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanretec.framework.os.HttpResponseListener;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Requests made through HttpConnection to a server on loopback that answers with what it got.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTest {

	@Test
	public void aBodyReadInPiecesIsPostedWhole() throws Exception {
		AppContextHolder.setContext(RuntimeEnvironment.getApplication());
		// Port 0 lets the system pick a free port, read back with getAddress for the URL; backlog
		// 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			// The response length is the received body length, so the answer equals exactly what
			// the server read.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		final ByteArrayOutputStream answer = new ByteArrayOutputStream();
		// A one-element array lets the anonymous listener set a flag the method's wait loop reads.
		final boolean[] done = new boolean[1];
		HttpConnection connection = new HttpConnection();
		connection.setListener(new HttpResponseListener() {
			public void onStatusCode(int status) {
				done[0] = true;
			}

			public void onData(int respCode, byte[] data, int length, Hashtable headers) {
				// A non-negative length is a chunk to append; a negative one ends the wait.
				if (length >= 0)
					answer.write(data, 0, length);
				else
					done[0] = true;
			}
		});
		// the body stream hands out one byte per read
		connection.request("http://127.0.0.1:" + server.getAddress().getPort() + "/echo", "POST", null,
				new ByteArrayInputStream("hello".getBytes()) {
					@Override
					public synchronized int read(byte[] b, int off, int len) {
						// Capping len at 1 makes each read return one byte, or -1 at the end, so
						// "hello" takes five reads.
						return super.read(b, off, Math.min(len, 1));
					}
				}, 5);
		try {
			long end = System.currentTimeMillis() + 20000;
			// Gives up after 20 seconds with "timed out".
			while (!done[0]) {
				assertTrue("timed out", System.currentTimeMillis() < end);
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(5);
			}
		} finally {
			// Runs on failure too, so the connection and server are shut down either way.
			connection.destroy();
			server.stop(0);
		}
		assertEquals("hello", answer.toString());
	}
}
