package jp.quatenex.common.android.billing.google.iab3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product's details as Google Play sends them (JSON).
 */
public class SkuDetails {
	private final String mJson;

	public SkuDetails(String json) throws JSONException {
		// Parsed only so that invalid JSON throws. The text is kept as given.
		new JSONObject(json);
		mJson = json;
	}

	@Override
	public String toString() {
		return "SkuDetails: " + mJson;
	}
}
