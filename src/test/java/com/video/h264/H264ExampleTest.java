package com.video.h264;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import standin.Recorder;

@RunWith(RobolectricTestRunner.class)
public class H264ExampleTest {
	@Test
	public void testMpeg4decodeDecodesTheFrameFile() throws Exception {
		byte[] keyFrame = Recorder.encode(0, 1).get(0);
		new File("/data").mkdirs();
		try (FileOutputStream out = new FileOutputStream("/data/mepg4frame0.data")) {
			out.write(keyFrame);
		}
		H264Example example = new H264Example();
		example.Decode_Start();
		try {
			assertTrue(example.testMpeg4decode() > 0);
		} finally {
			example.Decode_stop();
		}
	}
}
