/*
 * Reuses the base file and directory dialog, only giving it the directory-selection title.
 */
package com.QuateMex;

import android.os.Bundle;
import android.widget.LoadFileDirDialog;

public class AndroidV2DirSelector extends LoadFileDirDialog {
        
		public void onCreate(Bundle savedInstanceState)
        {
                super.onCreate(savedInstanceState);
                setTitle(R.string.dirseltitle);
        }
}
