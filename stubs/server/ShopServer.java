/*
 * Stand-in for the game's shop server (reservation, confirm, restore-confirm) and the billing
 * fail-log server: a local HTTP server on 127.0.0.1 (port chosen by the system) answering the JSON
 * that ReservationAPIImpl, ConfirmAPIImpl, RestoreConfirmAPIImpl and ErrorLogAPIImpl read. Answers
 * are computed from the requests; a receipt whose signature does not verify with the store's public
 * key (given at start) is refused. Every request body is kept, by path, for a run to read.
 * Paths: /reserve, /confirm (the order id may follow in the query), /restore, /faillog.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopServer {
	private final PublicKey storeKey;
	private HttpServer server;
	private int port = 0;
	private final Map<String, List<String>> received = new HashMap<String, List<String>>();
	private final Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();
	private int orderSeq = 0;

	private ShopServer(PublicKey storeKey) {
		this.storeKey = storeKey;
	}

	/** Starts the server; storeKey checks the receipts' signatures (SHA1withRSA, Base64). */
	public static ShopServer start(PublicKey storeKey) throws IOException {
		ShopServer shop = new ShopServer(storeKey);
		shop.restart();
		return shop;
	}

	public void stop() {
		server.stop(0);
	}

	/** Listens again, on the same port, keeping its orders and what it received (a server back up after an outage). */
	public void restart() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		port = server.getAddress().getPort();
		server.createContext("/", this::handle);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + port + path;
	}

	/** Bodies received on the path, oldest first. */
	public synchronized List<String> received(String path) {
		List<String> list = received.get(path);
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
		JSONObject answer;
		try {
			synchronized (this) {
				if (!received.containsKey(path)) {
					received.put(path, new ArrayList<String>());
				}
				received.get(path).add(body);
				answer = answer(path, body);
			}
		} catch (JSONException | RuntimeException e) {
			answer = status(99, "bad request: " + e);
		}
		byte[] out = (answer == null ? "" : answer.toString()).getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private JSONObject answer(String path, String body) throws JSONException, UnsupportedEncodingException {
		if (path.equals("/reserve")) {
			return reserve(form(body));
		} else if (path.equals("/confirm")) {
			return confirm(form(body));
		} else if (path.equals("/restore")) {
			return restore(form(body));
		} else if (path.equals("/faillog")) {
			JSONObject log = new JSONObject(body);
			return log.has("purchaseLogs") ? status(0, "") : status(1, "no purchaseLogs");
		}
		return null;
	}

	/** A new order for each reservation that names a user and a product; else rejected (2). */
	private JSONObject reserve(Map<String, String> p) throws JSONException {
		if (isEmpty(p.get("userHash")) || isEmpty(p.get("productId"))) {
			return status(2, "userHash and productId are required").put("errorCode", "RESERVE_INVALID");
		}
		String orderId = "ORD" + (++orderSeq);
		orders.put(orderId, p);
		return status(0, "").put("orderId", orderId);
	}

	/** Answers for the order the receipt's developer payload names, if reserved for that product. */
	private JSONObject confirm(Map<String, String> p) throws JSONException {
		if (!verifies(p.get("receipt"), p.get("signature"))) {
			return signatureRefused();
		}
		JSONObject receipt = new JSONObject(p.get("receipt"));
		String orderId = new JSONObject(receipt.optString("developerPayload", "{}")).optString("orderId");
		Map<String, String> order = orders.get(orderId);
		if (order == null || !order.get("productId").equals(receipt.optString("productId"))) {
			return status(1, "receipt does not match a reserved order").put("errorCode", "CONFIRM_MISMATCH");
		}
		return status(0, "").put("orderId", orderId).put("returnParam", value(order.get("returnParam")));
	}

	/** One product per receipt; status 0 for receipts of reserved orders, 1 for others; refused when a signature does not verify. */
	private JSONObject restore(Map<String, String> p) throws JSONException, UnsupportedEncodingException {
		JSONArray products = new JSONArray();
		String receipts = value(p.get("receipts"));
		String[] signatures = value(p.get("signatures")).split(",");
		String[] encodedReceipts = receipts.isEmpty() ? new String[0] : receipts.split(",");
		for (int i = 0; i < encodedReceipts.length; i++) {
			String text = URLDecoder.decode(encodedReceipts[i], "UTF-8");
			if (i >= signatures.length || !verifies(text, signatures[i])) {
				return signatureRefused();
			}
			JSONObject receipt = new JSONObject(text);
			String orderId = new JSONObject(receipt.optString("developerPayload", "{}")).optString("orderId");
			boolean known = orders.containsKey(orderId);
			products.put(new JSONObject().put("productId", receipt.getString("productId"))
					.put("originalStoreOrderNo", receipt.optString("orderId"))
					.put("purchaseState", receipt.optInt("purchaseState"))
					.put("status", known ? 0 : 1).put("msg", known ? "" : "unknown order"));
		}
		return status(0, "").put("products", products);
	}

	private boolean verifies(String data, String signature) {
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(storeKey);
			verifier.update(value(data).getBytes("UTF-8"));
			return verifier.verify(Base64.getDecoder().decode(value(signature)));
		} catch (GeneralSecurityException | IllegalArgumentException | UnsupportedEncodingException e) {
			return false;
		}
	}

	private static JSONObject signatureRefused() throws JSONException {
		return status(1, "receipt signature does not verify").put("errorCode", "SIGNATURE_INVALID");
	}

	private static JSONObject status(int status, String msg) {
		try {
			return new JSONObject().put("status", status).put("msg", msg);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> form(String body) throws UnsupportedEncodingException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static String value(String s) {
		return s == null ? "" : s;
	}
}
