// Stand-in for the game platform SDK's purchase request (com.linecorp.lgcore.model.LGInAppBillingModel).
package com.linecorp.lgcore.model;

/**
 * Unchangeable purchase request made through create; LGCoreAPI reads only productId and orderId,
 * and toString omits project, option and flag.
 */
public class LGInAppBillingModel {
    public final String requestTime;
    public final String projectId;
    public final String productId;
    public final String currency;
    public final double price;
    public final String orderId;
    public final String option;
    public final boolean flag;

    private LGInAppBillingModel(String requestTime, String projectId, String productId, String currency,
            double price, String orderId, String option, boolean flag) {
        this.requestTime = requestTime;
        this.projectId = projectId;
        this.productId = productId;
        this.currency = currency;
        this.price = price;
        this.orderId = orderId;
        this.option = option;
        this.flag = flag;
    }

    public static LGInAppBillingModel create(String requestTime, String projectId, String productId,
            String currency, double price, String orderId, String option, boolean flag) {
        return new LGInAppBillingModel(requestTime, projectId, productId, currency, price, orderId, option, flag);
    }

    @Override
    public String toString() {
        return "{" + orderId + ", " + productId + ", " + price + " " + currency + ", " + requestTime + "}";
    }
}
