/*
 * Gathers device and app facts once and sends them to a logging endpoint as Base64-encoded JSON in
 * an HTTP GET query string, for start, unzip and patch events. init must run before any send
 * method because it fills the common-field map. Each send method copies that map into a new JSON
 * object and adds its operation name, a seconds timestamp and its own status fields. sendLog then
 * encodes the object and fires a background request whose response is ignored. init also publishes
 * the encoded common fields through the static s_commn_field_base64.
 */
package com.linecorp.LGWORLD2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

class ConversionLog {
	/**
	 * Set by init to the Base64 (no line breaks) of the common-field JSON. It stays empty if
	 * encoding fails, and because it is static it holds the result of the last init across
	 * instances.
	 */
	public static String s_commn_field_base64;
	private static String CONVERSION_LOG_URL = "https://conversion-log.example:4343/Client.html?log=";
	
	private String m_udid;
	private String m_app_ver;
	private String m_app_channel;
	private String m_device_model;
	private String m_os_name;
	private String m_os_ver;
	private String m_mac_addr;
	private String m_network;
	/**
	 * Filled only by init; the send methods copy it, so every log carries the same eight device
	 * fields.
	 */
	private Map<String, String> m_common_fields; 
	private Context m_context;
	private String m_full_url;  
	
	public ConversionLog(Context ctx) {
		m_context = ctx;
	}

	public void init() {
		m_udid         = getUDID(m_context);
		m_app_ver      = getAppVer();
		m_app_channel  = getAppChannel();
		m_device_model = getDeviceModel();
		m_os_name      = "Android";
		m_os_ver       = getOSVer();
        m_mac_addr     = getMacAddr();
		m_network      = getNetworkType(m_context);

		m_common_fields = new HashMap<String, String>();
		
		m_common_fields.put("udid", m_udid);
		m_common_fields.put("app_ver", m_app_ver);
		m_common_fields.put("app_channel", m_app_channel);
		m_common_fields.put("device_model", m_device_model);
		m_common_fields.put("os_name", m_os_name);
		m_common_fields.put("os_ver", m_os_ver);
		m_common_fields.put("mac_addr", m_mac_addr);
		m_common_fields.put("network", m_network);
		
		// Reset before encoding so a failure leaves an empty string rather than the value from an
		// earlier init.
		s_commn_field_base64 = "";
		JSONObject engine_json = new JSONObject(m_common_fields);
		try {
			s_commn_field_base64 = Base64.encodeToString(engine_json.toString().getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void sendStartLog() {
		JSONObject log = new JSONObject(m_common_fields);
		try {
			log.put("operation", "Start");
			// Seconds since the epoch as a string, e.g. 1700000000123 ms becomes "1700000000"; the
			// status and use_time fields in the other logs are put as numbers instead.
			log.put("start_time", Long.toString(System.currentTimeMillis() / 1000));
			sendLog(log);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void sendUnzipLog(long status, long use_time) {
		JSONObject log = new JSONObject(m_common_fields);
		try {
			log.put("operation", "Unzip");
			log.put("unzip_time", Long.toString(System.currentTimeMillis() / 1000));
			log.put("unzip_status", status); 
			log.put("use_time", use_time);  
			sendLog(log);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same shape as the unzip log but tagged Update, with fail_reseaon added alongside status and
	 * use_time.
	 */
	public void sendPatchLog(long status, long use_time, int fail_reseaon) {
		JSONObject log = new JSONObject(m_common_fields);
		try {
			log.put("operation", "Update");
			log.put("update_time", Long.toString(System.currentTimeMillis() / 1000));
			log.put("fail_reseaon", fail_reseaon);
			log.put("update_status", status); 
			log.put("use_time", use_time);  
			sendLog(log);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void sendLog(JSONObject fields) {
		String orig_log = fields.toString();
		String encoded_log = "";
		try {
			// NO_WRAP keeps the payload on one line so it can be appended to the URL as a single
			// query value; if encoding fails, nothing is sent.
			encoded_log = Base64.encodeToString(orig_log.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		// The request runs off the calling thread. Errors are only printed, and the connection
		// manager is shut down in finally whether or not execute succeeded.
		AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {
			@Override
			public Void doInBackground(String... params) {
				String full_url = params[0];
			    DefaultHttpClient client = new DefaultHttpClient();
			    HttpGet get = new HttpGet(full_url);
			    
			    try {
			        client.execute(get);
			    } catch (IOException e) {
			        e.printStackTrace();
			    } finally {
			        client.getConnectionManager().shutdown();
			    }
			    return null;
			}
		};

		String param = CONVERSION_LOG_URL + encoded_log;
		task.execute(param);
    }
	
	/**
	 * Returns "WIFI"; a name for a listed mobile subtype; "UNKNOW NETWORK_TYPE:" plus the number
	 * for any other mobile subtype (subtype 0 gives "UNKNOW NETWORK_TYPE:0"); or "unknown" when
	 * there is no active network or it is neither Wi-Fi nor mobile.
	 */
	private String getNetworkType(Context ctx) {
		String network_type = "unknown";

        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo net_info = manager.getActiveNetworkInfo ();  
        if (net_info != null) {
	        if(net_info.getType() == ConnectivityManager.TYPE_WIFI) {  
	        	network_type = "WIFI";  
	        } else if(net_info.getType() == ConnectivityManager.TYPE_MOBILE){  
	      	    int subtype = net_info.getSubtype();  
	            switch(subtype) {  
	            	case TelephonyManager.NETWORK_TYPE_GPRS:  
	            		network_type = "NETWORK_TYPE_GPRS";
	            	    break;  
	            	case TelephonyManager.NETWORK_TYPE_EDGE:  
	            		network_type = "NETWORK_TYPE_EDGE";
	            	    break;  
	            	case TelephonyManager.NETWORK_TYPE_UMTS:  
	            		network_type = "NETWORK_TYPE_UMTS";
	            	    break;  
	            	case TelephonyManager.NETWORK_TYPE_CDMA:  
	            		network_type = "NETWORK_TYPE_CDMA";
	            	    break;  
	            	case TelephonyManager.NETWORK_TYPE_EVDO_0:  
	            		network_type = "NETWORK_TYPE_EVDO_0";
	            	    break;  
	            	case TelephonyManager.NETWORK_TYPE_EVDO_A:  
	            		network_type = "NETWORK_TYPE_EVDO_A";
	            	    break;  
	            	case TelephonyManager.NETWORK_TYPE_1xRTT:  
	            		network_type = "NETWORK_TYPE_1xRTT";
	            	    break;  
	            	case TelephonyManager.NETWORK_TYPE_HSDPA:  
	            		network_type = "NETWORK_TYPE_HSDPA";
	            	    break;  
	            	case TelephonyManager.NETWORK_TYPE_HSUPA:  
	            		network_type = "NETWORK_TYPE_HSUPA";
	            	    break;  
	            	case TelephonyManager.NETWORK_TYPE_HSPA:  
	            		network_type = "NETWORK_TYPE_HSPA";
	            	    break;  
	            	case TelephonyManager.NETWORK_TYPE_IDEN:  
	            		network_type = "NETWORK_TYPE_IDEN";
	            	    break;  
            		case TelephonyManager.NETWORK_TYPE_EVDO_B:  
	            		network_type = "NETWORK_TYPE_EVDO_B";
	            	    break;  
	            	case TelephonyManager.NETWORK_TYPE_LTE:  
	            		network_type = "NETWORK_TYPE_LTE";
	            	    break;  
	            	case TelephonyManager.NETWORK_TYPE_EHRPD:  
	            		network_type = "NETWORK_TYPE_EHRPD";
	            	    break;  
	            	case TelephonyManager.NETWORK_TYPE_HSPAP:  
	            		network_type = "NETWORK_TYPE_HSPAP";
	            	    break;  
	            	default:  
	            		network_type = "UNKNOW NETWORK_TYPE:" + Integer.toString(subtype);
	            	    break;  
	            }  
	        }  
        }
		
        return network_type;
	}
	
	/**
	 * Returns the Wi-Fi connection's MAC string, or "" when the Wi-Fi service is unavailable or
	 * the lookup throws.
	 */
	private String getMacAddr() {
        String mac_addr = "";
        try {  
            WifiManager wifi =  (WifiManager) m_context.getSystemService(Context.WIFI_SERVICE);  
            if(wifi != null){  
                WifiInfo info = wifi.getConnectionInfo();  
              
                mac_addr = info.getMacAddress();
            }
        } catch (Exception e) {  
            e.printStackTrace();  
        }
        
		return mac_addr;
	}
	
	/**
	 * Maps API levels up to KitKat, plus the in-development code, to a release name; any other
	 * level, such as 21, falls through to Build.VERSION.RELEASE.
	 */
	private String getOSVer() {
		String os_ver = "";
		
		int apiVersion = Build.VERSION.SDK_INT;
		switch (apiVersion)	{
			case Build.VERSION_CODES.BASE:
				os_ver = "Base";
				break;
			case Build.VERSION_CODES.BASE_1_1:
				os_ver = "Base 1_1";
				break;
			case Build.VERSION_CODES.CUPCAKE:
				os_ver = "Cupcake";
				break;
			case Build.VERSION_CODES.DONUT:
				os_ver = "Donut";
				break;
			case Build.VERSION_CODES.ECLAIR:
				os_ver = "Eclair";
				break;
			case Build.VERSION_CODES.ECLAIR_0_1:
				os_ver = "Eclair 0_1";
				break;
			case Build.VERSION_CODES.ECLAIR_MR1:
				os_ver = "Eclair MR1";
				break;
			case Build.VERSION_CODES.FROYO:
				os_ver = "Froyo";
				break;
			case Build.VERSION_CODES.GINGERBREAD:
				os_ver = "Gingerbread";
				break;
			case Build.VERSION_CODES.GINGERBREAD_MR1:
				os_ver = "Gingerbread MR1";
				break;
			case Build.VERSION_CODES.HONEYCOMB:
				os_ver = "Honeycomb";
				break;
			case Build.VERSION_CODES.HONEYCOMB_MR1:
				os_ver = "Honeycomb MR1";
				break;
			case Build.VERSION_CODES.HONEYCOMB_MR2:
				os_ver = "Honeycomb MR2";
				break;
			case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
				os_ver = "IceCreamSandwich";
				break;
			case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
				os_ver = "IceCreamSandwich MR1";
				break;
			case Build.VERSION_CODES.JELLY_BEAN:
				os_ver = "JellyBean";
				break;
			case Build.VERSION_CODES.JELLY_BEAN_MR1:
				os_ver = "JellyBean MR1";
				break;
			case Build.VERSION_CODES.JELLY_BEAN_MR2:
				os_ver = "JellyBean MR2";
				break;
			case Build.VERSION_CODES.KITKAT:
				os_ver = "KitKat";
				break;
			case Build.VERSION_CODES.CUR_DEVELOPMENT:
				os_ver = "Cur Development";
				break;
			default:
				os_ver = Build.VERSION.RELEASE;
				break;
		}
		
		return os_ver;
	}

	private String getDeviceModel() {
		String model = "";
		
		try {
			// Reads the system property file directly. The first line containing ro.product.model
			// gives the text between the first and second '=', e.g. ro.product.model=X1 yields X1.
			File file = new File("/system/build.prop");
			try (BufferedReader br = new BufferedReader(new FileReader(file))) {
				String line = "";
				while ((line = br.readLine()) != null) {
					if (line.indexOf("ro.product.model") != -1) {
						// A line with nothing after '=' splits into one element, so [1] throws;
						// the catch below then leaves model as "".
						model = line.split("=")[1];
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return model;
	}
	
	/**
	 * Constant channel tag used in every log.
	 */
	private String getAppChannel() {
		return "line";
	}
	
	private String getAppVer() {
		String app_ver = "";
		
		// Reads patch_config.json from the assets, joining lines without separators, and returns
		// its res_ver string; a missing file, bad JSON or an absent key all leave "".
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(m_context.getAssets().open("patch_config.json")))) {
			StringBuilder content = new StringBuilder();
			
			String str = "";
			while ((str = reader.readLine()) != null) {
		        content.append(str);
			}
			
			JSONObject json = new JSONObject(content.toString());
			app_ver = json.getString("res_ver");
		} catch (IOException e) {
		} catch (JSONException e) {
		}
		
		return app_ver;
	}

	/**
	 * Tries sources in order and stops at the first non-null one: telephony device id, then
	 * ANDROID_ID, then the hardware address of the interface for the local host address, then a
	 * random UUID. An empty string counts as found. The UUID is new on every call, so that last
	 * fallback differs on each init.
	 */
	private String getUDID(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);   
		String udid = tm.getDeviceId();
		
		if (udid == null)  {
			udid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);   
			if (udid == null) {
				try {
					InetAddress ip = InetAddress.getLocalHost();
					NetworkInterface network = NetworkInterface.getByInetAddress(ip);

					byte[] mac = network.getHardwareAddress();
	 
					StringBuilder sb = new StringBuilder();

					// Each byte prints as two upper-case hex digits joined by '-', e.g. bytes
					// 0x0A, 0x1B give 0A-1B. Formatter treats a negative byte as unsigned, so -1
					// prints FF.
					for (int i = 0; i < mac.length; i++)
					sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));

					udid = sb.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}

			    // Reached with udid still null when the MAC lookup threw before assigning it, for
			    // instance when no interface matches the address.
			    udid = (udid != null)? udid : UUID.randomUUID().toString();
			}
		}
		
		return udid;
	}
	

}
