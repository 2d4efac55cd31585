/*
 * Builds and shows a two-button AlertDialog; only the confirm button runs the given listener, and
 * the cancel button, having no listener, just dismisses the dialog.
 */
package com.midatec.duplicate_finder.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** Asks before going on: the confirm button calls the listener, the cancel button closes. */
public class ConfirmDialog {

	public interface OnConfirmListener {
		void onConfirm();
	}

	public static void show(Activity activity, String title, String message, String confirmText,
			String cancelText, final OnConfirmListener listener) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs on the UI thread once, when the confirm button is clicked.
						listener.onConfirm();
					}
				})
				.setNegativeButton(cancelText, null).show();
	}
}
