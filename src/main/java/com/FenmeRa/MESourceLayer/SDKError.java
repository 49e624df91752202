/*
 * Integer codes: zero and negative values for login and network results, with 0 as login success,
 * and 1 to 6 for the source and player states that MEPlayerCore and MESourceControl report.
 */
package com.FenmeRa.MESourceLayer;

public class SDKError {

	public static final int NET_LOGIN_SUCCSS = 0;
	public static final int NET_LOGIN_ERROR_PASSWORD = -1;
	public static final int NET_LOGIN_ERROR_USER = -2;
	public static final int NET_LOGIN_ERROR_TIMEOUT = -3;
	public static final int NET_LOGIN_ERROR_RELOGGIN = -4;
	public static final int NET_LOGIN_ERROR_LOCKED = -5;
	public static final int NET_LOGIN_ERROR_BUSY = -6;

	public static final int NET_ERRO = -9;
	public static final int Exception_ERRO = -11;
	public static final int NET_NODATAERRO = -10;
	public static final int NET_Protocal_Error = -8;
	public static final int Unknow = -7;

	/**
	 * When no source exists, GetPlayerState returns Statue_Ready before any stop and Statue_STOP
	 * after one.
	 */
	public static final int Statue_Ready = 1;
	public static final int Statue_Connecting = 2;
	public static final int Statue_ConnectFail = 3;
	public static final int NET_ConnectingSucess = 4;
	public static final int Statue_PLAYING = 5;
	public static final int Statue_STOP = 6;

}
