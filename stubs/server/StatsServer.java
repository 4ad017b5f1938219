// Stand-in for the analytics stats server (https://sandbox|alpha|real.analytics.example), which
// can't be had here. An HTTPS server on 127.0.0.1:443 that accepts the library's POSTs under /v2/,
// decodes X-Growthy-UA and the body with the key of the clear X-Growthy-App-ID (the library's
// Encrypt scheme), answers 200 and keeps what it received. Its key is the keystore that the JVM
// trusts (javax.net.ssl.trustStore / trustStorePassword, set in surefire's argLine).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StatsServer {
	/** One request as received: path with query, app id, decoded UA and decoded body. */
	public static class Request {
		public final String path;
		public final String appId;
		public final String ua;
		public final String body;

		Request(String path, String appId, String ua, String body) {
			this.path = path;
			this.appId = appId;
			this.ua = ua;
			this.body = body;
		}

		@Override
		public String toString() {
			return path + " app=" + appId + " body=" + body + " ua=" + ua;
		}
	}

	private static StatsServer sInstance;

	private final List<Request> mReceived = new ArrayList<Request>();
	private final Map<String, Integer> mFailures = new HashMap<String, Integer>();

	/** Starts the server once per JVM and returns it. */
	public static synchronized StatsServer start() throws Exception {
		if (sInstance == null) {
			sInstance = new StatsServer();
		}
		return sInstance;
	}

	/**
	 * An HTTPS server on 127.0.0.1 at the port (0: a free one), with the key of the keystore that the
	 * JVM trusts; the other server replacements in this package are made with it.
	 */
	public static HttpsServer httpsServer(int port) throws Exception {
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		return server;
	}

	/** TLS with the key of the keystore that the JVM trusts. */
	private static SSLContext sslContext() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	private StatsServer() throws Exception {
		HttpsServer server = HttpsServer.create();
		// Another JVM on this machine (a parallel test run) may hold the port: wait for it.
		for (int i = 0; ; i++) {
			try {
				server.bind(new InetSocketAddress("127.0.0.1", 443), 0);
				break;
			} catch (java.net.BindException e) {
				if (i == 240) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		server.createContext("/v2/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "StatsServer");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	/** The next count requests to path (without query) are answered with status 503. */
	public synchronized void failNext(String path, int count) {
		mFailures.put(path, count);
	}

	public synchronized List<Request> received() {
		return new ArrayList<Request>(mReceived);
	}

	public synchronized void clear() {
		mReceived.clear();
		mFailures.clear();
	}

	/** Waits up to timeoutMillis for the n-th (1-based) request to path (with query) and returns it. */
	public synchronized Request await(String path, int n, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			int seen = 0;
			for (Request r : mReceived) {
				if (r.path.equals(path) && ++seen == n) {
					return r;
				}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			wait(left);
		}
	}

	private void handle(HttpExchange ex) throws java.io.IOException {
		int status = 200;
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			ex.getRequestBody().transferTo(buf);
			String appId = ex.getRequestHeaders().getFirst("X-Growthy-App-ID");
			String ua = decode(appId, ex.getRequestHeaders().getFirst("X-Growthy-UA"));
			String body = decode(appId, buf.toString(StandardCharsets.UTF_8));
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			synchronized (this) {
				Integer fail = mFailures.get(path);
				if (fail != null && fail > 0) {
					mFailures.put(path, fail - 1);
					status = 503;
				}
				mReceived.add(new Request(query == null ? path : path + "?" + query, appId, ua, body));
				notifyAll();
			}
		} catch (Exception e) {
			status = 400;
		}
		byte[] answer = (status == 200 ? "OK" : "error " + status).getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, answer.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(answer);
		}
	}

	/** Reverses the library's encoding: Base64 of IV + AES/CBC cipher text, key SHA-256(appId)[0..16]. */
	private static String decode(String appId, String text) throws Exception {
		if (text == null || text.isEmpty()) {
			return "";
		}
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
				.digest(appId.getBytes(StandardCharsets.UTF_8)), 16);
		byte[] data = Base64.getDecoder().decode(text);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
		return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
	}
}
