/* Stand-in for Amazon in-app purchasing v1's ItemDataResponse. */
package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

public class ItemDataResponse {
    public enum ItemDataRequestStatus { SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED }

    private final Map<String, Item> itemData;
    private final Set<String> unavailableSkus;

    ItemDataResponse(Map<String, Item> itemData, Set<String> unavailableSkus) {
        this.itemData = itemData;
        this.unavailableSkus = unavailableSkus;
    }

    /**
     * Never returns FAILED here, unlike the Amazon SDK, where the item data request can fail.
     */
    public ItemDataRequestStatus getItemDataRequestStatus() {
        return unavailableSkus.isEmpty() ? ItemDataRequestStatus.SUCCESSFUL : ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
    }

    public Map<String, Item> getItemData() { return itemData; }
}
