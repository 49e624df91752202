package android.widget;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base activity of the directory selector. It lists the internal and external storage roots, then
 * the folders and accepted files of the folder opened, one row each from getTextView() with its
 * icon. Tapping a folder opens it and the parent row goes up; a long press on a folder returns its
 * path to the caller as the activity result (extra RESULT_PATH).
 */
public abstract class FileDialog extends ListActivity {
	public static final String RESULT_PATH = "path";

	public abstract int getTextView();

	public abstract int getExternalStorageImage();

	public abstract int getInternalStorageImage();

	public abstract int getParentFolderImage();

	public abstract int getFolderImage();

	/** 0: files get no icon. */
	public abstract int getFileImage();

	/** File name endings to show; null shows every file. */
	public abstract List<String> getAcceptedFileTypes();

	private File[] roots;

	/** One list row: the file it stands for (null: the storage roots), its text and icon. */
	private static class Row {
		final File file;
		final String text;
		final int icon;

		Row(File file, String text, int icon) {
			this.file = file;
			this.text = text;
			this.icon = icon;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		roots = new File[] { Environment.getDataDirectory(),
				Environment.getExternalStorageDirectory() };
		show(null);
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Row row = (Row) parent.getItemAtPosition(position);
				if (row.file == null || !row.file.isDirectory()) {
					return false;
				}
				setResult(RESULT_OK, new Intent().putExtra(RESULT_PATH, row.file.getPath()));
				finish();
				return true;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		Row row = (Row) list.getItemAtPosition(position);
		if (row.file == null || row.file.isDirectory()) {
			show(row.file);
		}
	}

	/** Fills the list with the roots (folder null) or with one folder's content. */
	private void show(File folder) {
		List<Row> rows = new ArrayList<Row>();
		if (folder == null) {
			rows.add(new Row(roots[0], roots[0].getPath(), getInternalStorageImage()));
			rows.add(new Row(roots[1], roots[1].getPath(), getExternalStorageImage()));
		} else {
			File up = Arrays.asList(roots).contains(folder) ? null : folder.getParentFile();
			rows.add(new Row(up, "..", getParentFolderImage()));
			File[] children = folder.listFiles();
			if (children != null) {
				Arrays.sort(children);
				for (File child : children) {
					if (child.isDirectory()) {
						rows.add(new Row(child, child.getName(), getFolderImage()));
					}
				}
				for (File child : children) {
					if (child.isFile() && accepted(child.getName())) {
						rows.add(new Row(child, child.getName(), getFileImage()));
					}
				}
			}
		}
		setListAdapter(new ArrayAdapter<Row>(this, getTextView(), rows) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView text = (TextView) super.getView(position, convertView, parent);
				text.setCompoundDrawablesWithIntrinsicBounds(getItem(position).icon, 0, 0, 0);
				return text;
			}
		});
	}

	private boolean accepted(String name) {
		List<String> types = getAcceptedFileTypes();
		if (types == null) {
			return true;
		}
		for (String type : types) {
			if (name.toLowerCase().endsWith(type.toLowerCase())) {
				return true;
			}
		}
		return false;
	}
}
