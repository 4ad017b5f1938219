// Stand-in for the game platform SDK's command codes (com.linecorp.lgcore.enums.LGCoreCommand); the
// codes are this stand-in's own.
package com.linecorp.lgcore.enums;

public enum LGCoreCommand {
    CMD_LOGIN(1),
    CMD_LEAD_LINE_LOGIN(2),
    CMD_IN_APP_BILLING(3),
    CMD_NOTICE(4),
    CMD_PAUSE(5),
    CMD_RESUME(6);

    private final int code;

    LGCoreCommand(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
