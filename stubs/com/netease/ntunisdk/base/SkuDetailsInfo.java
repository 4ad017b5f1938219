// Stand-in for the UniSDK framework's store product record (com.netease.ntunisdk.base.SkuDetailsInfo); it
// keeps the values SdkLine fills in (type, title and description come empty).
package com.netease.ntunisdk.base;

public class SkuDetailsInfo {
    private final String productId;
    private final double price;
    private final String displayPrice;
    private final String currency;

    public SkuDetailsInfo(String productId, String type, double price, String displayPrice, String currency,
            String title, String description) {
        this.productId = productId;
        this.price = price;
        this.displayPrice = displayPrice;
        this.currency = currency;
    }

    public String getCurrency() { return currency; }

    @Override
    public String toString() {
        return "{" + productId + ", " + price + " " + currency + ", " + displayPrice + "}";
    }
}
