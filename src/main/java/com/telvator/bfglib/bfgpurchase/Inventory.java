/*
 * Base for store-specific inventories: it holds product details by SKU, where a second
 * addSkuDetails for the same SKU replaces the first. Purchase storage and lookup are left to
 * subclasses.
 */
package com.telvator.bfglib.bfgpurchase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class Inventory implements PublicInventory {
    private Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    /**
     * The returned set is a live view of the map, so later additions show up in it.
     */
    public Set<String> getSkuDetailsKeySet() {
        return mSkuMap.keySet();
    }

    public boolean hasDetails(String sku) {
        return mSkuMap.containsKey(sku);
    }

    public void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    abstract public boolean hasPurchase(String sku);

    abstract public Purchase getPurchase(String sku);

    abstract public List<Purchase> getAllPurchases();

    abstract public void erasePurchase(String sku);

    abstract public List<String> getAllOwnedSkus();

    abstract public List<String> getAllOwnedSkus(String itemType);
}
