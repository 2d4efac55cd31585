/*
 * Static accessors over the default SharedPreferences, loaded from the application context by
 * whichever getter runs first, plus tests on document-tree URIs. isSdCardRootTree requires the
 * external-storage authority, a tree id that is a volume root (ending in ':'), and an id without
 * "primary".
 */
package com.midatec.duplicate_finder.helper;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;

import com.midatec.duplicate_finder.activity.MyApplication;

public class StoragePrefs {

	private static SharedPreferences prefs;

	public static String getExternalUri() {
		if(prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
		return prefs.getString("storage_test_external_uri", "");
	}

	/**
	 * Returns true if treeUri is the root of SdCard
	 */
	public static boolean isSdCardRootTree(Uri uri) {
		// Examples: tree id "1234-ABCD:" gives true, "primary:" gives false, and "1234-ABCD:DCIM"
		// gives false because it is not a root.
		return isExternalStorageAuthority(uri) && isTreeRoot(uri) && !isPrimaryTree(uri);
	}

	public static boolean hasStorageRoot() {
		if(prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
		// True once saveWritableStorageRoot has stored a root that failed its write test, even if
		// the stored value is empty.
		return prefs.contains("storage_test_root");
	}

	@SuppressLint("NewApi")
	public static boolean isTreeRoot(Uri uri) {
		// getTreeDocumentId throws IllegalArgumentException for a URI that is not a tree URI.
		return DocumentsContract.getTreeDocumentId(uri).endsWith(":");
	}

	public static String getStorageRoot() {
		if(prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
		return prefs.getString("storage_test_root", "");
	}

	/**
	 * Returns true if treeUri is on the primary storage
	 */
	@SuppressLint("NewApi")
	public static boolean isPrimaryTree(Uri uri) {
		return isExternalStorageAuthority(uri) && DocumentsContract.getTreeDocumentId(uri).contains("primary");
	}

	public static boolean hasExternalStoragePermission() {
		if(prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
		// Defaults to false when the key has never been written.
		return prefs.getBoolean("storage_test_external_storage_permission", false);
	}

	public static boolean isExternalStorageAuthority(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}
}
