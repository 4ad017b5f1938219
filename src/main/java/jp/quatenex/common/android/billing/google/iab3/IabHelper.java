/*
 * Wraps the Google Play billing service binding for "inapp" items. startSetup binds the service,
 * and connected stores it and sets mSetupDone once isBillingSupported answers 0. The service calls
 * all go through mService, so they need a finished setup. A purchase spans two calls:
 * launchPurchaseFlow stores the request code and listener, and handleActivityResult, fed from the
 * Activity's onActivityResult, takes them back and reports to the listener once. The Async
 * variants run the blocking call on a new thread and post the listener back to the main thread;
 * dispose unbinds and clears all state.
 */
package jp.quatenex.common.android.billing.google.iab3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import jp.quatenex.common.android.billing.commons.BillingLog;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (v3, "inapp" items): binds it, starts the purchase
 * screen and reads its result, lists owned purchases, consumes them and reads product details.
 * Response codes are Google Play's; the negative ones are this helper's own.
 */
public class IabHelper {
	private static BillingLog log = new BillingLog("billing_iab3");

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	private final Context mContext;
	/**
	 * Bound to the main looper, so Async listeners run on the UI thread whichever thread did the
	 * work.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set in connected before the support check, so it can be non-null while mSetupDone is false;
	 * cleared by dispose and on disconnect.
	 */
	private IInAppBillingService mService;
	/**
	 * Non-null while a bind is pending or held; startSetup uses it to refuse a second bind.
	 */
	private ServiceConnection mServiceConn;
	/**
	 * volatile because the connection callback writes it and isSetupDone may read it from any
	 * thread.
	 */
	private volatile boolean mSetupDone = false;

	private int mRequestCode;
	/**
	 * Non-null only between a successful launchPurchaseFlow and its handleActivityResult, which
	 * makes it the marker that a flow is running.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(SimplePurchase purchase, IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, GetPurchaseResult inv);
	}

	public IabHelper(Context context) {
		// Application context so the binding does not keep an Activity alive; bindService and
		// unbindService must use this same context.
		mContext = context.getApplicationContext();
	}

	public boolean isSetupDone() {
		return mSetupDone;
	}

	/**
	 * Binds the billing service; the listener (may be null) is told once the service answers
	 * whether v3 billing is supported. A setup already under way is not started twice.
	 */
	public synchronized void startSetup(final OnIabSetupFinishedListener listener) {
		// A pending connection counts as started, so a second call before onServiceConnected
		// returns without ever calling its listener.
		if (mSetupDone || mServiceConn != null) {
			return;
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// asInterface gives null for a null binder, which connected turns into
				// RESULT_BILLING_UNAVAILABLE.
				IabResult result = connected(IInAppBillingService.Stub.asInterface(service));
				if (listener != null) {
					listener.onIabSetupFinished(result);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// mServiceConn stays set, so startSetup remains a no-op; if the system reconnects
				// this binding, onServiceConnected runs connected and the listener again.
				mSetupDone = false;
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Pinned to the Play Store package because Android rejects implicit service intents.
		intent.setPackage("com.android.vending");
		boolean bound = false;
		try {
			// A SecurityException counts like a false return: the connection is dropped and the
			// listener is told RESULT_BILLING_UNAVAILABLE at once, on the calling thread.
			bound = mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			log.error("startSetup bindService", e);
		}
		if (!bound) {
			mServiceConn = null;
			if (listener != null) {
				listener.onIabSetupFinished(new IabResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
			}
		}
	}

	private synchronized IabResult connected(IInAppBillingService service) {
		if (service == null) {
			return new IabResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
		}
		mService = service;
		try {
			// Only a 0 answer marks setup done; any other code goes to the listener unchanged.
			int response = service.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
			if (response != 0) {
				return new IabResult(response, "Billing v3 not supported.");
			}
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
		}
		mSetupDone = true;
		return new IabResult(0, "Setup successful.");
	}

	/** Unbinds the service; startSetup may be called again afterwards. */
	public synchronized void dispose() {
		// unbindService throws IllegalArgumentException for a connection that is not bound;
		// logging it lets dispose still clear every field.
		if (mServiceConn != null) {
			try {
				mContext.unbindService(mServiceConn);
			} catch (IllegalArgumentException e) {
				log.error("dispose unbindService", e);
			}
		}
		mServiceConn = null;
		mService = null;
		mSetupDone = false;
		// With the listener gone, a result for a flow started before dispose makes
		// handleActivityResult return false.
		mPurchaseListener = null;
	}

	public int isBillingSupported(int apiVersion) throws RemoteException {
		return mService.isBillingSupported(apiVersion, mContext.getPackageName(), ITEM_TYPE_INAPP);
	}

	/**
	 * Opens Google Play's purchase screen for the product; the result comes back through the
	 * Activity's onActivityResult, which must hand it to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) {
		IabResult result;
		try {
			// The developerPayload goes through Google Play and comes back inside the purchase
			// JSON, where Purchase.getDeveloperPayload reads it.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, developerPayload);
			int response = getResponseCode(buyIntentBundle);
			if (response != 0) {
				result = new IabResult(response, "Unable to buy item");
			} else {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Set only on this path, just before the screen starts, so handleActivityResult
				// can match the result to this flow.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		} catch (IntentSender.SendIntentException e) {
			log.error("launchPurchaseFlow SendIntentException", e);
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			log.error("launchPurchaseFlow RemoteException", e);
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		// Every failure path ends here: the listener is cleared so a stray result is ignored, then
		// told at once with a null purchase.
		mPurchaseListener = null;
		if (listener != null) {
			listener.onIabPurchaseFinished(result, null);
		}
	}

	/**
	 * Reads the purchase screen's result. Returns false when the request code is not the one of
	 * the running purchase flow.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Both checks matter: a matching code with no flow running, as after dispose or a result
		// already handled, returns false.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so a repeated result for this flow returns false and
		// the listener may start a new flow.
		mPurchaseListener = null;

		IabResult result;
		Purchase purchase = null;
		// Cancel is checked before data, so a cancelled screen reports RESULT_USER_CANCELED even
		// when data is null.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(RESULT_USER_CANCELED, "User canceled.");
		} else if (resultCode != Activity.RESULT_OK || data == null) {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		} else {
			// A missing code reads as 0, so an OK result with no code is judged by the purchase
			// data and signature alone.
			int response = getResponseCode(data.getExtras());
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (response != 0) {
				result = new IabResult(response, "Problem purchasing item.");
			} else if (purchaseData == null || signature == null) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature");
			} else {
				try {
					purchase = new Purchase(purchaseData, signature);
					result = new IabResult(0, "Success");
				} catch (JSONException e) {
					log.error("handleActivityResult purchase data", e);
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Details of up to 20 products; unknown products are left out. */
	public SkuDetailResult querySkuDetails(ArrayList<String> skuList) {
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skuList);
		try {
			Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
			// The response code decides first; DETAILS_LIST is read only on success, so a failed
			// result carries no details.
			SkuDetailResult result = new SkuDetailResult(getResponseCode(details));
			if (result.isSuccess()) {
				result.setSkuDetailsFromJson(details.getStringArrayList("DETAILS_LIST"));
			}
			return result;
		} catch (RemoteException e) {
			return new SkuDetailResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException");
		} catch (JSONException e) {
			return new SkuDetailResult(IABHELPER_BAD_RESPONSE, "Failed to parse sku details.");
		}
	}

	/** Consumes an owned purchase; returns Google Play's response code (8: not owned). */
	public int consume(SimplePurchase purchase) throws IabException {
		try {
			// Blocks on the binder call, so call it off the main thread or use consumeAsync; a
			// RemoteException becomes an IabException naming the product.
			return mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
		} catch (RemoteException e) {
			throw new IabException("Remote exception while consuming " + purchase.mSku, e);
		}
	}

	/** consume on a background thread; the listener is called on the main thread. */
	public void consumeAsync(final SimplePurchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					// The service's code goes into the result unchanged; an IabException becomes
					// IABHELPER_REMOTE_EXCEPTION with its message.
					result = new IabResult(consume(purchase));
				} catch (IabException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, e.getMessage());
				}
				final IabResult res = result;
				if (listener != null) {
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onConsumeFinished(purchase, res);
						}
					});
				}
			}
		}).start();
	}

	/** The purchases the user owns, all pages of them. */
	public GetPurchaseResult queryInventory() throws IabException {
		// One result collects every page; each page overwrites the response code, so the code at
		// the end is the last page's.
		GetPurchaseResult inv = new GetPurchaseResult();
		String continueToken = null;
		try {
			do {
				// A null token asks for the first page; each later call passes the token the
				// previous page returned.
				Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
				int response = getResponseCode(owned);
				inv.setResponseCode(response);
				// A failing page returns at once, keeping the purchases of earlier pages in inv.
				if (response != 0) {
					return inv;
				}
				ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The two lists run in parallel: signature i belongs to purchase data i.
				for (int i = 0; i < dataList.size(); i++) {
					inv.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
				}
				// A missing or empty token ends the loop. Example: a first page with a token and a
				// second page without one means two getPurchases calls.
				continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (continueToken != null && continueToken.length() > 0);
		} catch (RemoteException e) {
			// On either exception the purchases read so far are lost, because the throw replaces
			// the return value.
			throw new IabException("Remote exception while refreshing inventory.", e);
		} catch (JSONException e) {
			throw new IabException("Error parsing JSON response while refreshing inventory.", e);
		}
		return inv;
	}

	/** queryInventory on a background thread; the listener is called on the main thread. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				GetPurchaseResult inv;
				try {
					inv = queryInventory();
					result = new IabResult(inv.getResponseCode(), "Inventory refresh");
				} catch (IabException e) {
					// Any IabException is reported as response -1, not as one of the helper's
					// named negative codes.
					inv = new GetPurchaseResult(-1);
					result = new IabResult(-1, e.getMessage());
				}
				final IabResult res = result;
				final GetPurchaseResult purchases = inv;
				if (listener != null) {
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onQueryInventoryFinished(res, purchases);
						}
					});
				}
			}
		}).start();
	}

	/** A missing response code means ok; Google Play sends it as an int or a long. */
	private static int getResponseCode(Bundle b) {
		// Example: an Integer 7 and a Long 7L both give 7 through Number.intValue; a value of any
		// other type throws ClassCastException.
		Object o = b == null ? null : b.get(RESPONSE_CODE);
		if (o == null) {
			return 0;
		}
		return ((Number) o).intValue();
	}
}
