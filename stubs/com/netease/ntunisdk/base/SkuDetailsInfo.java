// Stand-in for the UniSDK framework's store product record (com.netease.ntunisdk.base.SkuDetailsInfo).
package com.netease.ntunisdk.base;

public class SkuDetailsInfo {
    private final String productId;
    private final String type;
    private final double price;
    private final String displayPrice;
    private final String currency;
    private final String title;
    private final String description;

    public SkuDetailsInfo(String productId, String type, double price, String displayPrice, String currency,
            String title, String description) {
        this.productId = productId;
        this.type = type;
        this.price = price;
        this.displayPrice = displayPrice;
        this.currency = currency;
        this.title = title;
        this.description = description;
    }

    public String getProductId() { return productId; }
    public String getCurrency() { return currency; }

    @Override
    public String toString() {
        return "{" + productId + ", " + price + " " + currency + ", " + displayPrice + "}";
    }
}
