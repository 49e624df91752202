/*
 * Holds a 4-byte register ID and a channel count that starts at zero.
 */
package com.FenmeRa.MESourceLayer;

class LoginRepondInfo {
	byte[] m_registerID;
	int m_nChnCount;

	public LoginRepondInfo() {
		m_nChnCount = 0;
		m_registerID = new byte[4];
	}
}
