// Stand-in for the Yixin SDK's text content (im.yixin.sdk.api.YXTextMessageData).
package im.yixin.sdk.api;

public class YXTextMessageData implements YXMessage.YXMessageData {
	public String text;
}
