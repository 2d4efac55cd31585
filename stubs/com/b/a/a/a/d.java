/*
 * STAND-IN for the in-app billing helper, which no registry serves. It talks to no billing
 * service: setup always succeeds, the inventory holds the SKUs of PAID_SKUS, and a purchase
 * succeeds only for a SKU in that set. PAID_SKUS starts empty; only test code fills it.
 */
package com.b.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class d {

	public static final Set<String> PAID_SKUS = new HashSet<>();

	private boolean setupDone;

	/** Called when setup has finished. */
	public interface b {
		void a(e result);
	}

	/** Called when the inventory query has finished. */
	public interface c {
		void a(e result, f inventory);
	}

	/** Called when a purchase flow has finished. */
	public interface a_2 {
		void a(e result, g purchase);
	}

	public d(Context context, String base64PublicKey) {
	}

	/** Turns debug logging on or off; the stand-in logs nothing. */
	public void a(boolean debugLogging) {
	}

	/** Starts setup. */
	public void a(b listener) {
		setupDone = true;
		listener.a(new e(e.OK));
	}

	/** Whether setup has finished. */
	public boolean a() {
		return setupDone;
	}

	/** Queries the inventory of bought SKUs. */
	public void a(c listener) {
		listener.a(new e(e.OK), new f(new HashSet<>(PAID_SKUS)));
	}

	/** Runs a purchase flow for sku and reports its end to listener. */
	public void a(Activity activity, String sku, int requestCode, a_2 listener) {
		if (PAID_SKUS.contains(sku))
			listener.a(new e(e.OK), new g(sku));
		else
			listener.a(new e(e.USER_CANCELED), null);
	}

	/** Whether this result belongs to a running purchase flow; the stand-in's flows end at once. */
	public boolean a(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
