package jp.quatenex.common.android.billing.util;

import java.util.concurrent.atomic.AtomicInteger;

public class DummyUtil {
	private static final AtomicInteger seq = new AtomicInteger();

	/** A local order id, unique within the process, for runs that skip the reservation. */
	public static String makeTestOrderId() {
		// The counter keeps two ids made in the same millisecond apart.
		return "TEST" + System.currentTimeMillis() + "-" + seq.incrementAndGet();
	}
}
