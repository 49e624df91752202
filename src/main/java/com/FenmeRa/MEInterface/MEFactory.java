/*
 * Returns a new MESourceControl, typed as MEISourceControl, for each player start.
 */
package com.FenmeRa.MEInterface;

import com.FenmeRa.MESourceLayer.MESourceControl;

public class MEFactory {
	
	public static MEISourceControl Create_Source(){

		return new MESourceControl();
	}

}
