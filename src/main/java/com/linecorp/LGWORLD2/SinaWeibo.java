/*
 * Wraps the Weibo share SDK. register lazily builds the share API, the auth object and the SSO
 * handler, then registers the app if a valid token is held, or otherwise starts SSO authorization;
 * AuthListener stores the resulting token and registers on success. The host activity must forward
 * onActivityResult to complete SSO and onNewIntent so share results reach onResponse. Each send
 * method wraps one media object in a WeiboMessage with a millisecond-timestamp transaction and
 * returns false when no share API exists. unRegister drops all state, so the next register starts
 * again with authorization.
 */
package com.linecorp.LGWORLD2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class SinaWeibo implements IWeiboHandler.Response {

	private WeiboAuth m_weibo_auth = null;
	private SsoHandler m_sso_handler = null;
	private boolean m_is_registered = false;

	private Oauth2AccessToken m_access_token = null;
	private IWeiboShareAPI m_weibo_share_api = null;

	public SinaWeibo() {
		m_is_registered = false;
		m_weibo_auth = null;
		m_sso_handler = null;
	}

	/**
	 * Returns true both when registration succeeds and when authorization has only been started.
	 * In the second case isRegistered stays false until AuthListener.onComplete registers the app.
	 */
	public boolean register(Context context, String app_id) {
		if (m_is_registered) {
			return true;
		}

		if (m_weibo_share_api == null) {
			m_weibo_share_api = WeiboShareSDK.createWeiboAPI(context, app_id);
			if (m_weibo_share_api == null) {
				return false;
			}
		}

		if (m_weibo_auth == null) {
			String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html" ;
            String SCOPE =  "";       
			m_weibo_auth = new WeiboAuth(context, app_id, REDIRECT_URL, SCOPE);
		}
		
		if (m_sso_handler == null) {
			// The context must be an Activity, or this cast throws ClassCastException.
			m_sso_handler = new SsoHandler((Activity)context, m_weibo_auth);
		}
		
		// Only AuthListener sets the token, so the first call after construction or unRegister
		// always goes to authorization.
		if (m_access_token != null && m_access_token.isSessionValid()) {
			m_is_registered = m_weibo_share_api.registerApp();
			return m_is_registered;

		} else {
			m_sso_handler.authorize(new AuthListener());
			return true;
		}
	}

	public void unRegister() {
		m_weibo_share_api = null;
		m_weibo_auth = null;
		m_sso_handler = null;
		m_access_token = null;
		m_is_registered = false;
	}
	
	public boolean isRegistered() {
		return m_is_registered;
	}
	
	public boolean isSinaWeiboInstalled() {
		boolean ret = false;
		
		if (m_weibo_share_api != null) {
			ret = m_weibo_share_api.isWeiboAppInstalled();
		} else {
			ret = false;
		}

		return ret;
	}

	public boolean sendText(String text) {
		boolean ret = false;
		if (m_weibo_share_api != null) {
			// Init WeiboMessage object
			WeiboMessage weiboMessage = new WeiboMessage();	
					
			// Generate TextObject
			TextObject textObject = new TextObject();
			textObject.text = text;
			
			// Pass TextObject to message
			weiboMessage.mediaObject = textObject;
	        
	        // Sina weibo to send
			SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			// The transaction id is the current time in milliseconds, so two sends within the same
			// millisecond share an id.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.message = weiboMessage;
			
			ret = m_weibo_share_api.sendRequest(request);
		} else {
			ret = false;
		}
		
		return ret;
	}

	public boolean sendImage(String image_path) {
		boolean ret = false;
		Bitmap bitmap = null;

		if (m_weibo_share_api != null) {
			// Get image
			File image_file = new File(image_path);
			
			// A missing file or a read error returns false without sending. Try-with-resources
			// closes the stream either way.
			if (image_file.exists()) {
				try (FileInputStream fis = new FileInputStream(image_file)) {
					bitmap = BitmapFactory.decodeStream(fis);
				} catch (IOException e) {
					return ret;
				}  
			} else {
				return ret;
			}
			
			// Init message
			WeiboMessage weiboMessage = new WeiboMessage();
		
			// Generate image object
			ImageObject imageObject = new ImageObject();
			imageObject.setImageObject(bitmap);
			
			// Pass image object to message object
			weiboMessage.mediaObject = imageObject;
			
			SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.message = weiboMessage;

			ret = m_weibo_share_api.sendRequest(request);
		}

		return ret;
	}

	public boolean sendLink(String link) {
		boolean ret = false;
		
		if (m_weibo_share_api != null) {
			// Init message
			WeiboMessage weiboMessage = new WeiboMessage();
			
			// Generate web page object
			WebpageObject webpage = new WebpageObject();
			webpage.actionUrl = link;
			
			// Pass web page object to message object
			weiboMessage.mediaObject = webpage;
			
			// Send request
			SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.message = weiboMessage;
			
			ret = m_weibo_share_api.sendRequest(request);
		}

		return ret;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SSO needs this: the handler completes authorization from the result of the activity it
		// launched. Before register it does nothing.
		if (m_sso_handler != null) {
			m_sso_handler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	public void onNewIntent(Intent intent) {
		if (m_weibo_share_api != null) {
			// Parses a share result from the intent and calls back onResponse on this object.
			m_weibo_share_api.handleWeiboResponse(intent, this);
		}
	}
	
	public void onResponse(BaseResponse baseResp) {
		// 0: ok, 1: cancelled, 2: failed
		switch (baseResp.errCode) {
			case 0:
				Log.i("NeoX", "Succeed to share message of Sina Weibo");
				break;
			case 1:
				Log.i("NeoX", "Cancel sharing message of Sina Weibo");
				break;
			case 2:
				Log.i("NeoX", "Failed to share message of Sina Weibo");
				break;
		}
	}
	
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// Extract access token from return value
			m_access_token = Oauth2AccessToken.parseAccessToken(values);
			// The share API may have been cleared by unRegister while authorization was pending,
			// hence the null check before registering.
			if (m_access_token.isSessionValid()) {
				Log.i("NeoX", "Succeed to authorize for sina weibo");
				if (m_weibo_share_api != null) {
					m_is_registered = m_weibo_share_api.registerApp();
				}
			} else {
				// On failure, the bundle's code value is logged.
				Log.i("NeoX", "Failed to autorize to sina weibo, code " + values.getString("code"));
			}
		}

		@Override
		public void onCancel() {
			Log.i("NeoX", "Sina weibo authorization cancelled!");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Log.i("NeoX", "Sina weibo authorization exception: " + e.getMessage());
		}
	}
}
