// Stand-in for the push server (it commands other machines; can't be had). A TCP server on 127.0.0.1 (port 0)
// speaking com.netease.push.Network's framing: a 2-byte big-endian length, then the JSON text.
// Answers {"cmd":"hb"} and the token request {"cmd":"token","token":old} (keeps a known token, else issues a new one),
// sends the one notification command a run gives it, and keeps every command it received.
package com.netease.push.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PushServer {
	private final ServerSocket server;
	private final List<String> received = new ArrayList<String>();
	private final List<String> tokens = new ArrayList<String>();
	private Socket connection;
	private DataOutputStream client;
	private String pending;

	public PushServer() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptLoop();
			}
		}, "PushServer");
		t.setDaemon(true);
		t.start();
	}

	/** "host:port", the PUSH_SERV setting that points the client here. */
	public String address() {
		return "127.0.0.1:" + server.getLocalPort();
	}

	/** Sends one notification command now, or as soon as a client is connected. */
	public synchronized void sendNotification(String title, String message, String uri, String ext) throws JSONException, IOException {
		JSONObject cmd = new JSONObject().put("cmd", "notify").put("NOTIFICATION_TITLE", title)
				.put("NOTIFICATION_MESSAGE", message).put("NOTIFICATION_URI", uri).put("NOTIFICATION_EXT", ext);
		pending = cmd.toString();
		flush();
	}

	/** The commands received so far, as JSON text. */
	public synchronized List<String> received() {
		return new ArrayList<String>(received);
	}

	/** Stops listening and closes the client's connection. */
	public synchronized void close() throws IOException {
		server.close();
		if (connection != null) {
			connection.close();
		}
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				DataInputStream in = new DataInputStream(s.getInputStream());
				synchronized (this) {
					connection = s;
					client = new DataOutputStream(s.getOutputStream());
					flush();
				}
				serve(in);
			} catch (IOException e) {
				// closed or client gone: wait for the next connection
			}
		}
	}

	private void serve(DataInputStream in) throws IOException {
		while (true) {
			byte[] data = new byte[in.readUnsignedShort()];
			in.readFully(data);
			String text = new String(data, StandardCharsets.UTF_8);
			synchronized (this) {
				received.add(text);
				try {
					JSONObject cmd = new JSONObject(text);
					if ("hb".equals(cmd.optString("cmd"))) {
						write("{\"cmd\":\"hb\"}");
					} else if ("token".equals(cmd.optString("cmd"))) {
						String token = cmd.optString("token");
						if (!tokens.contains(token)) {
							token = UUID.randomUUID().toString();
							tokens.add(token);
						}
						write(new JSONObject().put("cmd", "token").put("token", token).toString());
					}
				} catch (JSONException e) {
					// not a command: kept, not answered
				}
			}
		}
	}

	private void flush() throws IOException {
		if (client != null && pending != null) {
			write(pending);
			pending = null;
		}
	}

	private void write(String json) throws IOException {
		byte[] data = json.getBytes(StandardCharsets.UTF_8);
		client.writeShort(data.length);
		client.write(data);
		client.flush();
	}
}
