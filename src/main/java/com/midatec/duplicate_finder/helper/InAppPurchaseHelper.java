/*
 * Tracks whether one product, sku, is owned, using a helper object built around the activity. The
 * constructor registers a callback, and when that callback's result reports b() as true, it passes
 * inventoryListener to the helper. The inventory and purchase listeners set the premium flag and
 * store "Success" through StorageUtils.savePath. purchase() either launches a purchase or shows an
 * alert, and handleActivityResult forwards activity results to the helper.
 */
package com.midatec.duplicate_finder.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.midatec.duplicate_finder.R;

public class InAppPurchaseHelper {

	private Activity activity;

	private com.b.a.a.a.d iabHelper;

	/**
	 * Starts false and is set only by the two listeners; purchase() reads it to choose between
	 * starting a purchase and the "already purchased" alert.
	 */
	private boolean premium = false;

	private String sku = "com.midatec.duplicate_finder1.inapp";

	/**
	 * Sent with the purchase request; handleActivityResult does not compare against this field and
	 * forwards any code it receives.
	 */
	private int requestCode = 8888;

	public InAppPurchaseHelper(Activity activity) {
		this.activity = activity;
		iabHelper = new com.b.a.a.a.d(activity,
				"YOUR_BASE64_ENCODED_PUBLIC_KEY");
		iabHelper.a(false);
		iabHelper.a(new com.b.a.a.a.d.b() {
			public void a(com.b.a.a.a.e result) {
				if (!result.b())
					return;
				iabHelper.a(inventoryListener);
			}
		});
	}

	com.b.a.a.a.d.c inventoryListener = new com.b.a.a.a.d.c() {
		public void a(com.b.a.a.a.e result, com.b.a.a.a.f i) {

			// When c() is true, the listener leaves premium and the stored value untouched.
			if (result.c()) {
				return;
			}

			Log.d("IAPLocalHelper" ,"Query inventory was successful.");
			premium = i.a(sku);
			if(premium)
				StorageUtils.savePath("Success", activity);
			Log.d("IAPLocalHelper" ,"User is " + (premium ? "PREMIUM" : "NOT PREMIUM"));
		}
	};

	com.b.a.a.a.d.a_2 purchaseListener = new com.b.a.a.a.d.a_2() {
		public void a(com.b.a.a.a.e result, com.b.a.a.a.g purchase) {

			if (result.c()) {
				return;
			}
			// A successful purchase changes state only when its b() equals sku exactly.
			if (purchase.b().equals(sku)) {
				Log.d("IAPLocalHelper","Purchase is premium upgrade. Congratulating user.");
				showAlert(activity.getString(R.string.message), activity.getString(R.string.inapp_success_message));

				premium = true;
				StorageUtils.savePath("Success", activity);
			}
		}
	};

	private void showError(String message) {
		showAlert("", "Error: " + message);
	}

	private void showAlert(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNeutralButton(this.activity.getString(R.string.ok), null);
		builder.create().show();
	}

	public void purchase() {
		if (iabHelper.a()) {
			if (!premium)
				iabHelper.a(activity, sku, requestCode,
						purchaseListener);
			else{
				showAlert(activity.getString(R.string.message), activity.getString(R.string.you_have_already_purchased));
			}
		} else {
			// Shown whenever iabHelper.a() returns false, before any check of premium.
			showError("Google billing service unavailable on device.\n(Response code : 3");
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
		return iabHelper.a(requestCode, resultCode, data);
	}
}
