// Stand-in for the second push client SDK's message (com.netease.push.utils, not in the tree, no registry serves it).
package com.netease.push.utils;

public class NotifyMessage {
	public String mTitle;
	public String mMsg;
	public String mExt;

	public NotifyMessage(String title, String msg, String ext) {
		mTitle = title;
		mMsg = msg;
		mExt = ext;
	}

	@Override
	public String toString() {
		return "NotifyMessage[" + mTitle + ", " + mMsg + ", " + mExt + "]";
	}
}
