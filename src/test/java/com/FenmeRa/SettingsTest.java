/*
 * Checks the settings screen's validation and what it saves. Setup writes a one-record history and
 * mirrors that record into StreamData's static connection fields and history list, so the screen
 * opens on the current connection. Tests pause the activity before reading the history file back
 * with ReadXML. A changed address adds a new front record and sets AndroidV2.ParamChange, while a
 * changed title alone rewrites record 0. The last test makes the round trip from the main screen
 * to settings and back against a Recorder.
 */
package com.FenmeRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.FenmeRa.History.ReadXML;
import com.FenmeRa.History.Record;
import com.FenmeRa.MESourceLayer.StreamData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import standin.Recorder;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private ActivityController<AndroidV2Settings> controller;
	private Activity activity;

	/** The connection the app runs with: record 0 of a one-record history. */
	@Before
	public void current() throws Exception {
		Record record = new Record(0, "127.0.0.1", "37777", "Shop DVR", "admin", "1234");
		Host.writeHistory(record);
		// StreamData's fields are static, so each test sets them itself instead of inheriting a
		// previous test's values.
		StreamData.myHistoryRecList = new ArrayList<Record>();
		StreamData.myHistoryRecList.add(record);
		StreamData.ADDRESS = "127.0.0.1";
		StreamData.PORT = "37777";
		StreamData.USERID = "admin";
		StreamData.PASSWORD = "1234";
		StreamData.SHOWNAME = "Shop DVR";
		// Starting false lets each test see whether the screen set the flag.
		AndroidV2.ParamChange = false;
		controller = Robolectric.buildActivity(AndroidV2Settings.class).setup();
		activity = controller.get();
	}

	/** The restart flag is static: later tests start without it. */
	@After
	public void noRestart() {
		AndroidV2.ParamChange = false;
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Back validates and finishes; pausing and stopping then run the lifecycle steps after which
	 * the history file is read.
	 */
	private void leave() {
		activity.findViewById(R.id.back).performClick();
		controller.pause().stop();
	}

	private static List<Record> saved() throws Exception {
		// Reads the file named by StreamData.RecordXmlname, with records in file order.
		return ReadXML.ReadoutXML(new FileInputStream(StreamData.RecordXmlname));
	}

	@Test
	public void anEmptyAddressPortOrTitleKeepsTheScreenWithItsToast() {
		int[] fields = { R.id.address, R.id.port, R.id.descriptions };
		String[] toasts = { "The DVR address must not be empty!", "The DVR port must not be empty!",
				"The DVR title must not be empty!" };
		// Each field is emptied on its own and refilled before the next, so the latest toast
		// belongs to that field.
		for (int i = 0; i < fields.length; i++) {
			type(fields[i], "");
			activity.findViewById(R.id.back).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			// A rejected field keeps the screen open.
			assertFalse(activity.isFinishing());
			type(fields[i], "x");
		}
	}

	@Test
	public void aNewAddressIsAddedInFrontAndRestartsPlayback() throws Exception {
		type(R.id.address, "127.0.0.2");
		leave();
		assertTrue(activity.isFinishing());
		List<Record> records = saved();
		// The new address goes in front and the old record moves to index 1; the live address
		// changes and playback must restart.
		assertEquals(2, records.size());
		assertEquals("127.0.0.2", records.get(0).getAd());
		assertEquals("127.0.0.1", records.get(1).getAd());
		assertEquals("127.0.0.2", StreamData.ADDRESS);
		assertTrue(AndroidV2.ParamChange);
	}

	@Test
	public void aNewTitleAloneRewritesRecordZero() throws Exception {
		// Only the title differs, so record 0 is rewritten in place, the count stays 1 and no
		// restart is flagged.
		type(R.id.descriptions, "Back door");
		leave();
		List<Record> records = saved();
		assertEquals(1, records.size());
		assertEquals("Back door", records.get(0).getSn());
		assertFalse(AndroidV2.ParamChange);
	}

	@Test
	public void nothingEnteredSavesNothing() throws Exception {
		// The list, the file and all three fields start empty.
		StreamData.myHistoryRecList.clear();
		Host.writeHistory();
		for (int id : new int[] { R.id.address, R.id.port, R.id.descriptions }) {
			type(id, "");
		}
		// Pausing with blank fields must save no record and leave StreamData.ADDRESS unchanged.
		controller.pause();
		assertEquals(0, saved().size());
		assertEquals("127.0.0.1", StreamData.ADDRESS);
	}

	@Test
	public void historyButtonOpensTheHistoryWithoutSaving() throws Exception {
		type(R.id.address, "127.0.0.9");
		// The history button opens the history activity without saving the typed address, so the
		// file keeps its one record.
		activity.findViewById(R.id.history).performClick();
		controller.pause();
		assertEquals(AndroidV2history.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, saved().size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theMainScreenTakesTheNewTitleAndPlaysAgainOnReturn() throws Exception {
		try (Recorder recorder = new Recorder(0, 4, "admin", "1234", false)) {
			ActivityController<AndroidV2> main = Host.start(recorder.port(), "admin", "1234");
			// Settings is started for a result, and its request carries the intent from which the
			// settings activity is built.
			main.get().findViewById(R.id.settings).performClick();
			ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
			assertEquals(AndroidV2Settings.class.getName(), request.intent.getComponent().getClassName());

			ActivityController<AndroidV2Settings> settings = Robolectric.buildActivity(AndroidV2Settings.class,
					request.intent).setup();
			((EditText) settings.get().findViewById(R.id.descriptions)).setText("Garage");
			settings.get().findViewById(R.id.back).performClick();
			settings.pause().stop().destroy();
			// The result code is CANCELED, yet the main screen must still show the new title and
			// play channel 0 again.
			shadowOf(main.get()).receiveResult(request.intent, Activity.RESULT_CANCELED, new Intent());

			assertEquals("Garage", ((TextView) main.get().findViewById(R.id.maintitlebar)).getText().toString());
			Host.waitFor(() -> Host.centreIs(Recorder.colour(0)), 15000);
			// Ending the main activity inside the try block lets it close before the recorder
			// does.
			Host.end(main);
		}
	}
}
