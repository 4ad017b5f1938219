// Stand-in for the game platform SDK's store product (com.linecorp.lgcore.model.LGProductInfoModel).
package com.linecorp.lgcore.model;

public class LGProductInfoModel {
    private final String productId;
    private final double price;
    private final String displayPrice;
    private final String currency;

    public LGProductInfoModel(String productId, double price, String displayPrice, String currency) {
        this.productId = productId;
        this.price = price;
        this.displayPrice = displayPrice;
        this.currency = currency;
    }

    public String productId() { return productId; }
    public double price() { return price; }
    public String displayPrice() { return displayPrice; }
    public String currency() { return currency; }

    @Override
    public String toString() {
        return "{" + productId + ", " + price + " " + currency + ", " + displayPrice + "}";
    }
}
