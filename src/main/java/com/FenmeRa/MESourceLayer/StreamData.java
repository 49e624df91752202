/*
 * Static settings shared across the app: the current connection's address, port, credentials and
 * names, the paths of the config and history XML files, the in-memory history list, and integer
 * codes for video and audio encodings.
 */
package com.FenmeRa.MESourceLayer;

import android.content.Context;

import com.FenmeRa.History.Record;

import java.util.ArrayList;
import java.util.List;

public class StreamData 
{
	public static Context mContext;
	public static String ADDRESS  = "";
	public static String PORT = "";
	public static String DVRNAME = "MyDVR";
	public static String ConfigXmlname = "//data//data//com.FenmeRa//ConfigXml.xml";//save Config Xml 
	public static String RecordXmlname = "//data//data//com.FenmeRa//History.xml";
	public static String USERID = "";
	public static String PASSWORD = "";
	public static String SHOWNAME = "MyDVR";
	public static String STR_URL = "dvr.example:9191"; 
	/**
	 * History records in the form ReadXML returns and WriteXML takes.
	 */
	public static List<Record> myHistoryRecList = new ArrayList<Record>();
	public static int VideoType = 0; 
	

	public static final String STR_STATUS_READY = "Ready";

	/**
	 * The encoding codes leave 5, 6 and 15 to 29 unassigned.
	 */
	public static final int DH_ENCODE_UNKNOWN = 0;

	public static final int DH_ENCODE_VIDEO_MPEG4 = 1 ;

	public static final int DH_ENCODE_VIDEO_HI_H264 = 2;

	public static final int DH_ENCODE_VIDEO_JPEG = 3;

	public static final int DH_ENCODE_VIDEO_H264 = 4;

	public static final int DH_ENCODE_AUDIO_PCM8 = 7;

	public static final int DH_ENCODE_AUDIO_G729 = 8;

	public static final int DH_ENCODE_AUDIO_IMA = 9;

	public static final int DH_ENCODE_AUDIO_PCM_MULAW = 10;

	public static final int DH_ENCODE_AUDIO_G721 = 11;

	public static final int DH_ENCODE_AUDIO_PCM8_VWIS = 12;

	public static final int DH_ENCODE_AUDIO_ADPCM = 13;

	public static final int DH_ENCODE_AUDIO_G711A = 14;

	public static final int DH_ENCODE_AUDIO_TALK = 30;

	

}
