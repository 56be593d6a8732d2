package com.lanretec.framework.ui.layout.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lanretec.framework.os.impl.AppContextHolder;
import com.lanretec.framework.os.impl.RecordStore;
import com.lanretec.framework.ui.impl.OSUIManager;
import com.lanretec.framework.ui.layout.FadeAnimation;
import com.lanretec.framework.ui.layout.GestureDisplay;
import com.lanretec.framework.ui.layout.InputHandler;
import com.lanretec.framework.ui.layout.LayoutContainerItem;
import com.lanretec.framework.ui.layout.LayoutImageItem;
import com.lanretec.framework.ui.layout.LayoutItem;
import com.lanretec.framework.ui.layout.LayoutTextEditItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A layout shown on the display, drawn by its view into a bitmap, tapped and typed on through the
 * view. The test layout comes from the test resources; images and fonts from the app's assets.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppContextTest {

	/**
	 * The display under test; its view draws into draw()'s bitmap and takes the taps and keys.
	 */
	AppContext display;

	OSUIManager images;

	LayoutContainerItem layout;

	// the commands the layout's handler gets, as "command:type "
	final StringBuilder commands = new StringBuilder();

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Set first, before the image manager and the display below are built.
		AppContextHolder.setContext(app);
		images = new OSUIManager() {
			{
				openStores(new RecordStore("TEST_IMAGE_INDEX", 2), new RecordStore("TEST_IMAGE_DATA", 2));
			}
		};
		display = new AppContext(app, images) {
			public InputStream openFile(String path) {
				// The leading slash makes the path absolute on the classpath, so it is not looked
				// up under this class's package.
				InputStream in = AppContextTest.class.getResourceAsStream("/" + path);
				return in != null ? in : super.openFile(path);
			}
		};
		// The view gets the same 200 by 300 size as draw()'s bitmap, so view and bitmap
		// coordinates match.
		display.view.layout(0, 0, 200, 300);
		layout = LayoutItem.load("dialog", "display_test");
		display.showScreen(layout.getScreen(), true);
		layout.setHandler(new InputHandler() {
			public boolean onCommand(String command, int type) {
				// Each entry ends in a space, so two commands read as "ok:2 name:3 ".
				commands.append(command).append(':').append(type).append(' ');
				return true;
			}
		});
	}

	@After
	public void tearDown() {
		// JUnit runs this after every test, passed or failed.
		GestureDisplay.destroy();
	}

	Bitmap draw() {
		// ARGB_8888 keeps full alpha, so opaque pixels compare as 0xff values.
		Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
		display.view.draw(new Canvas(bitmap));
		return bitmap;
	}

	void tap(int x, int y) {
		long t = SystemClock.uptimeMillis();
		display.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The same down time and position as the down event, 50 ms later, make one tap rather than
		// a move.
		display.view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Pixels in the rectangle that are near white (the text colour). */
	static int whitePixels(Bitmap b, int left, int top, int right, int bottom) {
		int n = 0;
		for (int y = top; y < bottom; y++)
			for (int x = left; x < right; x++) {
				int c = b.getPixel(x, y);
				// All three channels above 200 count only near-white text pixels; the background's
				// 0x20, 0x40 and 0x80 never pass.
				if (Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200)
					n++;
			}
		return n;
	}

	@Test
	public void showsTheLayoutsImagesAndTextsWhereItPutsThem() {
		Bitmap b = draw();
		// the container's background fill
		assertEquals(0xff204080, b.getPixel(190, 5));
		assertEquals(0xff204080, b.getPixel(5, 160));
		// heart_on.png (48 by 48, a red disc) at 10,20; at alpha 0 it does not show at 100,20
		assertEquals(0xffe53935, b.getPixel(34, 44));
		// 14,24 lies in the image's square but outside its disc, 28 from the centre 34,44 against
		// a radius of 24.
		assertEquals(0xff204080, b.getPixel(14, 24));
		// 124,44 is the centre of the second image's square, 100 + 24 by 20 + 24.
		assertEquals(0xff204080, b.getPixel(124, 44));
		// the title's text in its box, from the left, and nowhere below it
		assertTrue(whitePixels(b, 0, 100, 100, 140) > 50);
		assertEquals(0, whitePixels(b, 0, 145, 200, 195));
		// the button: its grey face from 50,200 to 150,250, and its word in the middle
		assertEquals(0xff505050, b.getPixel(55, 205));
		assertEquals(0xff505050, b.getPixel(145, 245));
		// 155 is past the button's right edge at 150.
		assertEquals(0xff204080, b.getPixel(155, 245));
		assertTrue(whitePixels(b, 60, 205, 140, 245) > 20);
	}

	@Test
	public void aFadeGoesOnAsTheViewDrawsFramesAndThenRunsItsEnd() throws InterruptedException {
		final boolean[] done = new boolean[1];
		// The start time is the wall clock, so the real sleeps below move the fade on.
		display.getCurrentScreen().play("dialog", new FadeAnimation(System.currentTimeMillis(), 1000, 0, null, new Runnable() {
			public void run() {
				done[0] = true;
			}
		}));
		draw();
		// 300 of 1000 ms gone, so the fade is part way.
		Thread.sleep(300);
		int alpha = Color.alpha(draw().getPixel(190, 5));
		assertTrue(alpha > 0 && alpha < 250);
		assertFalse(done[0]);
		Thread.sleep(800);
		// 300 + 800 ms is past the 1000 ms of the fade; 0 is a fully transparent pixel.
		assertEquals(0, draw().getPixel(190, 5));
		assertTrue(done[0]);
	}

	@Test
	public void aTapOnTheViewReachesTheItemsHandler() {
		// 20,60 is on the image (10 to 58 by 20 to 68), which sends no command.
		tap(20, 60);
		assertEquals("", commands.toString());
		long t = SystemClock.uptimeMillis();
		// Down and up are sent apart so the pressed look can be drawn in between.
		display.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 225, 0));
		// pressed, the button is drawn lighter
		assertEquals(0xff909090, draw().getPixel(55, 205));
		display.view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 225, 0));
		// One command for the whole tap, none for the down alone.
		assertEquals("ok:2 ", commands.toString());
	}

	@Test
	public void keysReachTheTextEditBeingEdited() {
		// 100,275 is below the button's bottom edge at 250.
		tap(100, 275);
		for (int key : new int[] { KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_C }) {
			display.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			display.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		// a, b, a delete that takes the b, then c.
		assertEquals("ac", ((LayoutTextEditItem) layout.findItem("name")).getValue());
		// One command per key, not per event: eight events give four entries.
		assertEquals("name:3 name:3 name:3 name:3 ", commands.toString());
	}

	@Test
	public void aDownloadedImageComesFromTheImageCacheOnceThere() throws Exception {
		String url = "http://images.test/pic.png";
		LayoutImageItem logo = (LayoutImageItem) layout.findItem("logo");
		// not downloaded yet: nothing shows
		logo.setImage(url + ",map_mask");
		assertEquals(0xff204080, draw().getPixel(34, 44));
		// downloaded (a green square) and shown again: cut to the mask's disc, 128 by 128 at 10,20
		images.putImage(url, RuntimeEnvironment.getApplication().getAssets().open("images/home_loc.png"));
		logo.setImage(url + ",map_mask");
		Bitmap b = draw();
		// 74,84 is the centre of the 128 square at 10,20, 10 + 64 by 20 + 64.
		assertEquals(0xff43a047, b.getPixel(74, 84));
		// The corner of the square is outside the mask's disc, so the background shows.
		assertEquals(0xff204080, b.getPixel(14, 24));
		assertEquals(128, logo.getImageWidth());
	}

	@Test
	public void aRegionOfAnImageIsDrawnIntoItsPlace() {
		Bitmap picture = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		// red on the left half, green on the right; the right half is drawn
		picture.eraseColor(Color.RED);
		Canvas half = new Canvas(picture);
		// The clip keeps x from 10 to 20, so only the right half turns green.
		half.clipRect(10, 0, 20, 10);
		half.drawColor(Color.GREEN);
		Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		CanvasPainter painter = new CanvasPainter(display.view, 10, 10);
		// The painter draws into the test bitmap instead of the view.
		painter.canvas = new Canvas(b);
		painter.drawLayerRegion(new MaskedBitmap(display.view, picture, null, null), 0, 0, 10, 10, 10, 0, 10, 10, 255, 0, 0);
		// Green at 2,5 shows the region starts at x 10; the left half would give red.
		assertEquals(Color.GREEN, b.getPixel(2, 5));
	}

	@Test
	public void aStreamLoadedAfterATiffHasItsOwnSize() {
		ImageElement e = new ImageElement();
		// a TIFF 3 by 2: header, then a directory of two SHORT entries, width (256) and height (257)
		e.loadFromStream(new ByteArrayInputStream(new byte[] { 'I', 'I', 42, 0, 8, 0, 0, 0, 2, 0, 0, 1, 3, 0, 1, 0, 0, 0, 3, 0, 0, 0, 1, 1, 3, 0, 1, 0, 0, 0, 2, 0, 0, 0 }));
		assertEquals(3, e.getImageWidth());
		// An empty stream resets the width to 0 instead of keeping the TIFF's 3.
		e.loadFromStream(new ByteArrayInputStream(new byte[0]));
		assertEquals(0, e.getImageWidth());
	}
}
