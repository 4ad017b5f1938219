// Stand-in for the Yixin SDK's image content (im.yixin.sdk.api.YXImageMessageData): takes the
// bitmap's bytes at once, so the caller may recycle the bitmap afterwards.
package im.yixin.sdk.api;

import android.graphics.Bitmap;

import im.yixin.sdk.util.BitmapUtil;

public class YXImageMessageData implements YXMessage.YXMessageData {
	public byte[] imageData;

	public YXImageMessageData(Bitmap bmp) {
		imageData = BitmapUtil.bmpToByteArray(bmp, false);
	}
}
