/*
 * Finds candidate storage root directories and tests which of them accept writes.
 * getWritableStorageRoots first gathers roots from environment variables and the /storage listing.
 * If that finds at most one root, it uses the roots behind the app's external files dirs instead,
 * but only when those give more than one; it does not test writability itself.
 * saveWritableStorageRoot runs this on a background thread and stores a root that fails the write
 * test under "storage_test_root", which StoragePrefs reads. showSdCardAccessDialog asks the user
 * to pick a document tree with request code 42.
 */
package com.midatec.duplicate_finder.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.orhanobut.logger.Logger;
import com.midatec.duplicate_finder.R;
import com.midatec.duplicate_finder.util.DialogUtils;
import com.midatec.duplicate_finder.util.SdkVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.regex.Pattern;

public class StorageHelper {
	/**
	 * Used to split the external storage path into its folder names.
	 */
	private static final Pattern slashPattern = Pattern.compile("/");

	private static HashSet<String> findStorageRoots() {
		return collectStorageVolumes();
	}

	/**
	 * Example: if the first method finds only {"/storage/emulated/0"} and the files dirs give
	 * {"/storage/emulated/0", "/storage/1234-ABCD"}, the second set is returned.
	 */
	public static HashSet<String> getWritableStorageRoots(Context context) {
		HashSet<String> roots = findStorageRoots();
		Logger.i("1st method:: " + roots.toString());
		if (roots.size() <= 1) {
			HashSet<String> filesDirRoots = getExternalFilesDirRoots(context);
			Logger.i("2nd method:: " + filesDirRoots.toString());
			if (filesDirRoots.size() > 1) {
				return filesDirRoots;
			}
		}

		Logger.i("3rd :: " + roots.toString());
		return roots;
	}

	public static void showSdCardAccessDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setPositiveButton(R.string.continue_txt,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int whichButton) {
						try {
							Intent intent = new Intent(
									Intent.ACTION_OPEN_DOCUMENT_TREE);
							// The calling activity's onActivityResult must check for this same
							// code 42 to receive the chosen tree.
							activity.startActivityForResult(intent,
									42);
						} catch (ActivityNotFoundException e) {
							DialogUtils.showDialog(activity, "Sorry","Some problem are there, It happens in only few devices, We will fix this issue as soon as possible.", "Understood");
						}
					}
				})
				.setNegativeButton(R.string.cancel,null);
		final AlertDialog dialog = builder.create();
		dialog.setView(activity.getLayoutInflater().inflate(R.layout.sdcard_access_layout, null));
		// Called before show(), because window features cannot be requested once the dialog's
		// content has been set up.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// When the dialog shows, the listener resizes the image to the view's width, keeping the
		// bitmap's aspect ratio.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {
				ImageView imageView = dialog.findViewById(R.id.goProDialogImage);
				 Bitmap original = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sd_card_permission);
				 float width = imageView.getWidth();
				 // Keeps the bitmap's aspect ratio: a 600-pixel-wide view and a 400x300 image give
				 // a height of 600*300/400 = 450.
				 float height = width  * original.getHeight() / original.getWidth();
				 imageView.setLayoutParams(new LinearLayout.LayoutParams(Math.round(width), Math.round(height)));
			}
		});
		dialog.show();
	}


	public static void saveWritableStorageRoot(final Context context, final SharedPreferences prefs) {
		// Below KitKat nothing runs and any value already stored is kept.
		if (SdkVersion.isAtLeast(Build.VERSION_CODES.KITKAT)) {
			new Thread() {
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					HashSet<String> roots = getWritableStorageRoots(context);
					// Clears the old value first so a root from an earlier run does not linger
					// when every root now passes.
					prefs.edit().remove("storage_test_root").commit();
					Logger.i("writable false old deleted");
					for (String root : roots) {
						// Each failing root overwrites the key, so only the last failure in
						// HashSet iteration order is kept, and that order is not defined.
						if (!isWritable(root)) {
							prefs.edit().putString("storage_test_root", root).commit();
							Logger.i("writable false :: " + root);
						}
					}
				};
			}.start();
		}
	}

	/**
	 * Creates path/test.txt by opening and closing a stream. Any error while opening gives false;
	 * otherwise the file must exist, and it is then deleted. A test.txt that was already there is
	 * removed as well, and the delete result is not checked.
	 */
	public static boolean isWritable(String path) {
		// lets test if external is writable!
		File file = new File(path + "/test.txt");
		try {
			FileOutputStream stream = new FileOutputStream(file);
			try {
				stream.close();
			} catch (Exception ignored) {
			}
		} catch (Exception e) {
			return false;
		}

		if (file.exists()) {
			Logger.i("file.exists() :: " + file.getAbsolutePath());
			file.delete();
		} else {
			Logger.i("file.exists()-false :: " + file.getAbsolutePath());
			return false;
		}
		return true;
	}

	private static HashSet<String> collectStorageVolumes() {
		HashSet<String> roots = new HashSet<String>();
		String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
		String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
		String rawEmulatedStorageTarget = System
				.getenv("EMULATED_STORAGE_TARGET");
		// Without an emulated target, the primary root comes from EXTERNAL_STORAGE, or from the
		// fixed default when that variable is empty.
		if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
			if (TextUtils.isEmpty(rawExternalStorage)) {
				roots.add("/storage/sdcard0");
			} else {
				roots.add(rawExternalStorage);
			}
		} else {
			// Device has emulated storage; external storage paths should have
			// userId burned into them.
			String rawUserId = "";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				String path = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				// Example: "/storage/emulated/0" splits to a last folder of "0", which is numeric,
				// so the root becomes EMULATED_STORAGE_TARGET + "/0". A non-numeric last folder
				// leaves the target as it is.
				String[] folders = slashPattern.split(path);
				String lastFolder = folders[folders.length - 1];
				boolean isDigit = false;
				try {
					Integer.valueOf(lastFolder);
					isDigit = true;
				} catch (NumberFormatException ignored) {
				}
				rawUserId = isDigit ? lastFolder : "";
			}
			// /storage/emulated/0[1,2,...]
			if (TextUtils.isEmpty(rawUserId)) {
				roots.add(rawEmulatedStorageTarget);
			} else {
				String path = rawEmulatedStorageTarget + File.separator
						+ rawUserId;
				roots.add(path);
			}
		}

		// Other mounted volumes listed under /storage
		File storageFolder = new File("/storage");
		if (storageFolder.exists()) {
			String[] volumeNames = storageFolder.list();
			if (volumeNames != null) {
				for (String volumeName : volumeNames) {
					// Entries containing "emulated" and the "sdcard0" entry are skipped; any other
					// entry is added as /storage/<name>.
					if (!volumeName.contains("emulated")
							&& !volumeName.equalsIgnoreCase("sdcard0")) {
						roots.add(storageFolder.toString() + "/" + volumeName);
					}
				}
			}
		}
		if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
			// File.pathSeparator is ":" on Android, so "/mnt/a:/mnt/b" adds two roots; duplicates
			// fold together in the set.
			String[] rawSecondaryStorages = rawSecondaryStoragesStr
					.split(File.pathSeparator);
			Collections.addAll(roots, rawSecondaryStorages);

		}

		// Iterates over a copy so that removing from roots does not break the loop. Roots that
		// cannot be listed (null) or are empty are dropped, so the result may be empty.
		ArrayList<String> toRemove = new ArrayList<String>(roots);
		for (String root : toRemove) {
			File folder = new File(root);
			if (folder.list() == null || folder.list().length <= 0) {
				roots.remove(root);
			}
		}
		return roots;

	}

	/**
	 * A dir such as ".../Android/data/<pkg>/files/external" is cut at "/Android/data" to give its
	 * volume root. Null entries are skipped, and paths without that segment are logged and
	 * skipped.
	 */
	private static HashSet<String> getExternalFilesDirRoots(Context context) {
		HashSet<String> roots = new HashSet<String>();
		for (File file : ContextCompat.getExternalFilesDirs(context,
				"external")) {
			if (file != null) {
				int index = file.getAbsolutePath().lastIndexOf(
						"/Android/data");
				if (index < 0) {
					Log.w("asd", "Unexpected external file dir: "
							+ file.getAbsolutePath());
				} else {
					String path = file.getAbsolutePath()
							.substring(0, index);
					roots.add(path);
				}
			}
		}
		return roots;
	}
}
