/*
 * Test helpers for the Google billing plugin. Each one gets the registered plugin from PG.GOOGLE,
 * casts it to BillingManagerGooglePlugin, and then forwards to its purchase, query or consume
 * calls. One more helper wipes the local purchase table. All methods are static and share only the
 * logger.
 */
package jp.quatenex.common.android.billing.google;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.google.db.BillingDBHelper;
import jp.quatenex.common.android.billing.google.iab3.GetPurchaseResult;
import jp.quatenex.common.android.billing.google.iab3.IabHelper;
import jp.quatenex.common.android.billing.google.iab3.Purchase;

public class TestGooglePlugin {
	
	private static BillingLog log = new BillingLog("billing_plugin_google");

	/**
	 * Passes every argument through unchanged. The cast throws ClassCastException if the plugin
	 * registered for PG.GOOGLE is of another type.
	 */
	public static void v3Purchase( Activity act,String productId,
			int requestCode, IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
		BillingManagerGooglePlugin googlePlugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
		googlePlugin.v3Purchase(act, productId, requestCode, listener, extraData);
	}
	
	// get purchases and consume purchases test 
	public static void getPurchasesAndConsume() {
		
		log.debug("getPurchasesAndConsume start");
		
		BillingManagerGooglePlugin googlePlugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
		GetPurchaseResult result = googlePlugin.getPurchases();
		
		// A null result or a failed query ends the run after logging, before any consume is
		// attempted.
		if(result == null || !result.isSuccessed()) {
			log.debug("getPurchasesAndConsume result fail");
			return;
		}
		
		List<Purchase> list = result.getPurchaseList();
		
		if(list  == null || list.size() == 0) {
			log.debug("getPurchasesAndConsume list 0");
			return;
		}
		
		// Consumes each returned purchase by SKU and token. The IabResult of each consume is not
		// checked here.
		for(Purchase p : list) {
			googlePlugin.consumePurchase(p.getSku(), p.getToken());
		}
	}
	
	public static void clearLogData(Context context) {
		// deleteTable drops and recreates the table, so every stored purchase row is lost.
		new BillingDBHelper(context).deleteTable();
	}
	
}
