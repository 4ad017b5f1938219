package jp.quatenex.common.android.billing.commons;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class HttpClientHelper {

	/**
	 * A connection manager that several threads may use at once, for http and https.
	 */
	public static ClientConnectionManager newMultiClientConnectionManager(HttpParams params) {
		// The default registry maps http to port 80 and https to port 443.
		return new ThreadSafeClientConnManager(params, SchemeRegistryFactory.createDefault());
	}
}
