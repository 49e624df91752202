package com.video;

/**
 * What one decode call gives back: the picture size, and a positive DecodeLength when the frame
 * decoded (zero or less when it did not).
 */
public class VideoFrameInfor {
	public int VideoWidth;
	public int VideoHeight;
	public int DecodeLength;
}
