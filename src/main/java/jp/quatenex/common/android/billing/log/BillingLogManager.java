/*
 * Process-wide singleton that forwards purchase failure records to a logging URL through a
 * background LoggingAsynTask. init must run first. Until it does, or while the URL is empty,
 * isLogging is false and every send returns silently without logging anything.
 */
package jp.quatenex.common.android.billing.log;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.billing.api.task.LoggingAsynTask;
import jp.quatenex.common.android.billing.commons.StringUtils;

public class BillingLogManager {
    private volatile static BillingLogManager instance = null;
    private final static Object lock = new Object();
    private Context context = null;
    private String logUrl = "";
    private boolean logging = false;

    public static BillingLogManager getInstance() {
        // Creation happens under a static lock, so concurrent first calls still produce a single
        // instance.
        synchronized (lock) {
            if (instance == null) {
                instance = new BillingLogManager();
            }
        }

        return instance;
    }

    private BillingLogManager() {
    }

    public void init(Context context, String logUrl) {
        // Keeps the application context rather than the caller's context, so the long-lived
        // singleton does not hold a shorter-lived one.
        this.context = context.getApplicationContext();
        this.logUrl = logUrl;
        this.logging = true;
    }

    public boolean isLogging() {
        return context != null && logging && !StringUtils.isEmpty(logUrl);
    }

    /**
     * Wraps a single record in a one-element list and hands it to the list overload.
     */
    public void sendFailLog(PurchaseFailInfo info) {
        if(!isLogging()) {
            return;
        }

        List<PurchaseFailInfo> infoList = new ArrayList<PurchaseFailInfo>();
        infoList.add(info);
        sendFailLog(infoList);
    }

    /**
     * Synchronized on the instance. A null or empty list is ignored, and each accepted call starts
     * a new task.
     */
    public synchronized void sendFailLog(List<PurchaseFailInfo> infoList) {
        if(!isLogging() || infoList==null || infoList.size() == 0) {
            return;
        }

        LoggingAsynTask loggingTask = new LoggingAsynTask(context, logUrl, infoList);
        loggingTask.execute(new Void[]{});
    }
}
