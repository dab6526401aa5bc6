/* Stand-in for Amazon in-app purchasing v1's Item: a SKU and its price. */
package com.amazon.inapp.purchasing;

public class Item {
    private final String sku;
    private final String price;

    Item(String sku, String price) { this.sku = sku; this.price = price; }

    public String getSku() { return sku; }

    public String getPrice() { return price; }
}
