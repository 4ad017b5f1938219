package jp.quatenex.common.android.billing.google.iab3;

/**
 * A store call that could not be made or whose answer could not be read.
 */
public class IabException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the RemoteException or JSONException as the cause.
	 */
	public IabException(String message, Throwable cause) {
		super(message, cause);
	}
}
