/*
 * Holds one permission name string as a compile-time constant.
 */
package com.linecorp.LGNDXYTH.test;

public final class Manifest { 
	public static final class permission {
		public static final String C2D_MESSAGE="com.linecorp.LGBTTW.permission.C2D_MESSAGE";
	}
}
