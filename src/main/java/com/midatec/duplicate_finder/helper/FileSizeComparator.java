/*
 * Sorts File objects by length, largest first. compare casts both arguments to File, so a non-File
 * element throws ClassCastException.
 */
package com.midatec.duplicate_finder.helper;

import java.io.File;
import java.util.Comparator;

public class FileSizeComparator  implements Comparator<Object> {

	// sort descending
	public int compareBySize(File file1, File file2) {
		if (file2.length() < file1.length()) {
			return -1;
		} else if (file2.length() > file1.length()) {
			return 1;
		} else {
			return 0;
		}

	}

	@Override
	public int compare(Object file1, Object file2) {
		return compareBySize((File) file1, (File) file2);
	}
}
