/*
 * Checks that starting the main activity with a two-record history shows the first record's title
 * and port and inflates every listed control.
 */
package com.FenmeRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.FenmeRa.History.Record;
import com.FenmeRa.MESourceLayer.StreamData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Test
	public void startShowsTheNewestRecordsTitle() throws Exception {
		// Record order matters: only the first record's title and port are expected on screen and
		// in StreamData, so the second one shows they are not taken from the last record.
		Host.writeHistory(new Record(0, "127.0.0.1", "37777", "Shop DVR", "admin", "1234"),
				new Record(0, "127.0.0.2", "37778", "Old DVR", "admin", "1"));
		ActivityController<AndroidV2> controller = Robolectric.buildActivity(AndroidV2.class).setup();
		AndroidV2 activity = controller.get();

		assertEquals("Shop DVR", ((TextView) activity.findViewById(R.id.maintitlebar)).getText().toString());
		assertEquals("37777", StreamData.PORT);
		// findViewById returns null for an id missing from the inflated layout, so each listed
		// control must be present after setup.
		for (int id : new int[] { R.id.play, R.id.pause, R.id.full, R.id.snap, R.id.settings, R.id.group,
				R.id.about, R.id.imageview, R.id.statusbar, R.id.linearlayout, R.id.controllinear,
				R.id.playerlinear, R.id.titilelinear, R.id.ch1, R.id.ch42 }) {
			assertNotNull(activity.findViewById(id));
		}
		// Destroying the controller runs the rest of the activity's lifecycle before the next test
		// builds its own.
		controller.destroy();
	}
}
