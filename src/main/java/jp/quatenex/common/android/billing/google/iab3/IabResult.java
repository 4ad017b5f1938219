package jp.quatenex.common.android.billing.google.iab3;

/**
 * Result of a store call: Google Play's response code (0 ok, 1 user cancelled, 7 already owned,
 * 8 not owned, ...) or a negative code of this library, with a message.
 */
public class IabResult {
	protected int mResponse;
	protected String mMessage;

	/**
	 * The message defaults to empty, not null.
	 */
	public IabResult(int response) {
		this(response, "");
	}

	public IabResult(int response, String message) {
		setResponse(response, message);
	}

	public void setResponse(int response) {
		setResponse(response, "");
	}

	public void setResponse(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	/**
	 * Only 0 is success. Positive Google Play codes and negative library codes are both failures.
	 */
	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
