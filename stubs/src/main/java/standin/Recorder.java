/*
 * Stand-in for the networked video recorder (a device): a small TCP server on 127.0.0.1 that
 * answers what the app's DvrProtocol sends. Packets have a 32-byte header, the type in byte 0 and
 * the little-endian payload length in bytes 4..7. Login 0xa0 is answered with 0xb0; 0xf1 makes a
 * connection the video connection; 0x11 asks for a channel's video, which then flows in 0xbc
 * packets framed for com.stream.dhparser.DhStreamParser; 0x12 PTZ commands are printed and kept;
 * 0xa1 heartbeats get 0xb1. The video is a moving test picture in a colour of its own per channel,
 * H.264-encoded with JCodec, or in MPEG-4 mode the frames of the clip beside this class.
 *
 * Run: java standin.Recorder PORT CHANNELS USER PASSWORD [mpeg4]   (PORT 0: any free port)
 */
package standin;

import com.stream.dhparser.DhStreamParser;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder.EncodedFrame;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Recorder implements Closeable {
	public static final int WIDTH = 352;
	public static final int HEIGHT = 288;
	public static final int FRAME_RATE = 10;
	public static final int CODEC_H264 = 4;
	public static final int CODEC_MPEG4 = 1;
	private static final int[] COLOURS = { 0xC03030, 0x30A030, 0x3050C0, 0xC0A020, 0xA030A0,
			0x20A0A0, 0xE07020, 0x808080 };

	private final ServerSocket server;
	private final int channels;
	private final String user;
	private final String password;
	private final boolean mpeg4;
	/** MPEG-4 mode's frames, read once; null in H.264 mode. */
	private final List<byte[]> clip;
	private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<Socket>());
	/** Each PTZ command received: {channel, code, speed}. */
	public final List<int[]> ptz = Collections.synchronizedList(new ArrayList<int[]>());
	/** Successful logins so far. */
	public volatile int logins = 0;
	/** The channel asked for last, -1 until video is requested after a login. */
	private volatile int channel = -1;
	private int registerId = 0x1234;

	public Recorder(int port, int channels, String user, String password, boolean mpeg4)
			throws IOException {
		this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.channels = channels;
		this.user = user;
		this.password = password;
		this.mpeg4 = mpeg4;
		this.clip = mpeg4 ? clip() : null;
		Thread accept = new Thread(this::accept, "Recorder-accept");
		accept.setDaemon(true);
		accept.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	/** The RGB colour of a channel's picture (0-based channel). */
	public static int colour(int channel) {
		return COLOURS[channel % COLOURS.length];
	}

	private void accept() {
		try {
			while (true) {
				Socket socket = server.accept();
				sockets.add(socket);
				Thread serve = new Thread(() -> serve(socket), "Recorder-conn");
				serve.setDaemon(true);
				serve.start();
			}
		} catch (IOException closed) {
			// server closed
		}
	}

	private void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			byte[] header = new byte[32];
			while (true) {
				in.readFully(header);
				int length = (header[4] & 0xff) | (header[5] & 0xff) << 8
						| (header[6] & 0xff) << 16 | (header[7] & 0xff) << 24;
				byte[] payload = new byte[length];
				in.readFully(payload);
				switch (header[0] & 0xff) {
				case 0xa0:
					login(header, payload, out);
					break;
				case 0xf1:
					System.out.println("Recorder: video connection for channel " + (header[13] - 1));
					streamVideo(out);
					return;
				case 0x11:
					channel = requestedChannel(header, payload);
					System.out.println("Recorder: video of channel " + channel);
					break;
				case 0x12:
					ptz.add(new int[] { header[9], header[10], header[12] });
					System.out.println("Recorder: PTZ code " + header[10] + " channel " + header[9]
							+ " speed " + header[12]);
					break;
				case 0xa1:
					write(out, packet(0xb1, new byte[0]));
					break;
				default:
					break;
				}
			}
		} catch (IOException | InterruptedException ended) {
			// the app closed the connection
		}
	}

	private void login(byte[] header, byte[] payload, OutputStream out) throws IOException {
		String name;
		String pass;
		if (payload.length > 0) {
			String[] parts = new String(payload, StandardCharsets.UTF_8).split("&&", 2);
			name = parts[0];
			pass = parts.length > 1 ? parts[1] : "";
		} else {
			name = text(header, 8);
			pass = text(header, 16);
		}
		byte[] reply = packet(0xb0, new byte[0]);
		if (!user.equals(name)) {
			reply[8] = 1;
			reply[9] = 1;
		} else if (!password.equals(pass)) {
			reply[8] = 1;
			reply[9] = 0;
		} else {
			channel = -1;
			logins++;
			reply[10] = (byte) channels;
			reply[11] = (byte) (mpeg4 ? 9 : 8);
			int id = ++registerId;
			reply[16] = (byte) id;
			reply[17] = (byte) (id >> 8);
		}
		System.out.println("Recorder: login of '" + name + "': " + (reply[8] == 0 ? "ok" : "refused"));
		write(out, reply);
	}

	private static String text(byte[] header, int from) {
		int end = from;
		while (end < from + 8 && header[end] != 0) {
			end++;
		}
		return new String(header, from, end - from, StandardCharsets.UTF_8);
	}

	/** Channels below 16 set a start flag at byte 8 + channel; higher ones send "ChannelName:N". */
	private static int requestedChannel(byte[] header, byte[] payload) {
		for (int i = 0; i < 16; i++) {
			if (header[8 + i] != 0) {
				return i;
			}
		}
		String request = new String(payload, StandardCharsets.US_ASCII);
		int at = request.indexOf("ChannelName:");
		return at < 0 ? 0 : Integer.parseInt(request.substring(at + 12).split("\r\n")[0].trim());
	}

	private void streamVideo(OutputStream out) throws IOException, InterruptedException {
		H264Encoder encoder = null;
		int encoded = -1;
		for (int n = 0;; n++) {
			Thread.sleep(1000 / FRAME_RATE);
			int current = channel;
			if (current < 0) {
				continue;
			}
			byte[] data;
			boolean key;
			if (mpeg4) {
				data = clip.get(n % clip.size());
				key = (data[vop(data) + 4] & 0xc0) == 0;
			} else {
				if (current != encoded) {
					// a new encoder starts the new channel with a key frame
					encoder = newEncoder();
					encoded = current;
				}
				EncodedFrame frame = encode(encoder, current, n);
				data = bytes(frame.getData());
				key = frame.isKeyFrame();
			}
			byte[] framed = frame(data, mpeg4 ? CODEC_MPEG4 : CODEC_H264, FRAME_RATE, key);
			for (int at = 0; at < framed.length; at += 4096) {
				byte[] chunk = new byte[Math.min(4096, framed.length - at)];
				System.arraycopy(framed, at, chunk, 0, chunk.length);
				write(out, packet(0xbc, chunk));
			}
		}
	}

	/** Frames a payload the way DhStreamParser reads it. */
	public static byte[] frame(byte[] payload, int codec, int rate, boolean key) {
		byte[] framed = new byte[DhStreamParser.HEADER_SIZE + payload.length];
		framed[0] = 'V';
		framed[1] = 'F';
		framed[2] = 'R';
		framed[3] = 'M';
		framed[4] = (byte) codec;
		framed[5] = (byte) (key ? 0 : 1);
		framed[6] = (byte) rate;
		for (int i = 0; i < 4; i++) {
			framed[8 + i] = (byte) (payload.length >> (8 * i));
		}
		System.arraycopy(payload, 0, framed, DhStreamParser.HEADER_SIZE, payload.length);
		return framed;
	}

	/** The first count H.264 frames of a channel's picture, the first one a key frame. */
	public static List<byte[]> encode(int channel, int count) {
		H264Encoder encoder = newEncoder();
		List<byte[]> frames = new ArrayList<byte[]>();
		for (int n = 0; n < count; n++) {
			frames.add(bytes(encode(encoder, channel, n).getData()));
		}
		return frames;
	}

	private static H264Encoder newEncoder() {
		H264Encoder encoder = H264Encoder.createH264Encoder();
		encoder.setKeyInterval(10);
		return encoder;
	}

	/** The channel's colour, with a white square moving along the top. */
	private static EncodedFrame encode(H264Encoder encoder, int channel, int n) {
		Picture picture = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
		int rgb = colour(channel);
		fill(picture, rgb, 0, 0, WIDTH, HEIGHT);
		fill(picture, 0xFFFFFF, (n * 8) % (WIDTH - 32), 16, 32, 32);
		return encoder.encodeFrame(picture, ByteBuffer.allocate(WIDTH * HEIGHT * 3));
	}

	/** Fills a rectangle with limited-range BT.601 samples (stored as value - 128). */
	private static void fill(Picture picture, int rgb, int x, int y, int w, int h) {
		int r = rgb >> 16 & 0xff;
		int g = rgb >> 8 & 0xff;
		int b = rgb & 0xff;
		int luma = 16 + ((66 * r + 129 * g + 25 * b + 128) >> 8);
		int cb = 128 + ((-38 * r - 74 * g + 112 * b + 128) >> 8);
		int cr = 128 + ((112 * r - 94 * g - 18 * b + 128) >> 8);
		int[] values = { luma, cb, cr };
		for (int p = 0; p < 3; p++) {
			int shift = p == 0 ? 0 : 1;
			int stride = picture.getPlaneWidth(p);
			byte[] plane = picture.getPlaneData(p);
			for (int row = y >> shift; row < (y + h) >> shift; row++) {
				for (int col = x >> shift; col < (x + w) >> shift; col++) {
					plane[row * stride + col] = (byte) (values[p] - 128);
				}
			}
		}
	}

	/** The MPEG-4 clip split before each VOP start code (00 00 01 B6); headers stay with frame 0. */
	private static List<byte[]> clip() throws IOException {
		byte[] data;
		try (InputStream in = Recorder.class.getResourceAsStream("clip.m4v")) {
			data = in.readAllBytes();
		}
		List<byte[]> frames = new ArrayList<byte[]>();
		int start = 0;
		for (int i = vop(data) + 4; i + 4 <= data.length; i++) {
			if (isVop(data, i)) {
				frames.add(java.util.Arrays.copyOfRange(data, start, i));
				start = i;
			}
		}
		frames.add(java.util.Arrays.copyOfRange(data, start, data.length));
		return frames;
	}

	private static int vop(byte[] data) {
		for (int i = 0; i + 4 <= data.length; i++) {
			if (isVop(data, i)) {
				return i;
			}
		}
		return 0;
	}

	private static boolean isVop(byte[] data, int i) {
		return data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 1 && (data[i + 3] & 0xff) == 0xb6;
	}

	private static byte[] bytes(ByteBuffer buffer) {
		byte[] data = new byte[buffer.remaining()];
		buffer.get(data);
		return data;
	}

	private static byte[] packet(int type, byte[] payload) {
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		byte[] header = new byte[32];
		header[0] = (byte) type;
		for (int i = 0; i < 4; i++) {
			header[4 + i] = (byte) (payload.length >> (8 * i));
		}
		packet.write(header, 0, 32);
		packet.write(payload, 0, payload.length);
		return packet.toByteArray();
	}

	private static void write(OutputStream out, byte[] data) throws IOException {
		synchronized (out) {
			out.write(data);
			out.flush();
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
		synchronized (sockets) {
			for (Socket socket : sockets) {
				socket.close();
			}
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.err.println("usage: Recorder PORT CHANNELS USER PASSWORD [mpeg4]");
			System.exit(2);
		}
		Recorder recorder = new Recorder(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
				args[2], args[3], args.length > 4 && args[4].equals("mpeg4"));
		System.out.println("Recorder listening on 127.0.0.1:" + recorder.port());
		Thread.currentThread().join();
	}
}
