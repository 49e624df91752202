/*
 * Contract MEPlayerCore uses to drive a video source; in MESourceControl, Source_Init must run
 * before channel, PTZ and start calls, since it creates the protocol object they use.
 */
package com.QuateMex.MEInterface;

public interface MEISourceControl {
	
   //source控制接口	
	public boolean Source_Init();
	
	public boolean Source_Start();
	
	public void Source_Stop();
	
	public int Source_GetChanelnum();
	
	public void SetCurChanel(int tempCurChanelIndex);
	
	public void SetPtz(int PtzCmd);
	
	public void SetSourceState(int statecmd);
	
	public int GetSourceState();
	
	public void Source_GetCurrentVideoFrame();
	
	

}
