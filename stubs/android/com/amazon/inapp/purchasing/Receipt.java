/* Stand-in for Amazon in-app purchasing v1's Receipt: the SKU bought. */
package com.amazon.inapp.purchasing;

public class Receipt {
    private final String sku;

    Receipt(String sku) { this.sku = sku; }

    public String getSku() { return sku; }
}
