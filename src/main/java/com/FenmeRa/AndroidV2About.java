/*
 * Shows the bundled about.html asset in a WebView behind a spinner dialog. onCreate opens that
 * dialog through showDialog, which builds it in onCreateDialog, and the WebViewClient's
 * onPageFinished dismisses it when the page finishes. The back button only finishes the activity.
 */
package com.FenmeRa;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

public class AndroidV2About extends Activity {
    private static final String DEFAULT_LICENSE_PATH = "about.html";
    private static final int DLG_BASE = 0;
	private static final int DLG_LOADING = 1;
	private ImageButton mBack;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        // Opened before the page load starts so the spinner covers it; onPageFinished below closes
        // it.
        showDialog(DLG_LOADING);
        WebView wv = (WebView)findViewById(R.id.webview);
        String url = "file:///android_asset/" + DEFAULT_LICENSE_PATH;
        wv.loadUrl(url);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				dismissDialog(DLG_LOADING);
			}
		});
		
		mBack=(ImageButton) findViewById(R.id.about_back);  
		mBack.setOnClickListener(new View.OnClickListener()
        {   
            @Override
            public void onClick(View arg0)
            {
            	AndroidV2About.this.finish();
            }   
        });
    }
    @Override
    public Dialog onCreateDialog(int id) {
    	ProgressDialog dlg = null;
		switch (id) {
		case DLG_LOADING:
			dlg = new ProgressDialog(this);
			dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dlg.setMessage(getText(R.string.loading));
			dlg.setIndeterminate(true);
			break;
		default:
			break;
		}
		// Only DLG_LOADING builds a dialog; any other id, DLG_BASE included, returns null.
		return dlg;
    }
}
