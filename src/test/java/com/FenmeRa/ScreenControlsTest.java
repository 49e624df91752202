/*
 * Drives the main screen's snapshot, full-screen and orientation handling against a Recorder
 * serving four H.264 channels on loopback. Each test starts from playback: setup connects, presses
 * play, and waits until the picture's centre shows channel 0's colour and the status bar reads the
 * play string. The snapshot tests switch Robolectric's external-storage state and watch the static
 * AndroidV2.mSnapPicture flag, which must clear once a frame is saved and stay set while saving
 * fails. Teardown ends the activity, then closes the recorder.
 */
package com.FenmeRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import standin.Recorder;

/**
 * Native graphics lets BitmapFactory decode the saved JPEG to its real size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenControlsTest {
	private Recorder recorder;
	private ActivityController<AndroidV2> controller;
	private Activity activity;

	@Before
	public void play() throws Exception {
		// Port 0 lets the server take any free loopback port, read back through port(); false
		// selects H.264 instead of the MPEG-4 clip.
		recorder = new Recorder(0, 4, "admin", "1234", false);
		controller = Host.start(recorder.port(), "admin", "1234");
		activity = controller.get();
		Host.press(activity.findViewById(R.id.play));
		// Video only flows after a channel request, one frame every 100 ms, so the long wait
		// covers login, the video connection and the first decoded frame.
		Host.waitFor(() -> Host.centreIs(Recorder.colour(0)), 15000);
		Host.waitFor(() -> Host.status().equals(activity.getString(R.string.play)), 3000);
	}

	@After
	public void end() throws Exception {
		// Recorder.close closes the server and every accepted socket, which ends its
		// per-connection threads.
		Host.end(controller);
		recorder.close();
	}

	@Test
	public void snapSavesTheNextFrameOnlyWithMountedStorage() throws Exception {
		// The album folder is created under /sdcard, so the parent must exist in the test file
		// system.
		new File("/sdcard").mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity.findViewById(R.id.snap).performClick();
		// The flag clears once the next frame has been written.
		Host.waitFor(() -> !AndroidV2.mSnapPicture, 5000);

		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast is the media-scanner request, and its data URI names the saved file.
		Intent scan = broadcasts.get(broadcasts.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		File jpeg = new File(scan.getData().getPath());
		assertTrue(jpeg.getPath().startsWith("/sdcard/MeyePic/"));
		try (FileInputStream in = new FileInputStream(jpeg)) {
			// 0xFF 0xD8 is the JPEG start-of-image marker.
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}
		Bitmap saved = BitmapFactory.decodeFile(jpeg.getPath());
		// The snapshot keeps the stream's full 352 by 288 size.
		assertEquals(Recorder.WIDTH, saved.getWidth());
		assertEquals(Recorder.HEIGHT, saved.getHeight());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Counting files before the second press shows that it writes none.
		int files = new File("/sdcard/MeyePic").list().length;
		activity.findViewById(R.id.snap).performClick();
		Host.waitFor(() -> "No SDcard install!".equals(ShadowToast.getTextOfLatestToast()), 2000);
		assertFalse(AndroidV2.mSnapPicture);
		assertEquals(files, new File("/sdcard/MeyePic").list().length);
	}

	@Test
	public void aSnapshotThatCannotBeSavedLeavesTheFramesShowing() throws Exception {
		File album = new File("/sdcard/MeyePic");
		File aside = new File("/sdcard/MeyePic.aside");
		new File("/sdcard").mkdirs();
		// Moving any existing album aside and putting a plain file at its path makes the folder
		// unusable for saving.
		album.renameTo(aside);
		// a file where the album folder should be
		album.createNewFile();
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			activity.findViewById(R.id.snap).performClick();
			// The condition never holds, so the app gets a full second of frames in which to try
			// the save.
			Host.until(() -> false, 1000);
			// The failed save leaves the request pending and the displayed bitmap unrecycled.
			assertTrue(AndroidV2.mSnapPicture);
			assertFalse(Host.picture().isRecycled());
		} finally {
			// Both the flag and the album path are shared with other tests, so they are restored
			// even if an assertion fails.
			AndroidV2.mSnapPicture = false;
			album.delete();
			aside.renameTo(album);
		}
	}

	@Test
	public void fullEnlargesLandscapeShowsOnlyThePictureAndBackEndsTheApp() throws Exception {
		View image = activity.findViewById(R.id.imageview);
		View panel = activity.findViewById(R.id.controllinear);
		activity.findViewById(R.id.full).performClick();
		// Each press of full toggles between the enlarged and the normal layout; while enlarged,
		// the panel is gone and the group button takes no clicks.
		assertEquals(310, image.getLayoutParams().width);
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(activity.findViewById(R.id.group).isClickable());
		activity.findViewById(R.id.full).performClick();
		assertEquals(308, image.getLayoutParams().width);
		assertEquals(View.VISIBLE, panel.getVisibility());

		int portraitWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		// Landscape must widen the picture past the portrait screen width and hide every
		// surrounding bar.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertTrue(image.getLayoutParams().width > portraitWidth);
		for (int id : new int[] { R.id.statusbar, R.id.maintitlebar, R.id.controllinear, R.id.playerlinear }) {
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		}
		// Returning to portrait restores the normal width and the status bar.
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		assertEquals(308, image.getLayoutParams().width);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.statusbar).getVisibility());

		// Back is handled and ends the app by killing its own process, which ShadowProcess
		// records.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
