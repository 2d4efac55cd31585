/* STAND-IN: one purchase (see d). */
package com.b.a.a.a;

public class g {

	private final String sku;

	g(String sku) {
		this.sku = sku;
	}

	/** The bought SKU. */
	public String b() {
		return sku;
	}
}
