/*
 * Drives SdkLine against an LGCoreAPI object taken from LGCoreAPIFactory.lastInstance, whose
 * fields (profile, servers, friends, products, loginAnswer, notices) each test sets to choose the
 * answers SdkLine receives. setUp reads that object only after init, when SdkLine is expected to
 * have created it. Results are read back by callback name through lastResult, and GrowthyManager's
 * private queues are read by reflection to check the sequence markers and custom events SdkLine
 * queues. Tests cover login and its failure codes, guest binding, purchases through checkOrder and
 * sdkOnActivityResult, friend and rank queries, sharing, notices, lifecycle hooks and exit.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.linecorp.common.android.growthy.GrowthyManager;
import com.linecorp.lgcore.api.LGCoreAPI;
import com.linecorp.lgcore.api.LGCoreAPIFactory;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.model.LGProductInfoModel;
import com.netease.ntunisdk.base.AccountInfo;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.QueryRankInfo;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.SkuDetailsInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.User;
import jp.quatenex.common.android.billing.google.GoogleConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkLineTest {

	private Activity act;
	private SdkLine sdk;
	private LGCoreAPI api;
	/**
	 * Starts at -99 so a test can tell whether the init callback ran at all; a successful init is
	 * expected to store 0.
	 */
	private int initCode = -99;

	@Before
	public void setUp() {
		// setup() takes the Activity through create, start and resume, so SdkLine gets a fully
		// started Activity.
		act = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("lgworld2://open"))).setup().get();
		sdk = new SdkLine(act);
		sdk.setPropStr("APPID", "LGWORLD2");
		sdk.setPropStr("APP_KEY", "key");
		sdk.setPropStr("CPID", "cp1");
		sdk.init(code -> initCode = code);
		api = LGCoreAPIFactory.lastInstance;
		api.profile = new Profile("u100", "Aki", "pic", "hello");
		api.servers = new LGLoginData.ServerAddress("https://proxy.test", "https://cdn.test");
		api.friends.addAll(Arrays.asList(new User("f1", "A", null), new User("f2", "B", null), new User("f3", "C", null)));
		// f2 is the only game friend, which is why the in-game friend query later returns one
		// entry.
		api.gameFriends.add(api.friends.get(1));
		// gem is the only known product and it is priced in JPY; orders for other ids or other
		// currencies are expected to end with status 9.
		api.products.add(new LGProductInfoModel("gem", 120, "¥120", "JPY"));
	}

	private Object last(String name) {
		return sdk.lastResult(name);
	}

	@SuppressWarnings("unchecked")
	private static List<JSONObject> growthyQueue(String field) throws Exception {
		Field f = GrowthyManager.class.getDeclaredField(field);
		f.setAccessible(true);
		return new ArrayList<JSONObject>((Collection<JSONObject>) f.get(GrowthyManager.getInstance()));
	}

	private static String lastSeq() throws Exception {
		List<JSONObject> q = growthyQueue("mSequentialEvents");
		// Returns the seqValue of the newest queued event; an empty queue makes get(-1) throw.
		return q.get(q.size() - 1).getString("seqValue");
	}

	@Test
	public void initSetsFeaturesStartsGrowthyAndFinishes() throws Exception {
		assertEquals(0, initCode);
		assertEquals(1, sdk.getPropInt("FEATURE_HAS_RANK", 0));
		assertEquals(1, sdk.getPropInt("FEATURE_HAS_QUERYSKUDETAILS", 0));
		assertTrue(GrowthyManager.getInstance().isInitialized());
		// The newest sequence marker after init is expected to be "_spl_".
		assertEquals("_spl_", lastSeq());
	}

	@Test
	public void loginSetsSessionPropsAndBindsGrowthy() throws Exception {
		assertEquals("not_login", sdk.getLoginSession());
		assertEquals("", sdk.getLoginUid());
		assertEquals(0, sdk.getAuthType());
		sdk.login();
		// A successful login reports 0 through loginDone.
		assertEquals(0, last("loginDone"));
		assertEquals("u100", sdk.getLoginUid());
		assertFalse(sdk.getLoginSession().isEmpty());
		// The session is also published as the SESSION prop, so both must match.
		assertEquals(sdk.getPropStr("SESSION"), sdk.getLoginSession());
		assertFalse(sdk.getPropStr("NT_OAUTH_ACCESS_TOKEN").isEmpty());
		assertEquals("https://proxy.test", sdk.getPropStr("PROXYSERVER_ADDRESS"));
		assertEquals("https://cdn.test", sdk.getPropStr("NT_CDN_SERVER"));
		// Auth type 1 here; the guest test shows 2 once api.lineAccount is false.
		assertEquals(1, sdk.getAuthType());
		assertEquals("u100", GrowthyManager.getInstance().getGrowthyClientInfo().mid);
		assertFalse(GrowthyManager.getInstance().isForceStop());
		assertEquals("_bl_", lastSeq());
		sdk.gameLoginSuccess();
		assertEquals("u100", last("gameLoginSuccess"));
		List<JSONObject> seq = growthyQueue("mSequentialEvents");
		// gameLoginSuccess is expected to queue two markers, "_al_" and then "_gs_", so the one
		// before the newest is checked too.
		assertEquals("_al_", seq.get(seq.size() - 2).getString("seqValue"));
		assertEquals("_gs_", lastSeq());
	}

	@Test
	public void loginFailuresReportCommandTimesThousandPlusStatus() {
		// Each failure is expected to report 1000 plus a per-status number, e.g. STAT_FAILURE
		// gives 1001 and STAT_LOGIN_CANCEL 1010, while STAT_GAME_EXIT reports -1; none of them
		// leaves a login.
		Object[][] cases = { { LGCoreStatus.STAT_FAILURE, 1001 }, { LGCoreStatus.STAT_LOGIN_CANCEL, 1010 },
				{ LGCoreStatus.STAT_REFRESH_APP_INFO, 1011 }, { LGCoreStatus.STAT_NEED_RESTART, 1012 },
				{ LGCoreStatus.STAT_GAME_EXIT, -1 } };
		for (Object[] c : cases) {
			api.loginAnswer = (LGCoreStatus) c[0];
			sdk.login();
			assertEquals(c[1], last("loginDone"));
			assertFalse(sdk.hasLogin());
		}
		api.loginAnswer = LGCoreStatus.STAT_SUCCESS;
		// A success status with no profile still fails, reporting plain 1000 and keeping the
		// session at not_login.
		api.profile = null;
		sdk.login();
		assertEquals(1000, last("loginDone"));
		assertEquals("not_login", sdk.getLoginSession());
	}

	@Test
	public void restartKeepsALoggedInSessionButCancelEndsIt() {
		sdk.login();
		api.loginAnswer = LGCoreStatus.STAT_NEED_RESTART;
		// NEED_RESTART after a successful login reports 1012 but keeps the user, whereas
		// LOGIN_CANCEL below ends the session and clears the uid.
		sdk.login();
		assertEquals(1012, last("loginDone"));
		assertEquals("u100", sdk.getLoginUid());
		api.loginAnswer = LGCoreStatus.STAT_LOGIN_CANCEL;
		sdk.login();
		assertEquals(1010, last("loginDone"));
		assertEquals("", sdk.getLoginUid());
	}

	@Test
	public void guestBindLeadsOnlyALoggedInGuestToLineLogin() {
		sdk.guestBind();
		// Before any login guestBind produces no result at all.
		assertTrue(sdk.results.isEmpty());
		api.lineAccount = false;
		sdk.login();
		assertEquals(2, sdk.getAuthType());
		assertEquals(GrowthyManager.LoginType.GUEST_LOGIN.getValue(), GrowthyManager.getInstance().getGrowthyClientInfo().loginType);
		sdk.guestBind();
		// Binding a logged-in guest adds two results and switches the auth type to 1; the repeat
		// call below adds none because the user is no longer a guest.
		assertEquals(2, sdk.results.size());
		assertEquals(1, sdk.getAuthType());
		sdk.guestBind();
		assertEquals(2, sdk.results.size());
	}

	@Test
	public void logoutClearsSessionOnBothSides() {
		sdk.login();
		sdk.logout();
		assertEquals(0, last("logoutDone"));
		assertEquals("not_login", sdk.getLoginSession());
		assertEquals(0, sdk.getAuthType());
		sdk.queryMyAccount();
		// Querying the account while logged out records the NOT_LOGGED_IN status code in the
		// NT_LINE_ERROR_CODE prop.
		assertEquals(LGCoreStatus.STAT_NOT_LOGGED_IN.getCode(), sdk.getPropInt("NT_LINE_ERROR_CODE", -1));
		// the failed profile request comes with no profile and still reports an empty account
		assertNull(((AccountInfo) last("queryMyAccountFinished")).getAccountId());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void querySkuDetailsReportsKnownProducts() {
		// Unknown ids such as "nope" are left out, so only gem comes back.
		sdk.querySkuDetails("inapp", Arrays.asList("gem", "nope"));
		List<SkuDetailsInfo> l = (List<SkuDetailsInfo>) last("querySkuDetailsDone");
		assertEquals(1, l.size());
		assertEquals("JPY", l.get(0).getCurrency());
		// An empty id list still produces a callback, with an empty list.
		sdk.querySkuDetails("inapp", Collections.<String>emptyList());
		assertTrue(((List<SkuDetailsInfo>) last("querySkuDetailsDone")).isEmpty());
	}

	@Test
	public void checkOrderStartsPurchaseAndReportsUnpaidThenPaid() {
		sdk.login();
		OrderInfo cancelled = new OrderInfo("gem", "o0");
		sdk.checkOrder(cancelled);
		// The purchase for this order is paid, but the cancelled screen result below is expected
		// to end it with status 3.
		api.sellNextPurchase();
		sdk.sdkOnActivityResult(GoogleConfig.requestCodePurchase, Activity.RESULT_CANCELED, null);
		assertEquals(3, cancelled.getOrderStatus());

		OrderInfo order = new OrderInfo("gem", "o1");
		sdk.checkOrder(order);
		// The first call discards the purchase screen started for the cancelled order, so the
		// second returns the one for order o1.
		shadowOf(act).getNextStartedActivityForResult();
		assertEquals(GoogleConfig.requestCodePurchase, shadowOf(act).getNextStartedActivityForResult().requestCode);
		// The new order has no result yet, so the last checkOrderDone is still the cancelled
		// order.
		assertEquals(cancelled, last("checkOrderDone"));
		// No sellNextPurchase was called for o1, so even RESULT_OK is expected to end with status
		// 3 and an STAT_BILLING_UNPAID reason.
		sdk.sdkOnActivityResult(GoogleConfig.requestCodePurchase, Activity.RESULT_OK, null);
		assertEquals(3, order.getOrderStatus());
		assertTrue(order.getOrderErrReason().contains("STAT_BILLING_UNPAID"));

		OrderInfo paid = new OrderInfo("gem", "o2");
		paid.setOrderCurrency("JPY");
		sdk.checkOrder(paid);
		api.sellNextPurchase();
		// A request code other than the purchase code is ignored: the last result stays o1 until
		// the matching code arrives.
		sdk.sdkOnActivityResult(GoogleConfig.requestCodePurchase + 1, Activity.RESULT_OK, null);
		assertEquals(order, last("checkOrderDone"));
		sdk.sdkOnActivityResult(GoogleConfig.requestCodePurchase, Activity.RESULT_OK, null);
		assertEquals(paid, last("checkOrderDone"));
		// Status 2 marks a paid order.
		assertEquals(2, paid.getOrderStatus());
	}

	@Test
	public void checkOrderEndsInStatus9ForWrongCurrencyOrUnknownProduct() {
		OrderInfo usd = new OrderInfo("gem", "o3");
		usd.setOrderCurrency("USD");
		sdk.checkOrder(usd);
		OrderInfo unknown = new OrderInfo("nope", "o4");
		sdk.checkOrder(unknown);
		for (OrderInfo o : new OrderInfo[] { usd, unknown }) {
			// A wrong currency and an unknown product end the same way, status 9 with
			// CURRENCY_NOT_CORRECT.
			assertEquals(9, o.getOrderStatus());
			assertEquals("CURRENCY_NOT_CORRECT", o.getOrderErrReason());
		}
		// No purchase screen is started for either order.
		assertNull(shadowOf(act).getNextStartedActivityForResult());
	}

	@Test
	public void activityResultBeforeInitIsDropped() {
		SdkLine fresh = new SdkLine(act);
		// This SdkLine never ran init, so the activity result must produce no result.
		fresh.sdkOnActivityResult(GoogleConfig.requestCodePurchase, Activity.RESULT_OK, null);
		assertTrue(fresh.results.isEmpty());
	}

	@Test
	public void queryMyAccountReportsProfile() {
		sdk.login();
		sdk.queryMyAccount();
		AccountInfo a = (AccountInfo) last("queryMyAccountFinished");
		assertEquals("u100", a.getAccountId());
		assertEquals("Aki", a.getNickname());
		assertEquals("hello", a.getStatusMessage());
		// A successful profile request resets the error code prop to 0.
		assertEquals(0, sdk.getPropInt("NT_LINE_ERROR_CODE", -1));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void friendQueriesPageAndResetTotals() {
		sdk.login();
		// Start index 1 with count 1 selects only the second friend, f2, while the total still
		// counts all three friends.
		sdk.setPropInt("NT_QUERY_FRIENDS_START_INDEX", 1);
		sdk.setPropInt("NT_QUERY_FRIENDS_COUNT", 1);
		sdk.queryFriendList();
		List<AccountInfo> page = (List<AccountInfo>) last("queryFriendListFinished");
		assertEquals(1, page.size());
		assertEquals("f2", page.get(0).getAccountId());
		assertEquals(3, sdk.getPropInt("NT_QUERY_FRIENDS_TOTAL", -1));
		sdk.queryFriendListInGame();
		assertEquals(1, ((List<AccountInfo>) last("queryFriendListInGameFinished")).size());
		assertEquals(1, sdk.getPropInt("NT_QUERY_FRIENDS_IN_GAME_TOTAL", -1));

		sdk.logout();
		// After logout both queries return empty lists and reset both totals to 0.
		sdk.queryFriendList();
		sdk.queryFriendListInGame();
		assertTrue(((List<AccountInfo>) last("queryFriendListFinished")).isEmpty());
		assertEquals(0, sdk.getPropInt("NT_QUERY_FRIENDS_TOTAL", -1));
		assertEquals(0, sdk.getPropInt("NT_QUERY_FRIENDS_IN_GAME_TOTAL", -1));
	}

	@Test
	public void shareSendsToFriendsOnly() {
		sdk.login();
		sdk.share(new ShareInfo(Arrays.asList("f1"), "t1", null, null, null, null));
		assertEquals(true, last("shareFinished"));
		assertEquals("t1", api.sentMessages.get(0).templateId);
		// "stranger" is not among api.friends, so sharing to it reports false.
		sdk.share(new ShareInfo(Arrays.asList("stranger"), "t1", null, null, null, null));
		assertEquals(false, last("shareFinished"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void updatedScoreComesBackInRank() {
		// Before login the score update reports false and the rank query returns an empty list.
		sdk.updateRank("best", 50);
		assertEquals(false, last("updateRankFinished"));
		sdk.queryRank(new QueryRankInfo());
		assertTrue(((List<AccountInfo>) last("queryRankFinished")).isEmpty());

		sdk.login();
		// f1's score of 300 beats the user's 120, so the rank is expected to list f1 first and the
		// user second.
		api.putScore(11, "f1", 300);
		sdk.updateRank("best", 120);
		assertEquals(true, last("updateRankFinished"));
		sdk.queryRank(new QueryRankInfo());
		List<AccountInfo> rank = (List<AccountInfo>) last("queryRankFinished");
		assertEquals(2, rank.size());
		assertEquals("f1", rank.get(0).getAccountId());
		assertEquals("u100", rank.get(1).getAccountId());
		// getRankScore returns a floating value, compared with a delta of 0.
		assertEquals(120, rank.get(1).getRankScore(), 0);
	}

	@Test
	public void getNoticeHandsOnNewOrForcedNotices() {
		api.notices.add("maintenance");
		// The notice is new, so even an unforced request is expected to hand it on; the forced
		// request below hands it on again.
		sdk.getNotice(false);
		assertTrue(((String) last("getNoticeMsgDone")).contains("maintenance"));
		sdk.getNotice(true);
		assertTrue(((String) last("getNoticeMsgDone")).contains("maintenance"));
	}

	@Test
	public void showBoardOpensTheBoard() {
		sdk.showBoard("event", "term1", "News");
		assertEquals("term1", api.shownBoards.get(0).termId);
	}

	@Test
	public void customEventsGoToGrowthyAndBadJsonIsDropped() throws Exception {
		// Flushing an empty queue leaves it empty.
		sdk.flushCustomEvents();
		assertTrue(growthyQueue("mEvents").isEmpty());
		// Text that is not valid JSON is dropped instead of queued.
		sdk.trackCustomEvent("bad", "{not json");
		sdk.trackCustomEvent("buy", "{\"item\":\"gem\"}");
		List<JSONObject> q = growthyQueue("mEvents");
		assertEquals(1, q.size());
		// The parsed JSON is expected under the event's "params" key.
		assertEquals("gem", q.get(0).getJSONObject("params").getString("item"));
		sdk.flushCustomEvents();
		assertTrue(growthyQueue("mEvents").isEmpty());
	}

	@Test
	public void lifecyclePassesLeaveHintAndStopsGrowthyWhenLoggedIn() {
		sdk.login();
		// The leave hint before pause marks the pause as user-initiated, which also appears as
		// "byUser":true in the logged pause message.
		sdk.sdkOnUserLeaveHint();
		sdk.sdkOnPause();
		assertTrue(api.paused && api.pausedByUser);
		assertTrue(ShadowLog.getLogsForTag("UniSDK line").stream().anyMatch(l -> l.msg.startsWith("onGamePause is called") && l.msg.contains("\"byUser\":true")));
		assertTrue(GrowthyManager.getInstance().isForceStop());
		sdk.sdkOnResume();
		assertFalse(api.paused);
		assertTrue(ShadowLog.getLogsForTag("UniSDK line").stream().anyMatch(l -> l.msg.startsWith("onGameResume is called")));
		assertFalse(GrowthyManager.getInstance().isForceStop());
		// A pause with no leave hint before it reports pausedByUser as false.
		sdk.sdkOnPause();
		assertFalse(api.pausedByUser);
	}

	@Test
	public void exitEndsGameAndDisposesCore() throws Exception {
		sdk.login();
		// Exit is expected to dispose the API object and force-stop GrowthyManager.
		sdk.exit();
		assertTrue(api.disposed);
		assertTrue(GrowthyManager.getInstance().isForceStop());
	}

	@Test
	public void debugModeCopiesConfigToSdcard() throws Exception {
		sdk.setDebugMode(true);
		// Debug mode is expected to copy the LGConfig.properties asset byte for byte to linegame/
		// on external storage.
		File f = new File(Environment.getExternalStorageDirectory(), "linegame/LGConfig.properties");
		byte[] asset = act.getAssets().open("LGConfig.properties").readAllBytes();
		assertTrue(Arrays.equals(asset, Files.readAllBytes(f.toPath())));
	}
}
