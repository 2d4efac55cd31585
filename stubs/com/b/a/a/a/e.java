/* STAND-IN: the result of a billing call (see d). */
package com.b.a.a.a;

public class e {

	static final int OK = 0;
	static final int USER_CANCELED = 1;

	private final int response;

	e(int response) {
		this.response = response;
	}

	/** Whether the call succeeded. */
	public boolean b() {
		return response == OK;
	}

	/** Whether the call failed. */
	public boolean c() {
		return !b();
	}
}
