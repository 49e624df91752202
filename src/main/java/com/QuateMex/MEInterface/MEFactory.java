/*
 * Builds a new MESourceControl on each call, returned as MEISourceControl.
 */
package com.QuateMex.MEInterface;

import com.QuateMex.MESourceLayer.MESourceControl;

public class MEFactory {
	
		
		public static MEISourceControl Create_Source()//暂时只有一种source来源
		{
			return new MESourceControl();
		
		}

}
