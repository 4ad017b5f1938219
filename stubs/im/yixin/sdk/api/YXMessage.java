// Stand-in for the Yixin SDK's message (im.yixin.sdk.api.YXMessage).
package im.yixin.sdk.api;

public class YXMessage {
	/** What a message carries: text, image or web page. */
	public interface YXMessageData {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public YXMessageData messageData;
}
