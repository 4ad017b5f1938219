// Stand-in for the UniSDK framework's channel base class (com.netease.ntunisdk.base.SdkBase), the host
// that loads a channel plug-in: it holds the props and keeps each result the plug-in reports for the
// host to read. Only the members SdkLine uses.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SdkBase {

    protected Context myCtx;
    private final Map<String, Object> props = new HashMap<String, Object>();
    private int loginStat = 0;
    /** Each result the plug-in reported, in order, as (method name, value). */
    public final List<Map.Entry<String, Object>> results = new ArrayList<Map.Entry<String, Object>>();

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    public void setPropInt(String key, int value) {
        props.put(key, value);
    }

    public int getPropInt(String key, int defValue) {
        Object v = props.get(key);
        return v instanceof Integer ? (Integer) v : defValue;
    }

    public void setPropStr(String key, String value) {
        props.put(key, value);
    }

    public String getPropStr(String key) {
        Object v = props.get(key);
        return v instanceof String ? (String) v : "";
    }

    public boolean hasLogin() {
        return loginStat == 1;
    }

    public void setLoginStat(int stat) {
        loginStat = stat;
    }

    /** Clears the login state and the props of the logged-in user. */
    public void resetCommonProp() {
        loginStat = 0;
        props.remove("UIN");
        props.remove("SESSION");
    }

    /** The latest value reported under this result name, or null. */
    public Object lastResult(String name) {
        for (int i = results.size() - 1; i >= 0; i--) {
            if (results.get(i).getKey().equals(name)) {
                return results.get(i).getValue();
            }
        }
        return null;
    }

    private void keep(String name, Object value) {
        results.add(new AbstractMap.SimpleEntry<String, Object>(name, value));
    }

    public void loginDone(int code) { keep("loginDone", code); }
    public void logoutDone(int code) { keep("logoutDone", code); }
    public void queryMyAccountFinished(AccountInfo info) { keep("queryMyAccountFinished", info); }
    public void queryFriendListFinished(List<AccountInfo> list) { keep("queryFriendListFinished", list); }
    public void queryFriendListInGameFinished(List<AccountInfo> list) { keep("queryFriendListInGameFinished", list); }
    public void shareFinished(boolean ok) { keep("shareFinished", ok); }
    public void querySkuDetailsDone(List<SkuDetailsInfo> list) { keep("querySkuDetailsDone", list); }
    public void checkOrderDone(OrderInfo order) { keep("checkOrderDone", order); }
    public void getNoticeMsgDone(String msg) { keep("getNoticeMsgDone", msg); }
    public void updateRankFinished(boolean ok) { keep("updateRankFinished", ok); }
    public void queryRankFinished(List<AccountInfo> list) { keep("queryRankFinished", list); }
    protected void gameLoginSuccess() { keep("gameLoginSuccess", getPropStr("UIN")); }

    // What the host calls on the plug-in.
    public abstract void init(OnFinishInitListener listener);
    public abstract void setDebugMode(boolean v);
    public abstract void login();
    public abstract void guestBind();
    public abstract String getLoginSession();
    public abstract String getLoginUid();
    public abstract int getAuthType();
    public abstract void logout();
    public abstract void openManager();
    public abstract void querySkuDetails(String type, List<String> skus);
    public abstract void checkOrder(OrderInfo order);
    public abstract void queryMyAccount();
    public abstract void queryFriendList();
    public abstract void queryFriendListInGame();
    public abstract void share(ShareInfo shareInfo);
    public abstract void updateRank(String rankType, double score);
    public abstract void queryRank(QueryRankInfo queryRank);
    public abstract void upLoadUserInfo();
    public abstract String getChannel();
    public abstract String getSDKVersion();
    protected abstract String getUniSDKVersion();
    protected abstract void showBoard(String category, String termId, String title);
    protected abstract void getNotice(boolean isForce);
    protected abstract void trackCustomEvent(String eventName, String json);
    protected abstract void flushCustomEvents();
    protected abstract void sendProfile(String json, boolean isUpdate);
    public abstract void sdkOnResume();
    public abstract void sdkOnPause();
    public abstract void sdkOnUserLeaveHint();
    public abstract void sdkOnActivityResult(int requestCode, int resultCode, Intent data);
    public abstract void exit();
}
