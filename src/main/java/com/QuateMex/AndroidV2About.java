/*
 * Shows a local HTML page bundled in the app's assets inside a WebView, covering the load with an
 * indeterminate spinner dialog. The dialog opens in onCreate and closes when the page finishes
 * loading. onCreateDialog builds the managed dialog on demand, and a back button ends the
 * activity.
 */
package com.QuateMex;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

public class AndroidV2About extends Activity {		 
	
	private static final int DLG_BASE = 0;
    /**
     * Managed dialog id; it works out to 1 and is the only id onCreateDialog builds.
     */
    private static final int DLG_LOADING = DLG_BASE+1;
    
    private static final String DEFAULT_LICENSE_PATH = "about.html";
	private ImageButton mBack;

    @Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);   
        setContentView(R.layout.about);
        
        // On first use, showDialog has the activity call onCreateDialog(DLG_LOADING), then reuses
        // that dialog.
        this.showDialog(DLG_LOADING);      
        WebView wv = (WebView)this.findViewById(R.id.webview);
        
        String p = "file:///android_asset/"+AndroidV2About.DEFAULT_LICENSE_PATH;
        wv.loadUrl(p);
        wv.setWebViewClient(new WebViewClient()   
        {   
            public void onPageFinished(WebView view, String url)   
            {   
                    // Closes the spinner opened in onCreate once the page has loaded.
                    AndroidV2About.this.dismissDialog(DLG_LOADING); 
                                  
            }   
        });
        this.mBack = (ImageButton)findViewById(R.id.about_back);   
    	mBack.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View arg0)
            {
    			finish();

            }
    	});
    }

    public Dialog onCreateDialog(int id) {
        Dialog dlg = null;

        // Any id other than DLG_LOADING gets null back.
        if (id == DLG_LOADING) {
            dlg = new ProgressDialog(this);
            ((ProgressDialog) dlg).setProgressStyle(ProgressDialog.STYLE_SPINNER);
            ((ProgressDialog) dlg).setMessage(this.getText(R.string.loading));
            ((ProgressDialog) dlg).setIndeterminate(true);
        }

        return dlg;
    }
   }
