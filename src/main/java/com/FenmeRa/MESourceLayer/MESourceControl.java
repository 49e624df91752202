/*
 * Implements MEISourceControl by forwarding to a DvrProtocol created in Source_Init. Source_Init
 * must run before SetCurChanel, Source_Start or SetPtz, which use that field without a null check.
 * The byte queues and the packet queue are static, shared by all instances, and emptied on each
 * Source_Stop.
 */
package com.FenmeRa.MESourceLayer;

import com.FenmeRa.MEInterface.MEISourceControl;

public class MESourceControl implements MEISourceControl {

	public static int videoFormatWidth;
	public static int videoFormatHeight;

	/**
	 * Each byte queue holds 1024 * 384 bytes, one fewer usable.
	 */
	public static ArrayQueue mQueue = new ArrayQueue(1024 * 384);
	public static ArrayQueue mCmdQueue = new ArrayQueue(1024 * 384);
	public static MEPacketQueue mPacket = new MEPacketQueue(200);
	static Thread Nthread = null;
	DvrProtocol mNetworkFilter = null;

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
	public synchronized boolean Source_Start() {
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

		if (mNetworkFilter != null)
			return mNetworkFilter.GetChanelnum();
		else
			return 8;

	}

	@Override
	public synchronized void Source_Stop() {

		if (mNetworkFilter != null)
			mNetworkFilter.Network_Stop();
		// Once the filter is cleared, the channel and state getters return their defaults of 8 and
		// Statue_Ready.
		mNetworkFilter = null;
		mPacket.clear();
		mQueue.clear();
		mCmdQueue.clear();
	}

	@Override
	public int GetSourceState() {
		if (mNetworkFilter != null)
			return mNetworkFilter.GetSourceState();
		else
			return SDKError.Statue_Ready;
	}

	@Override
	public void SetSourceState(int statecmd) {
		// SetSourceState is static on DvrProtocol, so it sets shared state; the check only skips
		// it before init or after stop.
		if (mNetworkFilter != null)
			DvrProtocol.SetSourceState(statecmd);
	}
}
