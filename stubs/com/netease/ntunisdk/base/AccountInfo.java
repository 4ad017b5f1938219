// Stand-in for the UniSDK framework's account record (com.netease.ntunisdk.base.AccountInfo).
package com.netease.ntunisdk.base;

public class AccountInfo {
    private String accountId;
    private String nickname;
    private String icon;
    private String statusMessage;
    private double rankScore;

    public void setAccountId(String v) { accountId = v; }
    public void setNickname(String v) { nickname = v; }
    public void setIcon(String v) { icon = v; }
    public void setStatusMessage(String v) { statusMessage = v; }
    public void setRankScore(double v) { rankScore = v; }
    public String getAccountId() { return accountId; }
    public String getNickname() { return nickname; }
    public String getStatusMessage() { return statusMessage; }
    public double getRankScore() { return rankScore; }

    @Override
    public String toString() {
        return "{" + accountId + ", " + nickname + ", " + icon + ", " + statusMessage + ", " + rankScore + "}";
    }
}
