package com.video.mpeg4;

import com.video.VideoFrameInfor;
import com.video.h264.H264decode;

import org.jcodec.codecs.mpeg4.MPEG4Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.nio.ByteBuffer;

/**
 * Decodes one MPEG-4 Part 2 frame at a time with JCodec's MPEG4Decoder (the VOL header may come
 * with the first frame) and writes RGB_565 pixels like H264decode.
 */
public class Mpeg4decode {
	private MPEG4Decoder decoder = new MPEG4Decoder();
	/** The decoded picture is the next frame's reference, so two output buffers alternate. */
	private final byte[][][] planes = {
			Picture.create(H264decode.MAX_WIDTH, H264decode.MAX_HEIGHT, ColorSpace.YUV420).getData(),
			Picture.create(H264decode.MAX_WIDTH, H264decode.MAX_HEIGHT, ColorSpace.YUV420).getData() };
	private int next = 0;

	public VideoFrameInfor DecodeOneFrame(ByteBuffer frame, ByteBuffer rgb) {
		VideoFrameInfor info = new VideoFrameInfor();
		int length = frame.remaining();
		Picture picture = null;
		try {
			picture = decoder.decodeFrame(frame, planes[next]);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (picture != null) {
			next = 1 - next;
			H264decode.toRgb565(picture, rgb, info);
			info.DecodeLength = length;
		}
		return info;
	}

	public void Cleanup() {
		decoder = null;
	}
}
