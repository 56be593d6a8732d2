package com.lanretec.flyer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.os.impl.OSEngineProcess;
import com.lanretec.framework.ui.impl.OSIPCServiceBinder;
import com.lanretec.framework.ui.impl.OSUIProcess;
import com.lanretec.framework.ui.layout.impl.AppContext;
import com.lanretec.stubs.PushService;
import com.lanretec.stubs.ShopServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The run command (not a test: its name keeps it out of the test run). It does the host's part of
 * running the app as its users do: starts the shop server and push stand-ins on loopback, points the
 * settings at them, launches OSUIProcess under Robolectric in the admin or customer app and runs the
 * main looper (drawing frames as the display does), writing a picture of the screen to a PNG file
 * after each step (a second of the looper).
 *
 *   mvn -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false -Dapp.type=customer
 *
 * Properties: app.type (customer or admin; default customer), run.steps (default 8), run.out (the
 * folder of the pictures; default target/run). The customer app opens the shop "shop1", which the
 * server holds for the Facebook stand-in's user; the admin app starts with no shop.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		String appType = System.getProperty("app.type", "customer");
		int steps = Integer.getInteger("run.steps", 8);
		File out = new File(System.getProperty("run.out", "target/run"));
		out.mkdirs();

		PushService push = PushService.start(0);
		ShopServer server = ShopServer.start(0, push);
		AppConfig.setDefault("SERVER_URL", server.getBaseUrl());
		AppConfig.setDefault("PUSH_SERVER", "127.0.0.1:" + push.getPort());
		AppConfig.setDefault("APP_TYPE", appType);
		if (!appType.equals("admin")) {
			server.addManagedApp("100000000000001", "shop1", "Corner Bakery");
			AppConfig.setDefault("APP_ID", "shop1");
		}
		System.out.println("SERVER_URL=" + server.getBaseUrl() + " PUSH_SERVER=127.0.0.1:" + push.getPort() + " APP_TYPE=" + appType);

		ActivityController<OSUIProcess> launched = launch();
		try {
			for (int step = 0; step <= steps; step++) {
				long end = System.currentTimeMillis() + (step == 0 ? 0 : 1000);
				do {
					shadowOf(Looper.getMainLooper()).idle();
					// the display draws frames, and the animations go on with them
					draw();
					Thread.sleep(20);
				} while (System.currentTimeMillis() < end);
				File png = new File(out, String.format("step-%02d.png", step));
				write(png);
				AppSell app = AppSell.getInstance();
				int screen = app != null && app.getCurrentScreen() != null ? app.getCurrentScreen().getState() : 0;
				System.out.println(png + ": screen " + (screen > 0 && screen <= 4 ? new String[] { "start", "main", "settings", "chat" }[screen - 1] : "none"));
			}
		} finally {
			launched.pause().stop().destroy();
			server.stop();
			push.stop();
		}
	}

	/**
	 * What the system does when the launcher starts the app (the application object is Robolectric's
	 * already): the engine service that the application starts is created, its binder is what the
	 * app's bindService gets, and the launcher activity is created, started and resumed.
	 */
	static ActivityController<OSUIProcess> launch() {
		return launch(null);
	}

	/** As launch(), the activity started by this intent (null: the launcher's) */
	static ActivityController<OSUIProcess> launch(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		OSEngineProcess engine = Robolectric.buildService(OSEngineProcess.class).create().get();
		Intent bind = new Intent(OSIPCServiceBinder.class.getName()).setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, OSEngineProcess.class), engine.onBind(bind));
		return Robolectric.buildActivity(OSUIProcess.class, intent).setup();
	}

	/** The display as the activity's content view draws it */
	static Bitmap draw() {
		View view = AppContext.getInstance().rootView;
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	static void write(File png) throws Exception {
		try (FileOutputStream file = new FileOutputStream(png)) {
			draw().compress(Bitmap.CompressFormat.PNG, 100, file);
		}
	}
}
