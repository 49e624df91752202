/*
 * Mutable holder for one frame: data bytes, timestamp, length, kind and a reserved char.
 */
package com.FenmeRa.MESourceLayer;

public final class TSourceFrame {

	public byte[] iData = null;
	public int iPTS;
	public int iLen;
	public byte Framekind;
	public char iReserved;
	 
}
