/*
 * Stand-in for Google Play's in-app billing service and its purchase screen (the Play Store app
 * can't be had here). It answers UNPAID: the purchase screen ends cancelled and nothing becomes
 * owned, unless a test's own call setSelling(true) lets it sell. A sold item is owned (signed
 * purchase data, SHA1withRSA with a key made per instance, whose public half a run hands to the
 * shop server) until it is consumed. A run hands it to IabHelper's bindService (e.g. Robolectric's
 * ShadowApplication).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayBillingStandIn extends IInAppBillingService.Stub {
	private final Context context;
	private final KeyPair key;
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>(); // sku -> {data, signature, token}
	private final Map<String, String> catalogue = new LinkedHashMap<String, String>(); // sku -> details JSON
	private volatile boolean selling = false;
	private String[] pendingBuy; // {packageName, sku, payload} of the screen last opened
	private int orderSeq = 0;

	public PlayBillingStandIn(Context context) throws GeneralSecurityException {
		this.context = context;
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		key = gen.generateKeyPair();
	}

	/** The key that checks the purchase data's signatures. */
	public PublicKey getPublicKey() {
		return key.getPublic();
	}

	/** Only a test's own call makes the purchase screen sell. */
	public void setSelling(boolean selling) {
		this.selling = selling;
	}

	/** Makes a product known to getSkuDetails. */
	public synchronized void addProduct(String sku, String title, String price) throws JSONException {
		catalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
				.put("title", title).put("price", price).toString());
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	/**
	 * The type is ignored: a subs query still gets the in-app catalogue, where Play lists only
	 * products of the asked type.
	 */
	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (catalogue.containsKey(sku)) {
				details.add(catalogue.get(sku));
			}
		}
		Bundle b = response(0);
		b.putStringArrayList("DETAILS_LIST", details);
		return b;
	}

	/** 7 (already owned) for an owned product, else the purchase screen's PendingIntent. */
	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (owned.containsKey(sku)) {
			return response(7);
		}
		pendingBuy = new String[] {packageName, sku, developerPayload};
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		Bundle b = response(0);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return b;
	}

	/**
	 * What the purchase screen last opened returns to the buying Activity: RESULT_CANCELED while
	 * not selling, else RESULT_OK with the signed purchase data, the item now owned.
	 */
	public synchronized Instrumentation.ActivityResult finishPurchase() throws JSONException, GeneralSecurityException {
		String[] buy = pendingBuy;
		pendingBuy = null;
		if (buy == null || !selling) {
			return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, null);
		}
		String token = UUID.randomUUID().toString();
		String data = new JSONObject().put("orderId", "GPA.STANDIN-" + (++orderSeq)).put("packageName", buy[0])
				.put("productId", buy[1]).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", buy[2]).put("purchaseToken", token).toString();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(key.getPrivate());
		signer.update(data.getBytes());
		String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		owned.put(buy[1], new String[] {data, signature, token});
		Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
		return new Instrumentation.ActivityResult(Activity.RESULT_OK, result);
	}

	/**
	 * Type, package and continuation token are ignored and no INAPP_CONTINUATION_TOKEN comes back;
	 * Play lists only the asked type and may page the list.
	 */
	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (Map.Entry<String, String[]> e : owned.entrySet()) {
			skus.add(e.getKey());
			data.add(e.getValue()[0]);
			signatures.add(e.getValue()[1]);
		}
		Bundle b = response(0);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	/** 0 and no longer owned, or 8 when no owned item has the token. */
	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, String[]> e : owned.entrySet()) {
			if (e.getValue()[2].equals(purchaseToken)) {
				owned.remove(e.getKey());
				return 0;
			}
		}
		return 8;
	}

	private static Bundle response(int code) {
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", code);
		return b;
	}
}
