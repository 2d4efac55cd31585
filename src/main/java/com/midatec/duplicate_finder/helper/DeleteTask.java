package com.midatec.duplicate_finder.helper;

import android.net.Uri;
import android.os.AsyncTask;
import android.provider.DocumentsContract;

import com.orhanobut.logger.Logger;
import com.midatec.duplicate_finder.activity.BaseActivity;
import com.midatec.duplicate_finder.model.FileItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Deletes the selected files in the background and removes each deleted one from both lists it
 * is given, which are the activity's live lists. Then tells the activity with
 * onStatusMessage("delete").
 */
public class DeleteTask extends AsyncTask<Void, Void, Void> {

	private final BaseActivity activity;
	private final ArrayList<FileItem> selectedFiles, allFiles;

	public DeleteTask(BaseActivity activity, ArrayList<FileItem> selectedFiles, ArrayList<FileItem> allFiles) {
		this.activity = activity;
		this.selectedFiles = selectedFiles;
		this.allFiles = allFiles;
	}

	@Override
	protected Void doInBackground(Void... params) {
		for (FileItem item : new ArrayList<>(selectedFiles)) {
			if (delete(item.getPath())) {
				selectedFiles.remove(item);
				allFiles.remove(item);
			}
		}
		return null;
	}

	/**
	 * A file under the stored storage root can't be written directly; it is deleted through the
	 * document tree the user granted for that root. Other files are deleted directly.
	 */
	private boolean delete(String path) {
		String root = StoragePrefs.getStorageRoot();
		if (!StoragePrefs.hasStorageRoot() || !path.startsWith(root))
			return new File(path).delete();
		try {
			Uri treeUri = Uri.parse(StoragePrefs.getExternalUri());
			// A root tree's document id ends in ":", so the path below the root follows it.
			String documentId = DocumentsContract.getTreeDocumentId(treeUri)
					+ path.substring(root.length()).replaceFirst("^/", "");
			return DocumentsContract.deleteDocument(activity.getContentResolver(),
					DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId));
		} catch (Exception e) {
			Logger.e(e, "could not delete " + path);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.onStatusMessage("delete");
	}
}
