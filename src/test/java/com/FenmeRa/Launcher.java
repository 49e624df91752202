package com.FenmeRa;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.FenmeRa.History.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import standin.Recorder;

/**
 * Starts the app in its host, as a phone would, for a person to see it run (README: "Run the
 * app"); not part of the test run. It starts the recorder stand-in on a free port, or uses the
 * recorder given as -Drecorder=HOST:PORT (user admin, password 1234 unless -Duser, -Dpassword), does
 * the device's part (data folder, History.xml, mounted /sdcard), launches AndroidV2, presses Play,
 * lets it run and prints what the screen shows; a PNG of the screen lands in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void run() throws Exception {
		String given = System.getProperty("recorder");
		Recorder recorder = given == null ? new Recorder(0, 4, "admin", "1234", false) : null;
		String address = given == null ? "127.0.0.1" : given.split(":")[0];
		String port = given == null ? String.valueOf(recorder.port()) : given.split(":")[1];
		new File("/sdcard").mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.writeHistory(new Record(0, address, port, "Stand-in DVR", System.getProperty("user", "admin"),
				System.getProperty("password", "1234")));

		ActivityController<AndroidV2> controller = Robolectric.buildActivity(AndroidV2.class).setup();
		AndroidV2 activity = controller.get();
		Host.press(activity.findViewById(R.id.play));
		Host.until(() -> false, 6000);

		Bitmap picture = Host.picture();
		System.out.println("Title:   " + ((TextView) activity.findViewById(R.id.maintitlebar)).getText());
		System.out.println("Status:  " + Host.status());
		System.out.println("Picture: " + (picture == null ? "none" : picture.getWidth() + "x" + picture.getHeight()));
		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File png = new File("target", "screen-" + activity.getPackageName() + ".png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen:  " + png);

		Host.end(controller);
		if (recorder != null) {
			recorder.close();
		}
	}
}
