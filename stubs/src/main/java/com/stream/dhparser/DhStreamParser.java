/*
 * Stand-in for the recorder maker's stream parser (not to be had). It splits the stand-in's own
 * framing, which standin.Recorder.frame writes: a 12-byte header ("VFRM", codec, key-frame flag,
 * frame rate, 0, little-endian payload length) and then the payload.
 */
package com.stream.dhparser;

import java.nio.ByteBuffer;

public class DhStreamParser {
	public static final int HEADER_SIZE = 12;
	private static final byte[] MAGIC = { 'V', 'F', 'R', 'M' };

	private byte[] buffer = new byte[256 * 1024];
	private int length = 0;

	/**
	 * Appends the bytes from the buffer's position to its limit, in any chunking. The buffer's
	 * position stays where it is (DvrProtocol.test reads the next chunk at that position).
	 */
	public void InputData(ByteBuffer data) {
		int count = data.remaining();
		if (length + count > buffer.length) {
			byte[] bigger = new byte[Math.max(buffer.length * 2, length + count)];
			System.arraycopy(buffer, 0, bigger, 0, length);
			buffer = bigger;
		}
		data.duplicate().get(buffer, length, count);
		length += count;
	}

	/**
	 * Copies the next whole frame to out from position 0. Bytes before a frame header are
	 * skipped; Framesize stays 0 while no whole frame is buffered.
	 */
	public FrameInfor GetOneFrame(ByteBuffer out) {
		FrameInfor info = new FrameInfor();
		int start = find();
		consume(start < 0 ? Math.max(0, length - MAGIC.length + 1) : start);
		if (start < 0 || length < HEADER_SIZE) {
			return info;
		}
		int size = (buffer[8] & 0xff) | (buffer[9] & 0xff) << 8 | (buffer[10] & 0xff) << 16
				| (buffer[11] & 0xff) << 24;
		if (length < HEADER_SIZE + size) {
			return info;
		}
		out.position(0);
		out.put(buffer, HEADER_SIZE, size);
		info.Framesize = size;
		info.VideoTpye = buffer[4];
		info.Iframe = buffer[5];
		info.FrameRate = buffer[6] & 0xff;
		consume(HEADER_SIZE + size);
		return info;
	}

	private int find() {
		for (int i = 0; i + MAGIC.length <= length; i++) {
			if (buffer[i] == MAGIC[0] && buffer[i + 1] == MAGIC[1] && buffer[i + 2] == MAGIC[2]
					&& buffer[i + 3] == MAGIC[3]) {
				return i;
			}
		}
		return -1;
	}

	private void consume(int count) {
		System.arraycopy(buffer, count, buffer, 0, length - count);
		length -= count;
	}
}
