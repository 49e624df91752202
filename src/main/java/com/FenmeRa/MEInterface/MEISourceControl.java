/*
 * Declares what a video source offers: init, start and stop, channel and PTZ control, state
 * get/set and channel count.
 */
package com.FenmeRa.MEInterface;

public interface MEISourceControl {
	public boolean Source_Init();

	public boolean Source_Start();

	public void Source_Stop();

	public void SetCurChanel(int tempCurChanel);

	public void SetSourceState(int statue);

	public int GetSourceState();

	public void SetPtz(int PtzCmd);

	public void Source_GetCurrentVideoFrame();

	public int Source_GetChanelnum();
}
