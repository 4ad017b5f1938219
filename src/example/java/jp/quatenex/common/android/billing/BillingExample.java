package jp.quatenex.common.android.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation.ActivityResult;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayBillingStandIn;

import java.util.Locale;

import jp.quatenex.common.android.billing.google.BillingManagerGooglePlugin;
import jp.quatenex.common.android.billing.restore.model.RestoreRequest;
import jp.quatenex.common.android.billing.restore.model.RestoreResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ShopServer;

/**
 * The library caller's part, with Google Play and the shop server replaced by the stand-ins in
 * stubs/: one purchase from an Activity (Play answers unpaid, so it ends cancelled) and one restore.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingExample {

	/** The caller's Activity hands its results to the plugin. */
	public static class GameActivity extends Activity {
		/**
		 * Every activity result goes to the Google plugin, so the store screen's result reaches
		 * the purchase flow.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			((BillingManagerGooglePlugin) PG.GOOGLE.getPlugin()).handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PlayBillingStandIn play = new PlayBillingStandIn(app);
		ShopServer server = ShopServer.start(play.getPublicKey());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", PlayBillingStandIn.class.getName()), play);

		// The plugin is created before initBilling, and idle(300) lets the bind and setup
		// callbacks run on the main looper before the URLs are set.
		BillingManagerGooglePlugin.create();
		InAppBilling.initBilling(app);
		idle(300);
		InAppBilling.setFailLog(app, server.url("/faillog"));
		// The confirm URL carries a %s, left for the order id.
		InAppBilling.setShopServer("shop", new DefaultShopHandler(server.url("/reserve"), server.url("/confirm?orderId=%s")));

		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		PurchaseInfo info = new PurchaseInfo();
		info.userHash = "player-1";
		info.productId = "gem100";
		info.locale = Locale.US;
		info.returnParam = "slot=3";
		// One-slot arrays let the lambda store its result where the loop can see it.
		final BillingResult[] purchase = new BillingResult[1];
		InAppBilling.purchaseItem(activity, r -> purchase[0] = r, "shop", info);
		// At most 200 rounds of idle(20), about 4 s of sleep. The loop ends early once Play's
		// screen has been requested or the purchase already finished.
		for (int i = 0; i < 200 && shadowOf(activity).getLastIntentSenderRequest() == null && purchase[0] == null; i++) {
			idle(20);
		}
		System.out.println("reservations received by the shop server: " + server.received("/reserve"));
		// No result yet means the flow waits on the store screen. Its result is handed to the
		// activity with the request code of that screen's request, as the system would.
		if (purchase[0] == null) {
			ActivityResult screen = play.finishPurchase();
			System.out.println("Play purchase screen result code: " + screen.getResultCode());
			activity.onActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, screen.getResultCode(), screen.getResultData());
		}
		System.out.println("purchase: " + purchase[0]);

		RestoreRequest request = new RestoreRequest();
		request.restoreConfirmUrl = server.url("/restore");
		request.locale = Locale.US;
		final RestoreResult[] restore = new RestoreResult[1];
		// Uses the same activity, so it runs after the purchase has settled.
		InAppBilling.restoreItem(activity, r -> restore[0] = r, request);
		for (int i = 0; i < 200 && restore[0] == null; i++) {
			idle(20);
		}
		System.out.println("restore: " + restore[0]);
		System.out.println("fail logs received: " + server.received("/faillog"));
		server.stop();
	}

	/**
	 * Runs the main looper's queued work, sleeps so background threads can progress, then runs
	 * what they posted meanwhile.
	 */
	private static void idle(long ms) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
