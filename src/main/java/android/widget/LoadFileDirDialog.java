/*
 * Fills in FileDialog's resource hooks with this app's layout and its icons for external storage,
 * internal storage, parent folder and folder entries, while returning 0 for the file icon and null
 * for accepted file types.
 */
package android.widget;

import com.FenmeRa.R;

import java.util.List;

public class LoadFileDirDialog extends FileDialog  {

	@Override
	public int getTextView() {
		return R.layout.listactivities_textview1;
	}

	@Override
	public int getExternalStorageImage() {
		return R.drawable.media_flash_sd_mmc;
	}
	@Override
	public int getInternalStorageImage() {
		return R.drawable.drive_harddisk;
	}
	@Override
	public int getParentFolderImage() {
		return R.drawable.parent;
	}
	@Override
	public int getFolderImage() {
		return R.drawable.folder;
	}
	@Override
	public int getFileImage() {
		return 0;
	}
	@Override
	public List<String> getAcceptedFileTypes() {
		return null;
	}
}
