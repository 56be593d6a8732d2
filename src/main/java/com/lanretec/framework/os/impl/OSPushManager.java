package com.lanretec.framework.os.impl;

import android.content.Context;
import android.provider.Settings;

import com.lanretec.framework.os.PushManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The platform push manager: a line connection to the push service at the setting PUSH_SERVER
 * ("host:port"). The device registers with its Android id as its token ("REGISTER <token>"); the
 * service answers "OK <token>" and then sends one "MSG <message>" line per push, which is delivered
 * to the port of the setting PUSH_NOTIFICATION_PORT.
 */
public class OSPushManager extends PushManager {
	/** Guards the connection; never held while the registration queue is used. */
	private final Object lock = new Object();

	private Socket socket;

	private String token;

	/**
	 * Opens the connection and registers, unless it is open already.
	 */
	@Override
	public void start() {
		if (!connect()) {
			failRegistration();
		}
	}

	private boolean connect() {
		synchronized (lock) {
			// An open connection is kept, so start() then neither reconnects nor registers again.
			if (socket != null) {
				return true;
			}
			Context context = AppContextHolder.getContext();
			token = context != null ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
			String server = AppConfig.get("PUSH_SERVER");
			if (token == null || server == null || server.indexOf(':') < 0) {
				Logger.getInstance().writeMessage(1, "FW_RM_NOT", "push: no device id or no PUSH_SERVER");
				return false;
			}
			try {
				// The address is split at the last colon, so the host part may itself hold colons.
				// A bad port throws and is caught below.
				final Socket s = new Socket(server.substring(0, server.lastIndexOf(':')), Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)));
				// Registering before socket is set means a failed first write leaves socket null,
				// and start() reports the failure.
				send(s, "REGISTER " + token);
				socket = s;
				Thread reader = new Thread(new Runnable() {
					@Override
					public void run() {
						readLoop(s);
					}
				}, "PushReader");
				// The reader is a daemon thread, so it does not keep the process alive.
				reader.setDaemon(true);
				reader.start();
				return true;
			} catch (Exception ex) {
				Logger.getInstance().writeLog(1, "FW_RM_NOT", ex);
				return false;
			}
		}
	}

	private static void send(Socket s, String line) throws java.io.IOException {
		OutputStream out = s.getOutputStream();
		out.write((line + "\n").getBytes("UTF-8"));
		out.flush();
	}

	private void readLoop(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith("OK ")) {
					completeRegistration(line.substring(3));
				} else if (line.startsWith("MSG ")) {
					// The port is read for each message, so a changed setting applies to the next
					// push; 7007 is used when it is unset.
					deliverPush(AppConfig.getInt("PUSH_NOTIFICATION_PORT", 7007), line.substring(4));
				}
			}
		} catch (Exception ex) {
			Logger.getInstance().writeLog(2, "FW_RM_NOT", ex);
		}
		// socket is cleared only if it is still this reader's socket, so a newer connection made
		// meanwhile is kept.
		synchronized (lock) {
			if (socket == s) {
				socket = null;
			}
		}
	}

	/**
	 * Registers through the connection; on an open one, registering again gets a new OK.
	 */
	@Override
	protected void startRegistration() {
		boolean ok;
		synchronized (lock) {
			ok = socket != null;
			if (ok) {
				try {
					send(socket, "REGISTER " + token);
				} catch (Exception ex) {
					Logger.getInstance().writeLog(1, "FW_RM_NOT", ex);
					// A failed write drops the connection, so start() below opens a new one.
					socket = null;
					ok = false;
				}
			}
		}
		// start() is called outside the lock: it takes the lock itself, and failRegistration must
		// run without it.
		if (!ok) {
			start();
		}
	}

	@Override
	protected void onReset() {
		synchronized (lock) {
			if (socket != null) {
				try {
					// Closing ends the reader's readLine, so that thread exits, and its cleanup
					// finds socket already null.
					socket.close();
				} catch (Exception ex) {
				}
				socket = null;
			}
		}
	}
}
