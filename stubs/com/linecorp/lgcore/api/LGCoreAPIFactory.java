// Stand-in for the game platform SDK's entry point (com.linecorp.lgcore.api.LGCoreAPIFactory).
package com.linecorp.lgcore.api;

import android.content.Context;

import com.linecorp.lgcore.listener.LGCoreListener;

public class LGCoreAPIFactory {

    /** The instance made last, so that a run can set up what the platform holds. */
    public static LGCoreAPI lastInstance;

    public static LGCoreAPI createInstance(Context ctx, String appId, int connectionTimeout, String configKey,
            String gcmProjectNumber, LGCoreListener listener) {
        lastInstance = new LGCoreAPI(ctx, appId, listener);
        return lastInstance;
    }
}
