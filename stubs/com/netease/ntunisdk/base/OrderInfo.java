// Stand-in for the UniSDK framework's order (com.netease.ntunisdk.base.OrderInfo): the host fills it in
// and reads back its status (2 paid, 3 failed, 9 not started) and reason.
package com.netease.ntunisdk.base;

public class OrderInfo {
    private final String productId;
    private String orderId;
    private float productPrice;
    private int count = 1;
    private String orderEtc;
    private String orderCurrency;
    private int orderStatus;
    private String orderErrReason;

    public OrderInfo(String productId, String orderId) {
        this.productId = productId;
        this.orderId = orderId;
    }

    public String getProductId() { return productId; }
    public String getOrderId() { return orderId; }
    public float getProductPrice() { return productPrice; }
    public int getCount() { return count; }
    public String getOrderEtc() { return orderEtc; }
    public String getOrderCurrency() { return orderCurrency; }
    public void setOrderCurrency(String v) { orderCurrency = v; }
    public int getOrderStatus() { return orderStatus; }
    public void setOrderStatus(int v) { orderStatus = v; }
    public String getOrderErrReason() { return orderErrReason; }
    public void setOrderErrReason(String v) { orderErrReason = v; }

    @Override
    public String toString() {
        return "{" + orderId + ", " + productId + ", status " + orderStatus + ", " + orderErrReason + "}";
    }
}
