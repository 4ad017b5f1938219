// Stand-in for the device's part of Apache HTTP (the host's part): on a device the app's
// org.apache.http is one whole; Robolectric's android-all jar holds a few old classes of that package
// (conn.ssl.SSLSocketFactory among them) that don't fit httpclient 4.5's, which breaks its HTTPS. This
// runner takes the package whole from the test classpath, where the pom lists httpclient before
// android-all.
package com.linecorp.LGWORLD2;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a Robolectric sandbox whose class loader leaves org.apache.http to the test
 * classpath rather than loading it itself.
 */
public class ApacheHttpRunner extends RobolectricTestRunner {
	public ApacheHttpRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	/**
	 * Builds on the default configuration rather than replacing it, so every other Robolectric
	 * setting still applies.
	 */
	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The class is named too: Robolectric tells its sandboxes apart by such classes, not by packages.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
	}
}
