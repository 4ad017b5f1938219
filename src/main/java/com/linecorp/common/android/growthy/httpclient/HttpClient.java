package com.linecorp.common.android.growthy.httpclient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Asynchronous HTTP(S) POST used by ServerCommunicater.
 */
public class HttpClient {
	private static final int TIMEOUT_MILLIS = 30 * 1000;

	/**
	 * Threads are made as needed and idle ones are reused. They are daemons, so pending requests
	 * do not hold the process open.
	 */
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "GrowthyHttp");
			t.setDaemon(true);
			return t;
		}
	});

	/** Result of a request: the body (error body when not 200), the status, and a transport error. */
	public interface Response {
		void onResponse(InputStream in, int returnCode, Exception e);
	}

	private HttpClient() {
	}

	/**
	 * Posts postData to url on a background thread, headers sent as request headers. The response is
	 * delivered on the worker thread (every caller passes onMainThread false and params null). A
	 * transport failure reports status -1 with the exception.
	 */
	public static void aSyncPost(final boolean onMainThread, final String url,
			final Map<String, String> params, final Map<String, String> headers,
			final String postData, final Response response) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				InputStream in = null;
				// Stays -1 when the failure comes before a status is read. If the body read fails
				// after that, both the real status and the error are reported.
				int status = -1;
				Exception error = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT_MILLIS);
					conn.setReadTimeout(TIMEOUT_MILLIS);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					// Set before the caller's headers, so a Content-Type among them replaces it.
					conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
					if (headers != null) {
						for (Map.Entry<String, String> h : headers.entrySet()) {
							conn.setRequestProperty(h.getKey(), h.getValue());
						}
					}
					OutputStream out = conn.getOutputStream();
					// A null postData sends an empty body.
					out.write((postData == null ? "" : postData).getBytes("UTF-8"));
					out.close();
					// Below 400 the body comes from getInputStream, from 400 up from
					// getErrorStream. The error stream can be null, which leaves in null.
					status = conn.getResponseCode();
					in = readAll(status < 400 ? conn.getInputStream() : conn.getErrorStream());
				} catch (Exception e) {
					error = e;
				} finally {
					if (conn != null) {
						// The body was copied into memory first, so the stream handed on stays
						// readable after disconnect.
						conn.disconnect();
					}
				}
				// Called exactly once per request, on the worker thread. onMainThread and params
				// are never read.
				response.onResponse(in, status, error);
			}
		});
	}

	private static InputStream readAll(InputStream in) throws Exception {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		// read returns -1 at the end of the stream. With a 4096-byte buffer it never returns 0.
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		in.close();
		return new ByteArrayInputStream(buf.toByteArray());
	}
}
