/*
 * Keeps the Google purchases the app knows of in a map keyed by SKU, so each SKU holds at most one
 * purchase and adding another for the same SKU replaces it. List results are fresh copies in
 * HashMap order, and SKU details come from the base Inventory.
 */
package com.telvator.bfglib.bfgpurchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleInventory extends Inventory {

    private Map<String, GooglePurchase> mPurchaseMap = new HashMap<String, GooglePurchase>();

    public GooglePurchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public void addPurchase(GooglePurchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }

    public void erasePurchase(String sku) {
        if (mPurchaseMap.containsKey(sku)) {
            mPurchaseMap.remove(sku);
        }
    }

    public void eraseAllPurchases() {
        mPurchaseMap.clear();
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(mPurchaseMap.keySet());
    }

    /**
     * Compares each purchase's item type with equals, so matching is exact and case-sensitive;
     * with no match the result is an empty list.
     */
    public List<String> getAllOwnedSkus(String itemType) {
        List<String> result = new ArrayList<String>();
        for (GooglePurchase p : mPurchaseMap.values()) {
            if (p.getItemType().equals(itemType)) {
                result.add(p.getSku());
            }
        }
        return result;
    }
}
