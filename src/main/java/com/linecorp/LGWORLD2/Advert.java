/*
 * Reports app lifecycle and game milestones to an advertising-tracking SDK. The constructor
 * initialises the SDK singleton with the context. Each public method builds a fresh map of channel
 * keys with empty values and fires one named event through AdvertMgr.trackEvent, so nothing is
 * shared between calls. Install targets a single channel, while the other six methods all send the
 * same five channel keys.
 */
package com.linecorp.LGWORLD2;

import android.content.Context;

import com.netease.advertSdk.base.AdvertMgr;

import java.util.HashMap;
import java.util.Map;

public class Advert  {
	private final Context m_context;

	/**
	 * The SDK is initialised here, so every event method called on this object runs after the
	 * SDK's init with this context.
	 */
	public Advert(Context context) {
		m_context = context;
		AdvertMgr.getInst().init(m_context);
	}


	public void Install(){
		 Map<String, String> chnlDtl = new HashMap<String, String>();
	     // The map keys select which channels receive the event; the values are left empty and the
	     // third argument is passed as null.
	     chnlDtl.put("vpon", "");
		 AdvertMgr.getInst().trackEvent("INSTALL", chnlDtl, null);
	}
	
	public void Launch(){
		 Map<String, String> chnlDtl = new HashMap<String, String>();
	      chnlDtl.put("facebook", "");
	      chnlDtl.put("google_analytics", "");
	      chnlDtl.put("inmobi", "");
	      chnlDtl.put("partytrack", "");
	      chnlDtl.put("vpon", "");
		 AdvertMgr.getInst().trackEvent("LAUNCH", chnlDtl, null);
	}
	
	public void OpenSession(){
		 Map<String, String> chnlDtl = new HashMap<String, String>();
	      chnlDtl.put("facebook", "");
	      chnlDtl.put("google_analytics", "");
	      chnlDtl.put("inmobi", "");
	      chnlDtl.put("partytrack", "");
	      chnlDtl.put("vpon", "");
		 AdvertMgr.getInst().trackEvent("OPEN_SESSION", chnlDtl, null);
	}
	
	public void Registration(){
		 Map<String, String> chnlDtl = new HashMap<String, String>();
	      chnlDtl.put("facebook", "");
	      chnlDtl.put("google_analytics", "");
	      chnlDtl.put("inmobi", "");
	      chnlDtl.put("partytrack", "");
	      chnlDtl.put("vpon", "");
		 AdvertMgr.getInst().trackEvent("REGISTRATION", chnlDtl, null);
	}
	
	public void CreateRole(){
		 Map<String, String> chnlDtl = new HashMap<String, String>();
	      chnlDtl.put("facebook", "");
	      chnlDtl.put("google_analytics", "");
	      chnlDtl.put("inmobi", "");
	      chnlDtl.put("partytrack", "");
	      chnlDtl.put("vpon", "");
		 AdvertMgr.getInst().trackEvent("CREATEROLE", chnlDtl, null);
	}
	

	public void Purchase(){
		 Map<String, String> chnlDtl = new HashMap<String, String>();
	      chnlDtl.put("facebook", "");
	      chnlDtl.put("google_analytics", "");
	      chnlDtl.put("inmobi", "");
	      chnlDtl.put("partytrack", "");
	      chnlDtl.put("vpon", "");
		 AdvertMgr.getInst().trackEvent("PURCHASE", chnlDtl, null);
	}
	
	public void Level(){
		 Map<String, String> chnlDtl = new HashMap<String, String>();
	      chnlDtl.put("facebook", "");
	      chnlDtl.put("google_analytics", "");
	      chnlDtl.put("inmobi", "");
	      chnlDtl.put("partytrack", "");
	      chnlDtl.put("vpon", "");
		 AdvertMgr.getInst().trackEvent("LEVEL", chnlDtl, null);
	}

	

}
