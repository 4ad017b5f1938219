package com.linecorp.common.android.growthy.type;

/**
 * Sender kind of a present event ("type" in the present send/receive JSON).
 */
public enum PresentType {
	/**
	 * getValue is the number written to the JSON. Keep USER 0 and ADMIN 1 as they are; declaration
	 * order is not used.
	 */
	USER(0), ADMIN(1);

	private final int value;

	private PresentType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
}
