/*
 * Holds process-wide static settings: the current address, port, display names and credentials,
 * the file paths of the configuration and history XML, the loaded history list, and encoding type
 * constants. Every field is static, so all code in the app reads and writes the same single copy,
 * and the last write wins.
 */
package com.QuateMex.MESourceLayer;

import android.content.Context;

import com.QuateMex.History.Record;

import java.util.ArrayList;
import java.util.List;

public class StreamData
{
	public static Context  mContext;
	
	final public static String STR_STATUS_READY = "Ready";
	
	/**
	 * ADDRESS, PORT, USERID and PASSWORD start empty, while DVRNAME and SHOWNAME start as MyDVR.
	 */
	public static String ADDRESS = "";
	public static String PORT = "";
	public static String DVRNAME = "MyDVR";
	/**
	 * Linux treats repeated slashes as one, so this names
	 * /data/data/com.QuateMex/ConfigXml.xml.
	 */
	public static String ConfigXmlname = "//data//data//com.QuateMex//ConfigXml.xml";
	/**
	 * Uses the same repeated-slash form as ConfigXmlname, in the same directory.
	 */
	public static String RecordXmlname = "//data//data//com.QuateMex//History.xml";
	public static String USERID = "";
	public static String PASSWORD = "";
	public static String SHOWNAME = "MyDVR";
	public static String STR_URL = "dvr.example:9191";
	/**
	 * Holds Record objects of the kind ReadXML returns and WriteXML saves; it starts empty.
	 */
	public static List<Record> myHistoryRecList = new ArrayList<Record>();

	/**
	 * Video codes run 0 to 4 and audio codes 7 to 14 plus 30; no constant uses 5, 6 or 15 to 29.
	 */
	final public static int  DH_ENCODE_UNKNOWN = 0;
	final public static int  DH_ENCODE_VIDEO_MPEG4 = 1;
	final public static int  DH_ENCODE_VIDEO_HI_H264 = 2;
	final public static int  DH_ENCODE_VIDEO_JPEG = 3;
	final public static int  DH_ENCODE_VIDEO_H264 = 4;
	final public static int  DH_ENCODE_AUDIO_PCM8 = 7;
	final public static int  DH_ENCODE_AUDIO_G729 = 8;
	final public static int  DH_ENCODE_AUDIO_IMA = 9;
	final public static int  DH_ENCODE_AUDIO_PCM_MULAW = 10;
	final public static int  DH_ENCODE_AUDIO_G721 = 11;
	final public static int  DH_ENCODE_AUDIO_PCM8_VWIS = 12;
	final public static int  DH_ENCODE_AUDIO_ADPCM = 13;
	final public static int  DH_ENCODE_AUDIO_G711A = 14;
	final public static int  DH_ENCODE_AUDIO_TALK = 30;

	/**
	 * Starts at 0, the same value as DH_ENCODE_UNKNOWN.
	 */
	public static int VideoType = 0;
	
}
