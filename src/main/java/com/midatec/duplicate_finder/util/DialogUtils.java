package com.midatec.duplicate_finder.util;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogUtils {

	/** Shows a message with one button that closes it. */
	public static void showDialog(Activity activity, String title, String message, String buttonText) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(buttonText, null).show();
	}
}
