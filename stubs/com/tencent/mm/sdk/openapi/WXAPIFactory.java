// Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory): makes an
// IWXAPI that checks the package manager for the WeChat app and keeps what it sends.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	private static final String WX_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {
			private String registeredId = null;

			public boolean registerApp(String id) {
				registeredId = (id != null && id.length() != 0 && isWXAppInstalled()) ? id : null;
				return registeredId != null;
			}

			public void unregisterApp() {
				registeredId = null;
			}

			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				if (registeredId == null || req == null || req.message == null || !isWXAppInstalled()) {
					return false;
				}
				SENT.add(req);
				return true;
			}
		};
	}
}
