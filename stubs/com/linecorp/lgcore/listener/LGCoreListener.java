// Stand-in for the game platform SDK's core listener (com.linecorp.lgcore.listener.LGCoreListener).
package com.linecorp.lgcore.listener;

import com.linecorp.lgcore.model.LGLoginData;

import org.json.JSONObject;

/**
 * LGCoreAPI reports each command's outcome here as a command code, a status code and result data.
 */
public interface LGCoreListener {
    void onGameStart(int command, int status, LGLoginData data);
    void onGamePause(int command, int status, JSONObject errJson, JSONObject rstData);
    void onGameResume(int command, int status, JSONObject errJson, JSONObject rstData);
    void onGameRestart(int command, int status, JSONObject errJson, JSONObject rstData);
    void onGameExit(int command, int status, JSONObject errJson, JSONObject rstData);
    void onInAppBillingResult(int command, int status, JSONObject errJson, JSONObject rstData);
    void onNoticeResult(int command, int status, JSONObject errJson, JSONObject rstData);
}
