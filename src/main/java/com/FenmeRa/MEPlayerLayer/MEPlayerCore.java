/*
 * Drives playback. Player_Start stops any current session, builds a new source through MEFactory,
 * sets its channel and Connecting state, and runs the blocking Source_Start on a worker thread. On
 * success the worker posts to h264handler, which creates and starts the H264Example decoder and
 * clears the static Isopening flag that blocks overlapping starts. Player_Stop stops the decoder
 * and then the source; the other calls forward to the source while one exists.
 */
package com.FenmeRa.MEPlayerLayer;

import android.os.Handler;
import android.os.Message;

import com.FenmeRa.AndroidV2;
import com.FenmeRa.MEInterface.MEFactory;
import com.FenmeRa.MEInterface.MEISourceControl;
import com.FenmeRa.MESourceLayer.SDKError;
import com.video.h264.H264Example;

public class MEPlayerCore {
	public static boolean isTrue = false;
	private MEISourceControl mSourceControl = null;
	public static boolean ParamChange = false;
	public boolean firststate = true;
	/**
	 * Static, so it blocks overlapping starts across all instances; it is cleared on each end of a
	 * start: exception, leaving the view, failed start, or decoder start.
	 */
	private static boolean Isopening = false;
	private H264Example decoder;

	public boolean Player_Start(final int tempCurChanelIndex) {
		try {

			// A call made while a start is still pending returns true and does nothing.
			if (Isopening)
				return true;
			Isopening = true;
			Player_Stop();
			isTrue = true;
			mSourceControl = MEFactory.Create_Source();
			mSourceControl.Source_Init();
			mSourceControl.SetCurChanel(tempCurChanelIndex);
			mSourceControl.SetSourceState(SDKError.Statue_Connecting);

			// Source_Start runs off the calling thread; on success the decoder is started through
			// h264handler. If the player view was left in the meantime, the source is stopped
			// instead. The thread keeps its own reference, as Player_Stop may clear the field.
			final MEISourceControl source = mSourceControl;
			Thread Threadplay = new Thread(new Runnable() {
				@Override
				public synchronized void run() {
					boolean ret = source.Source_Start();
					if (AndroidV2.IsinPlayerView == false) {
                         source.Source_Stop();
                         Isopening = false;
					}else {
						if(ret){
							h264handler.sendMessage(h264handler.obtainMessage());
						}else {
						Isopening = false;
						}
					}
					
				}

			});
			Threadplay.start();

		} catch (Exception e) {
			e.printStackTrace();
			Isopening = false;
			return false;
		}
		return true;
	}

	public void Change_Chanel(int Chanelindex) {
		Player_Start(Chanelindex);
	}

	/**
	 * With no source yet, reports 8 channels by default.
	 */
	public int Get_ChanelNum() {
		if (mSourceControl != null) {
			return mSourceControl.Source_GetChanelnum();
		} else
			return 8;
	}

	public void SetPtz(int PtzCmd) {
		if (mSourceControl != null) {
			mSourceControl.SetPtz(PtzCmd);
		}
	}

	public void CutChannel(int tempCurChanelIndex) {
		if (mSourceControl != null) {
			mSourceControl.SetCurChanel(tempCurChanelIndex);
			// After switching channel, sends PTZ command 100 to the source.
			mSourceControl.SetPtz(100);
		}

	}

	public synchronized void Player_Stop() {
		try {
			// Clearing firststate makes GetPlayerState report Statue_STOP instead of Statue_Ready
			// once no source exists.
			firststate = false;
			isTrue = false;
			if (decoder != null) {
				decoder.Decode_stop();
				decoder = null;
			}
			if (mSourceControl != null) {
				mSourceControl.Source_Stop();
				mSourceControl = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Before any stop and with no source it reports Statue_Ready; after a stop it reports
	 * Statue_STOP; otherwise it reports the source's own state.
	 */
	public synchronized int GetPlayerState() {
		if (mSourceControl != null) {
			return mSourceControl.GetSourceState();
		} else {
			if (firststate) {
				return SDKError.Statue_Ready;
			} else {

				return SDKError.Statue_STOP;

			}

		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so the
	 * decoder starts on that thread, not on the worker.
	 */
	final Handler h264handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			decoder = new H264Example();
			decoder.Decode_Start();
			Isopening = false;
			super.handleMessage(msg);
		}
	};

}
