package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement for the crash-dump upload server (can't be had): a local HTTPS server (StatsServer's
 * httpsServer) on a free port that decodes each multipart/form-data POST and keeps its parts. A run
 * maps the code's host name to 127.0.0.1 through stubs/hosts and moves DumpView.DUMP_UPLOAD_URL to
 * port().
 */
public class DumpUploadServer {
	/** One part of an upload; fileName is null for a text field. */
	public static class Part {
		public String fileName;
		public byte[] data;

		public String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	private final HttpServer m_server;
	private final BlockingQueue<Map<String, Part>> m_uploads = new LinkedBlockingQueue<Map<String, Part>>();

	public DumpUploadServer() throws Exception {
		m_server = StatsServer.httpsServer(0);
		m_server.createContext("/upload/", this::handle);
		m_server.start();
	}

	public int port() {
		return m_server.getAddress().getPort();
	}

	private void handle(HttpExchange ex) throws IOException {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
		Map<String, Part> parts = null;
		if (ex.getRequestMethod().equals("POST") && m.find()) {
			parts = parse(ex.getRequestBody().readAllBytes(), ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1));
		}
		byte[] body = (parts != null ? "OK" : "not a multipart POST").getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(parts != null ? 200 : 400, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
		if (parts != null) {
			m_uploads.add(parts); // kept once answered, so a run may stop the server as soon as it has the upload
		}
	}

	private static Map<String, Part> parse(byte[] body, byte[] boundary) {
		Map<String, Part> parts = new LinkedHashMap<String, Part>();
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int from = start + boundary.length + 2; // boundary line's CRLF, or "--" at the end
			int next = indexOf(body, boundary, from);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
			String head = new String(body, from, headEnd - from, StandardCharsets.UTF_8);
			Part part = new Part();
			part.data = Arrays.copyOfRange(body, headEnd + 4, next - 2); // less the CRLF before the boundary
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			part.fileName = file.find() ? file.group(1) : null;
			Matcher name = Pattern.compile(" name=\"([^\"]*)\"").matcher(head);
			parts.put(name.find() ? name.group(1) : "", part);
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] key, int from) {
		outer:
		for (int i = from; i <= data.length - key.length; i++) {
			for (int j = 0; j < key.length; j++) {
				if (data[i + j] != key[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** The parts of the next upload received, by field name, waiting up to the given seconds; null if none came. */
	public Map<String, Part> poll(long seconds) throws InterruptedException {
		return m_uploads.poll(seconds, TimeUnit.SECONDS);
	}

	public void stop() {
		m_server.stop(0);
	}
}
