package com.midatec.duplicate_finder.helper;

import android.content.Context;
import android.preference.PreferenceManager;

import com.midatec.duplicate_finder.model.FileItem;

import java.util.ArrayList;
import java.util.Locale;

public class StorageUtils {

	/**
	 * Hands the duplicate groups from the scan to DuplicateFilesActivity, the files of one group
	 * next to each other.
	 */
	public static ArrayList<FileItem> files;

	/** The default preferences key under which savePath stores its string. */
	public static final String PATH_KEY = "path";

	/**
	 * A size for people: in units of 1000 (kB, MB, ...) with si, of 1024 (KiB, MiB, ...) without.
	 * Example: 1536 bytes is "1.5 kB" with si and "1.5 KiB" without.
	 */
	public static String formatSize(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit)
			return bytes + " B";
		double value = bytes;
		int exp = 0;
		while (value >= unit) {
			value /= unit;
			exp++;
		}
		String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format(Locale.US, "%.1f %sB", value, prefix);
	}

	public static void savePath(String path, Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PATH_KEY, path).commit();
	}
}
