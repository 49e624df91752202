package com.FenmeRa;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.FenmeRa.History.Record;
import com.FenmeRa.History.WriteXML;
import com.FenmeRa.MESourceLayer.StreamData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The device's part in the tests: the app's data folder, its History.xml, and time passing. */
public class Host {
	/** Writes History.xml as the settings screen does, newest record first. */
	public static void writeHistory(Record... records) throws IOException {
		File file = new File(StreamData.RecordXmlname);
		file.getParentFile().mkdirs();
		try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file))) {
			WriteXML.Writeback(new ArrayList<Record>(Arrays.asList(records)), writer);
		}
	}

	/** Runs the main looper until the condition holds; false after the time is up. */
	public static boolean until(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Like until, but fails with what the screen shows. */
	public static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		if (!until(condition, millis)) {
			Bitmap bitmap = picture();
			throw new AssertionError("status '" + status() + "', state " + AndroidV2.mPlayerCore.GetPlayerState()
					+ ", picture " + (bitmap == null ? "none" : bitmap.getWidth() + "x" + bitmap.getHeight() + " centre "
					+ Integer.toHexString(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2))));
		}
	}

	/** Starts the main screen on a recorder record, as the launcher does. */
	public static ActivityController<AndroidV2> start(int port, String user, String password)
			throws IOException {
		writeHistory(new Record(0, "127.0.0.1", String.valueOf(port), "Test DVR", user, password));
		return Robolectric.buildActivity(AndroidV2.class).setup();
	}

	/** Ends the screen and lets a start still under way finish, so the next test starts clean. */
	public static void end(ActivityController<AndroidV2> controller) throws InterruptedException {
		// a start under way (state 2, connecting) finishes first; then the poll thread ends
		until(() -> AndroidV2.mPlayerCore.GetPlayerState() != 2, 15000);
		controller.destroy();
		until(() -> false, 800);
		until(() -> AndroidV2.mPlayerCore.GetPlayerState() != 2, 15000);
		until(() -> false, 300);
		AndroidV2.mPlayerCore.Player_Stop();
	}

	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	public static void press(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 1, 1);
		touch(view, MotionEvent.ACTION_UP, 1, 1);
	}

	/** The picture shown, or null. */
	public static Bitmap picture() {
		BitmapDrawable drawable = (BitmapDrawable) AndroidV2.mImageView.getDrawable();
		return drawable == null ? null : drawable.getBitmap();
	}

	/** True when the picture's centre has about this RGB colour. */
	public static boolean centreIs(int rgb) {
		Bitmap bitmap = picture();
		if (bitmap == null || bitmap.isRecycled()) {
			return false;
		}
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		for (int shift = 0; shift <= 16; shift += 8) {
			if (Math.abs((pixel >> shift & 0xff) - (rgb >> shift & 0xff)) > 12) {
				return false;
			}
		}
		return true;
	}

	public static String status() {
		return AndroidV2.mStatusBar.getText().toString();
	}
}
