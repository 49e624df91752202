package com.FenmeRa;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
}
