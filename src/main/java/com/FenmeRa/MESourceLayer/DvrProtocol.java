/*
 * Implements a client for a DVR's binary TCP protocol. Every packet starts with a 32-byte header:
 * the type is in byte 0 and the payload length is a little-endian value in bytes 4-7.
 * Network_Start opens a command socket and a video socket to StreamData.ADDRESS/PORT, starts two
 * polling reader threads and sends the login. Each reader copies socket bytes into a ring queue in
 * MESourceControl (mCmdQueue or mQueue). Notifycmd and Notify then rebuild whole packets for
 * CmdParsePacket and ParsePacket. A successful login reply triggers channel registration and a
 * video request, and parsed frames go to MESourceControl.mPacket. All state is static, and status
 * goes into one shared code.
 */
package com.FenmeRa.MESourceLayer;

import android.util.Log;

import com.FenmeRa.MEPlayerLayer.MEPlayerCore;
import com.stream.dhparser.DhStreamParser;
import com.stream.dhparser.FrameInfor;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

/**
 * Sockets, streams, the parser, the threads and the status are static, so every instance shares
 * one session. Each constructor call replaces the shared parser and thread objects.
 */
public class DvrProtocol {
	/**
	 * GetRequestVideoCmd returns null for any channel number above this.
	 */
	public static final int MAX_CHANNEL_NUM = 32;
	/**
	 * PTZ action codes. GetPtzControlCmd writes these into header byte 10 when type1 is 1.
	 */
	public static final int PTZ_UP = 0;
	public static final int PTZ_DOWN = 1;
	public static final int PTZ_LEFT = 2;
	public static final int PTZ_RIGHT = 3;
	public static final int PTZ_ZOOM_ADD = 4;
	public static final int PTZ_ZOOM_DEC = 5;
	public static final int PTZ_FOCUS_ADD = 7;
	public static final int PTZ_FOCUS_DEC = 8;
	public static final int PTZ_APERTURE_ADD = 9;
	public static final int PTZ_APERTURE_DEC = 10;
	public static final int PTZ_LAMP = 14;
	public static final int PTZ_POINT_LOOP = 15;
	public static final int PTZ_POINT_MOVE = 16;
	/**
	 * GetPtzControlCmd tests type1 against the literal values 1 and 2, which match these two
	 * constants.
	 */
	public static final int AFK_CONTROL_TYPE_PTZ = 1;
	public static final int AFK_CONTROL_TYPE_DHPTZ = 2;
	/**
	 * Every packet has this fixed header. The length in bytes 4-7 counts only the bytes after it,
	 * so a whole packet is length + 32 bytes.
	 */
	public static final int HEADER_SIZE = 32;
	/**
	 * Counts command-loop passes of at least 30 ms each, and a heartbeat is sent when it reaches
	 * 600. Starting at 30, the first heartbeat comes after 570 passes, about 17 seconds.
	 */
	public static int HeartBeatIndex=30;
	static Socket socketcmd = null;
	static Socket socketvideo = null;
	static int currentPos = 0;
	/**
	 * Last status stored by SetSourceState. It is either an SDKError code or the login result,
	 * where 0 means success.
	 */
	private static int CurStatu = 0;
    private static DataOutputStream doscmd = null;
    private static InputStream discmd = null;
    private static DataOutputStream dosvideo = null;
    private static DataInputStream disvideo = null;
	/**
	 * Filled only by a successful login reply. Network_Send case 3 reads its register ID, so
	 * channel registration can only follow that reply, which CmdParsePacket guarantees.
	 */
	private static LoginRepondInfo loginInfo = null;
	/**
	 * Each response type is its request type plus 0x10. Only CMD_LoginRes and CMD_VideoDataRes are
	 * handled by the parsers below.
	 */
	public static final int CMD_Login = 0xa0; // 160 login command
	public static final int CMD_LoginRes = 0xb0; // 176
	public static final int CMD_HeartBeat = 0xa1; // 161
	public static final int CMD_HeartBeatRes = 0xb1; // 177
	public static final int CMD_GetChnName = 0xa8; // 168
	public static final int CMD_GetChnNameRes = 0xb8; // 184

	public static final int CMD_PTZControl = 0x12; // 18 PTZ command

	public static final int CMD_Monitor_Pic = 0x0a; // 10

	public static final int CMD_RequestVideo = 0x11; // 17 RequestVideo command
	public static final int CMD_VideoDataRes = 0xbc; // 188
	public static final int CMD_RegistSubConn = 0xf1;// 241 RegistSubChn
														// command
	private static DhStreamParser StreamParser = null;
	/**
	 * Scratch space that receives one parsed frame at a time. Each frame is copied out before the
	 * next GetOneFrame call overwrites it.
	 */
	public static ByteBuffer pInBuffer264 = ByteBuffer.allocate(128*1024);
	 public static long GetAllFrameindex = 0;
	 public static int CurChanelIndex = 0;
	 /**
	  * Idle counter shared by both reader loops. Either loop adds one per idle pass, and any video
	  * data packet resets it. Above 500 the loop that sees it reports NET_NODATAERRO and exits.
	  */
	 public static int checkContinueNodata = 0;
	/**
	 * Only the command loop checks this flag. The video loop and the packet rebuilders run on
	 * MEPlayerCore.isTrue instead.
	 */
	private static volatile boolean ThreadisTrue=false;
    static Thread videothread=null;
    static Thread cmdthread = null;
    /**
     * Falls back to 8 channels until a login reply has filled loginInfo.
     */
    public int GetChanelnum(){
    	if(loginInfo!=null)
    		return loginInfo.m_nChnCount;
    	else return 8;
    }
		/**
		 * Handles packets rebuilt from the video socket. It decodes the header again from the
		 * array, and only CMD_VideoDataRes does anything; other types are dropped. It always
		 * returns 0, even after an exception.
		 */
		public static synchronized int ParsePacket(byte[] data, int len, PacketInfo pkt) {
		pkt.m_nType = data[0];
		// Java bytes are signed, so type 0xbc is read as -68; adding 256 gives 188.
		if (pkt.m_nType < 0)
			pkt.m_nType += 256;

		int[] nNum = {data[4], data[5], data[6], data[7]};
		for(int i=0;i<4;i++){
			if (nNum[i] < 0)
				nNum[i] += 256;
		}		
		// Little-endian: bytes 4..7 = 0x10,0x02,0x00,0x00 give 0x0210 = 528, so the payload is at
		// offsets 32..559.
		pkt.m_nLenth = (nNum[3] << 24) | (nNum[2] << 16) | (nNum[1] << 8)
				| nNum[0];
		switch (pkt.m_nType) {					
						
		case CMD_VideoDataRes:
			SetSourceState(SDKError.Statue_PLAYING);
			checkContinueNodata=0;
			try{
				// Copies exactly the payload after the header. If the array holds fewer than 32 +
				// length bytes, put throws and the catch returns 0.
				ByteBuffer pInBuffer = ByteBuffer.allocate(pkt.m_nLenth);
				pInBuffer.put(data, HEADER_SIZE, pkt.m_nLenth);
				pInBuffer.position(0);
	        	int ret = 0;
		        // The parser keeps partial frames between calls. The inner loop drains every
		        // complete frame and stops when Framesize comes back 0.
		        StreamParser.InputData(pInBuffer);
		        while(true){
		        	pInBuffer264.position(0);
		        	FrameInfor tmpFrameInfor = StreamParser.GetOneFrame(pInBuffer264);	
		        	ret = tmpFrameInfor.Framesize;
					if(ret == 0) break;
					
					StreamData.VideoType = tmpFrameInfor.VideoTpye;
		        	pInBuffer264.position(0);
	            	GetAllFrameindex++;
			        TSourceFrame mFrame =new TSourceFrame();
			        mFrame.iData = new byte[ret];
			        pInBuffer264.get(mFrame.iData, 0, ret);
			        mFrame.iLen = ret;
			        mFrame.iPTS = tmpFrameInfor.FrameRate;
			        mFrame.Framekind = (byte) tmpFrameInfor.Iframe;
			        if(mFrame.Framekind==0){
			        	Log.d("ParsePacket", "Recive I FRAME.....");
			        	if(MESourceControl.mPacket.size()>60)		
			        		MESourceControl.mPacket.clear();	   
			        }		
			        
			        // Backpressure: waits in 20 ms steps while 100 or more frames are queued,
			        // unless the player stops. The class lock stays held, so every other static
			        // synchronized method, Network_Send included, waits too.
			        while (MESourceControl.mPacket.size() >= 100 && MEPlayerCore.isTrue)
			        	Thread.sleep(20);
					// The same 176x144 size is written for every frame, whatever the stream
					// carries.
					MESourceControl.videoFormatWidth = 176;
					MESourceControl.videoFormatHeight = 144;
					MESourceControl.mPacket.enQueue(mFrame);
		        }
			}catch (Exception e){
				e.printStackTrace();
				return 0;
			}
			break;
		}
		return 0;
	}

	/**
	 * Handles packets rebuilt from the command socket. It decodes the header the same way as
	 * ParsePacket, processes login replies and video data, and always returns 0.
	 */
	public static synchronized int CmdParsePacket(byte[] data, int len, PacketInfo pkt) {
		pkt.m_nType = data[0];
		if (pkt.m_nType < 0)
			pkt.m_nType += 256;
		int[] nNum = {data[4], data[5], data[6], data[7]};
		for(int i=0;i<4;i++){
			if (nNum[i] < 0)
				nNum[i] += 256;
		}		
		pkt.m_nLenth = (nNum[3] << 24) | (nNum[2] << 16) | (nNum[1] << 8)
				| nNum[0];
		
		switch (pkt.m_nType) {
		case CMD_LoginRes:
			// Order matters: ParseLoginRes fills loginInfo first, and the registration sent next
			// reads its register ID. The same thread already holds the class lock, so the nested
			// Network_Send calls go through.
			ParseLoginRes(data, len, pkt);
			SetSourceState(pkt.m_nResult);
			if(pkt.m_nResult==0){
				// After a successful login, the current channel is registered on the video socket
				// (type 3) and then its video is requested on the command socket (type 4).
				Network_Send(3,CurChanelIndex);
				Network_Send(4,CurChanelIndex);
			}
			break;
		// Same frame extraction as ParsePacket. Here an exception also sets Exception_ERRO instead
		// of only returning.
		case CMD_VideoDataRes:
			SetSourceState(SDKError.Statue_PLAYING);
			checkContinueNodata=0;
			try{
				ByteBuffer pInBuffer = ByteBuffer.allocate(pkt.m_nLenth);
				pInBuffer.put(data, HEADER_SIZE, pkt.m_nLenth);
				pInBuffer.position(0);
	        	int ret = 0;
		        StreamParser.InputData(pInBuffer);
		        while(true){
		        	pInBuffer264.position(0);
		        	FrameInfor tmpFrameInfor = StreamParser.GetOneFrame(pInBuffer264);
		        	ret = tmpFrameInfor.Framesize;
					if(ret == 0) break;
					StreamData.VideoType = tmpFrameInfor.VideoTpye;
		        	pInBuffer264.position(0);
	            	GetAllFrameindex++;
			        TSourceFrame mFrame =new TSourceFrame();
			        mFrame.iData = new byte[ret];
			        pInBuffer264.get(mFrame.iData, 0, ret);
			        mFrame.iLen = ret;
			        mFrame.iPTS = tmpFrameInfor.FrameRate;
			        mFrame.Framekind = (byte) tmpFrameInfor.Iframe;
			        if(mFrame.Framekind==0){
			        	Log.d("ParsePacket", "Recive I FRAME.....");
			        	if(MESourceControl.mPacket.size()>60)		
			        		MESourceControl.mPacket.clear();	   
			        }					        
			        while (MESourceControl.mPacket.size() >= 100 && MEPlayerCore.isTrue)
			        	Thread.sleep(20);
					MESourceControl.videoFormatWidth = 176;
					MESourceControl.videoFormatHeight = 144;
					MESourceControl.mPacket.enQueue(mFrame);
		        }
		        break;
			}catch (Exception e){
				e.printStackTrace();
				SetSourceState(SDKError.Exception_ERRO);
				break;
			}
		}
		return 0;
	}

	/**
	 * Byte 8 is the outcome: 0 is success, 1 is a refusal with the reason in byte 9, 3 is a
	 * re-login, and any other value is a protocol error. Every path stores its code in
	 * pkt.m_nResult.
	 */
	private static int ParseLoginRes(byte[] pBuf, int len, PacketInfo pkt) {

		pkt.m_nResult = pBuf[8];
		if (pBuf[8] == 0) {
			if (loginInfo == null) {
				loginInfo = new LoginRepondInfo();
			}
			// Channel count and codec byte are read as signed bytes. The codec value (8 or 9) is
			// only logged.
			loginInfo.m_nChnCount = pBuf[10];
			
			if (pBuf[11] == 8) {
				Log.d("ParseLoginRes", "Code  is  H264 m_nChnCount is:"+loginInfo.m_nChnCount);
			}else if(pBuf[11] == 9){
				Log.d("ParseLoginRes", "Code  is  MPEG4 m_nChnCount is:"+loginInfo.m_nChnCount);
			}
			pkt.m_result = loginInfo;
			pkt.m_nResult = 0;
			// Bytes 16-19 hold the register ID that GetChnRegCmd later copies into the
			// registration packet, so m_registerID needs at least 4 bytes.
			System.arraycopy(pBuf, 16, loginInfo.m_registerID, 0, 4);
		} else if (pBuf[8] == 1) {
			// Byte 9 values 0-5 map to specific login errors, and any other value maps to
			// SDKError.Unknow.
			switch (pBuf[9]) {
			case 0:
				pkt.m_nResult = SDKError.NET_LOGIN_ERROR_PASSWORD;
				break;
			case 1:
				pkt.m_nResult = SDKError.NET_LOGIN_ERROR_USER;
				break;
			case 2:
				pkt.m_nResult = SDKError.NET_LOGIN_ERROR_TIMEOUT;
				break;
			case 3:
				pkt.m_nResult = SDKError.NET_LOGIN_ERROR_RELOGGIN;
				break;
			case 4:
				pkt.m_nResult = SDKError.NET_LOGIN_ERROR_LOCKED;
				break;
			case 5:
				pkt.m_nResult = SDKError.NET_LOGIN_ERROR_BUSY;
				break;
			default:
				pkt.m_nResult = SDKError.Unknow;
				break;
			}
		} else if (pBuf[8] == 3) {
			pkt.m_nResult = SDKError.NET_LOGIN_ERROR_RELOGGIN;
		} else {
			pkt.m_nResult = SDKError.NET_Protocal_Error;
		}
		return 0;
	}

	/**
	 * Splits a buffer of names separated by "&&" (byte 38 is '&') into exactly nCount strings, and
	 * returns null when nCount <= 0. For "Front&&Back&&Gate" with nCount 4: separators at 5 and 11
	 * give "Front" and "Back", the tail from 13 gives "Gate", and slot 3 becomes "3".
	 */
	public static String[] ParseGetChnNameRes(byte[] pBuf, int nLen, int nCount) {
		if (nCount > 0) {
			String[] names = new String[nCount];
			int begin = 0;
			int nAdd = 0;
			for (int i = 0; i < nLen; ++i) {
				if (38 == pBuf[i] && (i + 1) < nLen && 38 == pBuf[i + 1]) {
					try {
						names[nAdd] = new String(pBuf, begin, i - begin, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						names[nAdd] = "";
						e.printStackTrace();
					}
					begin = i + 2;
					// Skips the second '&' of the pair, so the next name starts just after the
					// separator.
					++i;
					++nAdd;
					if (nAdd >= nCount)
						break;
				}
			}

			// The text after the last separator is the final name when there are fewer separators
			// than names.
			if (nAdd < nCount) {				
				try {
					names[nAdd] = new String(pBuf, begin, nLen - begin, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					names[nAdd] = "";
					e.printStackTrace();
				}
				++nAdd;
			}

			// Slots with no name from the buffer get their own index as text.
			for (int i = nAdd; i < nCount; ++i) {
				names[i] = String.valueOf(i);
			}

			return names;
		}
		return null;
	}

	/**
	 * Builds the login request. Credentials of up to 8 bytes each go into header fields at 8 and
	 * 16. If either is longer, both go after the header as "user&&passwd". If user or password is
	 * null, only a bare header is sent.
	 */
	public static byte[] GetLoginCmd(String user, String passwd, int nSpecCap, int ver) {
		int nUserLen = 0;
		int nPwdLen = 0;
		int nPKGLen = HEADER_SIZE;
		if (null != user && null != passwd) {
			// getBytes uses the platform default charset, so the byte lengths checked here can
			// differ from the character counts.
			nUserLen = user.getBytes().length;
			nPwdLen = passwd.getBytes().length;

		}

		// Example: user "admin" (5 bytes) and password "123456789" (9 bytes) give 32 + 5 + 9 + 2 =
		// 48 bytes. The extension "admin&&123456789" is 16 bytes, so bytes 4..7 become 16,0,0,0.
		if (nUserLen > 8 || nPwdLen > 8) {
			nPKGLen += (nUserLen + nPwdLen + 2);
		}

		byte[] pbuf = new byte[nPKGLen];
		pbuf[18] = 3;
		pbuf[19] = 0;

		pbuf[0] = (byte) CMD_Login;
		pbuf[24] = 4;
		pbuf[25] = 1;
		pbuf[26] = 0;

		if (null != user && null != passwd) {
			if (nUserLen <= 8 && nPwdLen <= 8) {
				byte[] tmp;
				tmp = user.getBytes();  
				System.arraycopy(tmp, 0, pbuf, 8, tmp.length);
				tmp = passwd.getBytes();  
				System.arraycopy(tmp, 0, pbuf, 16, tmp.length);
			} else {
				// long credentials go into the extension as "user&&passwd"
				String retString = user + "&&" + passwd;
				byte[] tmp;
				tmp=retString.getBytes();  
				System.arraycopy(tmp, 0, pbuf, 32, tmp.length);
				int nExtLen = nUserLen + nPwdLen + 2;
								
				int nIndex = 4;
				// Extension length is written little-endian, the same order the parsers use to
				// read lengths.
				pbuf[nIndex+3]     = (byte) (nExtLen>>24);
				pbuf[nIndex+2] = (byte)((nExtLen >> 16) & 0xff);
				pbuf[nIndex+ 1] = (byte)((nExtLen >> 8) & 0xff);
				pbuf[nIndex + 0] = (byte)(nExtLen & 0xff);
			}
		}

		return pbuf;
	}

	/**
	 * A bare 32-byte header with only the type set. CmdThreadProcessing sends it about every 600
	 * loop passes.
	 */
	public static byte[] GetHeartBeatCmd() {
		byte[] heartbeat = new byte[HEADER_SIZE];
		heartbeat[0] = (byte) CMD_HeartBeat;
		return heartbeat;
	}

	/**
	 * Sent on the video socket to bind it to the logged-in session. Bytes 8-11 hold the register
	 * ID from the login reply, byte 12 is 1, and byte 13 is the channel index plus one.
	 */
	public static byte[] GetChnRegCmd(int nChnID, byte[] registerID) {
		byte[] cmd = new byte[HEADER_SIZE];

		cmd[0] = (byte) CMD_RegistSubConn;
		for (int i = 0; i < 4; ++i) {
			cmd[i + 8] = registerID[i];
		}
		cmd[12] = 0x1;
		cmd[13] = (byte) (nChnID + 1);
		return cmd;
	}

	/**
	 * Channels 0-15 use a 16-byte flag-table extension. Channels 16-32 use a text extension that
	 * leaves out nSubType and bStart.
	 */
	public static byte[] GetRequestVideoCmd(int channel, int nSubType, boolean bStart) {
		byte[] data = null;
		if(channel>MAX_CHANNEL_NUM){
			return data;
		} 
		else if (channel < 16) {
			int nExtLen = 16;
			data = new byte[HEADER_SIZE + nExtLen];
			data[0] = CMD_RequestVideo;
			if (bStart)
				data[0x8 + channel] = 1;
			if (0 != nSubType)
				data[0x20 + channel] = (byte) nSubType;
			data[4] = (byte)nExtLen;
			} else {
			// This text is ASCII, so its char count equals its byte count. Only the low 8 bits of
			// that count are stored in byte 4.
			String tempstr="ChannelName:"+Integer.toString(channel)+"\r\nStream:1\r\nOperate:1\r\nProtocol:tcp\r\n\r\n";
			int nExtLen = tempstr.length();
			data = new byte[nExtLen+HEADER_SIZE];
			data[0] = CMD_RequestVideo;
			data[0x1a] = 0x8;
			data[0x1d]=1;
			data[4] = (byte)nExtLen;
			byte[] dataExt=tempstr.getBytes();
			for(int i=0;i<nExtLen;i++){
				data[0x20+i]=dataExt[i];
			}
		}
		return data;
	}

	/**
	 * type1 1 builds the fixed direction, lens, lamp and preset commands. type1 2 passes type2 and
	 * the parameters through unchanged. Any other type1 returns 32 zero bytes. Byte 9 is always
	 * the channel and byte 10 the action.
	 */
	public static byte[] GetPtzControlCmd(int ch, int type1, int type2,
			int parm1, int parm2, int parm3, byte[] pParam4) {
		byte[] data = new byte[HEADER_SIZE];
		if (type1 == 1) {
			data[0] = CMD_PTZControl;
			data[9] = (byte) ch;
			switch (type2) {
			case PTZ_DOWN:
				data[10] = PTZ_DOWN;
				data[11] = 0x0a;
				data[12] = (byte) parm1;
				break;
			case PTZ_UP:
				data[10] = PTZ_UP;
				data[11] = 0x0a;
				data[12] = (byte) parm1;
				break;
			case PTZ_RIGHT:
				data[10] = PTZ_RIGHT;
				data[11] = 0x0a;
				data[12] = (byte) parm1;
				break;
			case PTZ_LEFT:
				data[10] = PTZ_LEFT;
				data[11] = 0x0a;
				data[12] = (byte) parm1;
				break;
			case PTZ_ZOOM_ADD:
				data[10] = PTZ_ZOOM_ADD;
				data[11] = 0x0a;
				data[12] = (byte) parm1;
				break;
			case PTZ_ZOOM_DEC:
				data[10] = PTZ_ZOOM_DEC;
				data[11] = 0x0a;
				data[12] = (byte) parm1;
				break;
			case PTZ_APERTURE_DEC:
				data[10] = PTZ_APERTURE_DEC;
				data[11] = 0x0a;
				data[12] = (byte) parm1;
				break;
			case PTZ_APERTURE_ADD:
				data[10] = PTZ_APERTURE_ADD;
				data[11] = 0x0a;
				data[12] = (byte) parm1;
				break;
			case PTZ_FOCUS_DEC:
				data[10] = PTZ_FOCUS_DEC;
				data[11] = 0x0a;
				data[12] = (byte) parm1;
				break;
			case PTZ_FOCUS_ADD:
				data[10] = PTZ_FOCUS_ADD;
				data[11] = 0x0a;
				data[12] = (byte) parm1;
				break;
			// Lamp: byte 11 takes parm1, and byte 16 is chosen by parm2 (0, 1 or 2). Any other
			// parm2 leaves byte 16 at 0.
			case PTZ_LAMP:
				data[10] = PTZ_LAMP;
				data[11] = (byte) parm1;
				if (parm2 == 0) {
					data[16] = 15;
				} else if (parm2 == 1) {
					data[16] = 'L';
				} else if (parm2 == 2) {
					data[16] = 'c';
				}
				break;
			case PTZ_POINT_LOOP:
				data[10] = PTZ_POINT_LOOP;
				data[11] = 0xa;
				break;
			case PTZ_POINT_MOVE:
				data[10] = PTZ_POINT_MOVE;
				data[11] = 0xa;
				break;
			default:
				break;
			}
		} else if (type1 == 2) {
			data[0] = CMD_PTZControl;
			data[9] = (byte) ch;
			data[10] = (byte) type2;
			// For action 51, parm1, parm2 and parm3 are written as little-endian 4-byte values at
			// offsets 20, 24 and 28.
			if (type2 == 51) {				
				data[20] = (byte) (parm1 & 0xff);
				data[21] = (byte) ((parm1 >> 8) & 0xff);
				data[22] = (byte) ((parm1 >> 16) & 0xff);
				data[23] = (byte) ((parm1 >> 24) & 0xff);				
				data[24] = (byte) (parm2 & 0xff);
				data[25] = (byte) ((parm2 >> 8) & 0xff);
				data[26] = (byte) ((parm2 >> 16) & 0xff);
				data[27] = (byte) ((parm2 >> 24) & 0xff);				
				data[28] = (byte) (parm3 & 0xff);
				data[29] = (byte) ((parm3 >> 8) & 0xff);
				data[30] = (byte) ((parm3 >> 16) & 0xff);
				data[31] = (byte) ((parm3 >> 24) & 0xff);
			} else {
				data[11] = (byte) parm1;
				data[12] = (byte) parm2;
				data[16] = (byte) parm3;
			}
		}
		return data;
	}

	/**
	 * Builds a channel-name request: type 0xa8 with byte 8 set to 1.
	 */
	public byte[] GetChnNameCmd() {
		byte[] data = new byte[HEADER_SIZE];
		data[0] = (byte) CMD_GetChnName;
		data[8] = 0x01;
		return data;
	}

	/**
	 * Opens both sockets with a 12 s connect timeout each, wraps their streams and waits 500 ms.
	 * It then starts the reader threads and sends the login; the login reply drives the rest. Java
	 * allows start() only once per Thread, and the threads come from the constructor, so each new
	 * session needs a new instance.
	 */
	public synchronized boolean Network_Start() {
		try {
			ThreadisTrue=true;
			Log.d("TCP", "connecting......");
			socketcmd = new Socket();
			socketvideo = new Socket();
			Log.d("TCP", "connecten!!!!");
			socketcmd.setReceiveBufferSize(8196);
			// Both sockets use the same address and port. A non-numeric port throws from parseInt
			// and ends in the ConnectFail path.
			socketcmd.connect(new InetSocketAddress(StreamData.ADDRESS,
					Integer.parseInt(StreamData.PORT)), 12000);
			socketvideo.connect(new InetSocketAddress(StreamData.ADDRESS,
					Integer.parseInt(StreamData.PORT)), 12000);
			socketcmd.setReceiveBufferSize(8196);
			doscmd = new DataOutputStream(socketcmd.getOutputStream());
			discmd = new DataInputStream(socketcmd.getInputStream());			
			dosvideo = new DataOutputStream(socketvideo.getOutputStream());
			disvideo = new DataInputStream(socketvideo.getInputStream());			
			Thread.sleep(500);
			cmdthread.start();
			videothread.start();
			Network_Send(1,0);
			return true;
		}catch (SocketTimeoutException e) {
			e.printStackTrace();
			CloseConn();
			SetSourceState(SDKError.Statue_ConnectFail);
			return false;
		}catch (Exception e) {
			e.printStackTrace();
			CloseConn();
			SetSourceState(SDKError.Statue_ConnectFail);
			return false;
		}	
	}
	
	/**
	 * 100 re-requests video on the current channel. Any other value goes straight to Network_Send
	 * as its type, so 6-15 are PTZ actions.
	 */
	public void SetPtz(int PtzCmd)
	{
		if(PtzCmd==100)
			Network_Send(4,CurChanelIndex);
		else 
			Network_Send(PtzCmd,CurChanelIndex);
	}
	
	/**
	 * Affects only later sends. Switching channel needs a separate video request, such as
	 * SetPtz(100).
	 */
	public void SetCurChanel(int tempCurChanelIndex)
	{
		CurChanelIndex=tempCurChanelIndex	;			
	}
	
	/**
	 * Does nothing unless both sockets exist and are connected. Type 3 writes to the video socket;
	 * all other types write to the command socket. An I/O failure sets NET_ERRO. The class lock
	 * serialises writes with the parsers and reader callbacks.
	 */
	public static synchronized void Network_Send(int type, int DChannel)
	{	
		if(socketcmd==null||socketvideo==null){
			return;
		}
		if(!socketcmd.isConnected()||!socketvideo.isConnected()){
			return;
		}
		try {
	      byte[] messes=null;
	      int length=0;
		     switch(type)
		     {
		      case 1:
			     messes=GetLoginCmd(StreamData.USERID,StreamData.PASSWORD, 1, 0);		      
			     Log.d("TCP", "send LoginRequest");	
			     length=messes.length;		
			     doscmd.write(messes,0,length);
			     doscmd.flush();
			     break;		
		     case 3://regist channel
			     messes=GetChnRegCmd(DChannel,loginInfo.m_registerID);		      
			     Log.d("TCP", "send ChnRegCmd");	
			     length=messes.length;		
			     dosvideo.write(messes,0,length);
			     dosvideo.flush();
			     break;
		     case 4:
			     messes=GetRequestVideoCmd(DChannel,1,true);		      
			     Log.d("TCP", "send RequestVideoCmd");	
			     length=messes.length;		
			     doscmd.write(messes,0,length);
			     doscmd.flush();
			     break;
		     case 5://send heart beat cmd
			     messes=GetHeartBeatCmd();		      
			     Log.d("TCP", "send HeartBeatCmd");	
			     length=messes.length;		
			     doscmd.write(messes,0,length);
			     doscmd.flush();
			     break;
		     // Types 6-15 map in order to PTZ codes 0, 1, 2, 3, 4, 5, 7, 8, 9 and 10. All of them
		     // use parm1 = 5 through the type1 = 1 builder.
		     case 6:
			     messes=GetPtzControlCmd(DChannel,1,0,5, 0, 0, null);		      
			     Log.d("TCP", "send PTZ_UP Cmd");	
			     length=messes.length;		
			     doscmd.write(messes,0,length);
			     doscmd.flush();
			     break;
		     case 7:
			     messes=GetPtzControlCmd(DChannel,1,1,5, 0, 0, null);		      
			     Log.d("TCP", "send PTZ_DOWN Cmd");	
			     length=messes.length;		
			     doscmd.write(messes,0,length);
			     doscmd.flush();
			     break;
		     case 8:
			     messes=GetPtzControlCmd(DChannel,1,2,5, 0, 0, null);		      
			     Log.d("TCP", "send HeartBeatCmd");	
			     length=messes.length;		
			     doscmd.write(messes,0,length);
			     doscmd.flush();
			     break;
		     case 9:
			     messes=GetPtzControlCmd(DChannel,1,3,5, 0, 0, null);		      
			     Log.d("TCP", "send HeartBeatCmd");	
			     length=messes.length;		
			     doscmd.write(messes,0,length);
			     doscmd.flush();
			     break;
		     case 10:
			     messes=GetPtzControlCmd(DChannel,1,4,5, 0, 0, null);		      
			     Log.d("TCP", "send HeartBeatCmd");	
			     length=messes.length;		
			     doscmd.write(messes,0,length);
			     doscmd.flush();
			     break;
		     case 11:
			     messes=GetPtzControlCmd(DChannel,1,5,5, 0, 0, null);		      
			     Log.d("TCP", "send HeartBeatCmd");	
			     length=messes.length;		
			     doscmd.write(messes,0,length);
			     doscmd.flush();
			     break;
		     case 12:
			     messes=GetPtzControlCmd(DChannel,1,7,5, 0, 0, null);		      
			     Log.d("TCP", "send HeartBeatCmd");	
			     length=messes.length;		
			     doscmd.write(messes,0,length);
			     doscmd.flush();
			     break;
		     case 13:
			     messes=GetPtzControlCmd(DChannel,1,8,5, 0, 0, null);		      
			     Log.d("TCP", "send HeartBeatCmd");	
			     length=messes.length;		
			     doscmd.write(messes,0,length);
			     doscmd.flush();
			     break;
		     case 14:
			     messes=GetPtzControlCmd(DChannel,1,9,5, 0, 0, null);		      
			     Log.d("TCP", "send HeartBeatCmd");	
			     length=messes.length;		
			     doscmd.write(messes,0,length);
			     doscmd.flush();
			     break;
		     case 15:
			     messes=GetPtzControlCmd(DChannel,1,10,5, 0, 0, null);		      
			     Log.d("TCP", "send HeartBeatCmd");	
			     length=messes.length;		
			     doscmd.write(messes,0,length);
			     doscmd.flush();
			     break;
		     }
		     
		}catch (Exception e) {
			e.printStackTrace();
			SetSourceState(SDKError.NET_ERRO);
		}	
	}
	
	/**
	 * Clears the command-loop flag and resets the idle counter, then marks the source stopped. The
	 * 100 ms pause gives the 30 ms polling loop time to see the flag before the sockets close.
	 */
	public synchronized void Network_Stop() {
		try {
			ThreadisTrue=false;
			checkContinueNodata=0;
			SetSourceState(SDKError.Statue_STOP);
			Thread.sleep(100);
			Log.d("TCP", "disconnect");
			CloseConn();
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}
    
	/**
	 * Clears MEPlayerCore.isTrue, which also ends the video loop and the packet rebuild loops.
	 * Each socket is shut down in both directions before close. Both references are nulled, so
	 * Network_Send returns early afterwards.
	 */
	private static synchronized void CloseConn() {
		 try {
			MEPlayerCore.isTrue = false;
			try {
				 if (socketcmd.isConnected()) {
					 socketcmd.shutdownInput();
					 socketcmd.shutdownOutput();
					 socketcmd.close();
				 }
				 if(socketvideo.isConnected()){
					 socketvideo.shutdownInput();
					 socketvideo.shutdownOutput();
					 socketvideo.close();
				 }
			 } catch (IOException e) {			
				e.printStackTrace();
			 }
			 socketcmd = null;
			 socketvideo = null;
		 }catch (Exception e){
			 e.printStackTrace();
		 }		 
	 }	    
	
    /**
     * Polls the video socket about every 30 ms while MEPlayerCore.isTrue is set. It reads only
     * when bytes are available and the ring queue has more than 8196 bytes free, so one read
     * always fits. After each read, Notify consumes every complete packet.
     */
    public static void VideoThreadProcessing() throws InterruptedException
	{		
			try {
				boolean tag=true;
				byte[]datavideoEx=new byte[8196];		
				int left =MESourceControl.mQueue.size- MESourceControl.mQueue.length();
			    while(tag&&MEPlayerCore.isTrue){				    	    
			    	if(disvideo.available()>0&&left>datavideoEx.length){
			    		int Readdatasize=disvideo.read(datavideoEx, 0, 8196);
			    		Log.d("VideoThreadProcessing", "disvideo.read length:"+Readdatasize);
			    		if(Readdatasize>0)
			    		MESourceControl.mQueue.enqueue(datavideoEx, Readdatasize);
		    			Notify();
			    		left = MESourceControl.mQueue.size - MESourceControl.mQueue.length();
		    		}else{    			
		    			// Idle passes are counted only once an H.264 frame has set VideoType. 500
		    			// such passes of about 30 ms each, roughly 15 s, report NET_NODATAERRO and
		    			// end the thread.
		    			if(StreamData.VideoType == StreamData.DH_ENCODE_VIDEO_H264 || StreamData.VideoType == StreamData.DH_ENCODE_VIDEO_HI_H264){
							checkContinueNodata++;
							if(checkContinueNodata>500){
								SetSourceState(SDKError.NET_NODATAERRO);
								checkContinueNodata=0;
								return;
							}
						}
				    }
		    		Thread.sleep(30);
		    	}
	        }catch (Exception e) {
	            e.printStackTrace();             
	            SetSourceState(SDKError.NET_ERRO);
	        }
	}	
	
	/**
	 * Same polling scheme for the command socket, controlled by ThreadisTrue. Idle passes are
	 * always counted here. It also sends a heartbeat every 600 passes, which waits for the class
	 * lock if a parser is blocked on backpressure.
	 */
	public static void CmdThreadProcessing() throws InterruptedException
	{		
			try {				
				int left =MESourceControl.mCmdQueue.size- MESourceControl.mCmdQueue.length();
				byte[]datacmdEx=new byte[8196];
			    while(ThreadisTrue){			    	    
			    	if(discmd.available()>0&&left>datacmdEx.length){
			    		int Readdatasize = discmd.read(datacmdEx, 0, 8196);
			    		Log.d("CmdThreadProcessing", "datacmd length:"+Readdatasize);
			    		MESourceControl.mCmdQueue.enqueue(datacmdEx, Readdatasize);  
			    		Notifycmd();
			    		left = MESourceControl.mCmdQueue.size - MESourceControl.mCmdQueue.length();
		    		}else{
			    		checkContinueNodata++;
			    		if(checkContinueNodata>500){
							SetSourceState(SDKError.NET_NODATAERRO);
							checkContinueNodata=0;
							return;
						}
				    }
		    		Thread.sleep(30);
		    		if(HeartBeatIndex>=600) {
		    			if(socketcmd != null && socketcmd.isConnected())
		    				Network_Send(5,0);
		    			HeartBeatIndex=0;
		    	  	}
		    		HeartBeatIndex++;
				    }
	        }catch (Exception e) {
	            e.printStackTrace();
	            SetSourceState(SDKError.NET_ERRO);
	        }
	}	
	/**
	 * Little-endian decode of b[0..3], starting from b[3]: {0x10, 0x02, 0, 0} gives 528.
	 */
	private static int ByteArrayToint(byte[] b)
    {
        int res = 0;
        for (int i = 3; i >= 0; i--)
        {
            res <<= 8;
            int temp = (b[i] & 0xff);
            res |= temp;
        }
        return res;
    }
    /**
     * Rebuilds video packets from mQueue. It reads the 8-byte header by dequeuing, decodes type
     * and length, then rewinds front so the header stays queued. If the whole packet is not
     * buffered yet, it returns and waits for the next read. Otherwise it copies the packet
     * straight out of the ring buffer.
     */
    public static synchronized void Notify() throws Exception {
        try {
            int bytes_left = MESourceControl.mQueue.length();
            // Needs more than 8 bytes; exactly 8 buffered bytes wait for more data.
            while (bytes_left > 8 && MEPlayerCore.isTrue) {               
                PacketInfo pkt = new PacketInfo();           
                byte[] bytes = new byte[4];
                for (int i = 0; i < 4; i ++)
                	bytes[i] = MESourceControl.mQueue.dequeue();  
                pkt.m_nType = bytes[0];                
                if (pkt.m_nType < 0)
                	pkt.m_nType += 256;
                for (int i = 0; i < 4; i ++)
                	bytes[i] = MESourceControl.mQueue.dequeue();  
                int[] nNum = new int[4];
        		for(int i=0;i<4;i++){
        			nNum[i]=bytes[i];
        			if (nNum[i] < 0)
        				nNum[i] += 256;
        		}
        		pkt.m_nLenth = (nNum[3] << 24 | nNum[2] << 16 | nNum[1] << 8
        				| nNum[0]);

                final int len = pkt.m_nLenth+HEADER_SIZE;
                // rewind the peeked header so the whole packet is read below
                MESourceControl.mQueue.front = (MESourceControl.mQueue.front - 8 + MESourceControl.mQueue.size) % MESourceControl.mQueue.size;                  
                // An incomplete packet stays in the queue with its header, ready for the next
                // call.
                if (len > MESourceControl.mQueue.length())
                {
                    return;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int left =MESourceControl.mQueue.size - MESourceControl.mQueue.front;
                // A packet that wraps is copied in two parts. Example: size 1000, front 990, len
                // 48 gives left 10: copy 990..999, set front 0, copy 0..37, and front ends at 38.
                if(left>=len){
	                out.write(MESourceControl.mQueue.buffer, MESourceControl.mQueue.front, len);
	                MESourceControl.mQueue.front = (MESourceControl.mQueue.front + len)%MESourceControl.mQueue.size;
                }else{
                	out.write(MESourceControl.mQueue.buffer, MESourceControl.mQueue.front, left);                	
                	MESourceControl.mQueue.front = (MESourceControl.mQueue.front + left)%MESourceControl.mQueue.size;
                	out.write(MESourceControl.mQueue.buffer, MESourceControl.mQueue.front, len-left);
                	MESourceControl.mQueue.front = (len-left+MESourceControl.mQueue.front)%MESourceControl.mQueue.size;
                }
                byte[] mPocket = out.toByteArray();
                ParsePacket(mPocket, len, pkt);
                bytes_left = MESourceControl.mQueue.length();
            }
        }catch (Exception e) {
            e.printStackTrace();
            SetSourceState(SDKError.Exception_ERRO);
        }
    }
    
    /**
     * Same rebuild as Notify, but for command-socket bytes in mCmdQueue. After the same rewind it
     * takes the whole packet with the queue's dequeue(len) and hands it to CmdParsePacket.
     */
    public static synchronized void Notifycmd() throws Exception {
        try {
            int bytes_left = MESourceControl.mCmdQueue.length();
            while (bytes_left > 8 && MEPlayerCore.isTrue) {               
                PacketInfo pkt = new PacketInfo();           
                byte[] bytes = new byte[4];
                for (int i = 0; i < 4; i ++)
                	bytes[i] = MESourceControl.mCmdQueue.dequeue();                
				pkt.m_nType = bytes[0];
				if (pkt.m_nType < 0)
					pkt.m_nType += 256;
                for (int i = 0; i < 4; i ++)
                	bytes[i] = MESourceControl.mCmdQueue.dequeue();  
                int[] nNum = new int[4];
        		for(int i=0;i<4;i++){
        			nNum[i]=bytes[i];        			
        			if (nNum[i] < 0)
        				nNum[i] += 256;
        		}
        		pkt.m_nLenth = (nNum[3] << 24 | nNum[2] << 16 | nNum[1] << 8
        				| nNum[0]);

                final int len = pkt.m_nLenth+HEADER_SIZE;
                // Adding size before the modulo keeps the result non-negative: front 3 with size
                // 1000 rewinds to 995.
                MESourceControl.mCmdQueue.front = (MESourceControl.mCmdQueue.front - 8 + MESourceControl.mCmdQueue.size) % MESourceControl.mCmdQueue.size;                  
                if (len > MESourceControl.mCmdQueue.length())
                {
                    return;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(MESourceControl.mCmdQueue.dequeue(len));
                byte[] mPocket = out.toByteArray();
                CmdParsePacket(mPocket, len, pkt);
                bytes_left = MESourceControl.mCmdQueue.length();
            }
        }catch (Exception e) {
            e.printStackTrace();
            SetSourceState(SDKError.Exception_ERRO);
        }
    }
	
	public int GetSourceState()
	{
		return CurStatu;
	}	
	
	 /**
	  * Plain unsynchronised write of a shared int, called from both reader threads and from caller
	  * threads.
	  */
	 public static void SetSourceState(int tempStatu){
			CurStatu=tempStatu;
	 }	
    
	
	/**
	 * Feeds a fixed local H.264 file through the same parser in 10 KiB chunks. Frames are enqueued
	 * with a fixed PTS of 25 and Framekind 1, with no backpressure wait and no backlog trimming.
	 */
	public void test() throws Exception
	 {
		 System.gc();
		 File h264file = new File("/data/record3.264");
		 
		 try (InputStream h264stream = new FileInputStream(h264file)) {
			
			 ByteBuffer pInBuffer = ByteBuffer.allocate(10*1024);
			 pInBuffer.position(0);
			 int datalength = h264stream.read( pInBuffer.array(), pInBuffer.position() , 10*1024 );
		     while(datalength > 0){
		     	pInBuffer.position(0);
		     	// The limit keeps the parser to the bytes actually read in this chunk.
		     	pInBuffer.limit(datalength);
		        StreamParser.InputData(pInBuffer);

		        while(true){
		        	pInBuffer264.position(0);
		        	FrameInfor tmpFrameInfor = StreamParser.GetOneFrame(pInBuffer264);
		        	int ret = tmpFrameInfor.Framesize;
					if(ret == 0) break;
					
					StreamData.VideoType = tmpFrameInfor.VideoTpye;
		        	pInBuffer264.position(0);
	            	GetAllFrameindex++;
			        TSourceFrame mFrame =new TSourceFrame();
			        mFrame.iData = new byte[ret];
			        pInBuffer264.get(mFrame.iData, 0, ret);
			        mFrame.iLen = ret;
			        mFrame.iPTS = 25;
			        mFrame.Framekind = 1;
				
					MESourceControl.videoFormatWidth = 176;
					MESourceControl.videoFormatHeight = 144;
					MESourceControl.mPacket.enQueue(mFrame);
		        }
		        datalength = h264stream.read( pInBuffer.array(), pInBuffer.position() , 10*1024 );
		     }		
		 }catch (Exception e) {
			 e.printStackTrace();
			 
		 }
		 
	 }
    
	 /**
	  * Creates the shared parser and the two reader threads without starting them; Network_Start
	  * starts them.
	  */
	 public DvrProtocol() {	
		StreamParser = new DhStreamParser();
		cmdthread = new Thread(null, doCmdThreadProcessing, "CmdThread");
        cmdthread.setPriority(Thread.NORM_PRIORITY);
        videothread = new Thread(null, doVideoThreadProcessing, "VideoThread");
        videothread.setPriority(Thread.NORM_PRIORITY);
     }
	 
	 /**
	  * Thread body that runs the video reader loop once; an interruption is only printed.
	  */
	 public Runnable doVideoThreadProcessing = new Runnable () {
		 public void run() {
	        try {
				 VideoThreadProcessing();
			} catch (InterruptedException e) {				
				e.printStackTrace();
			}
	     }
	};
	
	/**
	 * Thread body that runs the command reader loop once; an interruption is only printed.
	 */
	public Runnable doCmdThreadProcessing = new Runnable () {
		 public void run() {
	        try {
				 CmdThreadProcessing();
			} catch (InterruptedException e) {				
				e.printStackTrace();
			}
	     }
	};
    InputStream instream = null;
	 
}
