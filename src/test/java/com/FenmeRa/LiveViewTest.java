/*
 * Plays live video on the main screen from a Recorder running inside the test, waiting on the main
 * looper through Host until the picture or status text changes. Each test starts a Recorder with a
 * channel count and codec, writes a history record for its port and launches AndroidV2. The @After
 * method ends the screen and closes the recorder. The tests cover play and pause, MPEG-4 decoding,
 * a stop while settings are open, login and connect errors, channel paging, channel switching on
 * one connection, and PTZ commands.
 */
package com.FenmeRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.FenmeRa.MESourceLayer.SDKError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.Recorder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {
	private Recorder recorder;
	private ActivityController<AndroidV2> controller;
	private Activity activity;

	/**
	 * The Recorder always expects admin and 1234, and the user and password given to Host.start
	 * decide what the app sends, so other values exercise the error texts.
	 */
	private void start(int channels, boolean mpeg4, String user, String password) throws Exception {
		recorder = new Recorder(0, channels, "admin", "1234", mpeg4);
		controller = Host.start(recorder.port(), user, password);
		activity = controller.get();
	}

	private String text(int id) {
		return activity.getString(id);
	}

	@After
	public void end() throws Exception {
		// Host.end waits out a start still connecting before destroying the screen, so the next
		// test's player meets no leftover connection.
		Host.end(controller);
		recorder.close();
	}

	@Test
	public void playShowsTheChannelsPictureAndPauseStops() throws Exception {
		start(4, false, "admin", "1234");
		Host.press(activity.findViewById(R.id.play));

		// Fifteen seconds covers connect, login and the first decoded frame; channel 0's colour at
		// the centre shows that the picture came from the right channel.
		Host.waitFor(() -> Host.centreIs(Recorder.colour(0)), 15000);
		Bitmap picture = Host.picture();
		assertEquals(Recorder.WIDTH, picture.getWidth());
		assertEquals(Recorder.HEIGHT, picture.getHeight());
		// The status equals R.string.play while playing and R.string.stop after pause, and the
		// play and pause buttons swap visibility.
		Host.waitFor(() -> Host.status().equals(text(R.string.play)), 3000);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());

		Host.press(activity.findViewById(R.id.pause));
		Host.waitFor(() -> Host.status().equals(text(R.string.stop)), 3000);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void playDecodesAnMpeg4Stream() throws Exception {
		start(4, true, "admin", "1234");
		Host.press(activity.findViewById(R.id.play));

		Host.waitFor(() -> Host.centreIs(Recorder.colour(0)), 15000);
		// The MPEG-4 picture comes out at 176 by 144.
		assertEquals(176, Host.picture().getWidth());
		assertEquals(144, Host.picture().getHeight());
	}

	@Test
	public void aStartStoppedWhileSettingsOpenDoesNotBlockTheReturn() throws Exception {
		start(4, false, "admin", "1234");
		Host.press(activity.findViewById(R.id.play));
		// Settings opens for a result while the play press is still connecting.
		activity.findViewById(R.id.settings).performClick();
		// the player stops while its connect is still under way
		Host.until(() -> false, 100);
		// Stopping 100 ms in cuts the connect short, and the state must settle at Statue_STOP
		// within a second.
		AndroidV2.mPlayerCore.Player_Stop();
		Host.until(() -> false, 1000);
		assertEquals(SDKError.Statue_STOP, AndroidV2.mPlayerCore.GetPlayerState());

		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		// Returning from settings with RESULT_CANCELED must still bring the picture back, even
		// though the earlier start was stopped midway.
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, new Intent());
		Host.waitFor(() -> Host.centreIs(Recorder.colour(0)), 15000);
	}

	@Test
	public void loginAndConnectErrorsShowTheirTexts() throws Exception {
		// Three failures on one recorder: a wrong password, an unknown user, then a closed port.
		// Each must show its own status string within ten seconds.
		start(4, false, "admin", "wrong");
		Host.press(activity.findViewById(R.id.play));
		Host.waitFor(() -> Host.status().equals(text(R.string.passworderro)), 10000);
		// Each case ends its controller before the next one starts, so player state from one login
		// does not leak into the next.
		Host.end(controller);

		controller = Host.start(recorder.port(), "nobody", "1234");
		activity = controller.get();
		Host.press(activity.findViewById(R.id.play));
		Host.waitFor(() -> Host.status().equals(text(R.string.usererro)), 10000);
		Host.end(controller);

		// The port is kept after close, so the next connect targets a port with nothing listening.
		int closedPort = recorder.port();
		recorder.close();
		controller = Host.start(closedPort, "admin", "1234");
		activity = controller.get();
		Host.press(activity.findViewById(R.id.play));
		Host.waitFor(() -> Host.status().equals(text(R.string.connectserverfail)), 10000);
	}

	@Test
	public void channelButtonsSwitchPageAndStopAtTheChannelCount() throws Exception {
		// Six channels let the channel buttons switch page, and they put ch17 past the count.
		start(6, false, "admin", "1234");
		Host.press(activity.findViewById(R.id.play));
		Host.waitFor(() -> Host.centreIs(Recorder.colour(0)), 15000);
		Host.waitFor(() -> Host.status().equals(text(R.string.play)), 3000);

		// ch12 selects channel index 1, whose colour must then fill the centre.
		Host.press(activity.findViewById(R.id.ch12));
		Host.waitFor(() -> Host.centreIs(Recorder.colour(1)), 15000);

		// group switches the button page, hiding ch11 and showing ch15.
		activity.findViewById(R.id.group).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.ch11).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ch15).getVisibility());

		activity.findViewById(R.id.ch17).performClick();
		// ch17 asks for a channel beyond the six the recorder has, so a toast gives the count
		// instead of a switch.
		Host.waitFor(() -> "Only have 6 Channels!".equals(ShadowToast.getTextOfLatestToast()), 2000);
	}

	@Test
	public void cutChannelAsksForAnotherChannelOnTheOpenConnection() throws Exception {
		start(4, false, "admin", "1234");
		Host.press(activity.findViewById(R.id.play));
		Host.waitFor(() -> Host.centreIs(Recorder.colour(0)), 15000);

		// CutChannel switches to channel 2, and logins staying at 1 shows that the request went
		// over the open connection.
		AndroidV2.mPlayerCore.CutChannel(2);
		Host.waitFor(() -> Host.centreIs(Recorder.colour(2)), 15000);
		assertEquals(1, recorder.logins);
	}

	@Test
	public void ptzButtonsAndDragsReachTheRecorder() throws Exception {
		start(4, false, "admin", "1234");
		Host.press(activity.findViewById(R.id.play));
		Host.waitFor(() -> Host.status().equals(text(R.string.play)), 15000);

		View right = activity.findViewById(R.id.ch3);
		// Holding ch3 for half a second before release must send PTZ code 3.
		Host.touch(right, MotionEvent.ACTION_DOWN, 1, 1);
		Host.until(() -> false, 500);
		Host.touch(right, MotionEvent.ACTION_UP, 1, 1);
		Host.waitFor(() -> hasPtz(3), 3000);

		View image = activity.findViewById(R.id.imageview);
		// A drag of 35 pixels right and 25 down on the picture must send both codes 2 and 0.
		Host.touch(image, MotionEvent.ACTION_DOWN, 100, 100);
		Host.touch(image, MotionEvent.ACTION_MOVE, 135, 125);
		Host.touch(image, MotionEvent.ACTION_UP, 135, 125);
		Host.waitFor(() -> hasPtz(2) && hasPtz(0), 3000);
	}

	/** The recorder got this PTZ code for channel 1 at speed 5. */
	private boolean hasPtz(int code) {
		// Each entry is {channel index, code, speed}, so index 0 means channel 1.
		synchronized (recorder.ptz) {
			for (int[] command : recorder.ptz) {
				if (command[0] == 0 && command[1] == code && command[2] == 5) {
					return true;
				}
			}
		}
		return false;
	}
}
