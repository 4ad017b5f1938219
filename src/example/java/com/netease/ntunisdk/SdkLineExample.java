package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.lgcore.api.LGCoreAPI;
import com.linecorp.lgcore.api.LGCoreAPIFactory;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.model.LGProductInfoModel;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.QueryRankInfo;
import com.netease.ntunisdk.base.ShareInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.User;
import jp.quatenex.common.android.billing.google.GoogleConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Does the UniSDK framework's part for the LINE channel plug-in and prints what it reported. */
@RunWith(RobolectricTestRunner.class)
public class SdkLineExample {

	@Test
	public void run() {
		Activity act = Robolectric.buildActivity(Activity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("lgworld2://open"))).setup().get();
		SdkLine sdk = new SdkLine(act);
		sdk.setPropStr("APPID", "LGWORLD2");
		sdk.setPropStr("APP_KEY", "example-key");
		sdk.setPropStr("CPID", "example-cp");
		sdk.init(code -> System.out.println("finishInit: " + code));

		// What the platform stand-in holds for this run.
		LGCoreAPI platform = LGCoreAPIFactory.lastInstance;
		platform.profile = new Profile("u100", "Aki", "https://cdn.test/u100.png", "playing");
		platform.servers = new LGLoginData.ServerAddress("https://proxy.test", "https://cdn.test");
		platform.friends.addAll(Arrays.asList(new User("f1", "Ben", null), new User("f2", "Cho", null)));
		// The in-game list holds the same User object as the first friend, f1, so the totals
		// printed below can be compared: two friends, one in game.
		platform.gameFriends.add(platform.friends.get(0));
		platform.products.add(new LGProductInfoModel("gem100", 120, "¥120", "JPY"));
		// A stored score of 300 for f1, beside the 120 that updateRank sends below.
		platform.putScore(11, "f1", 300);

		sdk.login();
		System.out.println("uid " + sdk.getLoginUid() + ", session " + sdk.getLoginSession() + ", authType "
				+ sdk.getAuthType() + ", proxy " + sdk.getPropStr("PROXYSERVER_ADDRESS"));
		sdk.queryMyAccount();
		sdk.queryFriendList();
		sdk.queryFriendListInGame();
		// Both counts are read as props with 0 as default, so a 0 here means the query set no
		// value.
		System.out.println("friends total " + sdk.getPropInt("NT_QUERY_FRIENDS_TOTAL", 0) + ", in game "
				+ sdk.getPropInt("NT_QUERY_FRIENDS_IN_GAME_TOTAL", 0));
		sdk.share(new ShareInfo(Collections.singletonList("f1"), "invite",
				Collections.singletonMap("en", "Join me"), null, null, null));
		sdk.updateRank("best", 120);
		sdk.queryRank(new QueryRankInfo());
		sdk.checkOrder(new OrderInfo("gem100", "order-1"));
		// The host Activity hands the store screen's result back to the plug-in.
		sdk.sdkOnActivityResult(GoogleConfig.requestCodePurchase, Activity.RESULT_OK, null);
		sdk.logout();

		// Every callback the plug-in reported is kept as a key/value entry and printed here, after
		// logout.
		for (Map.Entry<String, Object> r : sdk.results) {
			System.out.println(r.getKey() + ": " + r.getValue());
		}
	}
}
