package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Replacement for the conversion-log server (can't be had): a local HTTPS server (StatsServer's
 * httpsServer) that takes "GET /Client.html?log=BASE64", decodes the Base64 JSON and keeps it. A
 * run maps the code's host name to 127.0.0.1 through stubs/hosts and starts this on the code's
 * port.
 */
public class ConversionLogServer {
	private final HttpServer m_server;
	private final BlockingQueue<JSONObject> m_logs = new LinkedBlockingQueue<JSONObject>();

	public ConversionLogServer(int port) throws Exception {
		m_server = StatsServer.httpsServer(port);
		m_server.createContext("/Client.html", this::handle);
		m_server.start();
	}

	private void handle(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		JSONObject log = null;
		try {
			log = new JSONObject(new String(Base64.getDecoder().decode(query.substring(query.indexOf("log=") + 4)), StandardCharsets.UTF_8));
		} catch (Exception e) {
			// answered with 400 below
		}
		byte[] body = (log != null ? "OK" : "bad log").getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(log != null ? 200 : 400, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
		if (log != null) {
			m_logs.add(log); // kept once answered, so a run may stop the server as soon as it has the log
		}
	}

	/** The next log received, waiting up to the given seconds; null if none came. */
	public JSONObject poll(long seconds) throws InterruptedException {
		return m_logs.poll(seconds, TimeUnit.SECONDS);
	}

	public void stop() {
		m_server.stop(0);
	}
}
