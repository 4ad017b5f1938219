package com.linecorp.common.android.growthy;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.common.android.growthy.type.PresentType;
import com.linecorp.common.android.growthy.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *<p>GrowthyManagerのインスタンスを生成、アプリの起動、終了を送信するクラス<br>
 * GrowthyManager is responsible for the followings:<br>
 *1.Generate an instance / 2.Send the app start and finish data  to the server</p>
 */
public class GrowthyManager {
    /** 正常に送信完了 */
    private static final int HTTP_OK = 200;
    /** メトリクス上限件数。 */
    private static final int MAX_METRICS_SIZE = 1000;
    /** GrowthyManager Class name */
    private static final String TAG = GrowthyManager.class.getName();
    /** User ID used before login. */
    public static final String BEFORE_LOGIN_USER_ID = "";

    /** Sequential event details: initial */
    public static final String SEQUENTIAL_EVENT_NAME_INITIAL = "_ini_";
    /** Sequential event details: Game Loop */
    public static final String SEQUENTIAL_EVENT_NAME_GAMELOOP = "_gl_";
    /** Sequential event details: _spl_ */
    public static final String SEQUENTIAL_EVENT_VALUE_SPLASH = "_spl_";
    /** Sequential event details: _bl_ */
    public static final String SEQUENTIAL_EVENT_VALUE_BEFORE_LOGIN = "_bl_";
    /** Sequential event details: _al_ */
    public static final String SEQUENTIAL_EVENT_VALUE_AFTER_LOGIN = "_al_";
    /** Sequential event details: _gs_ */
    public static final String SEQUENTIAL_EVENT_VALUE_GAME_START = "_gs_";
    /** Sequential event details: _ge_ */
    public static final String SEQUENTIAL_EVENT_VALUE_GAME_END = "_ge_";

    /** Lock for creating and reading the GrowthyManager instance. */
    private static final Object sInstanceLock = new Object();
    /** GrowthyManager instance */
    private static GrowthyManager sInstance = null;

    /** Users who are accessing to growthy */
    private String mUserId = "";
    /** The type of the market (google play, onestore, amazon market, etc.) */
    private String mMarketCode = "gp";
    /** Login key */
    private int mLoginType = LoginType.BEFORE_LOGIN.getValue();
    /** The context of the application */
    private Context mContext;
    /** Heartbeat management object */
    private HBScheduler mHBScheduler;
    /** Http header for sending to the server */
    private HashMap<String, String> mHttpHeaders;
    /** App Id of this app */
    private String mAppId;
    /** Phase of this app */
    private String mPhase;

    /** The retry timer for sendEvents */
    private Set<RetryTimer> mSendEventsRetryTimers = new HashSet<RetryTimer>();
    /** Custom event of list */
    private final BlockingQueue<JSONObject> mEvents =
            new LinkedBlockingQueue<JSONObject>(MAX_METRICS_SIZE);

    /** The retry timer for sendPresentSentEvents */
    private Set<RetryTimer> mSendPresentSentEventsRetryTimers = new HashSet<RetryTimer>();
    /** Present sent event of list */
    private final BlockingQueue<JSONObject> mPresentSentEvents =
            new LinkedBlockingQueue<JSONObject>(MAX_METRICS_SIZE);

    /** The retry timer for sendPresentReceivedEvents */
    private Set<RetryTimer> mSendPresentReceivedEventsRetryTimers = new HashSet<RetryTimer>();
    /** Present received event of list */
    private final BlockingQueue<JSONObject> mPresentReceivedEvents =
            new LinkedBlockingQueue<JSONObject>(MAX_METRICS_SIZE);

    /** The retry timer for sendSequentialEvents */
    private Set<RetryTimer> mSendSequentialEventsRetryTimers = new HashSet<RetryTimer>();
    /** Sequential event of list */
    private final BlockingQueue<JSONObject> mSequentialEvents =
            new LinkedBlockingQueue<JSONObject>(MAX_METRICS_SIZE);

    /** The retry timer for sendProfile */
    private RetryTimer mSendProfileRetryTimer;

    /** ServerCommunicater */
    private ServerCommunicater mServerCommunicater;

    /** Game start time */
    private Calendar mPlayStartTime = null;

    /**
     * Whether the libraries are stopped or not.
     * true:stop / false:no stop
     */
    private boolean mIsForceStop = true;

    private Properties mProperties;

    /** GrowthyManager #Private constructor.
     * @param context Report the application context
     */
    private GrowthyManager(Context context) {
        Log.d(TAG, "is called.");

        // There is one profile retry timer for the lifetime of the instance. Each event-type send
        // creates its own timer when needed.
        mSendProfileRetryTimer = new RetryTimer(3, 3, RetryTimer.IncreaseMode.MUL, 60, 20);

        // Set the network state reachability
        NetworkReachability.initialize(context);

        mHBScheduler = new HBScheduler();
        loadProperties(context.getAssets());

        Log.d(TAG, "is finished.");
    }

    /** GrowthyManager #Private constructor.
     * @param context Report the application context
     * @param property property set
     */
    private GrowthyManager(Context context, GrowthyProperty property) {
        Log.d(TAG, "is called.");

        mSendProfileRetryTimer = new RetryTimer(3, 3, RetryTimer.IncreaseMode.MUL, 60, 20);

        // Set the network state reachability
        NetworkReachability.initialize(context);

        mHBScheduler = new HBScheduler();
        mProperties = new Properties();
        // Properties is a Hashtable, so a null field in GrowthyProperty throws
        // NullPointerException here, before the required-key checks run. Every field, including
        // log level and market code, must be non-null.
        mProperties.put("appId", property.mAppID);
        mProperties.put("log.level", property.mLogLevel);
        mProperties.put("phase", property.mPhase);
        mProperties.put("market.code", property.mMarketCode);

        // appId and phase are required, and a missing one throws IllegalStateException. log.level
        // and market.code may be absent.
        String appId = getProperty("appId", true);
        String logLevel = getProperty("log.level", false);
        String phase = getProperty("phase", true);
        String marketCode = getProperty("market.code", false);
        setLogLevel(logLevel);
        mAppId = appId;
        mPhase = phase;
        mMarketCode = marketCode;

        Log.d(TAG, "appId : " + appId);
        Log.d(TAG, "log.level : " + logLevel);
        Log.d(TAG, "phase : " + phase);
        Log.d(TAG, "market.code : " + marketCode);

        String growthyServerUrl;
        // The phase match ignores case, so "Real" and "REAL" both select the real endpoint. Any
        // other value aborts construction.
        if ("sandbox".equalsIgnoreCase(phase)) {
            growthyServerUrl = "https://sandbox.analytics.example";
        } else if ("alpha".equalsIgnoreCase(phase)) {
            growthyServerUrl = "https://alpha.analytics.example";
        } else if ("real".equalsIgnoreCase(phase)) {
            growthyServerUrl = "https://real.analytics.example";
        } else {
            throw new IllegalStateException("Phase(growthy.properties) allows SANDBOX or ALPHA or REAL.");
        }

        mServerCommunicater = new ServerCommunicater(growthyServerUrl, appId);

        // If the market code is not set, is set to "gp"
        if (TextUtils.isEmpty(mMarketCode)) {
            Log.d(TAG, "market.code is null, so set gp (dafault value)");
            mMarketCode = "gp";
        }

        Log.d(TAG, "is finished.");
    }

    /** Load up the property file of growthy.
     * @param assetManager load up the property file of asset
     */
    private void loadProperties(AssetManager assetManager) {
        Log.d(TAG, "is called.");

        // Any failure opening or parsing the asset is reported as a missing growthy.properties
        // file. The original exception is not attached.
        try (InputStream io = assetManager.open("growthy.properties")) {
            mProperties = new Properties();
            mProperties.load(io);
        } catch (Exception e) {
            throw new IllegalStateException("Not Found growthy.properties");
        }

        // The rules here match the GrowthyProperty constructor: appId and phase are required, and
        // the other two keys are optional.
        String appId = getProperty("appId", true);
        String logLevel = getProperty("log.level", false);
        String phase = getProperty("phase", true);
        String marketCode = getProperty("market.code", false);
        setLogLevel(logLevel);
        mAppId = appId;
        mPhase = phase;
        mMarketCode = marketCode;

        Log.d(TAG, "appId : " + appId);
        Log.d(TAG, "log.level : " + logLevel);
        Log.d(TAG, "phase : " + phase);
        Log.d(TAG, "market.code : " + marketCode);

        String growthyServerUrl;
        // Phase matching here is the same case-insensitive three-way choice as in the other
        // constructor.
        if ("sandbox".equalsIgnoreCase(phase)) {
            growthyServerUrl = "https://sandbox.analytics.example";
        } else if ("alpha".equalsIgnoreCase(phase)) {
            growthyServerUrl = "https://alpha.analytics.example";
        } else if ("real".equalsIgnoreCase(phase)) {
            growthyServerUrl = "https://real.analytics.example";
        } else {
            throw new IllegalStateException("Phase(growthy.properties) allows SANDBOX or ALPHA or REAL.");
        }

        mServerCommunicater = new ServerCommunicater(growthyServerUrl, appId);

        // If the market code is not set, is set to "gp"
        if (TextUtils.isEmpty(mMarketCode)) {
            Log.d(TAG, "market.code is null, so set gp (dafault value)");
            mMarketCode = "gp";
        }

        Log.d(TAG, "is finished.");
    }

    /**
     * Returns null for an absent optional key. Callers must handle null, as setLogLevel and the
     * market-code fallback do.
     */
    private String getProperty(String key, boolean throwExceptionWhenAbsent) {
        String value = mProperties.getProperty(key);
        if (throwExceptionWhenAbsent && value == null) {
            throw new IllegalStateException("Not Found \"" + key + "\" in growthy.properties");
        }
        return value;
    }

    /** Get the SDK instance.
     * @return instance created instance (null if not yet created)
     */
    public static final GrowthyManager getInstance() {
        Log.d(TAG, "is called.");

        // Returns null until one of the context-taking overloads has run.
        synchronized (sInstanceLock) {
            Log.d(TAG, "is finished.");

            return sInstance;
        }
    }

    /** Create the SDK instance in before-login mode.
     * <p>userId is BEFORE_LOGIN_USER_ID and loginType is BEFORE_LOGIN.<p>
     *@param context Context
     * @return instance created instance
     */
    public static final GrowthyManager getInstance(Context context) {
        return getInstance(context,
                BEFORE_LOGIN_USER_ID,
                LoginType.BEFORE_LOGIN.getValue(),
                null);
    }

    /** Make GrowthyManager instance.<p>
     * Userid == "BEFORE_LOGIN_USER_ID" before login
     * @param context Report the application context
     * @param userId User ID
     * @param loginType Login Type
     * @return instance
     */
    public static final GrowthyManager getInstance(Context context, String userId, LoginType loginType) {
        return getInstance(context,
                userId,
                loginType.getValue(),
                null);
    }

    /** Make GrowthyManager instance.<p>
     * Userid == "BEFORE_LOGIN_USER_ID" before login
     * @param context Report the application context
     * @param userId User ID
     * @param loginType Login Type
     * @param property set the property
     * @return instance
     */
    public static final GrowthyManager getInstance(Context context, String userId, LoginType loginType, GrowthyProperty property) {
        return getInstance(context,
                userId,
                loginType.getValue(),
                property);
    }

    /** Make the SDK instance.<br>
     * <br>
     * IllegalArgumentException is thrown when context or userId is null.<br>
     * IllegalStateException is thrown when the properties are missing or invalid.<br>
     * <br>
     * The instance is created only once; every call updates the user information.<br>
     *
     * @param context
     * Report the application context
     * @param userId
     * It is an identifier that specifies the user in Growthy server<br>
     * At the time before logging in, set BEFORE_LOGIN_USER_ID ("") to userId<br>
     * @param loginType
     * Login key <br>
     * LINE_LOGIN(0) | GUEST_LOGIN(1) | OTHER_LOGIN(2) | BEFORE_LOGIN(3) | <br>
     * @param growthyProperty
     * Property set. When null, growthy.properties in assets is used.
     *@return instance
     */
    public static final GrowthyManager getInstance(Context context, String userId, int loginType, GrowthyProperty growthyProperty) {
        Log.d(TAG, "is called.");

        Log.i(TAG, "version:" + Constants.getVersion());

        // These checks run before the lock, so a null argument never creates or changes the
        // instance.
        if (context == null) {
            throw new IllegalArgumentException("context is null.");
        }
        if (userId == null) {
            throw new IllegalArgumentException("userID is null.");
        }

        // The singleton keeps only the application context, never the caller's Activity. It
        // outlives any single screen.
        context = context.getApplicationContext();

        synchronized (sInstanceLock) {
            // The instance is built once, and the property source is fixed by the first call. A
            // GrowthyProperty passed on a later call is ignored.
            if (sInstance == null) {
                if (growthyProperty == null) {
                    sInstance = new GrowthyManager(context);
                } else {
                    sInstance = new GrowthyManager(context, growthyProperty);
                }
            }

            // Every getInstance call with a context replaces the user id, login type and HTTP
            // headers, even for an existing instance.
            sInstance.setGrowthyManagerInfo(context, userId, loginType);

            Log.d(TAG, "is finished.");
            return sInstance;
        }
    }

    /**
     * The initializing requirements that must be satisfied <br>
     * - sInstance and its application context are not null <br>
     */
    public boolean isInitialized() {
        // This tests the static instance, not this object.
        return ((sInstance != null) && (sInstance.mContext != null));
    }

    /** Setup the properties log level to the Growthy.<br>
     * It is written in the debug log.<br>
     * If you do not specify a valid value, the logging level is not changed.<br>
     *@param logLevel Log level. HIGH | MIDDLE | LOW | NONE
     */
    @SuppressWarnings("static-method")
    private void setLogLevel(String logLevel) {
        Log.d(TAG, "is called.");

        // With a null level the logging level is left unchanged.
        if (logLevel == null) {
            // 何もせず、NONEとして扱う
            // Always handled in NONE

        } else {
            android.util.Log.i(TAG, "Set logLevel : " + logLevel);

            // Only exact upper-case names are recognised. HIGH maps to DEBUG, MIDDLE to INFO and
            // LOW to ERROR. NONE and unknown values leave the level unchanged.
            if ("HIGH".equals(logLevel)) {
                Log.setLoggingLevel(android.util.Log.DEBUG);
            } else if ("MIDDLE".equals(logLevel)) {
                Log.setLoggingLevel(android.util.Log.INFO);
            } else if ("LOW".equals(logLevel)) {
                Log.setLoggingLevel(android.util.Log.ERROR);
            } else if ("NONE".equals(logLevel)) {
                android.util.Log.i(TAG, "DON'T DISPLAY DEBUG LOG. debugLevel : " + logLevel);
                // 何もせず
            } else {
                // 何もせず
                android.util.Log.i(TAG, "Please set NONE ,LOW, MIDDLE or HIGH.");
            }
        }
    }

    /**Setting the client information set the contents of the client information that was sent to the server <br>
    */
    private void setGrowthyManagerInfo(Context context, String userId, int loginType) {
        Log.d(TAG, "is called.");

        this.mContext = context;
        this.mUserId = userId;
        this.mLoginType = loginType;

        // Generate X-Growthy-UA
        String growthyUa = DeviceInfos.getGrowthyUa(this.mContext, this.mAppId, UUIDManager.get(mContext), this.mUserId, this.mLoginType, this.mMarketCode);
        Log.d(TAG, "X-Growthy-UA : " + growthyUa);

        // Set X-Growthy-UA to HttpHeader when communicating with the server
        this.mHttpHeaders = new HashMap<String, String>();
        this.mHttpHeaders.put("X-Growthy-App-ID", this.mAppId);
        // The UA header is sent only in encrypted form, keyed with the app id. A change of user or
        // login type needs this rebuilt, which setGrowthyManagerInfo does.
        this.mHttpHeaders.put("X-Growthy-UA", Encrypt.getEncrypt(this.mAppId, growthyUa));

        Log.d(TAG, "is finished.");
    }

    /** The return value of the application context
     * @return Application context
     */
    Context getContext() {
        return this.mContext;
    }

    /** Return the flag that a library is to stop.
     * @return flag whether the library are being stopped or not 
     */
    public boolean isForceStop() {
        return this.mIsForceStop;
    }

    /**
     * <p>
     * アプリの生存監視をするためのHBを送信。ハートビート（心拍）の送信をする<br>
     *</p>
     * <p>
     * -送信情報 <br>
     * [http ----ヘッダ部（HTTPヘッダ情報）
     * <ul>
     * <li>X-Growthy-App-ID</li>
     * <li>X-Growthy-UA</li>
     * </ul>
     *</p>
     */
    private void sendHeartbeat() {
        Log.d(TAG, "is called.");

        // 送信
        this.mServerCommunicater.sendHeartbeat(this.mHttpHeaders, new ServerCommunicater.Listener() {
            @Override
            public void onResultServer(InputStream data, int status, Exception e) {
                if (status == HTTP_OK) {
                    Log.i(TAG, "sendHeartbeat OK");
                } else {
                    Log.e(TAG, "sendHeartbeat NG");
                }
            }

        });

        Log.d(TAG, "is finished.");
    }

    /** Processing at the time of the process stop */
    void expireHeartBeat() {
        Log.d(TAG, "is called.");

        sendHeartbeat();

        Log.d(TAG, "is finished.");
    }

    /**
     * <p>新規アカウントセット。アカウントが変わった場合に送信<br>
     * 非ログイン時は送信しない<br>
     *</p>
     * <p>
     * ・前回送信したIDと同じではないか判断（一致の場合、送信を実施しない）<br>
     * ・一致していなければ、サーバー通信<br>
     * ・送信結果<br>
     *  - OK：”前回送信したID"として保存 <br>
     *  - NG：リトライしない（次回の判定で再送される）<br>
     *</p>
     */
    private void sendNewAccount() {
        Log.d(TAG, "is called.");

        // An empty id is BEFORE_LOGIN_USER_ID. No new-account request is made before login.
        if (TextUtils.isEmpty(this.mUserId)) {
            Log.d(TAG, "Not Loginned.");
            Log.d(TAG, "Don't Send NewAccount request.");
            return;
        }

        // Get previously used accounts
        SharedPreferences pref = this.mContext.getSharedPreferences("SCC_New_Account", Context.MODE_PRIVATE);
        String oldAccount = pref.getString("SCC_Account", "");

        // Compare with the previously used accounts
        if (this.mUserId.equals(oldAccount)) {
            Log.d(TAG, "Account is same as the previous account. old:" + oldAccount + ", now:" + this.mUserId);
            Log.d(TAG, "Don't Send NewAccount request.");
        } else {
            Log.d(TAG, "Account is changed. old : " + oldAccount + ", now " + this.mUserId);
            Log.d(TAG, "Account is changed. Reset stored previous Finish time.");
            // This clears the finish time before start() calls sendReturnTime. The first return
            // time for a new account is therefore 0.
            reset2LocalCachedFinishTime();

            // Execume sending newAccount.
            this.mServerCommunicater.sendNewAccount(this.mHttpHeaders, new ServerCommunicater.Listener() {
                @Override
                public void onResultServer(InputStream data, int status, Exception e) {
                    if (status == HTTP_OK) {
                        Log.i(TAG, "sendNewAccount OK");
                        Log.i(TAG, "sendNewAccount mUserId:" + mUserId);
                        // Save the sent user ID as the previous account
                        SharedPreferences pref = mContext.getSharedPreferences("SCC_New_Account", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("SCC_Account", mUserId);
                        editor.commit();
                    } else {
                        Log.e(TAG, "sendNewAccount NG");
                    }
                }
            });

            Log.d(TAG, "is finished.");
        }
    }

    /**
     * <p>プレイ時間の報告。プレイ時間の計測停止<br>
     *</p>
     * <p>
     * - 送信情報<br>
     * ・playTime ----プレイ時間（秒単位）<br>
     * <br>
     * http ----ヘッダ部（HTTPヘッダ情報）<br>
     * ・X-Growthy-App-ID <br>
     * ・X-Growthy-UA <br>
     *</p>
     */
    private void sendPlayTime() {
        Log.d(TAG, "is called.");

        // No start time means the app was stopped without a matching sendReturnTime. In that case
        // nothing is sent and no finish time is saved.
        if (this.mPlayStartTime == null) {
            // Do nothing here.
            Log.d(TAG, "There isn't any saved playTime instance.");
        } else {
            // Get time now.
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTime(new Date());

            // mPlayStartTimeとの差分（秒）
            long playTime = (nowCal.getTimeInMillis() - this.mPlayStartTime.getTimeInMillis()) / 1000L;
            Log.d(TAG, "PlayTime is " + playTime + "!!!!");

            // A clock moved backwards, or a stop within the same second, gives 0 or a negative
            // value. Both are sent as 0.
            if (playTime <= 0) {
                Log.d(TAG, "PlayTime is not under 0 seconds. playtime:" + playTime);
                playTime = 0;
            }

            Log.d(TAG, ">>> PlayTime:" + playTime);

            // 送信
            this.mServerCommunicater.sendPlayTime(playTime, this.mHttpHeaders, new ServerCommunicater.Listener() {
                @Override
                public void onResultServer(InputStream data, int status, Exception e) {
                    if (status == HTTP_OK) {
                        Log.i(TAG, "sendPlayTime OK");
                    } else {
                        Log.e(TAG, "sendPlayTime NG");
                    }

                }
            });

            // 今回の停止時間をキャッシュに保存する
            // Save the finish time to the local cache.
            saveFinishTimeToLocalCache();

            Log.d(TAG, "is finished.");
        }
    }

    /**
     * <p>復帰時間の計測・報告。プレイ時間の計測開始<br>
     *</p>
     * <p>
     * - 送信情報 <br>
     *・returnTime ----復帰時間（分単位）<br>
     * <br>
     * http ----ヘッダ部（HTTPヘッダ情報） <br>
     * ・X-Growthy-App-ID <br>
     * ・X-Growthy-UA <br>
     *</p>
     */
    private void sendReturnTime() {
        Log.d(TAG, "is called.");

        long returnTime = 0;

        // Get time now.
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(new Date());

        // 前回のポーズ時間をキャッシュより取得する
        // Compare with previous Finished time.
        SharedPreferences pref = this.mContext.getSharedPreferences("SCC_Play", Context.MODE_PRIVATE);
        String prevFinishTime = pref.getString("SCC_FinishTime", null);
        Log.d(TAG, "Stored prevFinishTime : " + prevFinishTime);

        if (prevFinishTime == null) {
            // returnTimeは０(first time play)
            Log.d(TAG, "prevFinishTime is null. First Time Play!");
        } else {
            try {
                // 今回のポーズ時間
                int finish = (int)((nowCal.getTimeInMillis() + nowCal.getTimeZone().getOffset(nowCal.getTimeInMillis())) / 1000L);
                // 今回と前回のポーズ時間の差分（分）
                returnTime = (finish - Integer.parseInt(prevFinishTime)) / 60;
                Log.d(TAG, "returnTime(min) : " + returnTime);

                // returnTime must be at least 1.
                if (returnTime <= 0) {
                    returnTime = 1;
                }
            } catch (Exception e) {
                // If the stored value cannot be parsed as an int, it is dropped so the next start
                // counts as a first play. returnTime stays 0 for this send.
                SharedPreferences.Editor editor = pref.edit();
                editor.remove("SCC_FinishTime");
                editor.commit();

                // 何もせずreturnTimeは0のまま
                // returnTime remains as 0
            }
        }

        // 値の送信
        this.mServerCommunicater.sendReturnTime(returnTime, this.mHttpHeaders, new ServerCommunicater.Listener() {
            @Override
            public void onResultServer(InputStream data, int status, Exception e) {
                if (status == HTTP_OK) {
                    Log.i(TAG, "sendReturnTime OK");
                } else {
                    Log.e(TAG, "sendReturnTime NG");
                }
            }

        });

        // PlayTime Start.
        setPlayStartTime();

        // 前回の停止時間をキャッシュから削除しておく
        // Delete the stored time(prevFinishTime).
        reset2LocalCachedFinishTime();

        Log.d(TAG, "is finished.");
    }

    /** PlayTime計測用のローカルインスタンスを保持する。 */
    private void setPlayStartTime() {

        if (this.mPlayStartTime == null) {
            this.mPlayStartTime = Calendar.getInstance();
        }

        this.mPlayStartTime.setTime(new Date());
        Log.d(TAG, "mStartTime :" + this.mPlayStartTime.getTimeInMillis()
                + ", date:" + new Date(this.mPlayStartTime.getTimeInMillis()));
    }

    /** finish時間を端末内にキャッシュに保存する。 */
    private void saveFinishTimeToLocalCache() {
        Log.d(TAG, "is called.");

        SharedPreferences pref = this.mContext.getSharedPreferences("SCC_Play", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // Get time now.
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(new Date());

        // The formatter is used only for the log lines. The stored value is the raw seconds
        // string.
        DateFormat df = DateFormat.getInstance();
        // Seconds (local time)
        int finish = (int)((nowCal.getTimeInMillis() + nowCal.getTimeZone().getOffset(nowCal.getTimeInMillis())) / 1000L);

        editor.putString("SCC_FinishTime", String.valueOf(finish));
        Log.d(TAG, "save finish time : " + String.valueOf(finish) + ", formatted:" + df.format(nowCal.getTime()));
        editor.commit(); // 変更を保存

        Log.d(TAG, "save finish time : " + df.format(nowCal.getTime()));

        Log.d(TAG, "is finished.");
    }

    /** finish時間を端末内から削除する。 */
    private void reset2LocalCachedFinishTime() {
        Log.d(TAG, "is called.");

        SharedPreferences pref = this.mContext.getSharedPreferences("SCC_Play", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // With SharedPreferences, putting null removes the key. A later getString then returns its
        // default.
        editor.putString("SCC_FinishTime", null);
        editor.commit(); // 変更を保存

        Log.d(TAG, "is finished.");
    }

    /**
     * <p>InstallReferrer送信。Install Referrerを端末内から読み込み送信<br></p>
     *<p>- 送信情報<br>
     * 　　　ヘッダ部（HTTPヘッダ情報）<br>
     * ・X-Growthy-App-ID <br>
     * ・X-Growthy-UA<br></p>
     *<p>- 送信結果<br>
     * -OK：InstallReferrerの該当キャッシュ情報を破棄<br>
     * -NG：リトライしない（キャッシュが残るため次回送信される）<br>
     *</p>
     */
    private void sendInstallReferrer() {
        Log.d(TAG, "is called.");

        // アプリが プリファレンスを読み込み referrerを取得する
        SharedPreferences pref = this.mContext.getSharedPreferences("SCC_PrefName", Context.MODE_PRIVATE);
        String referrer = pref.getString("InstallReferrer", null);

        // A null or empty referrer is not sent and is left as stored.
        if (TextUtils.isEmpty(referrer)) {

            Log.d(TAG, "Install Referrer does not exist.");

        } else {
            // 送信
            this.mServerCommunicater.sendInstallReferrer(referrer, this.mHttpHeaders, new ServerCommunicater.Listener() {
                @Override
                public void onResultServer(InputStream data, int status, Exception e) {
                    if (status == HTTP_OK) {
                        Log.i(TAG, "sendInstallReferrer OK");
                        // referrer の値の破棄
                        SharedPreferences.Editor editor = pref.edit();
                        // The referrer is cleared only after a 200 response. Otherwise it stays
                        // and is sent again at the next start.
                        editor.putString("InstallReferrer", null);
                        editor.commit();
                    } else {
                        Log.e(TAG, "sendInstallReferrer NG");
                        // リトライなし。キャッシュが残るため、
                        // 次回送信される
                    }
                }
            });

            Log.d(TAG, "is finished.");
        }
    }

    /**
     * <p>広告IDの送信。別スレッドで広告IDを取得して送信<br></p>
     *<p>
     * - 送信情報 <br>
     *  <ul>
     *   <li>・advertisingId ----広告ID</li>
     *   <li>・advertisingIdEnabled ----広告IDの有効可否</li>
     *  </ul>
     *</p>
     *<p>- 送信結果<br>
     * 　- OK/NG：ログ出力のみ<br>
     *</p>
     */
    private void sendAdvertisingID() {
        Log.d(TAG, "is called.");

        // The advertising id is fetched on a separate thread, so start() does not wait for it. It
        // is sent every start regardless of earlier results.
        Thread thread = new Thread() {

            @Override
            public void run() {

                // Get ASidentifier
                String advertisingId = AdvertisingIdHelper.getASIdentifier(GrowthyManager.this.mContext);
                // Get AdvertisingIdEnabled
                boolean advertisingIdEnabled = AdvertisingIdHelper.getASIdentifierEnabled(GrowthyManager.this.mContext);

                // 送信
                GrowthyManager.this.mServerCommunicater.sendAdvertisingID(advertisingId, advertisingIdEnabled, GrowthyManager.this.mHttpHeaders, new ServerCommunicater.Listener() {
                    @Override
                    public void onResultServer(InputStream data, int status, Exception e) {
                        if (status == HTTP_OK) {
                            Log.i(TAG, "sendAdvertisingID OK");
                        } else {
                            Log.e(TAG, "sendAdvertisingID NG");
                        }
                    }
                });
            }
        };
        thread.start();

        Log.d(TAG, "is finished.");

    }

    /**
     * <p>LaunchReferrerの送信<br></p>
     *<p>
     * - 送信情報 <br>
     *  ヘッダ部（HTTPヘッダ情報）<br>
     *  ・X-Growthy-App-ID <br>
     *  ・X-Growthy-UA <br>
     *  <br>
     *  保存されたLaunch URIのクエリから以下のパラメータを取得する<br>
     *  ・trtype <br>
     *  ・trid <br>
     *</p>
     *<p>
     *  URIがない、またはパラメータがない場合は送信せず、保存されたURIを削除する<br>
     *  送信成功時も保存されたURIを削除する
     *</p>
     */
    private void sendLaunchReferrer() {
        Log.d(TAG, "is called.");

        SharedPreferences pref = this.mContext.getSharedPreferences("SCC_PrefName", Context.MODE_PRIVATE);
        String launchUriStr = pref.getString("LaunchURI", null);
        // Nothing stored means nothing to send or clear.
        if (TextUtils.isEmpty(launchUriStr)) {
            Log.d(TAG, "Launch Uri does not exist.");
        } else {

            Uri launchUri = Uri.parse(launchUriStr);

            if (launchUri == null) {
                Log.d(TAG, "Launch Uri is null.");
                resetLaunchUri(this.mContext);
            } else {
                // A URI with no query gives an empty map, so both ids are missing and the URI is
                // cleared below.
                Map<String, String> map = queryToMap(launchUri.getQuery());
                String trtype = map.get("trtype");
                String trid = map.get("trid");

                // A URI without both trtype and trid is treated as not for this library and is
                // discarded, so it is not checked again.
                if (TextUtils.isEmpty(trtype) || TextUtils.isEmpty(trid)) {
                    Log.d(TAG, "Launch Uri get-query is not for Growthy.");
                    resetLaunchUri(this.mContext);
                } else {
                    Log.d(TAG, "track type : " + trtype);
                    Log.d(TAG, "track id : " + trid);

                    this.mServerCommunicater.sendLaunchReferrer(trtype, trid, this.mHttpHeaders, new ServerCommunicater.Listener() {
                        @Override
                        public void onResultServer(InputStream data, int status, Exception e) {
                            if (status == HTTP_OK) {
                                Log.i(TAG, "sendLaunchReferrer OK");
                                Log.d(TAG, "Reset Launch Uri.");
                                // The saved URI is removed only on success. A failed send leaves
                                // it for the next start.
                                resetLaunchUri(GrowthyManager.this.mContext);
                            } else {
                                Log.e(TAG, "sendLaunchReferrer NG");
                            }
                        }
                    });

                    Log.d(TAG, "is finished.");
                }
            }
        }
    }

    /**
     * Query文字列をMapに変換します。
     *
     * @param query query string
     * @return map of key and value
     */
    private Map<String, String> queryToMap(String query) {

        Map<String, String> map = new HashMap<String, String>();

        if (query != null) {
            String[] paramArray = query.split("&");

            for (String param : paramArray) {
                // Only the first two parts of each pair are used. For example, "a=b=c" maps a to
                // b, "a=" and "a" are skipped, and a repeated key keeps its last value. No URL
                // decoding is done.
                String[] keyAndValueArray = param.split("=");
                if (keyAndValueArray.length > 1) {
                    String key = keyAndValueArray[0];
                    String value = keyAndValueArray[1];
                    map.put(key, value);
                }
            }
        }

        return map;
    }

    /** InputStreamの内容をStringとして返す
     * @param data InputData
     * @return return the content of InputStream as String
    */
    private String inputStream2String(InputStream data) {

        String result = "";

        if (data != null) {
            // Lines are joined without separators. A read error returns an empty string instead of
            // partial text.
            BufferedReader br = new BufferedReader(new InputStreamReader(data));
            String line;
            StringBuilder sb = new StringBuilder();

            try {
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();
            } catch (Exception e) {
                // 何もせず空文字を返す
            } finally {
                try {
                    br.close();
                } catch (IOException e) {
                    // 何もせずreturn
                } 
            }
        }

        return result;
    }

    /** GrowthIQの開始。Activityで行う主な処理（送信しなければならないもの） <br> */
    public void start() {
        Log.d(TAG, "is called.");

        // mIsForceStop starts as true, so the first start() runs. Repeated start() calls without a
        // stop() do nothing.
        if (!this.mIsForceStop) {
            Log.d(TAG, "GrowthyManager is not stopeed.");
        } else {
            this.mIsForceStop = false;

            // ハートビートの生成・起動
            if (this.mHBScheduler != null) {
                // The scheduler receives the application context held since getInstance.
                this.mHBScheduler.start(this.mContext);
            }

            // The order matters. sendNewAccount may clear the finish time before sendReturnTime
            // reads it, and sendReturnTime starts the play timer.
            sendNewAccount();

            sendReturnTime();

            sendLaunchReferrer();

            sendInstallReferrer();

            sendAdvertisingID();

            Log.i(TAG, "is finished.");
        }
    }

    /** 終了を送信する。Activityで行う主な処理 */
    public void stop() {
        Log.d(TAG, "is called.");

        // stop() runs only after a start(). A second stop() does nothing, so play time is not sent
        // twice.
        if (this.mIsForceStop) {
            Log.d(TAG, "GrowthyManager is already stoped.");
        } else {
            this.mIsForceStop = true;

            // Send playTime data.
            sendPlayTime();

            // SDKが保持するイベント系を送信
            flushAllEvents();

            // Suspend the heartbeat management object
            if (this.mHBScheduler != null) {
                this.mHBScheduler.suspend(this.mContext);
            }

            Log.d(TAG, "is finished.");
        }
    }

    /**
     * <p>ユーザー情報の送信・更新<br></p>
     *<p>
     * - 送信情報 <br>
     *  <ul>
     *   <li>profileData ----プロファイル情報</li>
     *  </ul>
     *</p>
     *<p>
     * - 送信結果<br>
     * （httpヘッダ）<br>
     *  ・X-Growthy-App-ID -----App ID |<br>
     *  ・X-Growthy-UA <br>
     *</p>
     * <p>
     * 200：Normal end <br>
     * other：RetryTimerでリトライする <br>
     *</p>
     * @param profileData profileData
     * @param isUpdate false:set true:update
     */
    public void sendProfile(JSONObject profileData, boolean isUpdate) {
        JSONObject json = profileData == null ? new JSONObject() : profileData;

        // Any pending profile retry is cancelled first, so an older failed profile cannot be
        // resent after this newer one.
        cancelSendProfileRetryTimer();

        sendProfileExecute(json, isUpdate);
    }

    /** プロファイル情報(JSON文字列)の送信・更新処理。String型のprofileDataを受け取る
     * @param isUpdate false:set true:update
     * @param profileData　JSON文字列のprofileData
    */
    public void sendProfile(String profileData, boolean isUpdate) {
        JSONObject json = null;
        // null or an empty string sends an empty object. Unparseable JSON sends nothing and
        // returns before the cancel, so a pending retry of an earlier profile stays scheduled.
        if (TextUtils.isEmpty(profileData)) {
            json = new JSONObject();
        } else {
            try {
                json = new JSONObject(profileData);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "JSON exception.", e);
                return;
            }
        }

        cancelSendProfileRetryTimer();

        sendProfileExecute(json, isUpdate);
    }

    /**プロファイル情報の送信・更新処理。JSONObject型のprofileDataを受け取る
     * @param isUpdate false:set true:update
     * @param profileData JSONObject型のprofileData
    */
    private void sendProfileExecute(final JSONObject profileData, boolean isUpdate) {
        this.mServerCommunicater.sendProfile(profileData, this.mHttpHeaders, isUpdate, new ServerCommunicater.Listener() {
            @Override
            public void onResultServer(InputStream data, int status, Exception e) {
                if (status == HTTP_OK) {
                    Log.i(TAG, "sendProfile OK");
                } else {
                    Log.e(TAG, "sendProfile NG");
                    // The error body is logged as one line. inputStream2String returns an empty
                    // string if there is no body.
                    Log.e(TAG, "sendProfile error response : " + inputStream2String(data));

                    // リトライ
                    TimerTask timerTask = new TimerTask() {

                        @Override
                        public void run() {
                            Log.i(TAG, "retry sendProfile start");
                            // Each retry resends the same JSON object and the same set/update
                            // flag. One shared timer serves every profile send.
                            sendProfileExecute(profileData, isUpdate);
                        }

                    };

                    // The task is handed to the single profile timer, which decides when it runs.
                    mSendProfileRetryTimer.setRetryTask(timerTask);
                }
            }
        });
    }

    /** "Cancel Retry Timer" */
    private void cancelSendProfileRetryTimer() {
        if (this.mSendProfileRetryTimer != null) {
            this.mSendProfileRetryTimer.cancel();
        }
    }

    /**
     * Add an event to the queue.
     * @param eventqueue queue to add to
     * @param event event to add
     */
    private void addQueue(BlockingQueue<JSONObject> eventqueue, JSONObject event) {
        // The queue holds at most MAX_METRICS_SIZE (1000) events. When it is full, the oldest
        // event is dropped so the newest is kept. For example, the 1001st event removes the first
        // one.
        if (eventqueue.remainingCapacity() == 0) {
            try {
                // 満杯の場合は最も古いイベントを削除
                Log.d(TAG, "Queue is full. So take queue.");
                eventqueue.poll();
            } catch (Exception e) {
                // 念のため例外が発生してもcatchしておく
                Log.d(TAG, "Exception occurred when you take the queue.");
            }
        }

        // offer does not block. If another thread filled the slot freed above, this event is lost
        // and only a debug log is written.
        if (!eventqueue.offer(event)) {
            // エラーログだけ出しておく
            Log.d(TAG, "Failed to add the Queue.");
        }
    }

    /**
     * <p>
     * 任意イベント報告（JSON文字列）。イベントをキューに追加し、flush時にサーバへ送信する<br>
     * - 送信情報<br>
     *  ・eventName<br>
     *  ・params<br>
     *</p>
     * @param eventName Event name that was set at the planning stage
     * @param params Json parameters
     */
    public void trackCustomEvent(String eventName, String params) {
        JSONObject event;
        try {
            event = new JSONObject();
            event.put("eventName", eventName);
            // An empty or null string becomes an empty params object. Invalid JSON drops the whole
            // event and only logs it.
            if (TextUtils.isEmpty(params)) {
                event.put("params", new JSONObject());
            } else {
                event.put("params", new JSONObject(params));
            }

            addQueue(this.mEvents, event);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    /**
     * <p>
     * 任意イベント報告（JSON）<br>
     * イベントをキューに追加し、flush時にサーバへ送信する<br>
     * - 送信情報 <br>
     *  ・eventName<br>
     *  ・params<br>
     *</p>
     * @param eventName Event name that was set at the planning stage
     * @param params Json parameters
     */
    public void trackCustomEvent(String eventName, JSONObject params) {
        JSONObject event;
        try {
            event = new JSONObject();
            event.put("eventName", eventName);
            // A null params object becomes an empty object, so every queued event has a params
            // key.
            if (null == params) {
                event.put("params", new JSONObject());
            } else {
                event.put("params", params);
            }

            addQueue(this.mEvents, event);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    /**
     * イベントデータをすべて送信する<br>
     * キューのイベントを取り出し、キューを初期化して一度にサーバーへ送信する<br>
     * 【httpヘッダー】<br>
     *   X-Growthy-App-ID<br>
     *   X-Growthy-UA<br>
     */
    public void flushCustomEvents() {
        // 送信をするタイミングでイベントのキューを初期化する
        List<JSONObject> events;
        // The events are drained under one lock on the queue. Each batch is therefore sent once
        // and is not re-sent by a later flush, and an event tracked meanwhile stays queued. The
        // retry holds its own list.
        synchronized (this.mEvents) {
            events = new ArrayList<JSONObject>();
            this.mEvents.drainTo(events);
        }

        if (events.size() == 0) {
            Log.d(TAG, "No event to send.");
        } else {
            sendCustomEvents(events, null);
        }
    }

    /**　イベントデータをすべて送信する
     *  -送信結果<br>
     *   - OK：リトライタイマーをキャンセルし終了
     *   - NG：同じイベントをRetryTimerでリトライ<br>
     * @param events 送信対象のイベント
     * @param retryTimer 前回送信失敗時のRetryTimer
     */
    private void sendCustomEvents(final List<JSONObject> events, final RetryTimer retryTimer) {

        // A timer is in the set only while a retry is pending. It is removed before resending and
        // added back only if this attempt fails again.
        if (retryTimer != null) {
            this.mSendEventsRetryTimers.remove(retryTimer);
        }

        this.mServerCommunicater.sendEvents(events, this.mHttpHeaders, new ServerCommunicater.Listener() {
            @Override
            public void onResultServer(InputStream data, int status, Exception e) {
                if (status == HTTP_OK) {
                    Log.i(TAG, "sendEvents OK");
                    // 計画したリトライタイマーをキャンセルする。
                    if (retryTimer != null) {
                        // On success the timer that scheduled this attempt is cancelled and is no
                        // longer held by the set.
                        retryTimer.cancel();
                    }
                } else {
                    Log.e(TAG, "sendEvents NG");
                    Log.e(TAG, "sendEvents error response : " + inputStream2String(data));
                    RetryTimer timer;
                    // Only the first failure creates a timer. Later failures pass the same timer
                    // back, so its retry state carries over between attempts.
                    if (retryTimer != null) {
                        timer = retryTimer;
                    } else {
                        timer = new RetryTimer(3, 3, RetryTimer.IncreaseMode.MUL, 60, 20);
                    }

                    // リトライ
                    TimerTask timerTask = new TimerTask() {

                        @Override
                        public void run() {
                            Log.i(TAG, "retry sendEvents start");
                            // The same list is resent unchanged. Events tracked after the flush go
                            // into the queue and are not added to this batch.
                            sendCustomEvents(events, timer);
                        }

                    };

                    timer.setRetryTask(timerTask);
                    mSendEventsRetryTimers.add(timer);

                    Log.i(TAG, "size of mSendEventsRetryTimers is " + mSendEventsRetryTimers.size());
                }
            }

        });
    }

    /** 
     *<p>プレゼント送信報告<br>
     * プレゼント送信イベントをキューに追加し、flush時にサーバーへ送信する</p>
     *<p>- 送信情報<br>
     *    ・fromMid ----自分のユーザーID<br>
     *    ・toMid ----プレゼントを送る相手のユーザーID<br>
     *    ・type ----プレゼントのタイプ（ユーザーから）<br>
     *    ・content ----プレゼントの内容<br>
     *    ・tag ----タグ<br>
     *</p>
     * @param toUserId 受信ユーザID
     * @param content 対称内容
     * @param tag タグ
     */
    public void trackPresentSentEvent(String toUserId, String content, String tag) {
        JSONObject event;
        try {
            event = new JSONObject();
            // fromMid is the user id at tracking time, so an event tracked before login carries
            // the empty id.
            event.put("fromMid", this.mUserId);
            event.put("toMid", toUserId);
            event.put("type", PresentType.USER.getValue());
            event.put("content", content);
            event.put("tag", tag);

            addQueue(this.mPresentSentEvents, event);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    /**　リストの登録順に送信する
     *  キューのイベントを取り出し、キューを初期化して一度にサーバーへ送信する<br>
     *   【httpヘッダー】<br>
     *    X-Growthy-App-ID<br>
     *    X-Growthy-UA<br>
     */
    public void flushPresentSentEvents() {
        // 送信するタイミングでイベントのキューを初期化する
        List<JSONObject> events;
        synchronized (this.mPresentSentEvents) {
            events = new ArrayList<JSONObject>();
            this.mPresentSentEvents.drainTo(events);
        }

        if (events.size() == 0) {
            Log.d(TAG, "No presentSentEvent to send.");
        } else {
            sendPresentSentEvents(events, null);
        }
    }

    /** イベントデータをすべて送信する
     *   -送信結果
     *    - OK：リトライタイマーをキャンセルし終了
     *    - NG：同じイベントをRetryTimerでリトライ
     *
     * @param events 送信対象のイベント
     * @param retryTimer 前回送信失敗時のRetryTimer
     */
    private void sendPresentSentEvents(final List<JSONObject> events, final RetryTimer retryTimer) {

        // The same retry bookkeeping as sendCustomEvents applies, using the present-sent timer
        // set.
        if (retryTimer != null) {
            this.mSendPresentSentEventsRetryTimers.remove(retryTimer);
        }

        this.mServerCommunicater.sendPresentSentEvents(events, this.mHttpHeaders, new ServerCommunicater.Listener() {
            @Override
            public void onResultServer(InputStream data, int status, Exception e) {
                if (status == HTTP_OK) {
                    Log.i(TAG, "sendPresentSentEvents OK");
                    // 計画したリトライタイマーをキャンセルする。
                    if (retryTimer != null) {
                        retryTimer.cancel();
                    }
                } else {
                    Log.e(TAG, "sendPresentSentEvents NG");
                    Log.e(TAG, "sendPresentSentEvents error response : " + inputStream2String(data));
                    RetryTimer timer;
                    // A new timer is created only on the first failure. Retries reuse it.
                    if (retryTimer != null) {
                        timer = retryTimer;
                    } else {
                        timer = new RetryTimer(3, 3, RetryTimer.IncreaseMode.MUL, 60, 20);
                    }

                    // リトライ
                    TimerTask timerTask = new TimerTask() {

                        @Override
                        public void run() {
                            Log.i(TAG, "retry sendPresentSentEvents start");
                            sendPresentSentEvents(events, timer);
                        }

                    };

                    timer.setRetryTask(timerTask);
                    mSendPresentSentEventsRetryTimers.add(timer);

                    Log.i(TAG, "size of mSendPresentSentEventsRetryTimers is " + mSendPresentSentEventsRetryTimers.size());
                }
            }

        });
    }

    /**
     * <p>ユーザプレゼント受領報告。ユーザープレゼントを受け取ったタイミングで報告<br></p>
     *<p>
     * - 送信情報<br>
     *  ・fromMid ----送信したユーザーID<br>
     *  ・toMid ----自分のユーザーID<br>
     *  ・type ----プレゼントのタイプ（ユーザーから）<br>
     *  ・content<br>
     *  ・tag<br>
     *</p>
     *<p>イベントはキューに追加され、flush時に送信される</p>
     *
     * @param fromUserId ユーザーの発信ユーザーID
     * @param content 対称内容
     * @param tag タイトル
     */
    public void trackPresentReceivedEventFromUser(String fromUserId, String content, String tag) {
        JSONObject event;
        try {
            event = new JSONObject();
            event.put("fromMid", fromUserId);
            // toMid is the current user id when the event is tracked, not when it is flushed.
            event.put("toMid", this.mUserId);
            event.put("type", PresentType.USER.getValue());
            event.put("content", content);
            event.put("tag", tag);

            addQueue(this.mPresentReceivedEvents, event);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    /**
     * <p>管理者からのプレゼント受領報告<br>
     *  ユーザーが管理者（サーバー）からのプレゼントを受け取ったタイミングで報告</p>
     *<p>
     * - 送信情報<br>
     * ・fromMid ----"admin"<br>
     * ・toMid ----自分のユーザーID<br>
     * ・type ----プレゼントのタイプ（管理者から）<br>
     * ・content<br>
     * ・tag<br>
     *</p>
     * @param content 対称内容
     * @param tag タイトル
     */
    public void trackPresentReceivedEventFromAdmin(String content, String tag) {
        JSONObject event;
        try {
            event = new JSONObject();
            // Admin presents use the fixed sender "admin" and the ADMIN present type.
            event.put("fromMid", "admin");
            event.put("toMid", this.mUserId);
            event.put("type", PresentType.ADMIN.getValue());
            event.put("content", content);
            event.put("tag", tag);

            addQueue(this.mPresentReceivedEvents, event);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    /**　リストの登録順に送信する
     *   キューのイベントを取り出し、キューを初期化して一度にサーバーへ送信する
     *   【httpヘッダー】
     *     X-Growthy-App-ID
     *     X-Growthy-UA
     */
    public void flushPresentReceivedEvents() {
        // 送信するタイミングでイベントのキューを初期化する
        List<JSONObject> events;
        synchronized (this.mPresentReceivedEvents) {
            events = new ArrayList<JSONObject>();
            this.mPresentReceivedEvents.drainTo(events);
        }

        if (events.size() == 0) {
            Log.d(TAG, "No presentReceivedEvents to send.");
        } else {
            sendPresentReceivedEvents(events, null);
        }
    }

    /** イベントデータをすべて送信する
     *   -送信結果
     *   ・OK：リトライタイマーをキャンセルし終了
     *   ・NG：同じイベントをRetryTimerでリトライ
     * @param events 送信対象のイベント
     * @param retryTimer 前回送信失敗時のRetryTimer
     */
    private void sendPresentReceivedEvents(final List<JSONObject> events, final RetryTimer retryTimer) {

        // The same retry bookkeeping applies, using the present-received timer set.
        if (retryTimer != null) {
            this.mSendPresentReceivedEventsRetryTimers.remove(retryTimer);
        }

        this.mServerCommunicater.sendPresentReceivedEvents(events, this.mHttpHeaders, new ServerCommunicater.Listener() {
            @Override
            public void onResultServer(InputStream data, int status, Exception e) {
                if (status == HTTP_OK) {
                    Log.i(TAG, "sendPresentReceivedEvents OK");
                    // 計画したリトライタイマーをキャンセルする。
                    if (retryTimer != null) {
                        retryTimer.cancel();
                    }
                } else {
                    Log.e(TAG, "sendPresentReceivedEvents NG");
                    Log.e(TAG, "sendPresentReceivedEvents error response : " + inputStream2String(data));
                    RetryTimer timer;
                    // A new timer is created only on the first failure. Retries reuse it.
                    if (retryTimer != null) {
                        timer = retryTimer;
                    } else {
                        timer = new RetryTimer(3, 3, RetryTimer.IncreaseMode.MUL, 60, 20);
                    }

                    // リトライ
                    TimerTask timerTask = new TimerTask() {

                        @Override
                        public void run() {
                            Log.i(TAG, "retry sendPresentReceivedEvents start");
                            sendPresentReceivedEvents(events, timer);
                        }

                    };

                    timer.setRetryTask(timerTask);
                    GrowthyManager.this.mSendPresentReceivedEventsRetryTimers.add(timer);

                    Log.i(TAG, "size of mSendPresentReceivedEventsRetryTimers is " + GrowthyManager.this.mSendPresentReceivedEventsRetryTimers.size());
                }
            }

        });
    }

    /**
     * <p>シーケンシャルイベントの報告<br></p>
     *<p>
     *- 送信情報<br>
     *   ・seqName ----シーケンシャル名<br>
     *   ・seqValue ----シーケンシャル値<br>
     *</p>
     *<p>イベントはキューに追加され、flush時に送信される</p>
     * @param seqName Event name that was set at the planning stage
     * @param seqValue Event Value that was set at the planning stage
     */
    public void trackSequentialEvent(String seqName, String seqValue) {
        JSONObject event;
        try {
            event = new JSONObject();
            event.put("seqName", seqName);
            event.put("seqValue", seqValue);

            addQueue(this.mSequentialEvents, event);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    /**　リストの登録順に送信する
     *   キューのイベントを取り出し、キューを初期化して一度にサーバーへ送信する
     *   【httpヘッダー】
     *     X-Growthy-App-ID
     *     X-Growthy-UA
     */
    public void flushSequentialEvents() {
        // 送信するタイミングでイベントのキューを初期化する
        List<JSONObject> events;
        synchronized (this.mSequentialEvents) {
            events = new ArrayList<JSONObject>();
            this.mSequentialEvents.drainTo(events);
        }

        if (events.size() == 0) {
            Log.d(TAG, "No presentReceivedEvents to send.");
        } else {
            sendSequentialEvents(events, null);
        }
    }

    /** イベントデータをすべて送信する
     *  -送信結果
     *    - OK：リトライタイマーをキャンセルし終了
     *    - NG：同じイベントをRetryTimerでリトライ
     * @param events 送信対象のイベント
     * @param retryTimer 前回送信失敗時のRetryTimer
     */
    private void sendSequentialEvents(final List<JSONObject> events, final RetryTimer retryTimer) {

        // The same retry bookkeeping applies, using the sequential timer set.
        if (retryTimer != null) {
            this.mSendSequentialEventsRetryTimers.remove(retryTimer);
        }

        this.mServerCommunicater.sendSequentialEvents(events, this.mHttpHeaders, new ServerCommunicater.Listener() {
            @Override
            public void onResultServer(InputStream data, int status, Exception e) {
                if (status == HTTP_OK) {
                    Log.i(TAG, "sendSequentialEvents OK");
                    // 計画したリトライタイマーをキャンセルする。
                    if (retryTimer != null) {
                        retryTimer.cancel();
                    }
                } else {
                    Log.e(TAG, "sendSequentialEvents NG");
                    Log.e(TAG, "sendSequentialEvents error response : " + inputStream2String(data));
                    RetryTimer timer;
                    // A new timer is created only on the first failure. Retries reuse it.
                    if (retryTimer != null) {
                        timer = retryTimer;
                    } else {
                        timer = new RetryTimer(3, 3, RetryTimer.IncreaseMode.MUL, 60, 20);
                    }

                    // リトライ
                    TimerTask timerTask = new TimerTask() {

                        @Override
                        public void run() {
                            Log.i(TAG, "retry sendSequentialEvents start");
                            sendSequentialEvents(events, timer);
                        }

                    };

                    timer.setRetryTask(timerTask);
                    GrowthyManager.this.mSendSequentialEventsRetryTimers.add(timer);

                    Log.i(TAG, "size of mSendSequentialEventsRetryTimers is " + GrowthyManager.this.mSendSequentialEventsRetryTimers.size());
                }
            }

        });
    }

    /** flush all events
     */
    public void flushAllEvents() {
        // Each queue is flushed independently. A failure in one type retries only that batch.
        flushCustomEvents();

        flushPresentSentEvents();
        flushPresentReceivedEvents();

        flushSequentialEvents();
    }

    /**
     * <p>
     * Launch URIをSharedPreferencesに保存する<br>
     * </p>
     * @param context Report the application context
     * @param launchUri The initial activity starts the URI<br>
     */
    public static void saveLaunchUri(Context context, Uri launchUri) {
        Log.d(TAG, "is called.");

        if (launchUri == null) {
            Log.d(TAG, "Uri is null.");
        } else {

            // This is static, so it can run before an instance exists. sendLaunchReferrer reads
            // the URI at the next start().
            SharedPreferences pref = context.getSharedPreferences("SCC_PrefName", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("LaunchURI", launchUri.toString());
            editor.commit();

            Log.d(TAG, "Save launch uri in SharedPreferences");
            Log.d(TAG, "is finished.");
        }
    }

    /** Reset the launch uri. Delete the saved launch uri.
     * @param context Report the  application context
     */
    private static void resetLaunchUri(Context context) {
        Log.d(TAG, "is called.");

        // Uses the same preference file and key as saveLaunchUri and sendLaunchReferrer.
        SharedPreferences pref = context.getSharedPreferences("SCC_PrefName", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("LaunchURI", null);
        editor.commit();

        Log.d(TAG, "is finished.");
    }

    /** get growthy client information
     * @return  growthy client info
     */
    public GrowthyClientInfo getGrowthyClientInfo() {
        Log.d(TAG, "getGrowthyClientInfo.");
        // This is built from current fields each time, so it reflects the latest getInstance
        // update.
        return DeviceInfos.getClientInfo(this.mContext, this.mAppId, UUIDManager.get(mContext), this.mUserId, this.mLoginType, this.mMarketCode);
    }

    /**
     *<p>
     * ログイン種別:LoginType
     *</p>
     *<p>
     * LINE_LOGIN LINEアカウントを使った時の種類 <br>
     * GUEST_LOGIN ゲストログインの時の種類 <br>
     * OTHER_LOGIN その他のログイン種別 <br>
     * BEFORE_LOGIN ログインしていない時のログイン種別 <br>
     *</p>
     */
    public enum LoginType {
        /** LINEログイン */
        LINE_LOGIN(0),
        /** ゲストログイン */
        GUEST_LOGIN(1),
        /** その他のログイン */
        OTHER_LOGIN(2),
        /** ログインしていない場合 */
        BEFORE_LOGIN(3);

        /** 値 */
        private int value;

        /**
         * コンストラクタ.
         * @param value - 種別値
         */
        private LoginType(int value) {
            // The int values are the ones given in the getInstance javadoc. The int overload of
            // getInstance accepts them directly.
            this.value = value;
        }

        /**
         * 値を取得する.
         * @return 値
         */
        public int getValue() {
            return this.value;
        }
    }

    /**
     * Values passed to the constructor that takes a property set. They replace growthy.properties
     * only when the instance is first created. All four must be non-null.
     */
    public static class GrowthyProperty {
        public String mAppID;
        public String mLogLevel;
        public String mPhase;
        public String mMarketCode;

        public GrowthyProperty(String appID, String logLevel, String phase, String marketCode) {
            this.mAppID = appID;
            this.mLogLevel = logLevel;
            this.mPhase = phase;
            this.mMarketCode = marketCode;
        }
    }
}
