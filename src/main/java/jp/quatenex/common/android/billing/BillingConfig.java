/*
 * Holds process-wide billing switches in static volatile fields, so a value set on one thread is
 * seen by the others.
 */
package jp.quatenex.common.android.billing;

public class BillingConfig {
	
	private static volatile boolean debug = false;
	
	public static volatile boolean purchaseProgress = true;
	
	@Deprecated
	public static String licenseName = "naverjapan";
	
	public final static boolean isDebug() {
		return debug;
	}
	
	public final static void setDebug(boolean isDebug) {
		BillingConfig.debug = isDebug;
	}
	
	public final static void setProgress(boolean on) {
		purchaseProgress = on;
	}
}
