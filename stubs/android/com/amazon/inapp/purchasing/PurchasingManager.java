/*
 * Stand-in for Amazon in-app purchasing v1 (a store service, not rebuilt). It answers unpaid: no item data,
 * no receipts and every purchase fails. Only a test's own call to addOwnedPurchase may make a SKU bought.
 * Answers reach the registered observer on the main thread, as the store's do.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class PurchasingManager {
    private static BasePurchasingObserver observer;
    private static final Set<String> owned = new HashSet<String>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** For tests only: makes the store answer that this SKU is bought. */
    public static synchronized void addOwnedPurchase(String sku) { owned.add(sku); }

    public static void registerObserver(BasePurchasingObserver o) {
        observer = o;
        answer(new Runnable() { public void run() { observer.onSdkAvailable(true); } });
    }

    public static void initiateGetUserIdRequest() {
        answer(new Runnable() { public void run() { observer.onGetUserIdResponse(new GetUserIdResponse("standin-user")); } });
    }

    public static void initiateItemDataRequest(final Set<String> skus) {
        answer(new Runnable() { public void run() {
            observer.onItemDataResponse(new ItemDataResponse(new HashMap<String, Item>(), new HashSet<String>(skus)));
        } });
    }

    public static void initiatePurchaseUpdatesRequest(Offset offset) {
        final Set<Receipt> receipts = new HashSet<Receipt>();
        synchronized (PurchasingManager.class) { for (String sku : owned) receipts.add(new Receipt(sku)); }
        answer(new Runnable() { public void run() { observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(receipts)); } });
    }

    public static void initiatePurchaseRequest(final String sku) {
        final boolean bought;
        synchronized (PurchasingManager.class) { bought = owned.contains(sku); }
        answer(new Runnable() { public void run() {
            observer.onPurchaseResponse(bought
                    ? new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, new Receipt(sku))
                    : new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, null));
        } });
    }

    private static void answer(Runnable r) {
        if (observer != null) handler.post(r);
    }
}
