// Stand-in for the Yixin SDK's web page content (im.yixin.sdk.api.YXWebPageMessageData).
package im.yixin.sdk.api;

public class YXWebPageMessageData implements YXMessage.YXMessageData {
	public String webPageUrl;
}
