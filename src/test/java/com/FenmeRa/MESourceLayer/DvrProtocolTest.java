/*
 * Feeds hand-built packets to DvrProtocol's static parsers, then checks what lands in
 * MESourceControl's shared frame queue and the protocol's state. Each packet has a 32-byte header
 * with the type in byte 0 and a little-endian payload length in bytes 4 and 5. Frames come from
 * Recorder.encode and Recorder.frame. Because the queues are static, setUp empties mPacket before
 * each test.
 */
package com.FenmeRa.MESourceLayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.FenmeRa.MEPlayerLayer.MEPlayerCore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import standin.Recorder;

@RunWith(RobolectricTestRunner.class)
public class DvrProtocolTest {
	private DvrProtocol protocol;

	@Before
	public void setUp() {
		protocol = new DvrProtocol();
		// mPacket is static, so frames left by an earlier test would shift every count below.
		MESourceControl.mPacket.clear();
	}

	private static byte[] packet(int type, byte[] payload) {
		// Example: a 300-byte payload gives a 332-byte packet with 44 in byte 4 and 1 in byte 5
		// (1*256 + 44); the other header bytes stay zero.
		byte[] packet = new byte[32 + payload.length];
		packet[0] = (byte) type;
		packet[4] = (byte) payload.length;
		packet[5] = (byte) (payload.length >> 8);
		System.arraycopy(payload, 0, packet, 32, payload.length);
		return packet;
	}

	/** The queue holds exactly these frames, in order. */
	private static void assertQueued(List<byte[]> frames) {
		assertEquals(frames.size(), MESourceControl.mPacket.size());
		for (byte[] frame : frames) {
			TSourceFrame queued = MESourceControl.mPacket.deQueue();
			// Only the first iLen bytes of iData are the frame, so the rest of the buffer is left
			// out of the comparison.
			assertArrayEquals(frame, Arrays.copyOf(queued.iData, queued.iLen));
		}
	}

	@Test
	public void videoPacketsAreSplitIntoWholeFrames() throws Exception {
		List<byte[]> frames = Recorder.encode(0, 3);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		for (byte[] frame : frames) {
			// The last argument is true only for the first frame, the one later dequeued with
			// Framekind 0.
			stream.write(Recorder.frame(frame, StreamData.DH_ENCODE_VIDEO_H264, 10, frame == frames.get(0)));
		}
		byte[] bytes = stream.toByteArray();
		// a frame cut in two packets, then the rest (several frames) in one
		int cut = 100;
		byte[] first = packet(0xbc, Arrays.copyOfRange(bytes, 0, cut));
		DvrProtocol.ParsePacket(first, first.length, new PacketInfo());
		assertEquals(0, MESourceControl.mPacket.size());
		byte[] rest = packet(0xbc, Arrays.copyOfRange(bytes, cut, bytes.length));
		DvrProtocol.ParsePacket(rest, rest.length, new PacketInfo());

		assertEquals(StreamData.DH_ENCODE_VIDEO_H264, StreamData.VideoType);
		// The first frame's kind is checked on its own; the other two must follow unchanged and in
		// order.
		assertEquals(0, MESourceControl.mPacket.deQueue().Framekind);
		assertQueued(frames.subList(1, 3));
	}

	@Test
	public void theRingKeepsOneSlotFreeSoAFullBlockIsRefused() {
		// A ring of size 8 keeps one slot empty to tell full from empty, so it holds at most 7
		// bytes. Both 8-byte enqueues fail, and 7 bytes fit.
		ArrayQueue queue = new ArrayQueue(8);
		assertFalse(queue.enqueue(new byte[8]));
		assertFalse(queue.enqueue(new byte[8], 8));
		assertTrue(queue.enqueue(new byte[] { 1, 2, 3, 4, 5, 6, 7 }, 7));
		assertEquals(7, queue.length());
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7 }, queue.dequeue(7));
	}

	@Test
	public void packetsWhoseHeaderWrapsAtTheRingsEndAreParsedWhole() throws Exception {
		List<byte[]> frames = Recorder.encode(0, 1);
		byte[] video = packet(0xbc, Recorder.frame(frames.get(0), StreamData.DH_ENCODE_VIDEO_H264, 10, true));
		byte[] login = packet(0xb0, new byte[0]);
		login[10] = 5;
		// The static flag is set only around the two Notify calls and cleared in finally, since
		// other tests share it.
		MEPlayerCore.isTrue = true;
		try {
			for (ArrayQueue queue : new ArrayQueue[] { MESourceControl.mQueue, MESourceControl.mCmdQueue }) {
				// Both pointers move 4 bytes before the end, so each 32-byte header straddles the
				// ring's end and must be read across the wrap.
				queue.front = queue.rear = queue.size - 4;
			}
			assertTrue(MESourceControl.mQueue.enqueue(video));
			assertTrue(MESourceControl.mCmdQueue.enqueue(login));
			DvrProtocol.Notify();
			DvrProtocol.Notifycmd();
		} finally {
			MEPlayerCore.isTrue = false;
		}
		// Both rings are drained, the video frame is queued, and byte 10 of the login reply (5) is
		// read as the channel count.
		assertEquals(0, MESourceControl.mQueue.length());
		assertEquals(0, MESourceControl.mCmdQueue.length());
		assertEquals(0, MESourceControl.mPacket.deQueue().Framekind);
		assertEquals(5, protocol.GetChanelnum());
	}

	@Test
	public void loginResultsMapToStates() {
		// Each case is {byte 8 result, byte 9 reason, expected state}. Result 0 gives 0; result 1
		// maps reasons 0, 1, 4 and 9 to -1, -2, -5 and -7; results 3 and 2 with reason 0 give -4
		// and -8.
		int[][] cases = { { 0, 0, 0 }, { 1, 0, -1 }, { 1, 1, -2 }, { 1, 4, -5 }, { 1, 9, -7 },
				{ 3, 0, -4 }, { 2, 0, -8 } };
		for (int[] c : cases) {
			byte[] reply = packet(0xb0, new byte[0]);
			reply[8] = (byte) c[0];
			reply[9] = (byte) c[1];
			// Byte 10 carries the channel count, which reads as 6 after the loop.
			reply[10] = 6;
			DvrProtocol.CmdParsePacket(reply, reply.length, new PacketInfo());
			assertEquals("result " + c[0] + " reason " + c[1], c[2], protocol.GetSourceState());
		}
		assertEquals(6, protocol.GetChanelnum());
	}

	@Test
	public void channelNamesAreSplitOnDoubleAmpersands() throws Exception {
		byte[] names = "Door&&Yard&&Shop".getBytes("UTF-8");
		// The names split on "&&", and the number of names is appended as a last string, "3" here.
		assertArrayEquals(new String[] { "Door", "Yard", "Shop", "3" },
				DvrProtocol.ParseGetChnNameRes(names, names.length, 4));
	}

	@Test
	public void testFeedsTheRecordedStreamIntoTheFrameQueue() throws Exception {
		List<byte[]> frames = Recorder.encode(1, 6);
		// protocol.test() is expected to read this fixed path.
		File file = new File("/data/record3.264");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			for (byte[] frame : frames) {
				out.write(Recorder.frame(frame, StreamData.DH_ENCODE_VIDEO_H264, 25, false));
			}
		}
		// more than one 10 KB read, the last one short
		assertTrue(file.length() > 10 * 1024 && file.length() % (10 * 1024) != 0);
		protocol.test();
		// All six frames must come out whole and in order across the read boundaries.
		assertQueued(frames);
	}
}
