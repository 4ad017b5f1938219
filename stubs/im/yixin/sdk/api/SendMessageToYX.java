// Stand-in for the Yixin SDK's send-message request (im.yixin.sdk.api.SendMessageToYX); scene 0
// is a chat, 1 is moments.
package im.yixin.sdk.api;

public class SendMessageToYX {
	public static class Req {
		public String transaction;
		public YXMessage message;
		public int scene;
	}
}
