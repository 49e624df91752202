/*
 * Implements MEISourceControl by forwarding each call to a DvrProtocol created in Source_Init, so
 * channel, PTZ and start calls need Source_Init first, while the state and channel-count queries
 * fall back to defaults. The queues are static, so every instance shares them, and Source_Stop
 * empties all three.
 */
package com.QuateMex.MESourceLayer;

import com.QuateMex.MEInterface.MEISourceControl;

public class MESourceControl implements MEISourceControl {

	/**
	 * 256*1024 = 262144 bytes, of which 262143 are usable because ArrayQueue keeps one slot empty;
	 * mPacket likewise holds at most 199 frames.
	 */
	public static ArrayQueue mQueue = new ArrayQueue(256*1024);
	public static ArrayQueue mCmdQueue = new ArrayQueue(256*1024);
	public static MEPacketQueue mPacket = new MEPacketQueue(200);
	public static int videoFormatWidth;
	public static int videoFormatHeight;
	
	DvrProtocol mNetworkFilter = null;
    static Thread Nthread = null;
    
	@Override
	public boolean Source_Init() {	
		mNetworkFilter = new DvrProtocol();
		return true;
	}

	@Override
	public void SetCurChanel(int tempCurChanelIndex) {
		mNetworkFilter.SetCurChanel(tempCurChanelIndex);
	}

	@Override
	public  synchronized boolean Source_Start() {
		boolean ret = mNetworkFilter.Network_Start();
		return ret;
	
	}
	
	@Override
	public void SetPtz(int PtzCmd) {
		mNetworkFilter.SetPtz(PtzCmd);
	}

	@Override
	public void Source_GetCurrentVideoFrame() {

	}

	@Override
	public int Source_GetChanelnum() {
		// 8 is the channel count reported before Source_Init or after Source_Stop.
		return mNetworkFilter != null? mNetworkFilter.GetChanelnum() :8;
	}

	@Override
	public synchronized void Source_Stop() {
		// Before Source_Init, or a second time, only the queues are cleared. Afterwards
		// mNetworkFilter is null until Source_Init runs again.
		if(mNetworkFilter!=null)
			mNetworkFilter.Network_Stop();
		mNetworkFilter = null;
		mPacket.clear();
		mQueue.clear();
		mCmdQueue.clear();
		
	}

	@Override
	public int GetSourceState() {
		// Statue_Ready is reported while no protocol object exists.
		return mNetworkFilter!=null?mNetworkFilter.GetSourceState():SDKError.Statue_Ready;
	}

	@Override
	public void SetSourceState(int statecmd) {
		if(mNetworkFilter!=null){
			// Calls DvrProtocol's static SetSourceState, so the state is class-wide, yet it is
			// forwarded only once this instance has a protocol object.
			DvrProtocol.SetSourceState(statecmd);
		}		
	}
	
}
