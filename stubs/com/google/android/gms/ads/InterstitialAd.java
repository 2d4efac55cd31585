/*
 * STAND-IN for the ads library's full-screen ad, which no registry serves. It fetches nothing:
 * once loaded, show() opens a plain dialog marked "Ad".
 */
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

public class InterstitialAd {

	private final Context context;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		new AlertDialog.Builder(context).setMessage("Ad").setPositiveButton("Close", null).show();
	}
}
