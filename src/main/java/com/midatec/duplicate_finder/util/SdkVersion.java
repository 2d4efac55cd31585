package com.midatec.duplicate_finder.util;

import android.os.Build;

public class SdkVersion {

	/** Whether the device runs at least the given API level. */
	public static boolean isAtLeast(int apiLevel) {
		return Build.VERSION.SDK_INT >= apiLevel;
	}
}
