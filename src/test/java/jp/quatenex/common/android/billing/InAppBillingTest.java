/*
 * Exercises InAppBilling end to end under Robolectric: the billing BIND intent is resolved to the
 * play service object, and a local ShopServer answers reservation, confirmation, restore and
 * fail-log requests. setUp waits for the IAB helper's setup to finish before registering the
 * fail-log URL and the "shop" handler. The buy helper starts a purchase from ShopActivity, feeds
 * the purchase screen's result back through the Activity to the plugin and waits for the
 * BillingResult. Tests then check the bodies the server received, the billing database and the
 * plugin's purchase list.
 */
package jp.quatenex.common.android.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation.ActivityResult;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayBillingStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import jp.quatenex.common.android.billing.google.BillingManagerGooglePlugin;
import jp.quatenex.common.android.billing.google.db.BillingDBHelper;
import jp.quatenex.common.android.billing.google.iab3.SkuDetailResult;
import jp.quatenex.common.android.billing.google.bo.FailLogRestoreManager;
import jp.quatenex.common.android.billing.restore.model.RestoreRequest;
import jp.quatenex.common.android.billing.restore.model.RestoreResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest {

	/** The caller's Activity hands its results to the plugin, as the library asks. */
	public static class ShopActivity extends Activity {
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Every result is forwarded; without it the plugin would never see the purchase
			// screen's answer.
			plugin().handleActivityResult(requestCode, resultCode, data);
		}
	}

	private ShopServer server;
	private Application app;
	private PlayBillingStandIn play;
	private ShopActivity activity;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		play = new PlayBillingStandIn(app);
		server = ShopServer.start(play.getPublicKey());
		// The action and package must match the intent the library binds with, so that bindService
		// connects to the play object.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", PlayBillingStandIn.class.getName()), play);
		BillingManagerGooglePlugin.create();
		InAppBilling.initBilling(app);
		// Billing setup finishes asynchronously, so the shop settings below are registered only
		// once it is done.
		await(() -> plugin().getIab3Helper().isSetupDone());
		InAppBilling.setFailLog(app, server.url("/faillog"));
		// The confirm URL keeps a %s placeholder for the order id.
		InAppBilling.setShopServer("shop", new DefaultShopHandler(server.url("/reserve"), server.url("/confirm?orderId=%s")));
		activity = Robolectric.buildActivity(ShopActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		plugin().disposeIab();
		server.stop();
	}

	static BillingManagerGooglePlugin plugin() {
		return (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
	}

	static void await(BooleanSupplier done) {
		// Gives each wait 20 seconds; each pass idles the main looper so callbacks posted there
		// run, and sleeps 5 ms to let background threads progress.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private PurchaseInfo info(String sku, boolean consumable, Locale locale) {
		PurchaseInfo info = new PurchaseInfo();
		info.userHash = "user1";
		info.productId = sku;
		info.consumable = consumable;
		info.locale = locale;
		// The return param is "rp-" plus the sku, e.g. "rp-gem100", so a test can check the result
		// carries it back.
		info.returnParam = "rp-" + sku;
		return info;
	}

	/** Purchase from the Activity; if the Play purchase screen opens, it answers, and beforeScreenEnds sees its result data first. */
	private BillingResult buy(PurchaseInfo info, Consumer<Intent> beforeScreenEnds) throws Exception {
		final BillingResult[] out = new BillingResult[1];
		ShadowActivity sa = shadowOf(activity);
		// A new intent-sender request object after this one shows the purchase screen was
		// launched; either that or an early result ends the wait below.
		ShadowActivity.IntentSenderRequest before = sa.getLastIntentSenderRequest();
		InAppBilling.purchaseItem(activity, r -> out[0] = r, "shop", info);
		await(() -> out[0] != null || sa.getLastIntentSenderRequest() != before);
		// Still null means the purchase screen opened instead of the purchase failing before it.
		if (out[0] == null) {
			ActivityResult screen = play.finishPurchase();
			// The callback may change the result data, or stop the server, before the result is
			// delivered.
			beforeScreenEnds.accept(screen.getResultData());
			// The result is delivered with the request code the screen was launched with, as the
			// Activity would receive it.
			activity.onActivityResult(sa.getLastIntentSenderRequest().requestCode, screen.getResultCode(), screen.getResultData());
			await(() -> out[0] != null);
		}
		return out[0];
	}

	private BillingResult buy(PurchaseInfo info) throws Exception {
		return buy(info, data -> { });
	}

	private List<String> confirmsFor(String sku) {
		// Keeps only the confirm bodies that mention the sku.
		return server.received("/confirm").stream().filter(b -> b.contains(sku)).collect(java.util.stream.Collectors.toList());
	}

	@Test
	public void soldPurchaseIsReservedConfirmedAndConsumed() throws Exception {
		// setSelling(true) lets the purchase be paid; the unpaid test leaves it off and gets a
		// cancel.
		play.setSelling(true);
		BillingResult result = buy(info("gem100", true, Locale.US));

		assertTrue(result.toString(), result.result);
		assertEquals("rp-gem100", result.returnParam);
		assertEquals("Purchase Successful!", result.error.statusMessage);
		assertEquals(1, confirmsFor("gem100").size());
		// Consuming and clearing the database happen after the result, so both are awaited.
		await(() -> plugin().getPurchases().getPurchaseList().isEmpty());
		await(() -> new BillingDBHelper(app).selectAll().isEmpty());
	}

	@Test
	public void unpaidPurchaseEndsCancelledWithLocalisedMessageAndNoFailLog() throws Exception {
		int logsBefore = server.received("/faillog").size();
		BillingResult result = buy(info("gem200", true, Locale.JAPAN));

		assertFalse(result.result);
		assertEquals(BillingError.STATUS_CODE_PURCHASE_CANCEL, result.error.status);
		assertEquals("購入がキャンセルされました。", result.error.statusMessage);
		assertTrue(plugin().getPurchases().getPurchaseList().isEmpty());
		assertTrue(confirmsFor("gem200").isEmpty());
		// Waits 300 ms so a late fail-log post would be counted.
		Thread.sleep(300);
		assertEquals(logsBefore, server.received("/faillog").size());
	}

	@Test
	public void restoreSendsOwnedPurchasesAndReturnsProducts() throws Exception {
		play.setSelling(true);
		// A non-consumable purchase stays owned, so the restore below can report it.
		assertTrue(buy(info("ticket", false, Locale.US)).result);

		RestoreRequest request = new RestoreRequest();
		request.restoreConfirmUrl = server.url("/restore");
		final RestoreResult[] out = new RestoreResult[1];
		InAppBilling.restoreItem(app, r -> out[0] = r, request);
		await(() -> out[0] != null);

		assertTrue(out[0].toString(), out[0].result);
		assertEquals(1, out[0].products.size());
		assertEquals("ticket", out[0].products.get(0).productId);
		// Status 0 is expected for the restored product.
		assertEquals(0, out[0].products.get(0).status);
		List<String> sent = server.received("/restore");
		assertTrue(sent.get(sent.size() - 1).contains("ticket"));
	}

	@Test
	public void alreadyOwnedPurchaseFailsAndIsSentToFailLog() throws Exception {
		play.setSelling(true);
		assertTrue(buy(info("sword", false, Locale.US)).result);
		int logsBefore = server.received("/faillog").size();

		// Buying the same non-consumable again fails with status 301, which is also sent to the
		// fail log.
		BillingResult again = buy(info("sword", false, Locale.US));

		assertFalse(again.result);
		assertEquals(301, again.error.status);
		await(() -> server.received("/faillog").size() > logsBefore);
		// The first fail-log body after the earlier count holds the new entry in its purchaseLogs
		// array.
		JSONObject log = new JSONObject(server.received("/faillog").get(logsBefore)).getJSONArray("purchaseLogs").getJSONObject(0);
		assertEquals("301", log.getString("statusCode"));
		assertEquals("sword", log.getString("productId"));
		assertEquals(app.getPackageName(), new JSONObject(server.received("/faillog").get(logsBefore)).getString("bundleId"));
	}

	@Test
	public void rejectedReservationShowsServerTextAndIsNotLogged() throws Exception {
		int logsBefore = server.received("/faillog").size();
		PurchaseInfo info = info("gem300", true, Locale.US);
		// An empty userHash makes the server reject the reservation, and its text is passed on as
		// the status message.
		info.userHash = "";

		BillingResult result = buy(info);

		assertFalse(result.result);
		assertEquals(BillingError.STATUS_CODE_RESERVATION_REJECT, result.error.status);
		assertEquals("userHash and productId are required", result.error.statusMessage);
		Thread.sleep(300);
		assertEquals(logsBefore, server.received("/faillog").size());
	}

	@Test
	public void unknownShopIsReportedInThePurchaseLanguage() throws Exception {
		final BillingResult[] out = new BillingResult[2];
		// An unknown shop name fails before any wait, so both results are checked right away in
		// each purchase's locale.
		InAppBilling.purchaseItem(activity, r -> out[0] = r, "nope", info("a", true, Locale.KOREA));
		InAppBilling.purchaseItem(activity, r -> out[1] = r, "nope", info("a", true, Locale.TRADITIONAL_CHINESE));

		assertEquals(101, out[0].error.status);
		assertEquals("오류가 발생했습니다. 잠시 후 다시 해 주세요.", out[0].error.statusMessage);
		assertEquals("發生錯誤。請再試一次。", out[1].error.statusMessage);
	}

	@Test
	public void failLogRestoreManagerConfirmsAndConsumesAStoredPurchase() throws Exception {
		play.setSelling(true);
		// Stopping the server just before the screen result is delivered keeps the confirmation
		// from reaching it, which ends in status 492 with the purchase kept in the database and
		// unconsumed.
		BillingResult result = buy(info("gem400", true, Locale.US), data -> server.stop());
		// Restarted so the fail-log retry can reach the server.
		server.restart();

		assertEquals(492, result.error.status);
		assertEquals(1, new BillingDBHelper(app).selectAll().size());
		assertFalse(plugin().getPurchases().getPurchaseList().isEmpty());

		// The period is a static field, so it is restored in finally to keep the shortened value
		// out of other tests.
		long period = FailLogRestoreManager.failRestorePeriod;
		FailLogRestoreManager.failRestorePeriod = 100;
		try {
			FailLogRestoreManager.start();
			// Waits until the manager has finished its pass and stopped running.
			await(() -> !FailLogRestoreManager.getInstance().isRunning());
		} finally {
			FailLogRestoreManager.failRestorePeriod = period;
		}
		assertEquals(1, confirmsFor("gem400").size());
		assertTrue(new BillingDBHelper(app).selectAll().isEmpty());
		assertTrue(plugin().getPurchases().getPurchaseList().isEmpty());
	}

	@Test
	public void forgedSignatureIsRefusedAndItsRetryKeepsFailing() throws Exception {
		play.setSelling(true);
		int logsBefore = server.received("/faillog").size();
		// Replacing the signature with a value the play object did not produce makes confirmation
		// fail.
		BillingResult result = buy(info("gem500", true, Locale.US), data -> data.putExtra("INAPP_DATA_SIGNATURE", "Zm9yZ2Vk"));

		assertFalse(result.result);
		assertEquals(BillingError.STATUS_CODE_CONFIRM_FAIL, result.error.status);
		await(() -> server.received("/faillog").size() > logsBefore);
		JSONObject log = new JSONObject(server.received("/faillog").get(logsBefore)).getJSONArray("purchaseLogs").getJSONObject(0);
		// The fail-log entry records status 401.
		assertEquals("401", log.getString("statusCode"));
		assertEquals(1, new BillingDBHelper(app).selectAll().size());

		// the fail-log retry confirms again, is refused again, logs that and keeps the purchase
		long period = FailLogRestoreManager.failRestorePeriod;
		FailLogRestoreManager.failRestorePeriod = 100;
		try {
			FailLogRestoreManager.start();
			await(() -> server.received("/faillog").size() > logsBefore + 1);
		} finally {
			// Stopped in finally, whether or not the wait succeeded, before the period is
			// restored.
			FailLogRestoreManager.stop();
			FailLogRestoreManager.failRestorePeriod = period;
		}
		log = new JSONObject(server.received("/faillog").get(logsBefore + 1)).getJSONArray("purchaseLogs").getJSONObject(0);
		assertEquals("401", log.getString("statusCode"));
		assertEquals("FailLogRestore_confirm_fail", log.getString("statusMsg"));
		assertEquals(1, new BillingDBHelper(app).selectAll().size());
		assertFalse(plugin().getPurchases().getPurchaseList().isEmpty());
	}

	@Test
	public void skuDetailsComeFromTheStoreForKnownIdsOnly() throws Exception {
		play.addProduct("gem100", "100 Gems", "$0.99");
		// Only ids the play object knows come back, so "unknown" is dropped.
		SkuDetailResult found = plugin().getSkuDetails(new ArrayList<String>(Arrays.asList("gem100", "unknown")));

		assertTrue(found.isSuccess());
		assertEquals(1, found.getSkuDetailList().size());
		assertTrue(found.getSkuDetailList().get(0).toString().contains("100 Gems"));
		// An empty id list is expected to give response -1.
		assertEquals(-1, plugin().getSkuDetails(new ArrayList<String>()).getResponse());
	}
}
