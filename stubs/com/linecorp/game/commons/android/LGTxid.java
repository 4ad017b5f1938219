// Stand-in for the game platform SDK's transaction id source (com.linecorp.game.commons.android.LGTxid).
package com.linecorp.game.commons.android;

import java.util.UUID;

public class LGTxid {
    /** A new transaction id for each request. */
    public static String get() {
        return UUID.randomUUID().toString();
    }
}
