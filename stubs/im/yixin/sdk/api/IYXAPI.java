// Stand-in for the Yixin SDK's API handle (im.yixin.sdk.api.IYXAPI). The Yixin app (im.yixin)
// can't be had: each request it accepts is kept in SENT for a run to read.
package im.yixin.sdk.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface IYXAPI {
	/** Every request handed to the Yixin app, in order. */
	List<SendMessageToYX.Req> SENT = new CopyOnWriteArrayList<SendMessageToYX.Req>();

	/** Registers the handle's app id with the Yixin app; false when Yixin is not installed. */
	boolean registerApp();

	void unRegisterApp();

	/** True only when the package manager has im.yixin. */
	boolean isYXAppInstalled();

	/** Hands the request to Yixin; false unless registered and Yixin is installed. */
	boolean sendRequest(SendMessageToYX.Req req);
}
