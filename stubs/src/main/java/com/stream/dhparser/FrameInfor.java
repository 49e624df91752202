/*
 * Stand-in for the recorder maker's stream parser (not to be had): what GetOneFrame reports.
 */
package com.stream.dhparser;

public class FrameInfor {
	/** Bytes of the frame copied out; 0 when no whole frame is buffered. */
	public int Framesize;
	/** StreamData's DH_ENCODE_VIDEO_* code: 4 H.264, 1 MPEG-4. */
	public int VideoTpye;
	public int FrameRate;
	/** 0 for a key frame. */
	public int Iframe;
}
