package com.linecorp.LGWORLD2;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
