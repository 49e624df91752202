/*
 * Mutable frame record of the kind MEPacketQueue stores: a byte payload, null until set, alongside
 * iLen, Framekind, iPTS and iReserved fields.
 */
package com.QuateMex.MESourceLayer;

public final class TSourceFrame {

	
	public byte  iData [] ;
	public byte Framekind;
	public int iLen ;
	public int  iPTS;
	public char   iReserved ;
	
     public TSourceFrame () {    //construction
    	 
    	 iData = null;
    	
     }

}
