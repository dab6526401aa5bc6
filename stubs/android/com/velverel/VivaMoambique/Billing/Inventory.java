/* Stand-in for the Google Play in-app billing helper's Inventory: the purchases owned. */
package com.velverel.VivaMoambique.Billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) { return purchases.get(sku); }
}
