/*
 * Wraps the im.yixin SDK so the app can share text, an image file or a web link, keeping one
 * IYXAPI handle, its registration result and a flag that picks the target scene. register() must
 * run first: it creates the handle once and registers the app. Each send then builds a YXMessage,
 * wraps it in a SendMessageToYX.Req with the scene (1 when moments is enabled, 0 otherwise), and
 * returns what sendRequest reports. Image and link sends decode a file into a Bitmap, shrink it to
 * at most 1280 pixels per side and attach a 200x200 thumbnail.
 */
package com.linecorp.LGWORLD2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXImageMessageData;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXTextMessageData;
import im.yixin.sdk.api.YXWebPageMessageData;
import im.yixin.sdk.util.BitmapUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

class YiXin {
	/**
	 * Thumbnails are always scaled to this square, whatever the image's aspect ratio.
	 */
	private static final int THUMB_SIZE = 200;
	/**
	 * Longest side allowed for a sent bitmap; larger bitmaps go through scaleBitmap.
	 */
	private static final int MAX_IMAGE_SIZE = 1280;

	/**
	 * Created lazily by register() and dropped by unRegister(); sendText returns false while it is
	 * null.
	 */
	private IYXAPI m_api = null;
	private boolean m_is_registered = false;
	/**
	 * Chooses the request scene: true sends with scene 1, false with scene 0.
	 */
	private boolean m_enable_moments = false;

	public YiXin() {
		m_is_registered = false;
	}

	/**
	 * Reuses an existing handle, so a second call only repeats registerApp() and refreshes the
	 * stored result.
	 */
	public boolean register(Context context, String app_id) {
		if (m_api == null) {
			m_api = YXAPIFactory.createYXAPI(context, app_id);
		}
		m_is_registered = m_api.registerApp();
		return m_is_registered;
	}

	public void unRegister() {
		m_api.unRegisterApp();
		m_api = null;
		m_is_registered = false;
		m_enable_moments = false;
	}

	public boolean isRegistered() {
		return m_is_registered;
	}

	public boolean isYXInstalled() {
		return m_api.isYXAppInstalled();
	}

	public void enableMoments(boolean enable) {
		m_enable_moments = enable;
	}

	public boolean isMomentsEnabled() {
		return m_enable_moments;
	}

	public boolean sendText(String text) {
		boolean rc = false;
		// Null or empty text, or no handle yet, returns false without sending anything.
		if (text != null && text.length() != 0 && m_api != null) {
			YXTextMessageData textObj = new YXTextMessageData();
			textObj.text = text;

			YXMessage msg = new YXMessage();
			msg.messageData = textObj;
			// The same text also serves as the message description.
			msg.description = text;

			SendMessageToYX.Req req = new SendMessageToYX.Req();
			req.transaction = buildTransaction("text");
			req.message = msg;
			req.scene = m_enable_moments ? 1 : 0;

			rc = m_api.sendRequest(req);
		}

		return rc;
	}

	public boolean sendImage(String image_path) {
		boolean rc = false;

		// A missing file, an image that fails to decode or an I/O error while reading all end with
		// false.
		File file = new File(image_path);
		if (file.exists()) {
			try (FileInputStream fis = new FileInputStream(file)) {
				Bitmap bmp = BitmapFactory.decodeStream(fis);
				if (bmp == null) {
					return false;
				}
				if (bmp.getWidth() > MAX_IMAGE_SIZE
						|| bmp.getHeight() > MAX_IMAGE_SIZE)
					bmp = scaleBitmap(bmp, true); // 压缩bmp,不超过最大值

				YXImageMessageData imgObj = new YXImageMessageData(bmp);

				YXMessage msg = new YXMessage();
				msg.messageData = imgObj;

				// The thumbnail must be made before bmp is recycled, because a recycled bitmap's
				// pixels can no longer be read.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
						THUMB_SIZE, true);
				bmp.recycle();
				msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);

				SendMessageToYX.Req req = new SendMessageToYX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = m_enable_moments ? 1 : 0;

				rc = m_api.sendRequest(req);
			} catch (FileNotFoundException e) {
				/* Error */
			} catch (IOException e) {
				/* Error */
			}
		}

		return rc;
	}

	private static String buildTransaction(final String type) {
		// Appends the current time in milliseconds to the type, so requests sent in different
		// milliseconds get different tags; a null type gives the bare time.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Keeps the aspect ratio while fitting the longest side to 1280: 2560x1600 becomes 1280x800
	 * (1280/2560*1600), and 1000x3000 becomes 426x1280 (1280/3000*1000, truncated). With
	 * needRecycle true the source is recycled, so callers must use only the returned bitmap.
	 */
	private static Bitmap scaleBitmap(Bitmap bitmap, boolean needRecycle) {
		int nDestWidth = bitmap.getWidth();
		int nDestHeight = bitmap.getHeight();

		if (nDestWidth >= nDestHeight && nDestWidth > MAX_IMAGE_SIZE) {
			nDestHeight = (int) (MAX_IMAGE_SIZE / (float) nDestWidth * nDestHeight);
			nDestWidth = MAX_IMAGE_SIZE;
		}
		// At most one branch applies: after the first, width is 1280 and height is at most 1280,
		// so a square 2000x2000 stops at 1280x1280.
		if (nDestWidth < nDestHeight && nDestHeight > MAX_IMAGE_SIZE) {
			nDestWidth = (int) (MAX_IMAGE_SIZE / (float) nDestHeight * nDestWidth);
			nDestHeight = MAX_IMAGE_SIZE;
		}
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, nDestWidth,
				nDestHeight, true);
		if (needRecycle) {
			bitmap.recycle();
		}
		return scaledBitmap;
	}

	public boolean sendLink(String link, String title, String desc,
			String thumbImgPath) {
		boolean rc = false;
		// Same decoding and scaling as sendImage, but here the bitmap only serves as the
		// thumbnail; the link goes into YXWebPageMessageData.
		File file = new File(thumbImgPath);
		if (file.exists()) {
			try (FileInputStream fis = new FileInputStream(file)) {
				Bitmap bmp = BitmapFactory.decodeStream(fis);
				if (bmp == null) {
					return false;
				}

				if (bmp.getWidth() > MAX_IMAGE_SIZE
						|| bmp.getHeight() > MAX_IMAGE_SIZE)
					bmp = scaleBitmap(bmp, true); // 压缩bmp,不超过最大值

				YXMessage msg = new YXMessage();
				msg.title = title;
				msg.description = desc;
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
						THUMB_SIZE, true);
				bmp.recycle();
				msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);
				YXWebPageMessageData linkObject = new YXWebPageMessageData();
				linkObject.webPageUrl = link;
				msg.messageData = linkObject;

				SendMessageToYX.Req req = new SendMessageToYX.Req();
				req.message = msg;
				req.scene = m_enable_moments ? 1 : 0;

				rc = m_api.sendRequest(req);
			} catch (FileNotFoundException e) {
				/* Error */
			} catch (IOException e) {
				/* Error */
			}
		}
		return rc;
	}
}
