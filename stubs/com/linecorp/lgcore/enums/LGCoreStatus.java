// Stand-in for the game platform SDK's status codes (com.linecorp.lgcore.enums.LGCoreStatus); the codes
// are this stand-in's own.
package com.linecorp.lgcore.enums;

public enum LGCoreStatus {
    STAT_SUCCESS(0),
    STAT_FAILURE(1),
    STAT_NOT_LOGGED_IN(2),
    STAT_LOGIN_CANCEL(10),
    STAT_REFRESH_APP_INFO(11),
    STAT_NEED_RESTART(12),
    STAT_GAME_EXIT(13),
    STAT_BILLING_UNPAID(20);

    private final int code;

    LGCoreStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
