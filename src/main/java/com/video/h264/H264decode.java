package com.video.h264;

import com.video.VideoFrameInfor;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.nio.ByteBuffer;

/**
 * Decodes one H.264 frame (Annex B NAL units) at a time with JCodec's H264Decoder and writes the
 * picture as RGB_565 pixels for Bitmap.copyPixelsFromBuffer.
 */
public class H264decode {
	/** The largest picture H264Example's RGB buffer holds: 414720 pixels. */
	public static final int MAX_WIDTH = 720;
	public static final int MAX_HEIGHT = 576;

	private H264Decoder decoder = new H264Decoder();
	private final byte[][] planes = Picture.create(MAX_WIDTH, MAX_HEIGHT, ColorSpace.YUV420)
			.getData();

	public VideoFrameInfor DecodeOneFrame(ByteBuffer frame, ByteBuffer rgb) {
		VideoFrameInfor info = new VideoFrameInfor();
		int length = frame.remaining();
		Picture picture = null;
		try {
			picture = decoder.decodeFrame(frame, planes);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (picture != null) {
			toRgb565(picture, rgb, info);
			info.DecodeLength = length;
		}
		return info;
	}

	public void Cleanup() {
		decoder = null;
	}

	/**
	 * YUV 4:2:0 (limited range, samples stored as value - 128) to RGB_565, little-endian 16-bit
	 * pixels from position 0, row after row of the cropped picture.
	 */
	public static void toRgb565(Picture picture, ByteBuffer rgb, VideoFrameInfor info) {
		int width = picture.getCroppedWidth();
		int height = picture.getCroppedHeight();
		int stride = picture.getPlaneWidth(0);
		int cstride = picture.getPlaneWidth(1);
		byte[] y = picture.getPlaneData(0);
		byte[] u = picture.getPlaneData(1);
		byte[] v = picture.getPlaneData(2);
		byte[] out = rgb.array();
		int o = rgb.arrayOffset();
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int c = ((y[row * stride + col] + 128) - 16) * 298;
				int ci = (row >> 1) * cstride + (col >> 1);
				int d = u[ci];
				int e = v[ci];
				int r = clip((c + 409 * e + 128) >> 8);
				int g = clip((c - 100 * d - 208 * e + 128) >> 8);
				int b = clip((c + 516 * d + 128) >> 8);
				int pixel = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
				out[o++] = (byte) pixel;
				out[o++] = (byte) (pixel >> 8);
			}
		}
		info.VideoWidth = width;
		info.VideoHeight = height;
	}

	private static int clip(int value) {
		return value < 0 ? 0 : (value > 255 ? 255 : value);
	}
}
