/*
 * Simulates an in-app store for debugging, using settings loaded from a resource into one shared
 * instance. initialize() must run first: it builds the instance, reads the resource through
 * bfgUtils and indexes each product record by its SKU. If the read fails, the instance is dropped
 * and sharedInstance() returns null. The get_*_fails flags tell callers which store steps to fail
 * on purpose. get_product_information, get_purchased_product_skus, do_purchase and do_consume read
 * and change the indexed records, whose purchase state lives only in memory and returns to the
 * resource's values whenever initialize() runs again.
 */
package com.telvator.bfglib;

import com.telvator.bfglib.bfgutils.bfgLog;
import com.telvator.bfglib.bfgutils.bfgUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class bfgDebugStore
{
    static final String TAG = "bfgDebugStore";

    /**
     * Single shared instance, set only by initialize() and cleared by cleanup(), with no locking
     * around either.
     */
    protected static bfgDebugStore _instance = null;

    /**
     * Returns the current instance without creating one, so it yields null before initialize() has
     * run or after it has failed.
     */
    public static bfgDebugStore sharedInstance()
    {
        if(_instance == null)
        {
            //Should never reach this point, initialize() should already have performed this action.
        }

        return _instance;
    }

    public static void cleanup()
    {
        _instance = null;
    }

    /**
     * Discards any previous instance first, so every call starts again from the resource's stored
     * state. Returns false and leaves _instance null when the resource cannot be read.
     */
    public static boolean initialize()
    {
        cleanup();

        _instance = new bfgDebugStore();

        boolean bSuccess = _instance.initializeFromRawResource();

        if(!bSuccess)
        {
            cleanup();
        }

        return bSuccess;
    }

    protected bfgDebugStore()
    {
    }

    /**
     * Returns false only when the resource itself yields null. A missing product list or bad
     * records just log a warning and still return true, leaving the index with whatever valid
     * records were found.
     */
    protected boolean initializeFromRawResource()
    {
        boolean result = true;
        _storeState = bfgUtils.getJSONObjectFromRes("bfg_debugstore_settings");
        if(_storeState == null)
        {
            bfgLog.d(TAG, "Debug store initialization failed to parse bfg_debugstore_settings.json.  Verify that this file is valid and present in res/raw.");
            result = false;
        }
        else
        {
            // The cast assumes the product_info value is a Vector; any other type throws
            // ClassCastException here.
            _product_info_vector = (Vector<Object>) _storeState.get("product_info");
            if(_product_info_vector == null)
            {
                bfgLog.d(TAG, "Warning: Debug store initialization did not find any valid product information records.");
            }
            else
            {
                // Each record must be a Hashtable with a non-empty String sku; null records and
                // missing or empty SKUs are skipped with a log line.
                for(Object product_info_record : _product_info_vector)
                {
                    if(product_info_record == null)
                    {
                        bfgLog.d(TAG, "Warning: Debug store initialization found a NULL product record.");
                        continue;
                    }

                    Hashtable<String, Object> product_info_table = (Hashtable<String, Object>) product_info_record;
                    String sku = (String) product_info_table.get("sku");
                    if(sku == null)
                    {
                        bfgLog.d(TAG, "Warning: Debug store initialization found a product record with no valid SKU definition.");
                        continue;
                    }
                    else if(sku.equals(""))
                    {
                        bfgLog.d(TAG, "Warning: Debug store initialization found a product record with an empty SKU definition");
                        continue;
                    }
                    else
                    {
                        bfgLog.d(TAG, "Debug store initialization found a product definition with SKU: " + sku);
                    }

                    // The stored table is the same object as the record in _product_info_vector,
                    // so later edits by do_purchase and do_consume show in both. A repeated SKU
                    // replaces the earlier record, so the last one in the list wins.
                    _product_info_index.put(sku, product_info_table);
                }
            }
        }

        return result;
    }

    /**
     * Each get_*_fails accessor returns the Boolean stored under its key, or false when the key is
     * absent or no state is loaded. For example, true under billing_init_fails makes this return
     * true. A non-Boolean value throws ClassCastException.
     */
    public boolean get_billing_init_fails()
    {
        if(_storeState != null)
        {
            Object val = _storeState.get("billing_init_fails");
            if(val != null)
            {
                return (Boolean) val;
            }
        }

        return false;
    }

    public boolean get_acquire_product_info_fails()
    {
        if(_storeState != null)
        {
            Object val = _storeState.get("acquire_product_info_fails");
            if(val != null)
            {
                return (Boolean) val;
            }
        }

        return false;
    }

    public boolean get_restore_purchase_fails()
    {
        if(_storeState != null)
        {
            Object val = _storeState.get("restore_purchase_fails");
            if(val != null)
            {
                return (Boolean) val;
            }
        }

        return false;
    }

    public boolean get_can_start_purchase_fails()
    {
        if(_storeState != null)
        {
            Object val = _storeState.get("can_start_purchase_fails");
            if(val != null)
            {
                return (Boolean) val;
            }
        }

        return false;
    }

    public boolean get_begin_purchase_fails()
    {
        if(_storeState != null)
        {
            Object val = _storeState.get("begin_purchase_fails");
            if(val != null)
            {
                return (Boolean) val;
            }
        }

        return false;
    }

    public boolean get_complete_purchase_fails()
    {
        if(_storeState != null)
        {
            Object val = _storeState.get("complete_purchase_fails");
            if(val != null)
            {
                return (Boolean) val;
            }
        }

        return false;
    }

    public boolean get_consume_purchase_fails()
    {
        if(_storeState != null)
        {
            Object val = _storeState.get("consume_purchase_fails");
            if(val != null)
            {
                return (Boolean) val;
            }
        }

        return false;
    }

    /**
     * Builds one product info object per requested SKU found in the index, in request order.
     * Unknown SKUs are dropped without a log, a null or empty request gives an empty list, and a
     * SKU requested twice appears twice.
     */
    public List<bfgDebugStoreProductInfo> get_product_information(List<String> skus)
    {
        ArrayList<bfgDebugStoreProductInfo> returnList = new ArrayList<bfgDebugStoreProductInfo>();

        if(skus != null && !skus.isEmpty() && _product_info_index != null && !_product_info_index.isEmpty())
        {
            for(String sku : skus)
            {
                Hashtable<String, Object> product_info_table = _product_info_index.get(sku);
                if(product_info_table != null)
                {
                    // Each record needs a Double price, a Double price_micros and a Boolean
                    // consumable; a missing one throws NullPointerException on unboxing. A missing
                    // currency, title or description just becomes null.
                    double price = ((Double)product_info_table.get("price"));
                    double price_micros = ((Double)product_info_table.get("price_micros"));
                    String currency = (String) product_info_table.get("currency");
                    String title = (String) product_info_table.get("title");
                    String description = (String) product_info_table.get("description");
                    boolean consumable = ((Boolean)product_info_table.get("consumable")).booleanValue();

                    returnList.add(new bfgDebugStoreProductInfo(sku, price, price_micros, currency, title, description, consumable));
                }
            }
        }

        return returnList;
    }

    /**
     * Returns, in filter order, the SKUs whose record has purchased set to true. Each of the early
     * branches only logs and returns an empty list.
     */
    public List<String> get_purchased_product_skus(List<String> sku_filter)
    {
        ArrayList<String> returnList = new ArrayList<String>();

        if(sku_filter == null)
        {
            bfgLog.d(TAG, "Warning: Debug store attempting to match purchased products against a null SKU list");
        }
        else if(sku_filter.isEmpty())
        {
            bfgLog.d(TAG, "Warning: Debug store attempting to match purchased products against an empty SKU list");
        }
        else if(_product_info_index == null)
        {
            bfgLog.d(TAG, "Warning: Debug store seeking purchased products, but no product information is available.");
        }
        else if(_product_info_index.isEmpty())
        {
            bfgLog.d(TAG, "Warning: Debug store seeking purchased products, but internal product information table is empty.");
        }
        else
        {
            for(String sku : sku_filter)
            {
                Hashtable<String, Object> product_info_table = _product_info_index.get(sku);
                if(product_info_table == null)
                {
                    bfgLog.d(TAG, "Debug store found no information for product SKU: " + sku);
                    continue;
                }

                // A record without a purchased entry throws NullPointerException here, so any
                // record reachable through the filter needs that key.
                boolean purchased = ((Boolean)product_info_table.get("purchased")).booleanValue();
                if(purchased)
                {
                    bfgLog.d(TAG, "Debug store found purchased product: " + sku);
                    returnList.add(sku);
                }
                else
                {
                    bfgLog.d(TAG, "Debug store found not-purchased product: " + sku);
                }
            }
        }

        return returnList;
    }

    /**
     * Marks a product purchased only if it is known and not yet purchased, and returns true only
     * in that case. The change is made in the shared record table, so get_purchased_product_skus
     * reports it at once.
     */
    public boolean do_purchase(String sku)
    {
        boolean result = false;

        bfgLog.d(TAG, "Debug store attempting purchase for SKU: " + (sku == null ? "(null)" : sku));

        Hashtable<String, Object> product_info_table = null;
        if(_product_info_index != null)
        {
            // Hashtable rejects a null key with NullPointerException, so a null sku leaves this
            // method by exception rather than through the failure log below.
            product_info_table = (Hashtable<String, Object>) _product_info_index.get(sku);
        }

        if(product_info_table == null)
        {
            bfgLog.d(TAG, "Purchase operation failed: Unable to match SKU to product or purchase information.");
        }
        else
        {
            boolean already_purchased = ((Boolean) product_info_table.get("purchased")).booleanValue();
            if(already_purchased)
            {
                bfgLog.d(TAG, "Purchase operation failed: The product identified by the SKU has been purchased already.");
            }
            else
            {
                product_info_table.put("purchased", true);
                bfgLog.d(TAG, "Purchase operation succeeded: The debug store has recorded the product as purchased.");
                result = true;
            }
        }

        return result;
    }

    /**
     * Returns a purchased consumable product to the not-purchased state so do_purchase can buy it
     * again. Unknown SKUs, products that are not purchased and non-consumables all return false
     * and leave the record unchanged.
     */
    public boolean do_consume(String sku)
    {
        boolean result = false;

        bfgLog.d(TAG, "Debug store attempting consume for SKU: " + (sku == null ? "(null)" : sku));

        Hashtable<String, Object> product_info_table = null;
        if(_product_info_index != null)
        {
            product_info_table = (Hashtable<String, Object>) _product_info_index.get(sku);
        }

        if(product_info_table == null)
        {
            bfgLog.d(TAG, "Consume operation failed: Unable to match SKU to product or purchase information.");
        }
        else
        {
            boolean purchased = ((Boolean) product_info_table.get("purchased")).booleanValue();
            if(!purchased)
            {
                bfgLog.d(TAG, "Consume operation failed: The product identified by the SKU has not been purchased.");
            }
            else
            {
                // The consumable key is read only after the purchase check, so a record that is
                // not purchased never needs that key here.
                boolean consumable = ((Boolean) product_info_table.get("consumable")).booleanValue();
                if(!consumable)
                {
                    bfgLog.d(TAG, "Consume operation failed: The purchase identified by the SKU is not a consumable purchase.");
                }
                else
                {
                    //Consume by clearing the "purchased" property
                    product_info_table.put("purchased", false);
                    bfgLog.d(TAG, "Consume operation succeeded: The debug store has recorded the product as not purchased.");
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Settings table from the resource. It stays null until initializeFromRawResource succeeds,
     * which is why each flag getter checks it.
     */
    protected Hashtable<String, Object> _storeState = null;
    Vector<Object> _product_info_vector = null;
    /**
     * Index from SKU to product record. It is created empty with the object, so lookups see an
     * empty table rather than null when no records load.
     */
    Hashtable<String, Hashtable<String, Object>> _product_info_index = new Hashtable<String,Hashtable<String,Object>>();

    protected Set<String> consumableSKUs;
}
