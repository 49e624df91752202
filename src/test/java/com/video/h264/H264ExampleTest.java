/*
 * Copies the MPEG-4 clip kept beside Recorder to /data/mepg4frame0.data, then expects
 * testMpeg4decode to report a positive result between Decode_Start and Decode_stop.
 */
package com.video.h264;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import standin.Recorder;

@RunWith(RobolectricTestRunner.class)
public class H264ExampleTest {
	@Test
	public void testMpeg4decodeDecodesTheFrameFile() throws Exception {
		new File("/data").mkdirs();
		try (InputStream clip = Recorder.class.getResourceAsStream("clip.m4v");
				FileOutputStream out = new FileOutputStream("/data/mepg4frame0.data")) {
			out.write(clip.readAllBytes());
		}
		H264Example example = new H264Example();
		example.Decode_Start();
		try {
			assertTrue(example.testMpeg4decode() > 0);
		} finally {
			// This runs in finally, so a failed assertion still stops the decoder.
			example.Decode_stop();
		}
	}
}
