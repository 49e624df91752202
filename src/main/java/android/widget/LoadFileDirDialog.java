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
		return R.drawable.pause;
	}
	@Override
	public int getInternalStorageImage() {
		return R.drawable.full_0;
	}
	@Override
	public int getParentFolderImage() {
		return R.drawable.pause_1;
	}
	@Override
	public int getFolderImage() {
		return R.drawable.full_1;
	}
	@Override
	public int getFileImage() {
		// 0 is never a valid Android resource id, so no file icon resource is supplied.
		return 0;
	}
	@Override
	public List<String> getAcceptedFileTypes() {
		return null;
	}
}
