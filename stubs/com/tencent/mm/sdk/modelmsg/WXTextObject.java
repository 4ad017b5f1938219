// Stand-in for the WeChat SDK's text content (com.tencent.mm.sdk.modelmsg.WXTextObject).
package com.tencent.mm.sdk.modelmsg;

/**
 * Only the no-argument constructor here; the WeChat SDK also has WXTextObject(String).
 */
public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
