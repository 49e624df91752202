/*
 * Connects to a DVR over two TCP sockets to the same address, logs in, asks for live video on the
 * current channel and turns the received bytes into frames for the player. Two polling threads
 * copy socket bytes into ring queues: the command thread fills MESourceControl.mCmdQueue and calls
 * Notifycmd, and the video thread fills mQueue and calls Notify. Each of those cuts out complete
 * packets (a 32-byte header whose bytes 4..7 hold the payload length, lowest byte first) and hands
 * them to CmdParsePacket or ParsePacket. A successful login reply triggers channel registration on
 * the video socket and a video request on the command socket. Video payloads go through
 * DhStreamParser, and each frame it yields is queued in MESourceControl.mPacket. Nearly all state
 * is static and shared by every instance and thread, and Network_Start must run before any send
 * has an effect.
 */
package com.QuateMex.MESourceLayer;

import android.util.Log;

import com.QuateMex.MEPlayerLayer.MEPlayerCore;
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
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class DvrProtocol {

    /**
     * These values match the two type1 values that GetPtzControlCmd branches on.
     */
    public static final int AFK_CONTROL_TYPE_DHPTZ = 2;
    public static final int AFK_CONTROL_TYPE_PTZ = 1;

    /**
     * Command codes go in byte 0 of every packet header; the parsers act only on CMD_LoginRes and
     * CMD_VideoDataRes.
     */
    public static final int CMD_GetChnName = 0xa8;
    public static final int CMD_GetChnNameRes = 0xb8;
    public static final int CMD_HeartBeat = 0xa1;
    public static final int CMD_HeartBeatRes = 0xb1;
    public static final int CMD_LoginRes = 0xb0;
    public static final int CMD_VideoDataRes = 0xbc;
    /**
     * Every packet starts with this many header bytes, and the payload, if any, follows directly
     * after them.
     */
    public static final int HEADER_SIZE = 32;

	public static final int CMD_RequestVideo = 0x11;
    public static final int CMD_PTZControl =	0x12;
    public static final int CMD_Monitor_Pic =	0x0a;
    
    /**
     * GetRequestVideoCmd returns null for any channel above this value.
     */
    public static final int MAX_CHANNEL_NUM = 32;

    /**
     * Operation codes that GetPtzControlCmd writes into byte 10 of a PTZ packet when type1 is 1.
     */
    public static final int PTZ_UP				= 0;
    public static final int PTZ_DOWN			= 1;
    public static final int PTZ_LEFT			= 2;
    public static final int PTZ_RIGHT			= 3;
    public static final int PTZ_ZOOM_ADD		= 4;
    public static final int PTZ_ZOOM_DEC		= 5;
    public static final int PTZ_FOCUS_ADD		= 7;
    public static final int PTZ_FOCUS_DEC		= 8;
    public static final int PTZ_APERTURE_ADD	= 9;
    public static final int PTZ_APERTURE_DEC	= 10;
    public static final int PTZ_LAMP			= 14;
    public static final int PTZ_POINT_LOOP		= 15;
    public static final int PTZ_POINT_MOVE		= 16;   
    
	public static final int CMD_Login = 0xa0;
	
	public static final int CMD_RegistSubConn = 0xf1;
	
	/**
	 * Incremented once per command-loop pass; at 600 a heartbeat is sent and the count restarts at
	 * 0. Each pass sleeps 30 ms, so heartbeats are at least about 18 s apart, and the first comes
	 * after about 570 passes because the count starts at 30.
	 */
	public static int HeartBeatIndex = 30;
	
	/**
	 * Command connection: carries login, video requests, PTZ and heartbeats, and its replies are
	 * read by the command thread.
	 */
	static Socket socketcmd = null; 
	
	/**
	 * Video connection: carries only the channel registration, and everything read from it is
	 * framed by Notify.
	 */
	static Socket socketvideo = null; 
	
	static int currentPos = 0;
	
	// 3 net error, 5 playing, 6 stopped, negative values are error codes
	private static int CurStatu = 0;
    /**
     * Streams are created in Network_Start and used by the two reader threads and by Network_Send.
     */
    private static DataOutputStream doscmd = null;
    private static InputStream discmd = null;
    private static DataOutputStream dosvideo = null;
    private static DataInputStream disvideo = null;
    
    /**
     * Filled by ParseLoginRes on a successful login; its register ID is needed by the channel
     * registration send, and GetChanelnum falls back to 8 while it is null.
     */
    private static LoginRepondInfo loginInfo = null;
    
    /**
     * Replaced by each constructor call, so all instances share whichever parser was built last.
     */
    private static DhStreamParser StreamParser =  null;
    /**
     * A single 128 KiB output buffer reused for every frame; its position is reset to 0 before
     * GetOneFrame fills it and again before the frame is copied out.
     */
    public static ByteBuffer pInBuffer264 = ByteBuffer.allocate(128*1024);
    public static long GetAllFrameindex = 0;
    public static int  CurChanelIndex = 0;
    
    /**
     * Idle-pass counter shared by both reader loops; any parsed video packet resets it to 0, and
     * above 500 the loop that counts it sets NET_NODATAERRO and ends.
     */
    public static int checkContinueNodata = 0;

    InputStream instream = null;
     
    
	/**
	 * Builds the parser and both reader threads without starting them; Network_Start starts the
	 * threads.
	 */
	public DvrProtocol()
	{
		StreamParser = new DhStreamParser();	
		cmdthread = new Thread(null, doCmdThreadProcessing, "CmdThread");
    	cmdthread.setPriority(Thread.NORM_PRIORITY);
    	videothread = new Thread(null, doVideoThreadProcessing, "VideoThread");
    	videothread.setPriority(Thread.NORM_PRIORITY);
	}
    /**
     * Returns the channel count from the last successful login, or 8 before any login has
     * succeeded.
     */
    public  int GetChanelnum()
    {
    	if(loginInfo != null)
    		return loginInfo.m_nChnCount;
    	else
			return 8;
    }
    /**
     * Parses one complete packet framed by Notify from the video socket. Only CMD_VideoDataRes is
     * acted on; every other type is ignored, and the method returns 0 in every case.
     */
    public static  synchronized int  ParsePacket(byte[] data,int len,PacketInfo pkt)
	{
		int[] nNum = new int[4];
		pkt.m_nType = data[0];
		if (pkt.m_nType < 0)
			pkt.m_nType += 256;	
		// Each length byte is made unsigned before shifting, so 0x80 adds 128 instead of a
		// negative value. For example, bytes 4..7 of 00 10 00 00 give 0x1000 = 4096.
		for(int i = 0; i < 4; ++i) {
			nNum[i] = data[i+4];
			if(nNum[i]<0)
				nNum[i]+=256;
			
		}
			
		pkt.m_nLenth = (nNum[3] << 24) | (nNum[2] << 16) | (nNum[1] << 8) | nNum[0];
		
		switch (pkt.m_nType)
		{
			case CMD_VideoDataRes:
				{
					// A length that does not fit after the header drops the packet without
					// changing the state.
					if (pkt.m_nLenth < 0 || pkt.m_nLenth > data.length - HEADER_SIZE)
					{
						break;
					}
					SetSourceState(SDKError.Statue_PLAYING);
					checkContinueNodata = 0;
					try{
					
					    // The payload is copied into a fresh buffer and rewound to 0 so that the
					    // parser reads it from its first byte.
					    ByteBuffer pInBuffer = ByteBuffer.allocate(pkt.m_nLenth);
					    pInBuffer.put(data, HEADER_SIZE, pkt.m_nLenth);
					    ((Buffer) pInBuffer).position(0); 
					    StreamParser.InputData(pInBuffer);
					    
						int ret =  0;
						// Drains every frame the parser can now produce: each GetOneFrame call
						// writes one frame into pInBuffer264 and reports its size, and a size of 0
						// ends the loop.
						while(true)
						{	
							((Buffer) pInBuffer264).position(0); 							
							FrameInfor tmpFrameInfor = StreamParser.GetOneFrame(pInBuffer264);
							ret = tmpFrameInfor.Framesize;							
						    if(ret==0)break;
						    StreamData.VideoType =  tmpFrameInfor.VideoTpye;
							((Buffer) pInBuffer264).position(0); 					
							GetAllFrameindex++;
						    TSourceFrame mFrame = new TSourceFrame();
						    mFrame.iData = new byte[ret];
						    pInBuffer264.get(mFrame.iData,0,ret);
						    mFrame.iLen = ret;
						    mFrame.iPTS = tmpFrameInfor.FrameRate;
						    mFrame.Framekind = (byte)tmpFrameInfor.Iframe;
						    if( mFrame.Framekind ==0)
						    {
						    	Log.d("ParsePacket", "Recive I FRAME.....");
						    	if(MESourceControl.mPacket.size()>60)
						    	{
						    		MESourceControl.mPacket.clear();
						    	}
						    	
						    }
						   
						    // Throttles while 100 or more frames are queued, in 20 ms steps. The
						    // sleep keeps the class lock, so Network_Send, Notifycmd and the other
						    // static synchronized methods wait meanwhile. Once MEPlayerCore.isTrue
						    // is false the wait ends and the frame is still queued.
						    while ((MESourceControl.mPacket.size() >= 100) && MEPlayerCore.isTrue)
						    {
						        Thread.sleep(20);
						    }
						    // Fixed dimensions are written on every frame, whatever the stream
						    // reports.
						    MESourceControl.videoFormatWidth = 176;
							MESourceControl.videoFormatHeight =144;
							MESourceControl.mPacket.enQueue(mFrame);
						    
						}					
						
					}catch(Exception ex)
					{
						// A failure here is only logged, and the state stays PLAYING.
						ex.printStackTrace();
					}
				    
				}
			    break;
		}
		
		return 0;
	}
	/**
	 * Parses one complete packet framed by Notifycmd from the command socket: login replies and
	 * video data are handled, and other types are ignored.
	 */
	public static synchronized int CmdParsePacket(byte[] data,int len,PacketInfo pkt)
	{
		int [] nNum = new int[4];
		pkt.m_nType = data[0];
		if (pkt.m_nType < 0)
			pkt.m_nType += 256;	
		for(int i=0;i<4;++i) {
			nNum[i] = data[i+4];
			if(nNum[i]<0)
				nNum[i]+=256;
			
		}
			
		pkt.m_nLenth =  (nNum[3] << 24) | (nNum[2] << 16) | (nNum[1] << 8) | nNum[0];
		switch (pkt.m_nType)
		{
			case CMD_LoginRes:
				{
					// ParseLoginRes fills pkt.m_nResult, which then becomes the source state, so
					// the state reflects the login outcome.
					ParseLoginRes(data,len,pkt);		
					SetSourceState(pkt.m_nResult);
					// On success the current channel is registered on the video socket first (type
					// 3), then video is requested on the command socket (type 4). Registration
					// relies on loginInfo, which ParseLoginRes has just filled.
					if(pkt.m_nResult ==0)
					{
						Network_Send(3, CurChanelIndex);
						Network_Send(4, CurChanelIndex);
					}
				}
			    break;
			case CMD_VideoDataRes://收到视频包
				{
					// Unlike ParsePacket, a bad length here also sets Exception_ERRO.
					if (pkt.m_nLenth < 0 || pkt.m_nLenth > data.length - HEADER_SIZE)
					{
						SetSourceState(SDKError.Exception_ERRO);
						break;
					}
					SetSourceState(SDKError.Statue_PLAYING);
					checkContinueNodata = 0;
					try{
						
					    ByteBuffer pInBuffer = ByteBuffer.allocate(pkt.m_nLenth);
					    pInBuffer.put(data, HEADER_SIZE, pkt.m_nLenth);
					    ((Buffer) pInBuffer).position(0); 
					    StreamParser.InputData(pInBuffer);
					    
						int ret =  0;
						while(true)
						{	
							
							((Buffer) pInBuffer264).position(0); 
							FrameInfor tmpFrameInfor = StreamParser.GetOneFrame(pInBuffer264);
							ret = tmpFrameInfor.Framesize;							
						    if(ret==0)break;
						    StreamData.VideoType =  tmpFrameInfor.VideoTpye;
							((Buffer) pInBuffer264).position(0); 
					
							GetAllFrameindex++;
						    TSourceFrame mFrame = new TSourceFrame();
						    mFrame.iData = new byte[ret];
						    pInBuffer264.get(mFrame.iData,0,ret);
						    mFrame.iLen = ret;
						    mFrame.iPTS = tmpFrameInfor.FrameRate;
						    mFrame.Framekind = (byte)tmpFrameInfor.Iframe;
						    if( mFrame.Framekind ==0)
						    {
						    	Log.d("ParsePacket", "Recive I FRAME.....");
						    	if(MESourceControl.mPacket.size()>60)
						    	{
						    		MESourceControl.mPacket.clear();
						    	}
						    	
						    }
						    
						    while ((MESourceControl.mPacket.size() >= 100) && MEPlayerCore.isTrue)
						    {
						        Thread.sleep(20);
						    }
						    MESourceControl.videoFormatWidth = 176;
							MESourceControl.videoFormatHeight =144;
							MESourceControl.mPacket.enQueue(mFrame);
						    
						}					
						
					}catch(Exception ex)
					{
						ex.printStackTrace();
						// Here a parsing failure also moves the state to Exception_ERRO.
						SetSourceState(SDKError.Exception_ERRO);
					}
				}
				break;
		}
		
		return 0;
	}
	/**
	 * Decodes a login reply. Byte 8 is the result: 0 is success, 1 is a failure with its reason in
	 * byte 9, 3 maps to a relogin error, and anything else is a protocol error. On success, byte
	 * 10 is the channel count, byte 11 is logged as the codec (8 or 9), and bytes 16..19 are kept
	 * as the register ID.
	 */
	private static int ParseLoginRes(byte[] pBuf,int len,PacketInfo pkt)
	{
		pkt.m_nResult = pBuf[8];
		if(pBuf[8]==0)//登录成功
		{
			if(loginInfo==null)
				loginInfo = new LoginRepondInfo();
			loginInfo.m_nChnCount =  pBuf[10];
			
			if(pBuf[11]==8)
				Log.d("ParseLoginRes", "Code  is  H264 m_nChnCount is:"+loginInfo.m_nChnCount);
			else if (pBuf[11]==9)
				Log.d("ParseLoginRes", "Code  is  MPEG4 m_nChnCount is:"+loginInfo.m_nChnCount);
		
			pkt.m_result = loginInfo;
			
			pkt.m_nResult = 0;
			// The register ID is sent back later in bytes 8..11 of the channel registration
			// packet.
			System.arraycopy(pBuf, 16, loginInfo.m_registerID, 0, 4);	
				
		}
		else
		{	
			if(pBuf[8]==1)
			{
				// Byte 9 picks the failure reason; a value outside 0..5 becomes SDKError.Unknow.
				switch(pBuf[9])
				{
				case 0:
					pkt.m_nResult  = SDKError.NET_LOGIN_ERROR_PASSWORD;
					break;
				case 1:
					pkt.m_nResult  =  SDKError.NET_LOGIN_ERROR_USER;
					break;
				case 2:
					pkt.m_nResult  =   SDKError.NET_LOGIN_ERROR_TIMEOUT;
					break;
				case 3:
					pkt.m_nResult  =  SDKError.NET_LOGIN_ERROR_RELOGGIN;
					break;
				case 4:
					pkt.m_nResult  = SDKError.NET_LOGIN_ERROR_LOCKED;
					break;
				case 5:
					pkt.m_nResult  = SDKError.NET_LOGIN_ERROR_BUSY;
					break;
				default:
					pkt.m_nResult  =SDKError.Unknow;
					break;
				
				}
			}
			else if(pBuf[8]==3)
			{
			    pkt.m_nResult  = SDKError.NET_LOGIN_ERROR_RELOGGIN;
			}
			else
			{
				pkt.m_nResult  = SDKError.NET_Protocal_Error;
			}
		}
		return 0;
	}
	
	/**
	 * Splits pBuf from index 0 up to nLen on the two-byte separator "&&" into exactly nCount
	 * strings decoded as UTF-8, and returns null when nCount is 0 or less. For example, "A&&B"
	 * with nCount 3 gives "A", "B" and "2".
	 */
	public static String[] ParseGetChnNameRes(byte[] pBuf, int nLen, int nCount)
	{
		
		if(nCount >0)
		{
			int nType = '&';
			
			String[] m_Devicelist = new String[nCount];
			int nAdd = 0;
			int begin = 0;
			int i = 0;
			for (; i < nLen; i++)
			{
				if ((nType == pBuf[i]) && ((i + 1) < nLen) && (nType == pBuf[i + 1]))
				{
					try {
						m_Devicelist[nAdd] = new String(pBuf,begin, i - begin,"UTF-8");
					} catch (UnsupportedEncodingException e) {
						m_Devicelist[nAdd] = "";
						e.printStackTrace();
					}
					// Skips both separator bytes: begin moves past the second '&', and the ++i
					// here plus the loop increment step over it.
					begin = i + 2;
					++i;
					++nAdd;
					if (nAdd >= nCount)
						break;
				}
			}
			// The text after the last separator becomes the next name. If the buffer ends in "&&",
			// that tail has length 0 and yields "".
			if (nAdd < nCount)
			{
				try {
					m_Devicelist[nAdd] = new String(pBuf, begin, nLen - begin,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					m_Devicelist[nAdd] = "";
					e.printStackTrace();
				}
				++nAdd;
			}
			// Names the reply did not supply are filled with their own index as text.
			for (i = nAdd; i < nCount; ++i)
			{
				m_Devicelist[i] = String.valueOf(i);
			}
			return m_Devicelist;
		}
		return null;

	}
	
	/**
	 * Builds the login packet. Short credentials go into the header,
	 * longer ones are appended after it as "user&&passwd".
	 */
	public static byte[] GetLoginCmd(String user, String passwd, int nSpecCap, int ver)
	{
		int nUserLen = 0;
		int nPwdLen = 0;
		int nPKGLen = HEADER_SIZE;		
		// If either credential is null, both lengths stay 0 and the packet is a bare header with
		// no credentials.
		if(user!=null&&passwd!=null)
		{	
			nUserLen = user.getBytes().length;
			nPwdLen = passwd.getBytes().length;
		}
		// Credentials of up to 8 bytes each go into header bytes 8..15 and 16..23. Otherwise
		// "user&&passwd" follows the header. For example, "admin" with a 9-byte password
		// gives a 16-byte extension and a 48-byte packet.
		if (nUserLen > 8 || nPwdLen > 8)
		{
			nPKGLen += nUserLen + nPwdLen + 2;
		}
		byte[] pbuf = new byte[nPKGLen];
		pbuf[18] = 3;
		pbuf[19] = 0;
		
		pbuf[0] = (byte)CMD_Login;
		pbuf[24] = 4;
		pbuf[25] = 1;
		pbuf[26] = 0;
		
		if(user!=null&&passwd!=null)
		{			
			if (nUserLen > 8 || nPwdLen > 8)//长用户名
			{
				int len = 0;
				// The extension length goes into bytes 4..7, lowest byte first. For example, a
				// 10-byte user and a 5-byte password give len 17: byte 4 is 17, bytes 5..7 are 0,
				// and the packet has 49 bytes.
				String txt = user+"&&"+passwd;
				byte[] tmp=txt.getBytes();				
				System.arraycopy(tmp, 0, pbuf, HEADER_SIZE, tmp.length);
				
				len = nUserLen + nPwdLen + 2;
				pbuf[4+3] = (byte)(len >> 24);
				pbuf[4+2] = (byte)((0x0000ff0000L & len) >> 16);
				pbuf[4+1] = (byte)((0x0000ff00L & len) >> 8);
				pbuf[4] = (byte)((0x000000ffL & len));							
			}
			else
			{				
				// Each credential is at most 8 bytes here, so they fit in bytes 8..15 and 16..23,
				// and the length field stays 0.
				byte[] tmp=user.getBytes();
				
				System.arraycopy(tmp, 0, pbuf, 8, tmp.length);				
				tmp=passwd.getBytes();
				System.arraycopy(tmp, 0, pbuf, 16, tmp.length);
				
							
			}			
		}
		return pbuf;
	}
	/**
	 * A bare 32-byte header with only the command byte set and a payload length of 0.
	 */
	public static byte[]  GetHeartBeatCmd()
	{
		byte[] heartbeat = new byte[HEADER_SIZE];			
		heartbeat[0]= (byte)CMD_HeartBeat;
		        
		return heartbeat;	
	}
	/**
	 * Builds a header-only registration packet. The 4-byte register ID from the login reply goes
	 * into bytes 8..11, and the channel is sent 1-based in byte 13, so channel 0 is sent as 1.
	 * registerID must hold at least 4 bytes.
	 */
	public static byte[] GetChnRegCmd(int nChnID,byte[] registerID)
	{
		
		byte[] cmd = new byte[HEADER_SIZE];
		cmd[0] = (byte) CMD_RegistSubConn;
		for(int i = 0; i < 4; ++i)
		{
			cmd[i+8] = registerID[i];
		}
		cmd[12] = 1;
		cmd[13] = (byte) (nChnID + 1);		
		return cmd;
	}
	
	/**
	 * Channels below 16 use a 16-byte extension with one start flag per channel,
	 * higher channels send a text request instead.
	 * A non-zero nSubType is written per channel after the header.
	 */
	public static byte[] GetRequestVideoCmd(int channel,int nSubType, boolean bStart)
	{
		byte[] data = null; 
		// A null return here makes Network_Send type 4 fail on messes.length; that exception is
		// caught there and sets NET_ERRO.
		if (channel > MAX_CHANNEL_NUM)
		{
			return data;
		}
		// Only byte 4 carries the text length, so the text must stay under 256 bytes. For channel
		// 20 the text is 53 bytes and the packet is 85 bytes.
		if(channel>=16)
		{
			
			String tempstr = "ChannelName:"+ channel + "\r\n"+"Stream:"+ 1 +"\r\n" +"Operate:1\r\nProtocol:tcp\r\n"+"\r\n";
			int nExtLen = tempstr.length();
			data = new byte[nExtLen+HEADER_SIZE];
			data[0] =  (byte) CMD_RequestVideo;
			data[26] =8;
			data[29] =1;
			data[4] = (byte)nExtLen;
			byte[] dataExt = tempstr.getBytes();
			            
			for( int i = 0;i < nExtLen; ++i)
			{
				data[HEADER_SIZE + i] = dataExt[i];
			}
			return data;
		}
		// For channel 2 with subtype 1 and bStart true, byte 10 and byte 34 are set to 1, byte 4
		// is 16, and the packet is 48 bytes.
		int nExtLen = 16;
		data = new byte[nExtLen+HEADER_SIZE];
		data[0] =  (byte)CMD_RequestVideo;
		if (bStart)		
			data[8 + channel] = 1;
		if (nSubType != 0)		
			data[HEADER_SIZE + channel] = (byte)nSubType;		
		data[4] = (byte)nExtLen;  
		return data;  
		
		
	}
	/**
	 * Always returns a 32-byte header-only packet. With type1 1 the packet follows a fixed layout:
	 * channel in byte 9, operation in byte 10, 10 in byte 11 and parm1 in byte 12. With type1 2,
	 * type2 and the parameters are written as given. Any other type1 yields 32 zero bytes.
	 */
	public static byte[] GetPtzControlCmd(int ch, int type1,int type2,
			int parm1,int parm2,int parm3,byte[] pParam4)
	{
		int nExtLen = 0;
	
		byte[] data = new byte[HEADER_SIZE+nExtLen];
		
		if(type1==1)
		{			
			data[0] =  (byte)CMD_PTZControl;
			data[9] = (byte)ch;
			// A type2 that matches no case leaves only the command and channel bytes set.
			switch(type2)
			{
			case PTZ_UP:
				{
					data[10] = PTZ_UP;
					data[11] =10;
					data[12] = (byte)parm1;
				}
			    break;
			case PTZ_DOWN:
				{
					data[10] = PTZ_DOWN;
					data[11] =10;
					data[12] = (byte)parm1;
				}
			    break;
			case PTZ_LEFT:
				{
					data[10] = PTZ_LEFT;
					data[11] =10;
					data[12] = (byte)parm1;
				}
			    break;
			case PTZ_RIGHT:
				{
					data[10] = PTZ_RIGHT;
					data[11] =10;
					data[12] = (byte)parm1;
				}
			    break;	
			case PTZ_ZOOM_ADD:
				{
					data[10] = PTZ_ZOOM_ADD;
					data[11] =10;
					data[12] = (byte)parm1;
				}
			    break;
			case PTZ_ZOOM_DEC:
				{
					data[10] = PTZ_ZOOM_DEC;
					data[11] =10;
					data[12] = (byte)parm1;
				}
			    break;
			case PTZ_FOCUS_ADD:
				{
					data[10] = PTZ_FOCUS_ADD;
					data[11] =10;
					data[12] = (byte)parm1;
				}
			    break;
			case PTZ_FOCUS_DEC:
				{
					data[10] = PTZ_FOCUS_DEC;
					data[11] =10;
					data[12] = (byte)parm1;
				}
			    break;
			case PTZ_APERTURE_ADD:
				{
					data[10] = PTZ_APERTURE_ADD;
					data[11] =10;
					data[12] = (byte)parm1;
				}
			    break;	
			case PTZ_APERTURE_DEC:
				{
					data[10] = PTZ_APERTURE_DEC;
					data[11] =10;
					data[12] = (byte)parm1;
				}
			    break;	
			case PTZ_LAMP:
				{
					data[10] = PTZ_LAMP;
					data[11] = (byte)parm1;
					// A parm2 outside 0..2 leaves byte 16 at 0.
					if( parm2==0)
					{
						data[16] =  15;
					}
					else if( parm2==1)
					{
						data[16]=  76;
					}
					else if( parm2==2)
					{
						data[16]= 99;
					}
					
				}
			    break;				    
			case PTZ_POINT_LOOP:
				{
					data[10] = PTZ_POINT_LOOP;
					data[11] =10;													
				}
			    break;
			case PTZ_POINT_MOVE:
				{
					data[10] = PTZ_POINT_MOVE;
					data[11] =10;													
				}
			    break;	    
			}
			
		}
		else if(type1 ==2)
		{
			// In this layout type2 is copied into byte 10 unchanged, so any operation code can be
			// sent.
			data[0] =  (byte)CMD_PTZControl;
			data[9] = (byte)ch;
			data[10] = (byte)type2;
			
			if(type2 == 0x33)// each parameter is split into its four bytes, lowest first
			{
				// For example, parm1 = 0x01020304 puts 04 03 02 01 into bytes 20..23.
				data[20] = (byte)((parm1    )&0xFF);
				data[21] = (byte)((parm1>>8 )&0xFF);
				data[22] = (byte)((parm1>>16)&0xFF);
				data[23] = (byte)((parm1>>24)&0xFF);
						
				data[24] = (byte)((parm2    )&0xFF);
				data[25] = (byte)((parm2>>8 )&0xFF);
				data[26] = (byte)((parm2>>16)&0xFF);
				data[27] = (byte)((parm2>>24)&0xFF);
						
				data[28] = (byte)((parm3    )&0xFF);
				data[29] = (byte)((parm3>>8 )&0xFF);
				data[30] = (byte)((parm3>>16)&0xFF);
				data[31] = (byte)((parm3>>24)&0xFF);
			}
			else
			{
				// Each parameter is cut to its lowest byte, so 300 is sent as 44.
				data[11] = (byte)parm1;
				data[12] = (byte)parm2;
				data[16] = (byte)parm3;
			}
		}
		
		return data;
	}
	public byte[] GetChnNameCmd()
	{
		// A header-only request with byte 8 set to 1.
		byte[] data = new byte[HEADER_SIZE];
		data[0] =  (byte)CMD_GetChnName;
		data[8] =1;
		return data;
	}
	/**
	 * Both sockets connect to the same address and port with a 12 s timeout. A bad port number or
	 * a failed connect closes what was opened and ends with state 3. The threads are built in the
	 * constructor and can be started only once, so a second call throws from start() and also ends
	 * with state 3.
	 */
	public synchronized boolean Network_Start()
    {
   		boolean  iresult = true;
   		try{
   			// Set before the threads start so the command loop runs from its first check. The
   			// video loop and both Notify methods run only while MEPlayerCore.isTrue, which this
   			// method does not set.
   			ThreadisTrue = true;
   			Log.d("TCP","connecting......");
   			socketcmd = new Socket();
   			socketvideo = new Socket();
   			Log.d("TCP","connecten!!!!");
	   		socketcmd.setReceiveBufferSize(8196);
	   		socketcmd.connect(new InetSocketAddress(StreamData.ADDRESS,Integer.parseInt(StreamData.PORT)), 12000);
	   		socketvideo.connect(new InetSocketAddress(StreamData.ADDRESS,Integer.parseInt(StreamData.PORT)), 12000);
	   		
   			socketcmd.setReceiveBufferSize(8196);
		    doscmd =  new DataOutputStream(socketcmd.getOutputStream());   
		    discmd = new DataInputStream(socketcmd.getInputStream());
		    dosvideo =  new DataOutputStream(socketvideo.getOutputStream());  
		    disvideo = new DataInputStream(socketvideo.getInputStream());
		    Thread.sleep(500);	    
		    cmdthread.start();		
		    videothread.start();
		    // Sends the login on the command socket; its reply, handled in CmdParsePacket, drives
		    // channel registration and the video request.
		    Network_Send(1, 0);
		    
   		}catch (SocketTimeoutException ex) {  
   			
			ex.printStackTrace();
			CloseConn();
			iresult = false;
			SetSourceState(SDKError.Statue_ConnectFail);
    	}catch (Exception ex) {
  			ex.printStackTrace();
  			CloseConn();
  			iresult = false;
  			SetSourceState(SDKError.Statue_ConnectFail);
		}
   		
		return iresult;
    }
   /**
    * 100 re-sends the video request for the current channel. Any other value is passed on as a
    * Network_Send type, so 6 sends PTZ up; values with no case there send nothing.
    */
   public void SetPtz(int PtzCmd)
    {
	   if(PtzCmd ==100)
	   {
		   Network_Send(4, CurChanelIndex);
	   }
	   else 	   
	   {
		   Network_Send(PtzCmd, CurChanelIndex);
	   }
    }
   public void SetCurChanel(int tempCurChanelIndex)
   {
	   // Only later sends use the new channel; a stream already requested is not changed here.
	   CurChanelIndex = tempCurChanelIndex;
   }
   //动作 	通道 
    public static  synchronized void Network_Send(int type,int DChannel)
    {
    	
    	if(socketcmd!=null&&socketvideo!=null&&socketcmd.isConnected()&&socketvideo.isConnected())
    	{
	    	switch(type)
	    	{
	    		case 1:
	    			try {
	    					byte[] messes =  GetLoginCmd(StreamData.USERID,StreamData.PASSWORD,1,0);
	    					Log.d("TCP","send LoginRequest");
			    			int length = messes.length;   
			    			doscmd.write(messes, 0, length);
			    			doscmd.flush();
			    		
			    		} catch (Exception e) {
			    			e.printStackTrace();
			    			SetSourceState(SDKError.NET_ERRO);
			    		}   
	    			break;
	    		case 3:
	    			try {
	    				// Before a successful login loginInfo is null, so this throws; the
	    				// exception is caught below and sets NET_ERRO.
	    				byte[] messes =  GetChnRegCmd(DChannel,loginInfo.m_registerID);
	    				
		    			Log.d("TCP","send ChnRegCmd");
		    			int length = messes.length;   
		    			dosvideo.write(messes, 0, length);
		    			dosvideo.flush();
		    		
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    			SetSourceState(SDKError.NET_ERRO);
		    		}   
    				break;
	    		case 4:
		    		try {
		    			
		    			byte[] messes =  GetRequestVideoCmd(DChannel,1,true);
		    			Log.d("TCP","send RequestVideoCmd");
		    			int length = messes.length;   
		    			doscmd.write(messes, 0, length);
		    			doscmd.flush();
		    		
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    			SetSourceState(SDKError.NET_ERRO);
		    		}   
		    		break;
	    		case 5:
	    			try {
	    				byte[] messes =  GetHeartBeatCmd();
	    				
		    			Log.d("TCP","send HeartBeatCmd");
		    			int length = messes.length;   
		    			doscmd.write(messes, 0, length);
		    			doscmd.flush();
		    		
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    			SetSourceState(SDKError.NET_ERRO);
		    		}   
	    			break;
	    		case 6:
	    			try {
	    				byte[] messes =  GetPtzControlCmd(DChannel,1,0,5,0,0,null);
	    				
		    			Log.d("TCP","send PTZ_UP Cmd");
		    			int length = messes.length;   
		    			doscmd.write(messes, 0, length);
		    			doscmd.flush();
		    		
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    			SetSourceState(SDKError.NET_ERRO);
		    		}   
	    			break;
	    		case 7:
	    			try {
	    				byte[] messes =  GetPtzControlCmd(DChannel,1,1,5,0,0,null);
	    				
		    			Log.d("TCP","send PTZ_DOWN Cmd");
		    			int length = messes.length;   
		    			doscmd.write(messes, 0, length);
		    			doscmd.flush();
		    		
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    			SetSourceState(SDKError.NET_ERRO);
		    		}   
	    			break;
	    		case 8:
	    			try {
	    				byte[] messes =  GetPtzControlCmd(DChannel,1,2,5,0,0,null);
	    				
		    			Log.d("TCP","send HeartBeatCmd");
		    			int length = messes.length;   
		    			doscmd.write(messes, 0, length);
		    			doscmd.flush();
		    		
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    			SetSourceState(SDKError.NET_ERRO);
		    		}   
	    			break;
	    		case 9:
	    			try {
	    				byte[] messes =  GetPtzControlCmd(DChannel,1,3,5,0,0,null);
	    				
		    			Log.d("TCP","send HeartBeatCmd");
		    			int length = messes.length;   
		    			doscmd.write(messes, 0, length);
		    			doscmd.flush();
		    		
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    			SetSourceState(SDKError.NET_ERRO);
		    		}   
	    			break;
	    		case 10:
	    			try {
	    				byte[] messes =  GetPtzControlCmd(DChannel,1,4,5,0,0,null);
	    				
		    			Log.d("TCP","send HeartBeatCmd");
		    			int length = messes.length;   
		    			doscmd.write(messes, 0, length);
		    			doscmd.flush();
		    		
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    			SetSourceState(SDKError.NET_ERRO);
		    		}   
	    			break;
	    		case 11:
	    			try {
	    				byte[] messes =  GetPtzControlCmd(DChannel,1,5,5,0,0,null);
	    				
		    			Log.d("TCP","send HeartBeatCmd");
		    			int length = messes.length;   
		    			doscmd.write(messes, 0, length);
		    			doscmd.flush();
		    		
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    			SetSourceState(SDKError.NET_ERRO);
		    		}   
	    			break;
	    		case 12:
	    			try {
	    				byte[] messes =  GetPtzControlCmd(DChannel,1,7,5,0,0,null);
	    				
		    			Log.d("TCP","send HeartBeatCmd");
		    			int length = messes.length;   
		    			doscmd.write(messes, 0, length);
		    			doscmd.flush();
		    		
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    			SetSourceState(SDKError.NET_ERRO);
		    		}   
	    			break;
	    		case 13:
	    			try {
	    				byte[] messes =  GetPtzControlCmd(DChannel,1,8,5,0,0,null);
	    				
		    			Log.d("TCP","send HeartBeatCmd");
		    			int length = messes.length;   
		    			doscmd.write(messes, 0, length);
		    			doscmd.flush();
		    		
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    			SetSourceState(SDKError.NET_ERRO);
		    		}   
	    			break;
	    		case 14:
	    			try {
	    				byte[] messes =  GetPtzControlCmd(DChannel,1,9,5,0,0,null);
	    				
		    			Log.d("TCP","send HeartBeatCmd");
		    			int length = messes.length;   
		    			doscmd.write(messes, 0, length);
		    			doscmd.flush();
		    		
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    			SetSourceState(SDKError.NET_ERRO);
		    		}   
	    			break;
	    		case 15:
	    			try {
	    				byte[] messes =  GetPtzControlCmd(DChannel,1,10,5,0,0,null);
	    				
		    			Log.d("TCP","send HeartBeatCmd");
		    			int length = messes.length;   
		    			doscmd.write(messes, 0, length);
		    			doscmd.flush();
		    		
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    			SetSourceState(SDKError.NET_ERRO);
		    		}   
	    			break;
	    	}
    	}
    }
    /**
     * Clearing ThreadisTrue ends the command loop at its next check, and CloseConn clears
     * MEPlayerCore.isTrue, which ends the video loop. The 100 ms pause comes before the sockets
     * are closed.
     */
    public synchronized void Network_Stop()
    {    
    	   try{
    		   ThreadisTrue = false;
    		   checkContinueNodata =0;
    		   SetSourceState(SDKError.Statue_STOP);
    		   Thread.sleep(100);
    		   Log.d("TCP","disconnect");
    		   CloseConn();
    	   }catch(Exception ex){
    		   ex.printStackTrace();
    	   }
    }
    /**
     * Closes only sockets that report connected, then nulls both references so Network_Send
     * becomes a no-op. Exceptions are logged and not rethrown.
     */
    private static synchronized void CloseConn()
    {
 	   try
 	   {
 		   MEPlayerCore.isTrue = false;
 		   try
 		   {
 		       if(socketcmd.isConnected())
 		       {
	 		       socketcmd.shutdownInput();
	  		       socketcmd.shutdownOutput();
	  		       socketcmd.close();      
 		       }
 		       if(socketvideo.isConnected())
 		       {
 		    	   socketvideo.shutdownInput();
 		    	   socketvideo.shutdownOutput();
 		    	   socketvideo.close();	      
 		       }
             }catch(IOException e2)
             {
            	 e2.printStackTrace();
            	 
             }
 		   	   socketcmd =null;
 		   	   socketvideo = null;
 	   	}
 	   	catch(Exception e)
 	   	{
		   e.printStackTrace();
 	   }
    }

    /**
     * Volatile because it is written by the calling thread and read by the command loop; it does
     * not control the video loop.
     */
    private static volatile boolean ThreadisTrue = false;
    static Thread videothread = null;
    static Thread cmdthread = null;
    public Runnable doVideoThreadProcessing = new Runnable() {
        public void run() {                 
            try {
				VideoThreadProcessing();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}            
        }
    };
    public Runnable doCmdThreadProcessing = new Runnable() {
        public void run() {                 
        	try {
				CmdThreadProcessing();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}            
        }
    };
   /**
    * Polls the video socket every 30 ms while MEPlayerCore.isTrue is set, appending what it reads
    * to mQueue and letting Notify frame it. A failure sets NET_ERRO and ends the thread.
    */
   public static void VideoThreadProcessing() throws InterruptedException
   {
    	try {
    		boolean tag =true;
			byte[] datavideoEx = new byte[8196];
			int Readdatasize =0;
			// Free space in the ring, computed as its capacity minus the bytes waiting in it.
			int left = MESourceControl.mQueue .size - MESourceControl.mQueue .length();					
			while(tag && MEPlayerCore.isTrue)
			{		
				// Reads only when the ring has more than 8196 bytes free, so a full read always
				// fits. The free space is recomputed after each read has been parsed.
				if(disvideo.available()>0&&left>datavideoEx.length)
    			{    				
	    			Readdatasize = disvideo.read(datavideoEx, 0, 8196);
	    			Log.d("VideoThreadProcessing", "disvideo.read length:"+Readdatasize);
	   				if(Readdatasize>0)
	    			{
	   					// Only a positive count is queued, but Notify still runs after every read.
	   					MESourceControl.mQueue.enqueue(datavideoEx, Readdatasize);
	    			}
	    			Notify();
	    			left = MESourceControl.mQueue.size - MESourceControl.mQueue.length();	
    			}
    			else
    			{
    				// Idle passes are counted only once the parser has reported an H.264 type. 500
    				// passes of at least 30 ms is about 15 s with no data, after which the thread
    				// ends. The counter is shared with the command loop, so both loops add to it.
    				if(StreamData.VideoType==StreamData.DH_ENCODE_VIDEO_H264||StreamData.VideoType==StreamData.DH_ENCODE_VIDEO_HI_H264)
    				{
    					checkContinueNodata++;
    					if(checkContinueNodata>500)
    					{
    						SetSourceState(SDKError.NET_NODATAERRO);    						
    						checkContinueNodata =0;
    						return;
    					}
    				}
    			}
    			Thread.sleep(30);		
			}
		}
			    	
    	catch (Exception e) 
    	{
			e.printStackTrace();
			SetSourceState(SDKError.NET_ERRO);
		}   
    }
   /**
    * Polls the command socket every 30 ms while ThreadisTrue is set, queues what it reads in
    * mCmdQueue for Notifycmd, and sends a heartbeat every 600 passes.
    */
   public static void CmdThreadProcessing() throws InterruptedException
   {
   	try {
   		
   			int left = MESourceControl.mCmdQueue .size - MESourceControl.mCmdQueue .length();					
			byte[] datacmdEx = new byte[8196];
			while(ThreadisTrue)
			{		
				if(discmd.available()>0&&left>datacmdEx.length)
    			{        				
	    			int Readdatasize= discmd.read(datacmdEx, 0, 8196);
	    			Log.d("CmdThreadProcessing", "datacmd length:"+Readdatasize);
	   				// Unlike the video loop, the read count is queued without a check for a
	   				// positive value.
	   				MESourceControl.mCmdQueue.enqueue(datacmdEx, Readdatasize);	   					
	    			
	    			Notifycmd();
	    			left = MESourceControl.mCmdQueue.size - MESourceControl.mCmdQueue.length();	
    			}
    			else
    			{
    				// Every idle pass counts here, whatever the video type, and after 500 of them
    				// the command loop ends and heartbeats stop.
    				checkContinueNodata ++;
    				if(checkContinueNodata>500)
					{
						SetSourceState(SDKError.NET_NODATAERRO);    						
						checkContinueNodata =0;
						return;
					}
    			}
    			Thread.sleep(30);    				
    			
    			if(HeartBeatIndex>=600)
    			{
    				if(socketcmd!=null&&socketcmd.isConnected())
    				{	
    					Network_Send(5,0);
    				}	
    				HeartBeatIndex = 0;
    				
				}
    			HeartBeatIndex ++;
			}		
		}
			    	
    	catch (Exception e) 
    	{
			e.printStackTrace();
			SetSourceState(SDKError.NET_ERRO);
		}      
    }
    
    /**
     * Builds an int from b[0..3], lowest byte first; for example {16, 0, 0, 0} gives 16.
     */
    private static int ByteArrayToint(byte[] b) {   
        int mask=0xff;   
        int temp=0;   
        int res=0;   
        for (int i=3;i>=0;i--) {   
            res<<=8;   
            temp=b[i]&mask;   
            res|=temp;   
        }   
        return res;   
    }
    
    /**
     * Cuts whole packets out of mQueue and passes each to ParsePacket. Reading the 8 header bytes
     * through dequeue gives the type and length. An incomplete packet is left in the ring for the
     * next call, and a length that could never fit sets Exception_ERRO.
     */
    public static synchronized void Notify() throws Exception
    {
    	try
    	{
	    	int bytes_left = MESourceControl.mQueue.length();
	    	PacketInfo pkt;
	    	// More than 8 bytes are needed to read the type and length fields.
	    	while(bytes_left>8&&MEPlayerCore.isTrue)
	    	{
	    			pkt = new PacketInfo();
		    		byte[] bytes = new byte[4];
		    		
		    		for(int j=0;j<4;j++) {   
		    			bytes[j]=MESourceControl.mQueue.dequeue();
		    		}
		    		
		    		int type = 0;
		    		type = bytes[0];
		    		pkt.m_nType =type;
		    		if (pkt.m_nType < 0)
						pkt.m_nType += 256;	
		    		
		    		for(int j=0;j<4;j++) {   
		    			bytes[j]=MESourceControl.mQueue.dequeue();
		    		}
		    		int[] nNum = new int[4];
		    		for(int i = 0; i < 4; ++i) {
		    			nNum[i] = bytes[i];
		    			if(nNum[i]<0)
		    				nNum[i]+=256;
		    		}
					int size =  (nNum[3] << 24) | (nNum[2] << 16) | (nNum[1] << 8) | nNum[0];
					pkt.m_nLenth = size;
					int len = size + HEADER_SIZE;
					// rewind the header so the whole packet is copied below
					MESourceControl.mQueue.front = (MESourceControl.mQueue.front + MESourceControl.mQueue.size - 8) % MESourceControl.mQueue.size;
					
					if (size < 0 || size > MESourceControl.mQueue.size - HEADER_SIZE)
					{
						SetSourceState(SDKError.Exception_ERRO);
						return;
					}
					
					// Returns without consuming anything, so the packet is retried once more bytes
					// have arrived.
					if (len > MESourceControl.mQueue.length())
					{
						return;
					}
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					int left = MESourceControl.mQueue.size - MESourceControl.mQueue.front;
					// The copy is split when it wraps past the end of the ring. For a ring of 1000
					// bytes with front 950 and len 132, bytes 950..999 are copied first, then 82
					// bytes from 0, and front ends at 82.
					if (left >= len)
					{
						out.write(MESourceControl.mQueue.buffer, MESourceControl.mQueue.front, len);
						MESourceControl.mQueue.front = (MESourceControl.mQueue.front + len) % MESourceControl.mQueue.size;
					}
					else
					{
						out.write(MESourceControl.mQueue.buffer, MESourceControl.mQueue.front, left);
						MESourceControl.mQueue.front = (MESourceControl.mQueue.front + left) % MESourceControl.mQueue.size;
						out.write(MESourceControl.mQueue.buffer, MESourceControl.mQueue.front, len - left);
						MESourceControl.mQueue.front = (len - left + MESourceControl.mQueue.front) % MESourceControl.mQueue.size;
					}
					byte[] mPocket = out.toByteArray();
					ParsePacket(mPocket, len, pkt);
					bytes_left = MESourceControl.mQueue.length();
					
	    	}
    	}
    	catch (Exception e)
		{
			e.printStackTrace();
			SetSourceState(SDKError.Exception_ERRO);
		}
    }
    /**
     * Same framing as Notify, applied to mCmdQueue and passed to CmdParsePacket, except that the
     * queue's own dequeue(len) copies out the packet.
     */
    public static synchronized void Notifycmd() throws Exception
    {
    	try
    	{
			   int bytes_left = MESourceControl.mCmdQueue.length();	    	
		    	PacketInfo pkt;
		    	while(bytes_left>8&&MEPlayerCore.isTrue)
		    	{
		    			pkt = new PacketInfo();
			    		byte[] bytes = new byte[4];
			    		
			    		for(int j=0;j<4;j++) {   
			    			bytes[j]=MESourceControl.mCmdQueue.dequeue();
			    		}
			    		
			    		
			    		pkt.m_nType = bytes[0];
			    		if (pkt.m_nType < 0)
							pkt.m_nType += 256;	
			    		
			    		
			    		for(int j=0;j<4;j++) {   
			    			bytes[j]=MESourceControl.mCmdQueue.dequeue();
			    		}
			    		int[] nNum = new int[4];
			    		for(int i = 0; i < 4; ++i) {
			    			nNum[i] = bytes[i];
			    			if(nNum[i]<0)
			    				nNum[i]+=256;
			    		}
						int size =  (nNum[3] << 24) | (nNum[2] << 16) | (nNum[1] << 8) | nNum[0];
						pkt.m_nLenth = size;
						int len = size + HEADER_SIZE;
						// rewind the header so the whole packet is dequeued below
						MESourceControl.mCmdQueue.front = (MESourceControl.mCmdQueue.front + MESourceControl.mCmdQueue.size - 8) % MESourceControl.mCmdQueue.size;
						
						if (size < 0 || size > MESourceControl.mCmdQueue.size - HEADER_SIZE)
						{
							SetSourceState(SDKError.Exception_ERRO);
							return;
						}
						
						if (len > MESourceControl.mCmdQueue.length())
						{
							return;
						}
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] mPocket = MESourceControl.mCmdQueue.dequeue(len);
						out.write(mPocket);					
						mPocket = out.toByteArray();
						CmdParsePacket(mPocket, len, pkt);
						
						bytes_left = MESourceControl.mCmdQueue.length();
		    	}
    	}
    	catch (Exception e)
		{
			e.printStackTrace();
			SetSourceState(SDKError.Exception_ERRO);
		}
    }
    public int GetSourceState()
    {
    	return CurStatu;
    }
    /**
     * A plain static write with no lock, so any thread can overwrite a code set just before.
     */
    public static void SetSourceState(int tempStatu)
    {
    	CurStatu = tempStatu;
    }
    /**
     * Feeds a local file through the parser in 10 KB chunks and queues every frame with iPTS 25
     * and Framekind 1, without the I-frame trimming or the throttle used for network data.
     */
    public void test() throws Exception {
    	
    	System.gc();
    	
    	File h264file = new File("/data/record3.264");
		try (InputStream h264stream = new FileInputStream(h264file))
		{
			ByteBuffer pInBuffer = ByteBuffer.allocate(10240); 
    		int datalength = 0;
			((Buffer) pInBuffer).position(0);
			datalength = h264stream.read(pInBuffer.array(), pInBuffer.position(), 10240);
    		while(datalength>0)
    		{
    			((Buffer) pInBuffer).position(0);
    			((Buffer) pInBuffer).limit(datalength);
    		    StreamParser.InputData(pInBuffer);
    		    int ret =  0;
				while(true)
				{	
					((Buffer) pInBuffer264).position(0); 
					
					FrameInfor tmpFrameInfor = StreamParser.GetOneFrame(pInBuffer264);
					ret = tmpFrameInfor.Framesize;
					
				    if(ret==0)break;
				    StreamData.VideoType =  tmpFrameInfor.VideoTpye;
					((Buffer) pInBuffer264).position(0); 
					GetAllFrameindex++;
				    TSourceFrame mFrame = new TSourceFrame();
				    mFrame.iData = new byte[ret];
				    pInBuffer264.get(mFrame.iData,0,ret);
				    mFrame.iLen = ret;
				    mFrame.iPTS = 25;
				    mFrame.Framekind = 1;
				    
				    MESourceControl.videoFormatWidth = 176;
					MESourceControl.videoFormatHeight =144;
					
				    MESourceControl.mPacket.enQueue(mFrame);
				    
				}
    			datalength = h264stream.read(pInBuffer.array(), pInBuffer.position(), 10240);
    		}
    	}catch (Exception e)
    	{
    		e.printStackTrace();
    	}
}

}
