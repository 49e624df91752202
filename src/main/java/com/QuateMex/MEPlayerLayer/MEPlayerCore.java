/*
 * Drives playback: Player_Start tears down any previous session, gets a source from MEFactory,
 * selects the channel, marks it connecting, then connects on a background thread. On success
 * h264handler builds and starts the H264Example decoder. The static Isopening flag blocks
 * overlapping starts until the handler runs or the connect fails, and Player_Stop releases the
 * decoder before the source. Channel, PTZ and state queries forward to the current source and fall
 * back to defaults when there is none.
 */
package com.QuateMex.MEPlayerLayer;

import android.os.Handler;
import android.os.Message;

import com.QuateMex.AndroidV2;
import com.QuateMex.MEInterface.MEFactory;
import com.QuateMex.MEInterface.MEISourceControl;
import com.QuateMex.MESourceLayer.SDKError;
import com.video.h264.H264Example;

public class MEPlayerCore {
	public static boolean isTrue = false;
	public static boolean ParamChange = false;
    public boolean firststate=true; 
    /**
     * Static, so shared by every instance; each exit of a connect attempt shown here clears it:
     * leaving the view, a failed connect, the handler, or an exception in Player_Start.
     */
    private static boolean Isopening = false;
	private MEISourceControl mSourceControl = null; //数据源
	
	private H264Example decoder;//解码器
	
	public MEPlayerCore () {
	    
		
	}
	
	public boolean Player_Start(int tempCurChanelIndex) {
		boolean Ret = true;
		try{
		// A start requested while another is still opening returns true without acting, so its
		// channel argument is dropped.
		if(Isopening == true)
		{
			return Ret; 
		}
		Isopening = true;//正在开屏标志
		// Releases the previous decoder and source before a new source is created; it also sets
		// firststate false, so GetPlayerState later reports STOP instead of Ready.
		Player_Stop();
		isTrue = true;
		mSourceControl =MEFactory.Create_Source();//将具体创建交给工厂
		
	    mSourceControl.Source_Init();
		mSourceControl.SetCurChanel(tempCurChanelIndex);
		mSourceControl.SetSourceState(SDKError.Statue_Connecting);//开始登陆
		// Connecting blocks, so it runs here; success is posted to h264handler so the decoder
		// starts on the thread that built this object. The thread keeps its own reference, as
		// Player_Stop may clear the field.
		final MEISourceControl source = mSourceControl;
		final Thread Threadplay = new Thread(new Runnable() {//创建一个线程来连接数据源
			public synchronized void run() { 	
				 boolean ret = source.Source_Start();	
                  // If the player view was left while connecting, the new source is stopped and no
                  // decoder is started.
                  if(!AndroidV2.IsinPlayerView){
  					source.Source_Stop();
  					Isopening = false;
  				}else{
	  				if(ret){
	  					h264handler.sendMessage(h264handler.obtainMessage());	
	  				}else{
	  					Isopening = false;
	  				}
  				}
			  						
			}
		});	
		Threadplay.start();
		return Ret; 
		}catch(Exception e){
			e.printStackTrace();
			Isopening = false;
			return false;
		}
	}
      
		
	    //数据源启动成功后在主线程中启动解码器
    final Handler h264handler = new Handler() {
        @Override
        public void handleMessage(Message msg) { 
			 decoder = new H264Example();
			 decoder.Decode_Start();
			 // Cleared only after the decoder has started, so a new Player_Start cannot begin
			 // during decoder setup.
			 Isopening = false;
             super.handleMessage(msg);
        }
    };

	/**
	 * Restarts the whole pipeline, whereas CutChannel switches channel on the live source.
	 */
	public void Change_Chanel(int Chanelindex) {
        Player_Start(Chanelindex);		
		
	}	
	
	public int Get_ChanelNum() {
		// 8 is reported while no source exists, the same default MESourceControl uses before
		// Source_Init.
		int Chanelcount = 8;
		if(mSourceControl!=null){
		Chanelcount =mSourceControl.Source_GetChanelnum();
		}
		return Chanelcount;
	}
	
	public void SetPtz(int PtzCmd) {
		if(mSourceControl!=null){
			mSourceControl.SetPtz(PtzCmd);
			}
    }
	
	public void CutChannel(int tempCurChanelIndex){
		if(mSourceControl!=null){
		mSourceControl.SetCurChanel(tempCurChanelIndex);
		mSourceControl.SetPtz(100);
		}
		
	}
	
    public synchronized void Player_Stop() {
    	try{
    		firststate=false;
    		isTrue = false;
		if(decoder!=null){
			decoder.Decode_stop();
			decoder =null;
		}
		if(mSourceControl!=null){
			mSourceControl.Source_Stop();
			mSourceControl=null;
		}
    	}catch(Exception e){
    		    e.printStackTrace();
               }
	}
	
    public synchronized int GetPlayerState() {
    	// Before any start firststate is true, giving Statue_Ready (1); after Player_Stop with no
    	// source it gives Statue_STOP (6); otherwise the source's own state.
    	return mSourceControl!=null?mSourceControl.GetSourceState():(firststate?SDKError.Statue_Ready:SDKError.Statue_STOP);
	}
}
