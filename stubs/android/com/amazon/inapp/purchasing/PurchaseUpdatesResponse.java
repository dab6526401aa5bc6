/* Stand-in for Amazon in-app purchasing v1's PurchaseUpdatesResponse. */
package com.amazon.inapp.purchasing;

import java.util.Set;

public class PurchaseUpdatesResponse {
    public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

    private final Set<Receipt> receipts;

    PurchaseUpdatesResponse(Set<Receipt> receipts) { this.receipts = receipts; }

    /**
     * Always SUCCESSFUL in this stub; the Amazon SDK can report FAILED.
     */
    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() { return PurchaseUpdatesRequestStatus.SUCCESSFUL; }

    public Set<Receipt> getReceipts() { return receipts; }
}
