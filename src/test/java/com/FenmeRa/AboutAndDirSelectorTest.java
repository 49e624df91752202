/*
 * Drives the about screen and the directory selector under Robolectric. The about test checks the
 * WebView's asset URL, the progress dialog that the page-finished callback closes, and the back
 * button. The selector test builds a folder tree on external storage, walks it by clicking
 * FileDialog rows, then long-presses a folder and reads the returned path.
 */
package com.FenmeRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.FileDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class AboutAndDirSelectorTest {
	@Test
	public void aboutShowsTheAssetPageWithASpinnerUntilLoaded() throws Exception {
		// setup() runs create, start and resume, so the views exist before findViewById.
		ActivityController<AndroidV2About> controller = Robolectric.buildActivity(AndroidV2About.class).setup();
		AndroidV2About about = controller.get();
		WebView web = (WebView) about.findViewById(R.id.webview);
		assertEquals("file:///android_asset/about.html", shadowOf(web).getLastLoadedUrl());
		// A first byte above zero shows about.html is packaged and not empty, not only that the
		// URL was set.
		try (InputStream page = about.getAssets().open("about.html")) {
			assertTrue(page.read() > 0);
		}
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		// The spinner closes only through the WebViewClient's onPageFinished, so that callback is
		// called directly.
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/about.html");
		assertFalse(spinner.isShowing());

		about.findViewById(R.id.about_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void dirSelectorOpensFoldersGoesUpAndReturnsTheChosenPath() throws Exception {
		File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
		// mkdirs creates Pictures and Pictures/2026, giving the selector two levels to walk.
		new File(pictures, "2026").mkdirs();
		ActivityController<AndroidV2DirSelector> controller = Robolectric.buildActivity(AndroidV2DirSelector.class)
				.setup();
		AndroidV2DirSelector selector = controller.get();
		assertEquals(selector.getString(R.string.dirseltitle), selector.getTitle().toString());
		ListView list = selector.getListView();
		// Two rows: the internal and external storage roots that show(null) adds.
		assertEquals(2, list.getAdapter().getCount());

		// Row 1 is the external root; opening it puts the ".." row at 0 and the sorted folders
		// after it.
		shadowOf(list).performItemClick(1);
		assertEquals("..", list.getItemAtPosition(0).toString());
		assertEquals("Pictures", list.getItemAtPosition(1).toString());
		shadowOf(list).performItemClick(1);
		assertEquals("2026", list.getItemAtPosition(1).toString());
		// Row 0 from inside Pictures goes to its parent, the external root, so Pictures is row 1
		// again.
		shadowOf(list).performItemClick(0);
		assertEquals("Pictures", list.getItemAtPosition(1).toString());

		// The listener is called directly; position 1 is Pictures, a folder, so the selector sets
		// RESULT_OK with its path and finishes.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		assertEquals(pictures.getPath(), shadowOf(selector).getResultIntent().getStringExtra(FileDialog.RESULT_PATH));
	}
}
