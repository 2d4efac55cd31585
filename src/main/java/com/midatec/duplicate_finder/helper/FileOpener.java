package com.midatec.duplicate_finder.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

public class FileOpener {

	public enum FileType {
		IMAGE, VIDEO, AUDIO, DOCUMENT, COMPRESSED, BROWSER, APK, OTHERS
	}

	/**
	 * Checks run top to bottom on the lowercased string and the first match wins. Only the end of
	 * the string is compared, not a dot-separated extension, so "Photo.JPG" gives IMAGE and a name
	 * such as "backupjpg" also gives IMAGE.
	 */
	public static FileType getFileType(String url) {
		url = url.toLowerCase();
		if (url.endsWith("jpg") || url.endsWith("png") || url.endsWith("jpeg"))
			return FileType.IMAGE;
		if (url.endsWith("mp4") || url.endsWith("3gp") || url.endsWith("avi")
				|| url.endsWith("flv") || url.endsWith("mkv"))
			return FileType.VIDEO;
		if (url.endsWith("mp3") || url.endsWith("amr") || url.endsWith("wav")
				|| url.endsWith("aac"))
			return FileType.AUDIO;
		if (url.endsWith("txt") || url.endsWith("pdf") || url.endsWith("docx")
				|| url.endsWith("xlsx") || url.endsWith("doc")
				|| url.endsWith("xls"))
			return FileType.DOCUMENT;
		if (url.endsWith("zip") || url.endsWith("rar"))
			return FileType.COMPRESSED;
		if (url.endsWith("html") || url.endsWith("xml") || url.endsWith("json"))
			return FileType.BROWSER;
		if (url.endsWith("apk"))
			return FileType.APK;

		return FileType.OTHERS;
	}

	public static String openFile(final Activity activity, final String url,
			boolean pdfOnly) {

		FileType type = getFileType(url);
		Intent intent = new Intent();
		try {
			switch (type) {
			case IMAGE:
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + url), "image/*");
				activity.startActivity(intent);
				break;
			case VIDEO:
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + url), "video/*");
				activity.startActivity(intent);
				break;
			case AUDIO:
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + url), "audio/*");
				activity.startActivity(intent);
				break;
			case DOCUMENT:
			case COMPRESSED:
			case APK:
				intent.setAction(Intent.ACTION_VIEW);
				// The extension is the text after the last '.', so "/a/b.pdf" looks up "pdf". With
				// no dot, lastIndexOf gives -1 and the whole path is used as the extension.
				intent.setDataAndType(Uri.parse("file://" + url), MimeTypeMap.getSingleton()
						.getMimeTypeFromExtension(url.substring(url.lastIndexOf('.') + 1).toLowerCase()));
				activity.startActivity(intent);
				break;
			// BROWSER and OTHERS both land here and are opened as text/html.
			default:
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + url), "text/html");
				activity.startActivity(intent);
			}
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "Sorry, couldn't find a viewer", Toast.LENGTH_SHORT).show();
		}
		// Returns the empty string on every path, including after the toast.
		return "";
	}
}
