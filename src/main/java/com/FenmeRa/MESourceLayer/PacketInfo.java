/*
 * Holds a packet's type, length, result object and result code; the length starts at zero.
 */
package com.FenmeRa.MESourceLayer;

class PacketInfo {
	public PacketInfo() {
		m_nLenth = 0;
	}

	int m_nType;
	int m_nLenth;
	Object m_result;
	int m_nResult;

}
