// Stand-in for the second push client SDK's per-app push settings (com.netease.push.utils, not in the tree, no registry serves it).
package com.netease.push.utils;

public class AppInfo {
	public String mPackageName;
	public boolean mbEnableSound = true;
	public boolean mbEnableVibrate = true;

	public AppInfo(String packageName) {
		mPackageName = packageName;
	}

	@Override
	public String toString() {
		return "AppInfo[" + mPackageName + ", sound=" + mbEnableSound + ", vibrate=" + mbEnableVibrate + "]";
	}
}
