// Stand-in for the game platform SDK's login result (com.linecorp.lgcore.model.LGLoginData): the
// signed-in profile, its tokens, the game servers' addresses and the kind of account.
package com.linecorp.lgcore.model;

import com.linecorp.common.android.growthy.GrowthyManager;

import jp.line.android.sdk.model.Profile;

public class LGLoginData {

    /** Addresses of the game's servers, handed out at login. */
    public static class ServerAddress {
        public final String LGPROXYSERVER_ADDRESS;
        public final String CDNSERVER_ADDRESS;

        public ServerAddress(String proxy, String cdn) {
            LGPROXYSERVER_ADDRESS = proxy;
            CDNSERVER_ADDRESS = cdn;
        }
    }

    private final Profile profile;
    private final String verifyToken;
    private final String accessToken;
    private final ServerAddress serverAddress;
    private final boolean lineAccount;

    public LGLoginData(Profile profile, String verifyToken, String accessToken, ServerAddress serverAddress,
            boolean lineAccount) {
        this.profile = profile;
        this.verifyToken = verifyToken;
        this.accessToken = accessToken;
        this.serverAddress = serverAddress;
        this.lineAccount = lineAccount;
    }

    public Profile profile() { return profile; }
    public String verifyToken() { return verifyToken; }
    public String accessToken() { return accessToken; }
    public ServerAddress serverAddress() { return serverAddress; }

    /** true for a messenger account, false for a guest. */
    public boolean authType() { return lineAccount; }

    public GrowthyManager.LoginType loginType() {
        return lineAccount ? GrowthyManager.LoginType.LINE_LOGIN : GrowthyManager.LoginType.GUEST_LOGIN;
    }

    @Override
    public String toString() {
        return "{" + profile + ", line account " + lineAccount + "}";
    }
}
