/*
 * Exercises the WeiXin, YiXin and SinaWeibo share wrappers on a plain Activity. Each wrapper
 * refuses to register or send until its app package is installed, and each send is read back from
 * the SDK's static SENT list. Images are written as real PNG files, and the sent bytes are decoded
 * to check the scaled sizes and thumbnail sizes. Weibo counts as registered only once an SSO login
 * is answered through onActivityResult.
 */
package com.linecorp.LGWORLD2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXImageMessageData;
import im.yixin.sdk.api.YXTextMessageData;
import im.yixin.sdk.api.YXWebPageMessageData;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

/** The three share wrappers, driven from an Activity as the Launcher holds them. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private Activity act;

	@Before
	public void setUp() {
		act = Robolectric.buildActivity(Activity.class).setup().get();
		// The SENT lists are static, so they are cleared here and each test's indexes start at 0.
		IWXAPI.SENT.clear();
		IYXAPI.SENT.clear();
		IWeiboShareAPI.SENT.clear();
		// as a device's decoder does, data that is not an image decodes to null
		ShadowBitmapFactory.setAllowInvalidImageData(false);
	}

	/**
	 * Adding a package to the shadow package manager is how the wrappers see the share app as
	 * installed.
	 */
	private void install(String pkg) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		shadowOf(act.getPackageManager()).installPackage(pi);
	}

	/**
	 * Writes a blank w × h PNG into the cache dir and returns its path. The name carries the size,
	 * so each size has its own file.
	 */
	private String image(int w, int h) throws Exception {
		File f = new File(act.getCacheDir(), "img" + w + "x" + h + ".png");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getPath();
	}

	/**
	 * The file has a .png name but text contents. With invalid data disallowed it decodes to null,
	 * which the senders must turn into false.
	 */
	private String notAnImage() throws Exception {
		File f = new File(act.getCacheDir(), "broken.png");
		FileOutputStream out = new FileOutputStream(f);
		out.write("not an image".getBytes("UTF-8"));
		out.close();
		return f.getPath();
	}

	/**
	 * Decodes sent bytes and reports them as width x height for comparison.
	 */
	private static String size(byte[] data) {
		Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
		return b.getWidth() + "x" + b.getHeight();
	}

	@Test
	public void weiXinRegistersAndSendsTextOnlyWithWeChat() {
		WeiXin wx = new WeiXin();
		// Before WeChat is installed, register, the install check and sendText all return false.
		assertFalse(wx.register(act, "wx123"));
		assertFalse(wx.isWXInstalled());
		assertFalse(wx.sendText("hello"));

		install("com.tencent.mm");
		assertTrue(wx.register(act, "wx123"));
		assertTrue(wx.isWXInstalled() && wx.isRegistered());
		assertTrue(wx.sendText("hello"));
		wx.enableMoments(true);
		assertTrue(wx.sendText("all"));
		// An empty text is refused and recorded nowhere, so only two requests are in SENT.
		assertFalse(wx.sendText(""));
		assertEquals(2, IWXAPI.SENT.size());
		SendMessageToWX.Req chat = IWXAPI.SENT.get(0);
		// The first send uses the chat scene and a transaction starting with "text"; after
		// enableMoments(true) the scene becomes timeline.
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		assertEquals("hello", ((WXTextObject) chat.message.mediaObject).text);
		assertTrue(chat.transaction.startsWith("text"));
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, IWXAPI.SENT.get(1).scene);
	}

	@Test
	public void weiXinSendsImageScaledWithThumbAndLink() throws Exception {
		install("com.tencent.mm");
		WeiXin wx = new WeiXin();
		wx.register(act, "wx123");
		// 2560 × 1440 goes out as 1280 × 720, scaled by 0.5 with the ratio kept, with a 150 × 150
		// thumb.
		assertTrue(wx.sendImage(image(2560, 1440)));
		assertTrue(wx.sendLink("http://localhost/x", "T", "D", image(300, 200)));
		// A missing image file, a missing link thumb and undecodable data each return false and
		// add nothing to SENT.
		assertFalse(wx.sendImage(new File(act.getCacheDir(), "none.png").getPath()));
		assertFalse(wx.sendLink("http://localhost/x", "T", "D", "/no/such.png"));
		assertFalse(wx.sendImage(notAnImage()));
		assertFalse(wx.sendLink("http://localhost/x", "T", "D", notAnImage()));

		assertEquals(2, IWXAPI.SENT.size());
		SendMessageToWX.Req img = IWXAPI.SENT.get(0);
		assertEquals("1280x720", size(((WXImageObject) img.message.mediaObject).imageData));
		assertEquals("150x150", size(img.message.thumbData));
		SendMessageToWX.Req link = IWXAPI.SENT.get(1);
		assertEquals("http://localhost/x", ((WXWebpageObject) link.message.mediaObject).webpageUrl);
		assertEquals("T", link.message.title);
		assertEquals("D", link.message.description);
		// The link's 300 × 200 image becomes a 75 × 75 thumb, and its transaction starts with
		// "link".
		assertEquals("75x75", size(link.message.thumbData));
		assertTrue(link.transaction.startsWith("link"));
	}

	@Test
	public void yiXinRegistersAndSendsTextOnlyWithYixin() {
		YiXin yx = new YiXin();
		assertFalse(yx.register(act, "yx123"));
		assertFalse(yx.isYXInstalled());
		assertFalse(yx.sendText("hello"));

		install("im.yixin");
		assertTrue(yx.register(act, "yx123"));
		assertTrue(yx.isYXInstalled());
		assertTrue(yx.sendText("hello"));
		yx.enableMoments(true);
		assertTrue(yx.sendText("all"));
		assertEquals(2, IYXAPI.SENT.size());
		// YiXin's scenes are plain ints: 0 before enableMoments(true), 1 after.
		assertEquals(0, IYXAPI.SENT.get(0).scene);
		assertEquals("hello", ((YXTextMessageData) IYXAPI.SENT.get(0).message.messageData).text);
		assertEquals(1, IYXAPI.SENT.get(1).scene);

		// unRegister also turns moments off, and later sends return false.
		yx.unRegister();
		assertFalse(yx.isMomentsEnabled());
		assertFalse(yx.sendText("gone"));
	}

	@Test
	public void yiXinSendsTallImageScaledWithThumbAndLink() throws Exception {
		install("im.yixin");
		YiXin yx = new YiXin();
		yx.register(act, "yx123");
		assertTrue(yx.sendImage(image(1000, 2000)));
		assertTrue(yx.sendLink("http://localhost/y", "T", "D", image(3000, 1000)));
		assertFalse(yx.sendImage(notAnImage()));
		assertFalse(yx.sendLink("http://localhost/y", "T", "D", notAnImage()));
		assertEquals(2, IYXAPI.SENT.size());

		SendMessageToYX.Req img = IYXAPI.SENT.get(0);
		// 1000 × 2000 is scaled by 0.64 to 640 × 1280, so the long side is 1280 as with WeiXin's
		// image. Both this thumb and the 3000 × 1000 link thumb are 200 × 200.
		assertEquals("640x1280", size(((YXImageMessageData) img.message.messageData).imageData));
		assertEquals("200x200", size(img.message.thumbData));
		SendMessageToYX.Req link = IYXAPI.SENT.get(1);
		assertEquals("http://localhost/y", ((YXWebPageMessageData) link.message.messageData).webPageUrl);
		assertEquals("T", link.message.title);
		assertEquals("200x200", size(link.message.thumbData));
	}

	/** Starts the SSO login and answers it as the Weibo app would, through onActivityResult. */
	private SinaWeibo loginWeibo(int resultCode, Bundle values) {
		SinaWeibo wb = new SinaWeibo();
		assertTrue(wb.register(act, "wb123"));
		assertFalse(wb.isRegistered());
		// register starts the Weibo app's SSO activity for a result, with the app key as an extra.
		// The test answers that request code itself.
		ShadowActivity.IntentForResult sso = shadowOf(act).getNextStartedActivityForResult();
		assertEquals("com.sina.weibo", sso.intent.getComponent().getPackageName());
		assertEquals("wb123", sso.intent.getStringExtra("appKey"));
		// The values are attached as extras, the form in which the Weibo app would return them.
		wb.onActivityResult(sso.requestCode, resultCode, new Intent().putExtras(values));
		return wb;
	}

	@Test
	public void weiboSsoLoginRegistersAndShares() throws Exception {
		install("com.sina.weibo");
		Bundle values = new Bundle();
		values.putString("access_token", "tok");
		values.putString("expires_in", "3600");
		SinaWeibo wb = loginWeibo(Activity.RESULT_OK, values);
		// A token with expires_in 3600 under RESULT_OK registers the wrapper.
		assertTrue(wb.isRegistered() && wb.isSinaWeiboInstalled());

		assertTrue(wb.sendText("hello"));
		assertTrue(wb.sendImage(image(100, 50)));
		assertTrue(wb.sendLink("http://localhost/z"));
		assertEquals("hello", ((TextObject) IWeiboShareAPI.SENT.get(0).message.mediaObject).text);
		// Weibo's image keeps its 100 × 50 size, and the link goes out as actionUrl.
		assertEquals("100x50", size(((ImageObject) IWeiboShareAPI.SENT.get(1).message.mediaObject).imageData));
		assertEquals("http://localhost/z", ((WebpageObject) IWeiboShareAPI.SENT.get(2).message.mediaObject).actionUrl);

		// Error code 0 logs success and 1 logs cancel, both under the NeoX tag.
		wb.onNewIntent(new Intent().putExtra(IWeiboShareAPI.EXTRA_ERR_CODE, 0));
		wb.onNewIntent(new Intent().putExtra(IWeiboShareAPI.EXTRA_ERR_CODE, 1));
		String logs = ShadowLog.getLogsForTag("NeoX").toString();
		assertTrue(logs.contains("Succeed to share message of Sina Weibo"));
		assertTrue(logs.contains("Cancel sharing message of Sina Weibo"));
	}

	@Test
	public void weiboLoginRefusedLeavesUnregistered() {
		install("com.sina.weibo");
		Bundle expired = new Bundle();
		expired.putString("access_token", "tok");
		expired.putString("expires_in", "0");
		// An expiry of 0 is refused even under RESULT_OK, and a cancelled login with no values
		// also leaves the wrapper unregistered. Nothing is sent in either case.
		assertFalse(loginWeibo(Activity.RESULT_OK, expired).isRegistered());
		SinaWeibo cancelled = loginWeibo(Activity.RESULT_CANCELED, new Bundle());
		assertFalse(cancelled.isRegistered());
		assertFalse(cancelled.sendText("hello"));
		assertTrue(IWeiboShareAPI.SENT.isEmpty());
	}
}
