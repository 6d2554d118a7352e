/*
 * Base class for the store-specific purchase implementations. It holds the product information
 * cache, a key cache, the current user fields and the default product id, and its static
 * initialize creates the single shared instance for a named store type. destroy tears that
 * instance down: it cleans up the service, clears and nulls the caches, and resets the shared
 * instance so initialize can run again. The three empty callbacks at the end take product,
 * purchase and purchase-update responses from the store library; subclasses may override them.
 */
package com.telvator.bfglib.bfgpurchase;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.telvator.bfglib.bfgDebugStore;
import com.telvator.bfglib.bfgutils.bfgLog;

import java.util.Hashtable;
import java.util.List;

public abstract class bfgPurchaseInternal extends bfgPurchase
{
    //internal fields
    protected Hashtable<String, Object> mProductInformation = new Hashtable<String, Object>();
    /**
     * destroy clears this and mProductInformation and then sets both to null, so neither may be
     * used after destroy.
     */
    protected Hashtable<String, Object> mGenkeyCache = new Hashtable<String, Object>();

    protected String mCurrentUserId;
    protected String mCurrentUserMarketplace;

    /**
     * Null when no default product is configured; each no-argument overload checks it and logs an
     * error.
     */
    protected String mDefaultProductId;

    bfgPurchaseInternal()
    {
    }

    /*internal methods*/
    public static void initialize(String store)
    {
        // valueOf is case-sensitive: it throws IllegalArgumentException for any name that is not
        // exactly a bfgStoreType constant, and NullPointerException for null, before any lock is
        // taken.
        bfgStoreType storeType = bfgStoreType.valueOf(store);

        // Double-checked creation: the outer test skips the lock once an instance exists, and the
        // inner test stops two racing callers from both constructing one.
        if(null == g_sharedInstance)
        {
            // Try to allocate our singleton the hard way to avoid
            // problems if someone initializes me from multiple threads
            synchronized(bfgPurchase.class)
            {
                if(null == g_sharedInstance)
                {
                    switch(storeType)
                    {
                        case google:
                            g_sharedInstance = new bfgPurchaseGoogle();
                            break;

                        case amazon:
                            g_sharedInstance = new bfgPurchaseAmazon();
                            break;

                        case debug:
                            // The debug store has to exist before bfgPurchaseDebug, whose methods
                            // all read bfgDebugStore.sharedInstance().
                            bfgDebugStore.initialize();
                            g_sharedInstance = new bfgPurchaseDebug();
                            break;

                        // Any other store type leaves g_sharedInstance null and logs nothing.
                        default:
                            break;
                    }
                }
                else
                {
                    bfgLog.wtf("bfgPurchase", "bfgPurchase already initialized!");
                }
            }
        }
        else
        {
            bfgLog.wtf("bfgPurchase", "bfgPurchase already initialized!");
        }
    }

    @Override
    public boolean acquireProductInformation() {
        // This only logs; a null id is still forwarded to the subclass's single-id overload.
        if (null == mDefaultProductId) {
            bfgLog.e("bfgPurchase", "iap_default_product_id not defined in bfg_first_launch_settings.json");
        }
        return acquireProductInformation(mDefaultProductId);
    }

    public abstract boolean _beginPurchase(String productid);

    @Override
    public String getCurrentUser()
    {
        return mCurrentUserId;
    }

    public void destroy()
    {
        // cleanupService runs while the caches still exist. Once the fields are nulled this object
        // must not be reused; a fresh instance has to come from initialize.
        cleanupService();

        mProductInformation.clear();
        mProductInformation = null;
        mDefaultProductId = null;
        mGenkeyCache.clear();
        mGenkeyCache = null;
        g_sharedInstance = null;
    }

    public abstract String getSupportURL();

    @Override
    public abstract void setCurrentUser(String userId);

    @Override
    public abstract boolean acquireProductInformation(String productid);

    @Override
    public abstract boolean acquireProductInformation(List<String> productids);

    public void onProductInfoRetrieved(Product mProduct) {
    }

    public void onPurchaseTaskComplete(PurchaseResponse mPurchaseResponse) {
    }

    public void onPurchaseUpdatesTaskComplete(PurchaseUpdatesResponse mPurchaseUpdatesResponse) {
    }
}
