/*
 * Keeps one TCP connection to a push server and runs its receive loop on a background thread.
 * connect and connectAuto open the socket only while enabled and when no socket exists, then start
 * run. run sends a heartbeat every five minutes, asks the service to refresh its token once per
 * connection, and passes length-prefixed JSON messages to onReceiveCmd. The context must be a
 * NotificationService, because reconnects and received commands are cast to it.
 */
package com.netease.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络处理
 */
@SuppressLint("DefaultLocale")
public class Network implements Runnable{

	private Context context;
	private DataInputStream socketReader;
	private DataOutputStream socketWriter;
	private InetAddress inetAddr = null;
	private SocketAddress socketAddr = null;
	private Socket socket = null;

	private SharedPreferences sharedPrefs;
	private String getPushServAddr = null;
	/**
	 * Cleared by disconnect; the receive loop checks it before each pass, so stopping takes effect
	 * within about one second.
	 */
	private boolean running = false;
	/**
	 * Set after the first token refresh on a connection and reset when the loop exits, so each new
	 * connection refreshes once.
	 */
	private boolean initToken = false;
	
	private boolean isEnable = false;
	/**
	 * Counts consecutive failed connect attempts; it is reset to zero on success and lengthens the
	 * retry delay.
	 */
	private int retryCount = 0;
	
	public Network(Context context) {
		setContect(context);
	}
	
	public void setContect(Context context){
		this.context = context;
		sharedPrefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
	
	public void connectAuto(Context context){
		Log.d("NtPush", "ConnectAuto");
		
		if(!isEnable){
			Log.d("NtPush", "ConnectAuto not enable");
		}
		else if(socket != null){
			Log.d("NtPush", "ConnectAuto socket alive");
		}
		else{
			setContect(context);
			Log.d("NtPush", "try get push_serv from sharedPrefs");
			
			// Expects host:port. The value is split at the first colon, and a value without one,
			// including the empty default, makes no connection.
			String data = sharedPrefs.getString(Constants.PUSH_SERV, "");
			Log.d("NtPush", "push serv:" + data);
			
			int position = data.indexOf(":");
			if(position != -1){
				String host = data.substring(0, position);
				String port = data.substring(position + 1);	
				int iPort = Integer.parseInt(port);
				Log.d("NtPush", String.format("Connect To Push Serv %s:%s", host, port));
				connect(host, iPort);	
			}
		}
	}
	
	public void connect(String host, int port) {		
		if(!isEnable){
			Log.d("NtPush", "Disable Network");
		}
		else if(socket != null){
			Log.d("NtPush", "Socket is not null");
		}
		else{		
			Log.d("NtPush", String.format("Connect to %s:%d", host, port));
			
			try {
				inetAddr = InetAddress.getByName(host);
				socketAddr = new InetSocketAddress(inetAddr, port);
				socket = new Socket();
				// Waits at most 5000 ms for the connection.
				socket.connect(socketAddr, 5000);
				socketReader = new DataInputStream(socket.getInputStream());
				socketWriter = new DataOutputStream(socket.getOutputStream());
				// 启动接收子线程
				Thread thread = new Thread(this);
				running = true;
				thread.start();
				retryCount = 0;
				
			} catch (UnknownHostException e) {
				socket = null;
				e.printStackTrace();
			} catch (IOException e) {
				socket = null;
				e.printStackTrace();
				
				//启动重连
				retryCount++;
				// The delay grows linearly: 30 s after the first failure and 300 s after the
				// tenth; the eleventh failure schedules nothing.
				if(retryCount <= Constants.MAX_RECONNECT_COUNT){
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
	                    @Override
	                    public void run() {
	                    	timer.cancel();
	                    	NotificationService inst = (NotificationService) context;
	            			inst.connect();
	                    }
	                }, retryCount * 30 * 1000);
				}
			}
		}
	}

	public void disconnect() {
		// Only stops the loop; run then closes the streams and socket and schedules a reconnect.
		running = false;
	}

	public void sendData(String jsonString) {	// 向服务器发送信息	
		if (socketWriter != null && socket.isConnected()) {
			try {
				String message = String.format("%d: %s", jsonString.length(), jsonString);
				Log.i("NtPush", message);
				// The two-byte prefix counts chars, and writeBytes sends one byte per char, so the
				// prefix matches the number of payload bytes.
				socketWriter.writeShort(jsonString.length());
				socketWriter.writeBytes(jsonString);
			} catch (SocketException e) {
				disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void onReceive(byte[] data) throws JSONException, IOException {
		NotificationService inst = (NotificationService) context;
		Log.i("NtPush", String.format("OnReceive %d, %s", data.length, new String(data)));
		JSONObject json = new JSONObject(new String(data));
		inst.onReceiveCmd(json);
	}

	@Override
	public void run() {
		int length = 0;
		int readCount = 0;
		byte[] tmpBuff = null;
		long lastTime = System.currentTimeMillis() / 1000;
		while (running && socket != null && isEnable) {
			if (!socket.isConnected()) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			if (socket.isClosed()) {
				Log.i("NtPush", "Disconnect");
				break;
			} else {
				long currTime = System.currentTimeMillis() / 1000;
				// Sends a heartbeat once more than 300 seconds have passed since the last one, or
				// since the loop started.
				if(currTime > lastTime + 300){
					lastTime = currTime;
					heartBeat();
				}
				
				if (initToken == false) {
					NotificationService inst = (NotificationService) context;
					inst.refreshToken();
					initToken = true;
				}

				try {
					Thread.sleep(1000);

					// A header is read only when more than two bytes are buffered. The body is
					// read on the next pass, which blocks until all length bytes arrive.
					if (length == 0 && socketReader.available() > 2) {
						length = socketReader.readUnsignedShort();
						readCount = 0;
						tmpBuff = new byte[length];
						Log.i("NtPush", String.format("receive %d", length));
					} else if (length != 0 && tmpBuff != null) {
						while (readCount < length) {
							int n = socketReader.read(tmpBuff, readCount, length - readCount);
							// read returns -1 at end of stream; the EOFException ends the loop,
							// which leads to a reconnect.
							if (n < 0) {
								throw new EOFException();
							}
							readCount += n;
							Log.i("NtPush", String.format("%d", readCount));
						}
						length = 0;
						onReceive(tmpBuff);
						tmpBuff = null;
					}
				} catch (EOFException e) {
					e.printStackTrace();
					break;
				} catch (Exception e) {
					// Other errors, including JSON parse failures in onReceive, are logged and the
					// loop continues.
					e.printStackTrace();
				}
			}
		}

		try {
			socketReader.close();
			socketWriter.close();
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Log.d("NtPush", "Disconnect end");
		socketReader = null;
		socketWriter = null;
		socket = null;
		initToken = false;
		
		//启动重连
		final Timer timer = new Timer();
		// Every exit from the loop, including one caused by disconnect, schedules the service's
		// connect after 3000 ms.
		timer.schedule(new TimerTask() {
            @Override
            public void run() {
            	timer.cancel();
            	NotificationService inst = (NotificationService) context;
    			inst.connect();
            }
        }, 3000);	
	}

	/**
	 * 心跳推送
	 */
	protected void heartBeat() {
		String jsonString = "{\"cmd\":\"hb\"}";
		sendData(jsonString);
	}

	protected void setEnable(boolean flag){
		isEnable = flag;
		// Disabling stops the receive loop; enabling does not connect by itself.
		if(!isEnable){
			disconnect();
		}
	}
}
