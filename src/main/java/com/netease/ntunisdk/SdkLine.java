/*
 * Connects the SdkBase contract to the LGCoreAPI game SDK and to GrowthyManager event tracking.
 * init creates the LGCoreAPI with MyLGCoreListener, which receives login, restart, exit, billing
 * and notice callbacks. The LGChannelAPIListener field receives profile, friend and message
 * results. Each callback turns its result into SdkBase properties followed by a matching ...Done
 * or ...Finished call. Login state is kept in base properties (UIN, SESSION) and the authType
 * field, which getAuthType and guestBind read. init must run first, because most methods use
 * lgCoreAPI or mGrowthyManager without a null check, and the lifecycle hooks pass pause and resume
 * on to both.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.linecorp.common.android.growthy.GrowthyManager;
import com.linecorp.game.commons.android.LGTxid;
import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;
import com.linecorp.game.ranking.android.domain.ScoreWithId;
import com.linecorp.lgcore.Callback;
import com.linecorp.lgcore.api.LGCoreAPI;
import com.linecorp.lgcore.api.LGCoreAPIFactory;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.listener.LGChannelAPIListener;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.model.LGGetFriendsRequestModel;
import com.linecorp.lgcore.model.LGGetSortedScoreModel;
import com.linecorp.lgcore.model.LGInAppBillingModel;
import com.linecorp.lgcore.model.LGLanBoardModel;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.model.LGProductInfoModel;
import com.linecorp.lgcore.model.LGSendMessageModel;
import com.linecorp.lgcore.model.LGSetScoreModel;
import com.netease.ntunisdk.base.AccountInfo;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.QueryRankInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.SkuDetailsInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.User;
import jp.line.android.sdk.model.Users;
import jp.quatenex.common.android.billing.google.GoogleConfig;

import org.json.JSONException;
import org.json.JSONObject;

/** UniSDK for LINE */
public class SdkLine extends SdkBase {
    
    private static final String TAG = "UniSDK line";
    /**
     * Set by setDebugMode and read only there, to decide whether the bundled config file is copied
     * to external storage.
     */
    private boolean debugMode = false; // 调试模式

    /**
     * Null until init creates it; sdkOnActivityResult is the one method that checks for that.
     */
    private LGCoreAPI lgCoreAPI = null;
    /**
     * Set only on a successful onGameStart, where its server addresses are copied into properties.
     */
    private LGLoginData lgLoginData = null;
    /**
     * First obtained in init with only the application context, then replaced in onGameStart by an
     * instance bound to the logged-in user's mid and login type.
     */
    private GrowthyManager mGrowthyManager;
    /**
     * Passed unchanged to LGCoreAPIFactory.createInstance.
     */
    private int connectionTimeout = 10000;
    /**
     * Copied from LGLoginData.authType() on login; getAuthType maps true to 1 and false to 2, and
     * guestBind treats 1 as an account that needs no binding.
     */
    private boolean authType = false;
    /**
     * Single instance shared by init, which registers it with LGCoreAPI, and checkOrder, which
     * stores the pending order on it for onInAppBillingResult.
     */
    private MyLGCoreListener lgCoreListener = new MyLGCoreListener();
    /**
     * Receives the asynchronous results of queryMyAccount, queryFriendList, queryFriendListInGame
     * and share; every handler except onGetProfilesAsyncComplete first stores the raw status in
     * NT_LINE_ERROR_CODE.
     */
    private LGChannelAPIListener lgChannelAPIListener = new LGChannelAPIListener() {

        @Override
        public void onGetMyProfileAsyncComplete(int status, String statusMessage, Profile myProfile) {

            Log.d(TAG, "status:" + status + ", statusMessage:" + statusMessage);
            Log.d(TAG, "myProfile:" + myProfile);
            setPropInt("NT_LINE_ERROR_CODE", status);
            // An AccountInfo is reported even when no profile came back, left empty, so callers
            // always get queryMyAccountFinished.
            AccountInfo accountInfo = new AccountInfo();
            if (myProfile != null) {
                accountInfo.setAccountId(myProfile.mid);
                accountInfo.setNickname(myProfile.displayName);
                accountInfo.setIcon(myProfile.pictureUrl);
                accountInfo.setStatusMessage(myProfile.statusMessage);
            }
            queryMyAccountFinished(accountInfo);
        }

        @Override
        public void onGetMyFriendsAsyncComplete(int status, String statusMessage, Users friendsList) {
            Log.d(TAG, "status:" + status + ", statusMessage:" + statusMessage);
            Log.d(TAG, "STAT_SUCCESS value:" + LGCoreStatus.STAT_SUCCESS.getCode());
            setPropInt("NT_LINE_ERROR_CODE", status);
            List<AccountInfo> accountInfoList = new ArrayList<AccountInfo>();
            // A null list or a total of 0 both give an empty list, and NT_QUERY_FRIENDS_TOTAL then
            // keeps the 0 that queryFriendList set before sending the request.
            if (friendsList != null && friendsList.total > 0) {
                Log.d(TAG, String.format("count:%s,total:%s", friendsList.count, friendsList.total));
                setPropInt("NT_QUERY_FRIENDS_TOTAL", friendsList.total);
                List<jp.line.android.sdk.model.User> userList = friendsList.userList;

                for (jp.line.android.sdk.model.User user : userList) {
                    String mid = user.mid;
                    String displayName = user.displayName;
                    String pictureUrl = user.pictureUrl;

                    // Only id, nickname and icon are copied for friends; unlike the own-profile
                    // result, no status message is set.
                    AccountInfo accountInfo = new AccountInfo();
                    accountInfo.setAccountId(mid);
                    accountInfo.setNickname(displayName);
                    accountInfo.setIcon(pictureUrl);
                    accountInfoList.add(accountInfo);

                }
            } else {
                Log.d(TAG, "queryFriendList failed...");
            }
            queryFriendListFinished(accountInfoList);
        }

        @Override
        public void onGetMyGameFriendsAsyncComplete(int status, String statusMessage, Users friendsList) {
            Log.d(TAG, "status:" + status + ", statusMessage:" + statusMessage);
            Log.d(TAG, "STAT_SUCCESS value:" + LGCoreStatus.STAT_SUCCESS.getCode());
            setPropInt("NT_LINE_ERROR_CODE", status);
            List<AccountInfo> accountInfoList = new ArrayList<AccountInfo>();
            // Same conversion as onGetMyFriendsAsyncComplete, but the total goes to
            // NT_QUERY_FRIENDS_IN_GAME_TOTAL and the list to queryFriendListInGameFinished.
            if (friendsList != null && friendsList.total > 0) {
                Log.d(TAG, String.format("count:%s,total:%s", friendsList.count, friendsList.total));
                setPropInt("NT_QUERY_FRIENDS_IN_GAME_TOTAL", friendsList.total);
                List<jp.line.android.sdk.model.User> userList = friendsList.userList;

                for (jp.line.android.sdk.model.User user : userList) {
                    String mid = user.mid;
                    String displayName = user.displayName;
                    String pictureUrl = user.pictureUrl;

                    AccountInfo accountInfo = new AccountInfo();
                    accountInfo.setAccountId(mid);
                    accountInfo.setNickname(displayName);
                    accountInfo.setIcon(pictureUrl);
                    accountInfoList.add(accountInfo);

                }
            } else {
                Log.d(TAG, "queryFriendList failed...");
            }
            queryFriendListInGameFinished(accountInfoList);
        }

        // Results here are dropped; no method of this class requests profiles.
        @Override
        public void onGetProfilesAsyncComplete(int status, String statusMessage, Users profiles) {


        }

        @Override
        public void onSendMessageAsyncComplete(int status, String statusMessage) {
            Log.d(TAG, "status:" + status + ", statusMessage:" + statusMessage);
            setPropInt("NT_LINE_ERROR_CODE", status);
            // Only the exact success code counts as a sent share; on failure the status stays
            // readable in NT_LINE_ERROR_CODE.
            if (status == LGCoreStatus.STAT_SUCCESS.getCode()) {
                shareFinished(true);
            } else {
                shareFinished(false);
            }
        }


    };




    /**
     * SdkBase keeps the context as myCtx; init later casts it to Activity, so an Activity must be
     * passed.
     */
    public SdkLine(Context ctx) {
        super(ctx);
    }

    @Override
    // init SDK
    public void init(OnFinishInitListener initListner) {
        Log.d(TAG, "init line...");
        // Capabilities are advertised to the SdkBase layer before the SDK instance exists.
        setPropInt("FEATURE_HAS_LOGOUT", 1);
        setPropInt("FEATURE_HAS_FRIEND", 1);
        setPropInt("FEATURE_HAS_SHARE", 1);
        setPropInt("FEATURE_HAS_RANK", 1);
        setPropInt("FEATURE_HAS_GUEST_BIND", 1);
        setPropInt("FEATURE_HAS_QUERYSKUDETAILS", 1);
        // APPID, APP_KEY and CPID must be configured before init; CPID is passed here as the GCM
        // project number and is reused as a billing argument in checkOrder.
        String appId = getPropStr("APPID");
        String configKey = getPropStr("APP_KEY");
        String gcmProjectNumber = getPropStr("CPID");

        lgCoreAPI = LGCoreAPIFactory.createInstance(myCtx, appId, connectionTimeout,
                configKey, gcmProjectNumber, lgCoreListener);
        // Growthy starts without a user; onGameStart swaps in a user-bound instance after login.
        mGrowthyManager = GrowthyManager.getInstance(myCtx.getApplicationContext());
        // Needs myCtx to be an Activity, because the launch intent's data URI is saved for
        // Growthy.
        GrowthyManager.saveLaunchUri(myCtx.getApplicationContext(), ((Activity) myCtx).getIntent()
                .getData());
        Log.d(TAG, "init success...");
        // Success is reported synchronously, without waiting for any network result, and before
        // the first Growthy sequence event is tracked.
        initListner.finishInit(0);
        mGrowthyManager.trackSequentialEvent("_ini_", "_spl_");
    }

    //调试模式设置，设置为true后会把配置文件复制到SD卡
    @Override
    public void setDebugMode(boolean v) {
        debugMode = v;
        if (debugMode) {
            // copy to SDCARD for debug
            setConfigFileToSdcard();
        }
    }
    /**
     * Copies the bundled LGConfig.properties asset to linegame/LGConfig.properties under external
     * storage and creates the folder when it is missing. An IOException is only logged, so debug
     * mode stays on even if the copy fails.
     */
    private void setConfigFileToSdcard() {
        AssetManager am = null;
        InputStream is = null;
        byte[] buffer = null;

        try {
            am = myCtx.getAssets();
            is = am.open("LGConfig.properties");
            int size = is.available();
            buffer = new byte[size];

            String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            String loadFilePath =
                    baseDir + File.separator + "linegame";
            File file = new File(loadFilePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            String loadFile =
                    baseDir + File.separator + "linegame" + File.separator
                            + "LGConfig.properties";
            Log.d(TAG, "path:" + loadFile);
            File outfile = new File(loadFile);
            // try-with-resources closes the output file, and the finally closes the asset stream
            // even when a write throws.
            try (FileOutputStream fos = new FileOutputStream(outfile)) {
                for (int c = is.read(buffer); c != -1; c = is.read(buffer)) {
                    fos.write(buffer, 0, c);
                }
            } finally {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            Log.e(TAG, "Fail to copy the file to SDCARD.");
        }
    }

    // called when login
    @Override
    public void login() {
        Log.d(TAG, "login...");
        // The result arrives later in MyLGCoreListener: onGameStart on success, or onGameRestart
        // on cancel or restart.
        lgCoreAPI.login(myCtx);

    }

    // called when guest bind
	@Override
	public void guestBind() {
		// Only a logged-in guest is led to account login. Auth type 1 (authType true) counts as
		// already bound, 2 starts leadLineLogin, and not being logged in does nothing.
		if(hasLogin()){
			if(1==getAuthType()){
				Log.d(TAG,"not guest login");
			} else {
			    Log.d(TAG,"leadLineLogin...");
				lgCoreAPI.leadLineLogin(myCtx);
			}				
		}else{
			Log.d(TAG,"not login...");
		}
		
	}

    // get session
    @Override
    public String getLoginSession() {
        // Returns the literal not_login, whereas getLoginUid returns an empty string when not
        // logged in.
        if (!hasLogin()) {
            return "not_login";
        }
        // SESSION holds the verifyToken stored by onGameStart.
        return getPropStr("SESSION");
    }

    // get UIN
    @Override
    public String getLoginUid() {
        if (!hasLogin()) {
            return "";
        }
        return getPropStr("UIN");
    }


    @Override
    public void querySkuDetails(String istype, List<String> itemlistOrigin) {
        if(!itemlistOrigin.isEmpty()){
            Log.d(TAG, "querySkuDetails");
        }else{
            Log.d(TAG, "querySkuDetails, sku empty");
        }
        // getProductsInfo returns its list directly, so querySkuDetailsDone fires once within this
        // call; an empty sku list yields an empty result.
        List<LGProductInfoModel> productInfos = lgCoreAPI.getProductsInfo(itemlistOrigin);
        List<SkuDetailsInfo> skuDetailsList = new ArrayList<SkuDetailsInfo>();
        for(LGProductInfoModel productInfo: productInfos){
            Log.d(TAG, "product:" + productInfo);
            // Only id, price, display price and currency are mapped; the other SkuDetailsInfo
            // fields are given empty strings.
            SkuDetailsInfo info = new SkuDetailsInfo(productInfo.productId(), "", productInfo.price(), productInfo.displayPrice(), productInfo.currency(), "", "");
            skuDetailsList.add(info);
        }
        querySkuDetailsDone(skuDetailsList);
    }

    @Override
	public void checkOrder(OrderInfo order) {
		// The price shown is the unit price times count; it is only logged.
		Log.d(TAG, String.format("orderId:%s,pid:%s,price:%s,orderEtc:%s", order.getOrderId(),
				order.getProductId(), order.getProductPrice() * order.getCount(), order.getOrderEtc()));
		// The current time, as Timestamp.toString, becomes the first billing argument.
		Timestamp ts = new Timestamp(System.currentTimeMillis());

		List<String> sku = new ArrayList<String>();
		sku.add(order.getProductId());
		// Only the first product returned for the order's id is used below.
		List<LGProductInfoModel> productInfos = lgCoreAPI.getProductsInfo(sku);

        // doVerify starts before the purchase, and its callback only logs, so its result has no
        // effect on the order flow.
        lgCoreAPI.doVerify(new Callback<String>() {
            @Override
            public void call(final String p) { Log.d(TAG, "doVerify end"); }
        });
		if (productInfos.isEmpty() == false) {
			LGProductInfoModel productInfo = productInfos.get(0);

			Log.d(TAG, "product:" + productInfo);
			// An unset order currency accepts the product's currency, while a set one must match
			// it exactly. Otherwise the order ends with status 9 and CURRENCY_NOT_CORRECT and no
			// purchase starts.
			if (TextUtils.isEmpty(order.getOrderCurrency())) {
			    Log.d(TAG, "order currency is not set");
				LGInAppBillingModel lgInAppBillingModel = LGInAppBillingModel.create(ts.toString(), getPropStr("CPID"),
						order.getProductId(), productInfo.currency(), productInfo.price(), order.getOrderId(), "0", false);
				// The order must be stored on the listener before doInAppPurchase, because
				// onInAppBillingResult updates and reports this stored order.
				lgCoreListener.setOrder(order);

				Log.d(TAG, "lgInAppBillingModel:" + lgInAppBillingModel.toString());
				lgCoreAPI.doInAppPurchase(lgInAppBillingModel);
			} else if (order.getOrderCurrency().equals(productInfo.currency())) {
			    Log.d(TAG, "product currency is " + productInfo.currency());
				LGInAppBillingModel lgInAppBillingModel = LGInAppBillingModel.create(ts.toString(), getPropStr("CPID"),
						order.getProductId(), productInfo.currency(), productInfo.price(), order.getOrderId(), "0", false);
				lgCoreListener.setOrder(order);

				Log.d(TAG, "lgInAppBillingModel:" + lgInAppBillingModel.toString());
				lgCoreAPI.doInAppPurchase(lgInAppBillingModel);
			} else {
				Log.d(TAG, "product currency is not " + productInfo.currency());
				order.setOrderStatus(9);
				order.setOrderErrReason("CURRENCY_NOT_CORRECT");
				checkOrderDone(order);
			}

		} else {
			// An unknown product ends the order with the same status 9 and error reason as a
			// currency mismatch.
			Log.d(TAG, "product info is empty");
			order.setOrderStatus(9);
			order.setOrderErrReason("CURRENCY_NOT_CORRECT");
			checkOrderDone(order);
		}

	}

	/**
	 * SHOULDSCCPAUSED is set to 1 by sdkOnUserLeaveHint and reset to 0 by sdkOnResume. Pausing
	 * therefore tells LGCoreAPI whether a leave hint came before the pause; with the property
	 * unset, the default 0 gives false.
	 */
	private boolean getShouldSccPaused(){
        int flag = getPropInt("SHOULDSCCPAUSED", 0);
        Log.d(TAG, "getShouldSccPaused:" + flag);
        return flag != 0;
    }

    // logout API
    @Override
    public void logout() {
        Log.d(TAG, "logout...");
        // 此处删除LINE登录信息
        lgCoreAPI.deleteAuthInfo(true);
        resetCommonProp();
        logoutDone(0);
    }

    @Override
    public void openManager() {

    }

    // called when SDK onResume
    @Override
    public void sdkOnResume() {
        if(myCtx != null){
            Log.d(TAG, "sdkOnResume...");
            // Clears the leave-hint flag, so a later pause without a new hint passes false.
            setPropInt("SHOULDSCCPAUSED", 0);
            lgCoreAPI.resume(myCtx);
            // Growthy restarts only for a logged-in user, matching the condition under which
            // sdkOnPause stops it.
            if(mGrowthyManager != null && mGrowthyManager.isInitialized() && hasLogin()){
                mGrowthyManager.start();
            }
        }

    }

    // called when SDK onPause
    @Override
    public void sdkOnPause(){
        if (myCtx != null) {
            Log.d(TAG, "sdkOnPause...");
            lgCoreAPI.pause(myCtx, getShouldSccPaused());
        }
        // Pending events are flushed before tracking stops; when not logged in, both steps are
        // skipped.
        if (mGrowthyManager != null && mGrowthyManager.isInitialized() && hasLogin()) {
            mGrowthyManager.flushAllEvents();
            mGrowthyManager.stop();
        }

	}

    @Override
    public void sdkOnUserLeaveHint(){
        Log.d(TAG, "sdkOnUserLeaveHint...");
        setPropInt("SHOULDSCCPAUSED", 1);
    }

    // called when SDK onExit
    @Override
    public void exit() {
        // The game-end event is tracked first, so it is included in the flush before Growthy stops
        // and lgCoreAPI is disposed.
        afterGameEnd();
        mGrowthyManager.flushAllEvents();
        mGrowthyManager.stop();
        lgCoreAPI.dispose();

    }

    /**
     * Receives the LGCoreAPI callbacks registered in init. It holds the order from the latest
     * checkOrder, so a second checkOrder before a billing result replaces the order that result
     * will report.
     */
    class MyLGCoreListener implements LGCoreListener {

        private OrderInfo order;

        public void setOrder(OrderInfo order) {
            this.order = order;
        }

        // login callback
        @Override
        public void onGameStart(int command, int status, LGLoginData data) {

            Log.d(TAG, "onGameStart is called. command:" + command + ", status:" + status);
            // Login succeeds only when the status is STAT_SUCCESS and data is non-null; either
            // failure resets properties and reports an error code.
            if (status == LGCoreStatus.STAT_SUCCESS.getCode()) {
                Log.d(TAG, "Get login data. data:" + data);
                if (data != null) {
                    Log.d(TAG, "mid:" + data.profile().mid + ",type:" + data.authType());
                    lgLoginData = data;
                    // UIN, SESSION and the access token become readable through getLoginUid and
                    // getLoginSession once setLoginStat(1) marks the login.
                    setPropStr("UIN", data.profile().mid);
                    setPropStr("SESSION", data.verifyToken());
                    setPropStr("NT_OAUTH_ACCESS_TOKEN", data.accessToken());

                    setLoginStat(1);

                    // get api url
                    String apiUrl = lgLoginData.serverAddress().LGPROXYSERVER_ADDRESS;
                    Log.d(TAG, "LGPROXYSERVER_ADDRESS:" + apiUrl);
                    setPropStr("PROXYSERVER_ADDRESS", apiUrl);
                    setPropStr("NT_CDN_SERVER", lgLoginData.serverAddress().CDNSERVER_ADDRESS);
                    // Kept for getAuthType and guestBind after the login callback returns.
                    authType = data.authType();

                    // Replaces the init-time instance with one bound to this user, so later
                    // tracking, flushes, sdkOnPause and exit act on the user-bound instance.
                    mGrowthyManager = GrowthyManager.getInstance(myCtx.getApplicationContext(),
                            data.profile().mid, data.loginType());
                    mGrowthyManager.start();
                    mGrowthyManager.trackSequentialEvent("_ini_", "_bl_");

                    loginDone(0);
                } else {
                    Log.d(TAG, "other error");
                    resetCommonProp();
                    // Failure codes combine command and status as command*1000+status; for
                    // example, command 2 with status 7 gives 2007.
                    loginDone(command * 1000 + status);
                }
            } else {
                // failure
                Log.d(TAG, "other error");
                resetCommonProp();
                loginDone(command * 1000 + status);
            }

        }

        // pause callback
        @Override
        public void onGamePause(int command, int status, JSONObject errJson, JSONObject rstData) {
            Log.d(TAG,
                    "onGamePause is called. command:" + command + ", status:" + status
                            + ", errJson:" + errJson.toString() + ", rstData:"
                            + rstData.toString());

        }

        // resume callback
        @Override
        public void onGameResume(int command, int status, JSONObject errJson, JSONObject rstData) {
            Log.d(TAG,
                    "onGameResume is called. command:" + command + ", status:" + status
                            + ", errJson:" + errJson.toString() + ", rstData:"
                            + rstData.toString());

        }

        @Override
        public void onGameRestart(int command, int status, JSONObject errJson, JSONObject rstData) {
            Log.d(TAG,
                    "onGameRestart is called. command:" + command + ", status:" + status
                            + ", errJson:" + errJson.toString() + ", rstData:"
                            + rstData.toString());
            // Three outcomes are all reported through loginDone with command*1000+status: a
            // cancelled login, an app-info refresh, and any other restart request. Only the last
            // keeps the login properties when a user is logged in.
            if (command == LGCoreCommand.CMD_LOGIN.getCode()
                    && status == LGCoreStatus.STAT_LOGIN_CANCEL.getCode()) {
                Log.d(TAG, "User canceled login.");
                resetCommonProp();
                loginDone(command * 1000 + status);
            }else if (status == LGCoreStatus.STAT_REFRESH_APP_INFO.getCode()) {
            	 Log.d(TAG,
                         "onGameRestart is called. command:" + command + ", status:" + status
                                 + ", errJson:" + errJson.toString() + ", rstData:"
                                 + rstData.toString());
            	 resetCommonProp();
            	 loginDone(command * 1000 + status);
			} else {
                // Need restart application
                Log.d(TAG, "Do restart!");
                // When a user is logged in, the login properties survive; otherwise they are
                // cleared as in the other branches.
                if (!hasLogin()) {
                    resetCommonProp();
                }
                loginDone(command * 1000 + status);
            }

        }

        @Override
        public void onGameExit(int command, int status, JSONObject errJson, JSONObject rstData) {
            Log.d(TAG,
                    "onGameExit is called. command:" + command + ", status:" + status
                            + ", errJson:" + errJson.toString() + ", rstData:"
                            + rstData.toString());
            // Exit is reported to the game as a login result of -1 after the login properties are
            // cleared.
            resetCommonProp();
            loginDone(-1);
        }

        @Override
        public void onInAppBillingResult(int command, int status, JSONObject errJson,
                JSONObject rstData) {
            Log.d(TAG,
                    "onInAppBillingResult is called. command:" + command + ", status:" + status
                            + ", errJson:" + errJson.toString() + ", rstData:"
                            + rstData.toString());
            // Success marks the stored order with status 2; any other status marks it 3 and uses
            // the error JSON as the reason. Both branches need setOrder to have run in checkOrder
            // first.
            if (status == LGCoreStatus.STAT_SUCCESS.getCode()) {
                Log.d(TAG, "pay callback success...");
                order.setOrderStatus(2);
                checkOrderDone(order);
            } else {
                Log.d(TAG, "pay callback fail...");
                order.setOrderStatus(3);
                order.setOrderErrReason(errJson.toString());
                checkOrderDone(order);
            }
        }

        @Override
        public void onNoticeResult(int command, int status, JSONObject errJson, JSONObject rstData) {
            Log.d(TAG,
                    "onNoticeResult is called. command:" + command + ", status:" + status
                            + ", errJson:" + errJson.toString() + ", rstData:"
                            + rstData.toString());
            // The notice result JSON is passed on as a string.
            getNoticeMsgDone(rstData.toString());
        }



    }


    // get channel
    @Override
    public String getChannel() {
        return "line";
    }

	@Override
	public String getSDKVersion() {
		// The same version string is returned for both the SDK and UniSDK version queries.
		return "0.7.2.163";
	}

	@Override
    // get unisdk version
    protected String getUniSDKVersion() {
        return "0.7.2.163";
    }

    @Override
    public void upLoadUserInfo() {

    }


    @Override
    public void queryMyAccount() {
        Log.d(TAG, "queryMyAccount is called.");
        // The result arrives in onGetMyProfileAsyncComplete.
        lgCoreAPI.getMyProfile(lgChannelAPIListener);
    }

    @Override
	public void queryFriendList() {
    	Log.d(TAG, "queryFriendList is called.");
		// Resetting the total first means a failed or empty response leaves 0, since the callback
		// writes the total only when friends were returned.
		setPropInt("NT_QUERY_FRIENDS_TOTAL", 0);

		int start = getPropInt("NT_QUERY_FRIENDS_START_INDEX", 0);
		// Paging defaults to start 0 and a count of 500 when the properties are unset.
		int count = getPropInt("NT_QUERY_FRIENDS_COUNT", 500);

		LGGetFriendsRequestModel lgGetFriendsRequestModel = LGGetFriendsRequestModel.create(start, count);
		lgCoreAPI.getMyFriends(lgGetFriendsRequestModel, lgChannelAPIListener);
	}

	@Override
	public void queryFriendListInGame() {
    	Log.d(TAG, "queryFriendListInGame is called.");
		// Same reset-then-request pattern as queryFriendList, using the in-game property names and
		// defaults.
		setPropInt("NT_QUERY_FRIENDS_IN_GAME_TOTAL", 0);

		int start = getPropInt("NT_QUERY_FRIENDS_IN_GAME_START_INDEX", 0);
		int count = getPropInt("NT_QUERY_FRIENDS_IN_GAME_COUNT", 500);
		LGGetFriendsRequestModel lgGetFriendsRequestModel = 
				LGGetFriendsRequestModel.create(start, count);
		lgCoreAPI.getMyGameFriends(lgGetFriendsRequestModel, lgChannelAPIListener);

	}

	@Override
	public void share(ShareInfo shareInfo) {
		// The recipient list and the text maps go into the message model as they come; the result
		// arrives in onSendMessageAsyncComplete.
		List<String> userIds = shareInfo.getToUserList();
		String templateId = shareInfo.getTemplateId();
		Map<String, String> msg = shareInfo.getTextMsg();
		Map<String, String> subMsg = shareInfo.getSubTextMsg();
		Map<String, String> altMsg = shareInfo.getAltTextMsg();
		Map<String, String> linkMsg = shareInfo.getLinkTextMsg();
		

		Log.d(TAG, "share, template id:" + templateId);
		LGSendMessageModel reqSendMsg = LGSendMessageModel.create(userIds,
				templateId, msg, subMsg, altMsg, linkMsg);
		lgCoreAPI.sendMessage(reqSendMsg, lgChannelAPIListener);
	}

	@Override
	public void updateRank(String rankType, double score) {
		Log.d(TAG, "updateRank is called.");
		List<ReqScoreDataWithFactorType> reqScoreLists = new ArrayList<ReqScoreDataWithFactorType>();
		// The score is sent as one entry with the fixed values 11 and 0, under a fresh transaction
		// id from LGTxid.
		reqScoreLists.add(new ReqScoreDataWithFactorType(11,
				0, score));
		LGSetScoreModel reqSetScore = LGSetScoreModel.create(LGTxid.get(),
				reqScoreLists);
		// async call, result is reported in the callback
		lgCoreAPI.setMyScore(reqSetScore, new Callback<Boolean>() {
			@Override
			public void call(final Boolean success) {
				Log.d(TAG, "setMyScore -end. p:" + success.booleanValue());
				// The boolean from setMyScore is passed straight to updateRankFinished.
				updateRankFinished(success);
			}
		});
	}

	@Override
	public void queryRank(QueryRankInfo queryRank) {
		Log.d(TAG, "queryRank is called.");
		// The query uses the fixed values 11, 10 and 50 with a fresh transaction id.
		LGGetSortedScoreModel lgGetSortedScoreModel = LGGetSortedScoreModel
				.create(LGTxid.get(), 11, 10, 50);
		// getRankingScoreList returns a list directly and also delivers scores to the callback.
		// The callback reports the converted scores, and an empty direct return is reported as an
		// empty result below.
		List<ScoreWithId> rankingResult = lgCoreAPI.getRankingScoreList(
				lgGetSortedScoreModel, new Callback<List<ScoreWithId>>() {
					@Override
					public void call(final List<ScoreWithId> scores) {
						Log.d(TAG, "getRankingScoreList -end. p:" + scores.size());
						List<AccountInfo> accountInfoList = new ArrayList<AccountInfo>();
						
						// Each score becomes an AccountInfo that carries the mid and the best
						// current score.
						for (ScoreWithId swi : scores) {
							AccountInfo accountInfo = new AccountInfo();
							accountInfo.setAccountId(swi.getMid());
							accountInfo.setRankScore(swi.getCurScoreBest());
							accountInfoList.add(accountInfo);
							Log.d(TAG, "getRankingScoreList. mid:" + swi.getMid()
									+ ", curScoreBest:" + swi.getCurScoreBest());
						}
						Log.d(TAG, "queryRank over...");
						queryRankFinished(accountInfoList);
					}
				});
		Log.d(TAG, "getRankingScoreList is finished. size:" + rankingResult.size());
		if (rankingResult.isEmpty()) {
			queryRankFinished(new ArrayList<AccountInfo>());
		}
	}

	@Override
	public int getAuthType() {
		int i;
		// 0 means not logged in, 1 means authType was true at login, and 2 means it was false.
		if (!hasLogin()) {
			i = 0;
		} else {
			Log.i(TAG, "getAuthType: " + authType);
			i = authType ? 1 : 2;
		}
		return i;
	}

	@Override
	protected void gameLoginSuccess() {
		// Base handling runs first, then the after-login and game-start Growthy events are tracked
		// in that order.
		super.gameLoginSuccess();
		mGrowthyManager.trackSequentialEvent("_ini_", "_al_");
		beforeGameStart();
	}

	protected void beforeGameStart(){
        mGrowthyManager.trackSequentialEvent("_ini_", "_gs_");
    }

    protected void afterGameEnd(){
        // Called from exit before Growthy is flushed and stopped.
        mGrowthyManager.trackSequentialEvent("_gl_", "_ge_");
    }


    @Override
    protected void showBoard(String category, String termId, String title) {
        Log.d(TAG, "call showBoard...");
        LGLanBoardModel lgLanBoardModel = LGLanBoardModel.create(category, termId, title);
        lgCoreAPI.showBoard(lgLanBoardModel);

    }

    @Override
    protected void getNotice(boolean isforce) {
        Log.d(TAG, "isforce:" + isforce);
        // The notice result arrives in onNoticeResult.
        lgCoreAPI.getNotice(isforce);
    }


    @Override
    protected void trackCustomEvent(String eventName, String json) {
        Log.d(TAG, "eventName:" + eventName + ",json:" + json);
        // Malformed JSON is logged and the event is dropped.
        try {
            JSONObject jObj = new JSONObject(json);
            mGrowthyManager.trackCustomEvent(eventName, jObj);
        } catch (JSONException e) {
            Log.d(TAG, json + " to JSONObject error");
            Log.e(TAG, e.getMessage());
        }
    }


    @Override
    protected void flushCustomEvents() {
        Log.d(TAG, "call flushCustomEvent...");
        mGrowthyManager.flushCustomEvents();
    }

    @Override
    protected void sendProfile(String json, boolean isUpdate) {
        Log.d(TAG, "isupdate:" + isUpdate + ",json:" + json);
        try {
            // Malformed JSON is logged and the profile is not sent.
            JSONObject jObj = new JSONObject(json);
            mGrowthyManager.sendProfile(jObj, isUpdate);
        } catch (JSONException e) {
            Log.d(TAG, json + " to JSONObject error");
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
	public void sdkOnActivityResult(int requestCode, int resultCode, Intent data){
        Log.i(TAG, "onActivityResult is called. requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);
        // Only purchase activity results are forwarded to lgCoreAPI, so billing can complete;
        // other request codes are ignored.
        if(requestCode == GoogleConfig.requestCodePurchase){
            if(lgCoreAPI == null){
                Log.e(TAG, "onActivityResult. Do nothing! lgCoreAPI is empty.");
            }else{
                lgCoreAPI.sendBillingResult(requestCode, resultCode, data);
            }
        }
        
    }
}
