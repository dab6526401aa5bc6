/*
 * Stand-in for the Google Play in-app billing helper (a store service, not rebuilt). It answers unpaid:
 * setup works, no item is owned, no price is known and every purchase fails. Only a test's own call to
 * addOwnedPurchase may make an item owned.
 */
package com.velverel.VivaMoambique.Billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }

    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }

    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }

    public IabHelper(Context context, String base64PublicKey) { }

    /** For tests only: makes the store answer that this item is owned. */
    public static synchronized void addOwnedPurchase(String sku) { owned.put(sku, new Purchase(sku, "")); }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inv = new Inventory();
        synchronized (IabHelper.class) { inv.purchases.putAll(owned); }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
    }

    public String getPrices(String sku, boolean inApp) { return null; }

    public boolean getSubExist(String name) { return false; }

    public boolean subscriptionsSupported() { return true; }

    public boolean inAppBillingSupported() { return true; }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
        launchPurchaseFlow(act, sku, "inapp", requestCode, listener, payload);
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String payload) {
        Purchase p;
        synchronized (IabHelper.class) { p = owned.get(sku); }
        if (p == null)
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Purchase not paid."), null);
        else
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), p);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) { return false; }
}
