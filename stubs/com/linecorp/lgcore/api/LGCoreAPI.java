// Stand-in for the game platform SDK's API (com.linecorp.lgcore.api.LGCoreAPI), a sign-in, billing,
// messaging and ranking service that can't be had here. It answers each call through the listener or
// callback it was given, from what the run set up in its public fields (the account that signs in,
// friends, products, scores, notices) and from the calls it got. A purchase answers unpaid unless a
// test has called sellNextPurchase() for it: every purchase result clears that switch.
package com.linecorp.lgcore.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;
import com.linecorp.game.ranking.android.domain.ScoreWithId;
import com.linecorp.lgcore.Callback;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.User;
import jp.line.android.sdk.model.Users;
import jp.quatenex.common.android.billing.google.GoogleConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LGCoreAPI {

    private static final String ACTION_PURCHASE = "com.linecorp.lgcore.PURCHASE";

    // What the run sets up.
    /** The account that signs in; null makes a successful login come back without data. */
    public Profile profile;
    /** Whether that account is a messenger account (true) or a guest (false). */
    public boolean lineAccount = true;
    /** How the next sign-in ends: STAT_SUCCESS, a failure, a cancel/restart status or STAT_GAME_EXIT. */
    public LGCoreStatus loginAnswer = LGCoreStatus.STAT_SUCCESS;
    public LGLoginData.ServerAddress servers = new LGLoginData.ServerAddress("", "");
    public final List<User> friends = new ArrayList<User>();
    public final List<User> gameFriends = new ArrayList<User>();
    public final List<LGProductInfoModel> products = new ArrayList<LGProductInfoModel>();
    public final List<String> notices = new ArrayList<String>();

    // What the calls left.
    private final Map<Integer, Map<String, Double>> bestScores = new HashMap<Integer, Map<String, Double>>();
    public final List<LGSendMessageModel> sentMessages = new ArrayList<LGSendMessageModel>();
    public final List<LGLanBoardModel> shownBoards = new ArrayList<LGLanBoardModel>();
    public boolean paused;
    public boolean pausedByUser;
    public boolean disposed;

    private final Context ctx;
    private final String appId;
    private final LGCoreListener listener;
    private LGLoginData session;
    private LGInAppBillingModel pendingPurchase;
    private boolean sellNext;
    private final Set<String> noticesShown = new HashSet<String>();

    LGCoreAPI(Context ctx, String appId, LGCoreListener listener) {
        this.ctx = ctx;
        this.appId = appId;
        this.listener = listener;
    }

    /** Lets the next purchase be paid. Only a test calls this. */
    public void sellNextPurchase() {
        sellNext = true;
    }

    public void login(Context context) {
        answerLogin(LGCoreCommand.CMD_LOGIN, lineAccount);
    }

    /** Leads a signed-in guest to sign in with a messenger account. */
    public void leadLineLogin(Context context) {
        answerLogin(LGCoreCommand.CMD_LEAD_LINE_LOGIN, true);
    }

    private void answerLogin(LGCoreCommand command, boolean line) {
        int cmd = command.getCode();
        int status = loginAnswer.getCode();
        switch (loginAnswer) {
            case STAT_SUCCESS:
                session = profile == null ? null : new LGLoginData(profile, token(), token(), servers, line);
                listener.onGameStart(cmd, status, session);
                break;
            case STAT_LOGIN_CANCEL:
            case STAT_REFRESH_APP_INFO:
            case STAT_NEED_RESTART:
                listener.onGameRestart(cmd, status, error(loginAnswer), new JSONObject());
                break;
            case STAT_GAME_EXIT:
                listener.onGameExit(cmd, status, error(loginAnswer), new JSONObject());
                break;
            default:
                listener.onGameStart(cmd, status, null);
        }
    }

    public void deleteAuthInfo(boolean all) {
        session = null;
    }

    public void resume(Context context) {
        paused = false;
        listener.onGameResume(LGCoreCommand.CMD_RESUME.getCode(), LGCoreStatus.STAT_SUCCESS.getCode(),
                new JSONObject(), new JSONObject());
    }

    public void pause(Context context, boolean byUser) {
        paused = true;
        pausedByUser = byUser;
        JSONObject rst = new JSONObject();
        put(rst, "byUser", byUser);
        listener.onGamePause(LGCoreCommand.CMD_PAUSE.getCode(), LGCoreStatus.STAT_SUCCESS.getCode(),
                new JSONObject(), rst);
    }

    public void dispose() {
        disposed = true;
        session = null;
    }

    /** The set-up products asked for, in the order asked. */
    public List<LGProductInfoModel> getProductsInfo(List<String> productIds) {
        List<LGProductInfoModel> found = new ArrayList<LGProductInfoModel>();
        for (String id : productIds) {
            for (LGProductInfoModel p : products) {
                if (p.productId().equals(id)) {
                    found.add(p);
                }
            }
        }
        return found;
    }

    /** Answers with the signed-in session's verify token (null when nobody is signed in). */
    public void doVerify(Callback<String> callback) {
        callback.call(session == null ? null : session.verifyToken());
    }

    /** Opens the store's purchase screen; its result comes back through sendBillingResult. */
    public void doInAppPurchase(LGInAppBillingModel model) {
        pendingPurchase = model;
        if (ctx instanceof Activity) {
            ((Activity) ctx).startActivityForResult(new Intent(ACTION_PURCHASE)
                    .putExtra("productId", model.productId), GoogleConfig.requestCodePurchase);
        }
    }

    public void sendBillingResult(int requestCode, int resultCode, Intent data) {
        LGInAppBillingModel model = pendingPurchase;
        if (model == null) {
            return;
        }
        pendingPurchase = null;
        JSONObject rst = new JSONObject();
        put(rst, "orderId", model.orderId);
        put(rst, "productId", model.productId);
        int cmd = LGCoreCommand.CMD_IN_APP_BILLING.getCode();
        boolean sold = resultCode == Activity.RESULT_OK && sellNext;
        sellNext = false;
        if (sold) {
            listener.onInAppBillingResult(cmd, LGCoreStatus.STAT_SUCCESS.getCode(), new JSONObject(), rst);
        } else {
            LGCoreStatus st = LGCoreStatus.STAT_BILLING_UNPAID;
            listener.onInAppBillingResult(cmd, st.getCode(), error(st), rst);
        }
    }

    public void getMyProfile(LGChannelAPIListener l) {
        if (session == null) {
            l.onGetMyProfileAsyncComplete(LGCoreStatus.STAT_NOT_LOGGED_IN.getCode(), "not logged in", null);
        } else {
            l.onGetMyProfileAsyncComplete(LGCoreStatus.STAT_SUCCESS.getCode(), "", session.profile());
        }
    }

    public void getMyFriends(LGGetFriendsRequestModel req, LGChannelAPIListener l) {
        l.onGetMyFriendsAsyncComplete(friendsStatus(), "", page(friends, req));
    }

    public void getMyGameFriends(LGGetFriendsRequestModel req, LGChannelAPIListener l) {
        l.onGetMyGameFriendsAsyncComplete(friendsStatus(), "", page(gameFriends, req));
    }

    private int friendsStatus() {
        return (session == null ? LGCoreStatus.STAT_NOT_LOGGED_IN : LGCoreStatus.STAT_SUCCESS).getCode();
    }

    private Users page(List<User> all, LGGetFriendsRequestModel req) {
        if (session == null) {
            return null;
        }
        int from = Math.min(req.start, all.size());
        int to = Math.min(from + req.count, all.size());
        return new Users(all.size(), new ArrayList<User>(all.subList(from, to)));
    }

    /** Sends to friends only: a message to nobody or to someone who is not a friend fails. */
    public void sendMessage(LGSendMessageModel msg, LGChannelAPIListener l) {
        LGCoreStatus st = session == null ? LGCoreStatus.STAT_NOT_LOGGED_IN : LGCoreStatus.STAT_SUCCESS;
        if (session != null && (msg.userIds == null || msg.userIds.isEmpty())) {
            st = LGCoreStatus.STAT_FAILURE;
        }
        for (int i = 0; st == LGCoreStatus.STAT_SUCCESS && i < msg.userIds.size(); i++) {
            st = LGCoreStatus.STAT_FAILURE;
            for (User u : friends) {
                if (u.mid.equals(msg.userIds.get(i))) {
                    st = LGCoreStatus.STAT_SUCCESS;
                }
            }
        }
        if (st == LGCoreStatus.STAT_SUCCESS) {
            sentMessages.add(msg);
        }
        l.onSendMessageAsyncComplete(st.getCode(), st.name());
    }

    /** Keeps the signed-in player's best score of each type. */
    public void setMyScore(LGSetScoreModel model, Callback<Boolean> callback) {
        if (session == null) {
            callback.call(false);
            return;
        }
        for (ReqScoreDataWithFactorType s : model.scores) {
            putScore(s.scoreType, session.profile().mid, s.score);
        }
        callback.call(true);
    }

    /** Records a best score; the run uses it for other players. */
    public void putScore(int scoreType, String mid, double score) {
        Map<String, Double> byMid = bestScores.get(scoreType);
        if (byMid == null) {
            byMid = new HashMap<String, Double>();
            bestScores.put(scoreType, byMid);
        }
        Double old = byMid.get(mid);
        byMid.put(mid, old == null ? score : Math.max(old, score));
    }

    /** The best scores of the type, highest first, at most limit of them; returned and called back. */
    public List<ScoreWithId> getRankingScoreList(LGGetSortedScoreModel model, Callback<List<ScoreWithId>> callback) {
        List<ScoreWithId> list = new ArrayList<ScoreWithId>();
        Map<String, Double> byMid = bestScores.get(model.scoreType);
        if (byMid != null) {
            for (Map.Entry<String, Double> e : byMid.entrySet()) {
                list.add(new ScoreWithId(e.getKey(), e.getValue()));
            }
        }
        Collections.sort(list, new Comparator<ScoreWithId>() {
            @Override
            public int compare(ScoreWithId a, ScoreWithId b) {
                return Double.compare(b.getCurScoreBest(), a.getCurScoreBest());
            }
        });
        list = new ArrayList<ScoreWithId>(list.subList(0, Math.min(model.limit, list.size())));
        callback.call(list);
        return list;
    }

    public void showBoard(LGLanBoardModel model) {
        shownBoards.add(model);
    }

    /** Answers the notices not shown yet, or all of them when forced. */
    public void getNotice(boolean isForce) {
        JSONArray arr = new JSONArray();
        for (String n : notices) {
            if (isForce || !noticesShown.contains(n)) {
                arr.put(n);
            }
            noticesShown.add(n);
        }
        JSONObject rst = new JSONObject();
        put(rst, "notices", arr);
        listener.onNoticeResult(LGCoreCommand.CMD_NOTICE.getCode(), LGCoreStatus.STAT_SUCCESS.getCode(),
                new JSONObject(), rst);
    }

    private static String token() {
        return UUID.randomUUID().toString();
    }

    private JSONObject error(LGCoreStatus st) {
        JSONObject o = new JSONObject();
        put(o, "code", st.getCode());
        put(o, "message", st.name());
        put(o, "appId", appId);
        return o;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
