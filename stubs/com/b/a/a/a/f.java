/* STAND-IN: the inventory of bought SKUs (see d). */
package com.b.a.a.a;

import java.util.Set;

public class f {

	private final Set<String> skus;

	f(Set<String> skus) {
		this.skus = skus;
	}

	/** Whether sku has been bought. */
	public boolean a(String sku) {
		return skus.contains(sku);
	}
}
