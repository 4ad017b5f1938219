// Stand-in for the WeChat SDK's message (com.tencent.mm.sdk.modelmsg.WXMediaMessage).
package com.tencent.mm.sdk.modelmsg;

/**
 * IMediaObject is empty here; in the WeChat SDK it declares serialize, unserialize, type and
 * checkArgs.
 */
public class WXMediaMessage {
	/** What a message carries: text, image or web page. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;
}
