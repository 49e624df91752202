/*
 * Runs the history screen against three records in StreamData.myHistoryRecList and a History.xml
 * file. It checks the rows shown and that a tap moves the chosen record to the front and saves the
 * list. It also checks that the context-menu delete removes a record from both the list and the
 * file.
 */
package com.FenmeRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.FenmeRa.History.ReadXML;
import com.FenmeRa.History.Record;
import com.FenmeRa.MESourceLayer.StreamData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	private ActivityController<AndroidV2history> controller;
	private ListView list;

	@Before
	public void threeRecorders() throws Exception {
		// With no records given, writeHistory writes an empty list to History.xml, so each test
		// starts from a known file.
		Host.writeHistory();
		// The static list is replaced before each launch so one test's changes do not carry into
		// the next.
		StreamData.myHistoryRecList = new ArrayList<Record>(Arrays.asList(
				new Record(0, "127.0.0.1", "1001", "Shop", "admin", "1"),
				new Record(0, "127.0.0.2", "1002", "Yard", "admin", "2"),
				new Record(0, "127.0.0.3", "1003", "Gate", "admin", "3")));
		controller = Robolectric.buildActivity(AndroidV2history.class).setup();
		list = (ListView) controller.get().findViewById(R.id.historylist);
	}

	private static List<Record> saved() throws Exception {
		// Reads back what the activity last wrote to History.xml.
		return ReadXML.ReadoutXML(new FileInputStream(StreamData.RecordXmlname));
	}

	@Test
	public void rowsShowEachRecorderAndATapMakesItCurrent() throws Exception {
		shadowOf(list).populateItems();
		TextView title = (TextView) list.getChildAt(1).findViewById(R.id.ItemTitle);
		TextView address = (TextView) list.getChildAt(1).findViewById(R.id.ItemIP);
		// The title text starts with a space before the name.
		assertEquals(" Yard", title.getText().toString());
		assertEquals("127.0.0.2", address.getText().toString());

		// Tapping Gate finishes the screen and puts Gate first in both the static list and the
		// saved file. All three records remain, so the record was moved, not copied.
		shadowOf(list).performItemClick(2);
		assertTrue(controller.get().isFinishing());
		assertEquals("Gate", StreamData.myHistoryRecList.get(0).getSn());
		assertEquals("Gate", saved().get(0).getSn());
		assertEquals(3, saved().size());
	}

	@Test
	public void deleteRemovesTheRecordFromListAndFile() throws Exception {
		// The menu info points at position 1, Yard; the item id 0 selects the delete action.
		final AdapterView.AdapterContextMenuInfo yard = new AdapterView.AdapterContextMenuInfo(null, 1, 1);
		controller.get().onContextItemSelected(new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return yard;
			}
		});
		// Two records remain in the adapter and in the file, Shop and Gate in their old order.
		assertEquals(2, list.getAdapter().getCount());
		List<Record> records = saved();
		assertEquals(2, records.size());
		assertEquals("Shop", records.get(0).getSn());
		assertEquals("Gate", records.get(1).getSn());
	}
}
