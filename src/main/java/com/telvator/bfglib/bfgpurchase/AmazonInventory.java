package com.telvator.bfglib.bfgpurchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AmazonInventory extends Inventory {

    /**
     * Inventory of Amazon Purchase
     * Mapping of SKUs, key, to their item purchase details, value.
     */
    private Map<String, AmazonPurchase> mPurchaseMap = new HashMap<String, AmazonPurchase>();

    /**
     * @param sku The sku of the item
     * @return The purchase details of the item
     */
    public AmazonPurchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /**
     * @param sku The sku of the item
     * @return return true if we have a record of this purchase
     */
    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    /**
     * Record the purchase details of a specific item.
     *
     * @param p The purchase details of the item
     */
    public void addPurchase(AmazonPurchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }

    /**
     * @return All purchase details records used to keep track of owned items.
     */
    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }

    /**
     * Remove the purchase of this item.
     *
     * @param sku The sku of the item
     */
    public void erasePurchase(String sku) {
        if (mPurchaseMap.containsKey(sku)) {
            mPurchaseMap.remove(sku);
        }
    }

    /**
     * This will wipe all Amazon Items from Inventory.
     * 
     * Warning: This will erase records of non-consumable purchases of the user.
     */
    public final void eraseAllPurchases() {
        if (mPurchaseMap != null) {
            mPurchaseMap.clear();
        }
    }

    /**
     * Will erase the purchasing record of a consumable.
     * @param sku The sku of the item
     * @return Return true if successful
     */
    public final boolean eraseConsumablePurchase(String sku) {
        AmazonPurchase targetPurchase = mPurchaseMap.get(sku);
        boolean rvSuccess = false;

        if (targetPurchase != null) {
            if (targetPurchase.getItemType().equals("CONSUMABLE")) {
                // must be consumable
                mPurchaseMap.remove(sku);
                rvSuccess = true;
            }
        }

        return rvSuccess;
    }

    /**
     * @return All skus owned.
     */
    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(mPurchaseMap.keySet());
    }

    /**
     * @param itemType Select owned items by these types.
     * @return All skus owned of given item type.
     */
    public List<String> getAllOwnedSkus(String itemType) {
        List<String> result = new ArrayList<String>();
        for (AmazonPurchase p : mPurchaseMap.values()) {
            if (p.getItemType().equals(itemType)) {
                result.add(p.getSku());
            }
        }
        return result;
    }
}
