// Stand-in for the game platform SDK's messenger-channel listener
// (com.linecorp.lgcore.listener.LGChannelAPIListener).
package com.linecorp.lgcore.listener;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

/**
 * LGCoreAPI answers channel requests through these callbacks, with a status code and message.
 */
public interface LGChannelAPIListener {
    void onGetMyProfileAsyncComplete(int status, String statusMessage, Profile myProfile);
    void onGetMyFriendsAsyncComplete(int status, String statusMessage, Users friendsList);
    void onGetMyGameFriendsAsyncComplete(int status, String statusMessage, Users friendsList);
    void onGetProfilesAsyncComplete(int status, String statusMessage, Users profiles);
    void onSendMessageAsyncComplete(int status, String statusMessage);
}
