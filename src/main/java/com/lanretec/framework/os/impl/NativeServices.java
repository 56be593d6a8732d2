package com.lanretec.framework.os.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.lanretec.framework.ui.impl.OSUIApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The system image picker and an offscreen HTML renderer.
 */
public class NativeServices {
	/**
	 * One pick at a time: a new pickImage replaces the pending target and size.
	 */
	private static DownloadTarget pickTarget;
	private static int pickWidth, pickHeight;

	/**
	 * Opens the system picker; the picked image, scaled down to fit width x height, is written as
	 * JPEG to target.openStream(), then target.onComplete gets its URI and bytes. A cancelled or
	 * failed pick calls target.onFailed().
	 */
	public static synchronized void pickImage(String mime, String title, int width, int height, DownloadTarget target) {
		Activity activity = OSUIApplication.getCurrentActivity();
		// Without a foreground activity there is nothing to start the picker from.
		if (activity == null) {
			target.onFailed();
			return;
		}
		pickTarget = target;
		pickWidth = width;
		pickHeight = height;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(mime);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		activity.startActivityForResult(Intent.createChooser(intent, title), AppConfig.REQUEST_PICK_IMAGE);
	}

	/**
	 * The picker's answer, passed on by AppConfig.onActivityResult; null or no data means cancelled.
	 */
	static synchronized void onImagePicked(Intent data) {
		DownloadTarget target = pickTarget;
		// The target is cleared first, so a duplicate or late result reaches no target.
		pickTarget = null;
		if (target == null) {
			return;
		}
		Uri uri = data != null ? data.getData() : null;
		try {
			if (uri == null) {
				throw new IllegalArgumentException("no image picked");
			}
			InputStream in = AppContextHolder.getContext().getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap == null) {
				throw new IllegalArgumentException("not an image: " + uri);
			}
			// The scale is capped at 1, so images are never enlarged. For example, 4000x3000 into
			// 800x800 gives min(0.2, 0.267) = 0.2, which is 800x600.
			float scale = Math.min(1f, Math.min((float) pickWidth / bitmap.getWidth(), (float) pickHeight / bitmap.getHeight()));
			// A width or height of 0 or below gives a scale of 0 or less, which leaves the image
			// at its picked size.
			if (scale > 0 && scale < 1f) {
				// Math.max keeps each side at least 1 pixel for very thin images.
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The result is JPEG at quality 90 whatever the source format, so any transparency is
			// lost.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
			OutputStream out = target.openStream();
			if (out == null) {
				throw new IllegalStateException("no output stream");
			}
			// The stream gets the bytes before onComplete, which gets the same bytes too.
			out.write(bytes.toByteArray());
			out.close();
			target.onComplete(uri.toString(), bytes.toByteArray());
		} catch (Exception ex) {
			Logger.getInstance().writeLog(1, "FW_OS", ex);
			target.onFailed();
		}
	}

	/**
	 * Lays the HTML's text out offscreen at width x height as the platform's text views do (Html
	 * and StaticLayout: the text and its inline styles; no pictures, scripts or style sheets) on
	 * white, and draws it into a PNG; the listener gets the bytes with status 0, or null, -1 and the
	 * error text. (A WebView draws nothing offscreen without a window.)
	 */
	public static void renderHtml(final String html, final String baseUrl, final int width, final int height, final RenderListener listener) {
		AppConfig.post(new Runnable() {
			@Override
			public void run() {
				try {
					// A zero or negative width or height makes createBitmap throw, and the
					// listener then gets -1.
					Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					canvas.drawColor(Color.WHITE);
					TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
					// Text size grows with height, with a minimum of 12 px: a 280 px height gives
					// 20.
					paint.setTextSize(Math.max(12, height / 14));
					// The head is removed first so that title and style text are not laid out as
					// body text. (?is) makes the match case-insensitive and lets . match line
					// breaks.
					CharSequence text = Html.fromHtml(html.replaceAll("(?is)<head>.*</head>", ""), Html.FROM_HTML_MODE_LEGACY);
					StaticLayout.Builder.obtain(text, 0, text.length(), paint, width).build().draw(canvas);
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
					listener.onRendered(bytes.toByteArray(), "image/png", 0, null);
				} catch (Exception ex) {
					listener.onRendered(null, null, -1, ex.toString());
				}
			}
		});
	}
}
