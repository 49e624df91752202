/*
 * Integer codes shared between layers: one run from 1 to 6 and another from 0 down to -11, with no
 * value repeated, so each code can be matched unambiguously.
 */
package com.QuateMex.MESourceLayer;

public class SDKError {
	
	/**
	 * Returned by MEPlayerCore and MESourceControl when no source exists and no stop has happened.
	 */
	public  static final int Statue_Ready = 1;
	public  final static int Statue_Connecting = 2;
	public  final static int Statue_ConnectFail = 3;
	public  final static int NET_ConnectingSucess = 4;
	public  final static int Statue_PLAYING = 5;
	/**
	 * Reported by MEPlayerCore.GetPlayerState once Player_Stop has run and no source is live.
	 */
	public  static final int Statue_STOP = 6;
	public  static final int Unknow = -7;
	public  final static int NET_Protocal_Error = -8;
	public  final static int NET_LOGIN_SUCCSS = 0;
	public  final static int NET_LOGIN_ERROR_USER = -2;
	public  final static int NET_LOGIN_ERROR_PASSWORD = -1;
	public  final static int NET_LOGIN_ERROR_TIMEOUT = -3;
	public  final static int NET_LOGIN_ERROR_RELOGGIN = -4;
	public  final static int NET_LOGIN_ERROR_LOCKED = -5;
	public  final static int NET_LOGIN_ERROR_BUSY = -6;
	public  final static int Exception_ERRO = -11;
	public  final static int NET_ERRO = -9;
	public  final static int NET_NODATAERRO = -10;
	
}
