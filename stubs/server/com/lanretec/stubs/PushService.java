// Push service stand-in (stubs/server): the platform push service behind framework.os.PushManager.
// A plain line protocol over TCP on 127.0.0.1, UTF-8, lines end with '\n':
//
//   device  -> service   REGISTER <token>         the device's push token (the app uses its device id,
//                                                  the "device_id" field of its shop server requests)
//   service -> device    OK <token>               registered; PushManager.completeRegistration(token)
//   service -> device    MSG <message>            one push, e.g. "MSG PUR|p42|New order"; the device
//                                                  hands <message> to PushManager.deliverPush(port, message)
//                                                  for the port it registered for (PUSH_NOTIFICATION_PORT)
//   device  -> service   UNREGISTER               (or closing the socket) stops delivery to this socket
//
// A line that is not understood is answered with "ERR <line>". A message is one line: CR and LF in
// its text are sent as spaces. Messages for a token with no connected device wait (up to 100 per
// token) and are sent after the next REGISTER of that token. Several sockets may register the same
// token; each gets every message.
//
// Java API (tests, the run command, ShopServer): start(port) (0 = any free port), getPort(),
// send(token, message), getSent() (every message sent, as "token message"), stop().
package com.lanretec.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushService {
	private final ServerSocket server;
	private final Map<String, List<Socket>> devices = new HashMap<String, List<Socket>>();
	private final Map<String, List<String>> waiting = new HashMap<String, List<String>>();
	private final List<String> sent = new ArrayList<String>();

	private PushService(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static PushService start(int port) throws IOException {
		final PushService service = new PushService(port);
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				service.acceptLoop();
			}
		}, "push-stand-in");
		accept.setDaemon(true);
		accept.start();
		return service;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		}
		catch (IOException e) {
			// closing anyway
		}
		synchronized (this) {
			for (List<Socket> sockets : devices.values()) {
				for (Socket s : sockets) {
					close(s);
				}
			}
			devices.clear();
		}
	}

	/** Sends a message to every device registered with the token, or keeps it until one registers. */
	public synchronized void send(String token, String message) {
		String line = "MSG " + message.replace('\r', ' ').replace('\n', ' ') + "\n";
		sent.add(token + " " + message);
		List<Socket> sockets = devices.get(token);
		if (sockets == null || sockets.isEmpty()) {
			List<String> queue = waiting.computeIfAbsent(token, k -> new ArrayList<String>());
			if (queue.size() < 100) {
				queue.add(line);
			}
			return;
		}
		for (Socket s : new ArrayList<Socket>(sockets)) {
			if (!write(s, line)) {
				sockets.remove(s);
			}
		}
	}

	public synchronized List<String> getSent() {
		return new ArrayList<String>(sent);
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						serve(socket);
					}
				}, "push-stand-in-device");
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e) {
				// server closed
			}
		}
	}

	private void serve(Socket socket) {
		String token = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("REGISTER ") && line.length() > 9) {
					synchronized (this) {
						unregister(token, socket);
						token = line.substring(9).trim();
						devices.computeIfAbsent(token, k -> new ArrayList<Socket>()).add(socket);
						write(socket, "OK " + token + "\n");
						List<String> queue = waiting.remove(token);
						if (queue != null) {
							for (String msg : queue) {
								write(socket, msg);
							}
						}
					}
				}
				else if (line.equals("UNREGISTER")) {
					synchronized (this) {
						unregister(token, socket);
						token = null;
					}
				}
				else if (line.length() > 0) {
					write(socket, "ERR " + line + "\n");
				}
			}
		}
		catch (IOException e) {
			// device gone
		}
		synchronized (this) {
			unregister(token, socket);
		}
		close(socket);
	}

	private void unregister(String token, Socket socket) {
		List<Socket> sockets = token != null ? devices.get(token) : null;
		if (sockets != null) {
			sockets.remove(socket);
		}
	}

	private static boolean write(Socket socket, String line) {
		try {
			OutputStream out = socket.getOutputStream();
			out.write(line.getBytes(StandardCharsets.UTF_8));
			out.flush();
			return true;
		}
		catch (IOException e) {
			return false;
		}
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		}
		catch (IOException e) {
			// gone anyway
		}
	}
}
