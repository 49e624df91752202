/*
 * Reuses LoadFileDirDialog as is, only setting the directory-selection title after the base setup.
 */
package com.FenmeRa;

import android.os.Bundle;
import android.widget.LoadFileDirDialog;

public class AndroidV2DirSelector extends LoadFileDirDialog {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.dirseltitle);
	}
	
}
