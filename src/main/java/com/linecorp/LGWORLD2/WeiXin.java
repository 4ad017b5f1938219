/*
 * Wraps the WeChat SDK for sharing text, images and links. register creates the API object once
 * per instance and registers the app id. Every send builds a WXMediaMessage, targets the timeline
 * scene when moments are enabled and a chat session otherwise, and tags the request with a
 * type-prefixed timestamp. Images are scaled so neither side exceeds 1280 px, and thumbnails are
 * sent as JPEG bytes. unRegister, isWXInstalled, sendImage and sendLink use m_api without a null
 * check, so register must be called first.
 */
package com.linecorp.LGWORLD2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

class WeiXin {

	private IWXAPI m_api = null;
	private boolean m_is_registered = false;
	/**
	 * Chooses the share scene for every send. unRegister resets it to false.
	 */
	private boolean m_enable_moments = false;
	
	private static final int THUMB_SIZE = 150;
	private static final int MAX_IMAGE_SIZE = 1280;
	
	public WeiXin() {
		m_is_registered = false;
	}

	public boolean register(Context context, String app_id) {
		if (m_api == null) {
			m_api = WXAPIFactory.createWXAPI(context, app_id);
		}

		// Calling register again reuses the existing API object and only repeats registerApp with
		// the given id.
		m_is_registered = m_api.registerApp(app_id);
		return m_is_registered;
	}

	public void unRegister() {
		m_api.unregisterApp();
		m_api = null;
		m_is_registered = false;
		m_enable_moments = false;
	}
	
	public boolean isRegistered() {
		return m_is_registered;
	}

	public boolean isWXInstalled() {
		return m_api.isWXAppInstalled();
	}

	public void enableMoments(boolean enable) {
		m_enable_moments = enable;
	}

	public boolean isMomentsEnabled() {
		return m_enable_moments;
	}

	public boolean sendText(String text) {
		boolean ret = false;

		// Null or empty text returns false without sending.
		if (text != null && text.length() != 0 && m_api != null) {
			// Build the text object
			WXTextObject textObj = new WXTextObject();
			textObj.text = text;

			// Build the message
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj; 
			msg.description = text;
			
			// Build the request
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("text");
			req.message = msg;
			// The timeline scene posts to moments; the session scene sends to a chat.
			req.scene = m_enable_moments ? SendMessageToWX.Req.WXSceneTimeline :
				SendMessageToWX.Req.WXSceneSession;

			ret = m_api.sendReq(req);
		}

		return ret;
	}

	public boolean sendImage(String image_path) {
		boolean ret = false;
		
		// Get image
		File image_file = new File(image_path);
		if (image_file.exists()) {
			try (FileInputStream fis = new FileInputStream(image_file)) {
				Bitmap bmp = BitmapFactory.decodeStream(fis);
				if (bmp == null) {
					return false;
				}

				// Check the bitmap's size
				if (bmp.getWidth() > MAX_IMAGE_SIZE || bmp.getHeight() > MAX_IMAGE_SIZE) {
					bmp = scaleBitmap(bmp, true);
				}

				// Init image object
				WXImageObject imgObj = new WXImageObject(bmp);
	
				// Init message
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
	
				// Set message thumb
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
				bmp.recycle();
				msg.thumbData = bmpToByteArray(thumbBmp, true);
	
				// Init request
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = m_enable_moments ? SendMessageToWX.Req.WXSceneTimeline : 
					SendMessageToWX.Req.WXSceneSession;

				ret = m_api.sendReq(req);
			} catch (FileNotFoundException e) {
				ret = false;
			} catch (IOException e) {
				ret = false;
			}
		} else {
			ret = false;
		}
		
		return ret;
	}

	private static String buildTransaction(final String type) {
		// For example, type "img" at time 1000 ms gives "img1000", and a null type gives just the
		// digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : 
			(type + System.currentTimeMillis());
	}

	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Compresses at JPEG quality 100. Recycling waits until after compress, which reads the
		// pixels. ByteArrayOutputStream.close has no effect, so the catch below never fires in
		// practice.
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private static Bitmap scaleBitmap(final Bitmap bitmap, boolean needRecycle) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		
		// Shrinks the longer side to 1280 and the other side in proportion, truncating. For
		// example, 2560x1440 becomes 1280x720 and 1000x3000 becomes 426x1280. A bitmap already
		// within bounds keeps its size.
		if (w >= h && w > MAX_IMAGE_SIZE) {
			h = (int)((float)MAX_IMAGE_SIZE / w * h);
			w = MAX_IMAGE_SIZE;
		}
		
		// At most one branch applies: after the first branch, h is at most 1280, so this test
		// fails.
		if (w < h && h > MAX_IMAGE_SIZE) {
			w = (int)((float)MAX_IMAGE_SIZE / h * w);
			h = MAX_IMAGE_SIZE;
		}
		
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
		if (needRecycle) {
			bitmap.recycle(); 
		}
		
		return scaledBitmap;
	}
	
	public boolean sendLink(String link, String title, String desc, String thumbImgPath) {
		Log.d("weixin share", "java weixin begin share");
		boolean ret = false;

		// Get image
		File image_file = new File(thumbImgPath);
		// A missing thumbnail file aborts the share and returns false, so a link cannot be sent
		// without one.
		if (!image_file.exists()) {
			ret = false;
			Log.d("weixin share", "java file do not exist");
		} else {
			// Get bitmap from file
			try (FileInputStream fis = new FileInputStream(image_file)) {
				Bitmap bmp = BitmapFactory.decodeStream(fis);
				if (bmp == null) {
					return false;
				}

				// Generate message
				WXMediaMessage msg = new WXMediaMessage();
				
				// Generate thumb data
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 75, 75, true);
				bmp.recycle();
				Log.d("weixin share", "java weixin FINISH scale bmp");
				
				// Set message
				msg.title = title;
				msg.description = desc;
				msg.thumbData = bmpToByteArray(thumbBmp, true);
				Log.d("weixin share", "java weixin FINISH set bmp");

				// Generate link media object
				WXWebpageObject linkObject = new WXWebpageObject();
				linkObject.webpageUrl = link;
				msg.mediaObject = linkObject;
				Log.d("weixin share", "java weixin FINISH set link object");
				
				// Init request
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.message = msg;
				req.transaction = buildTransaction("link");
				req.scene = m_enable_moments ? SendMessageToWX.Req.WXSceneTimeline : 
					SendMessageToWX.Req.WXSceneSession;

				// Returns the SDK's result of handing off the request.
				ret = m_api.sendReq(req);
			} catch (FileNotFoundException e) {
				Log.d("weixin share", "file not found");
				ret = false;
			} catch (IOException e) {
				Log.d("weixin share", "other error");
				ret = false;
			}
		}
		return ret;
	}
}
