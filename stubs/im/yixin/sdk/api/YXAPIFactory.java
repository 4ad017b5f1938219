// Stand-in for the Yixin SDK's factory (im.yixin.sdk.api.YXAPIFactory): makes an IYXAPI that
// checks the package manager for the Yixin app and keeps what it sends.
package im.yixin.sdk.api;

import android.content.Context;
import android.content.pm.PackageManager;

public class YXAPIFactory {
	private static final String YX_PACKAGE = "im.yixin";

	public static IYXAPI createYXAPI(final Context context, final String appId) {
		return new IYXAPI() {
			private boolean registered = false;

			public boolean registerApp() {
				registered = appId != null && appId.length() != 0 && isYXAppInstalled();
				return registered;
			}

			public void unRegisterApp() {
				registered = false;
			}

			public boolean isYXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(YX_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			public boolean sendRequest(SendMessageToYX.Req req) {
				if (!registered || req == null || req.message == null || !isYXAppInstalled()) {
					return false;
				}
				SENT.add(req);
				return true;
			}
		};
	}
}
