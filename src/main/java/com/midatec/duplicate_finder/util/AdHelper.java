package com.midatec.duplicate_finder.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.midatec.duplicate_finder.helper.StorageUtils;

/**
 * Shows the banner and the interstitial, unless ads were removed by the purchase, whose marker
 * InAppPurchaseHelper saves as the path "Success".
 */
public class AdHelper {

	private static InterstitialAd interstitialAd;

	private static boolean isPurchased(SharedPreferences prefs) {
		return "Success".equals(prefs.getString(StorageUtils.PATH_KEY, ""));
	}

	/** Loads the banner and prepares an interstitial for showInterstitial. */
	public static void loadBanner(AdView adView, Activity activity) {
		if (isPurchased(PreferenceManager.getDefaultSharedPreferences(activity))) {
			adView.setVisibility(View.GONE);
			return;
		}
		adView.loadAd(new AdRequest.Builder().build());
		interstitialAd = new InterstitialAd(activity);
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	/** Shows the prepared interstitial when force is true or on every third call. */
	public static void showInterstitial(SharedPreferences prefs, boolean force) {
		if (isPurchased(prefs))
			return;
		int count = prefs.getInt("interstitial_count", 0) + 1;
		prefs.edit().putInt("interstitial_count", count).commit();
		if ((force || count % 3 == 0) && interstitialAd != null && interstitialAd.isLoaded())
			interstitialAd.show();
	}
}
