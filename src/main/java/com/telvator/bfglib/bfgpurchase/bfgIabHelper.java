/*
 * Serializes the base IabHelper's asynchronous operations (purchase flow, inventory query and
 * consume) through a FIFO queue. Each public entry point packs its arguments into a call object,
 * appends it and then tries to run the head of the queue. A queued call starts only while the base
 * class's mAsyncInProgress flag is clear. When an operation ends, flagEndAsync posts another check
 * to the handler so the next call runs then. The handler and queue are created in the constructor
 * and shared by all three entry points, so calls made while one is running wait their turn.
 */
package com.telvator.bfglib.bfgpurchase;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Queue;

public class bfgIabHelper extends IabHelper {
    /**
     * Error code carried by the IabException that append_call raises when the queue refuses a
     * call.
     */
    public static final int BFGIABHELPER_ASYNC_QUEUE_FULL = -2000;

    protected Handler _handler = null;
    protected Queue<IabHelperAsyncCall> _call_queue = null;

    /**
     * Empty marker type; check_call_queue picks the operation to run from the runtime class of
     * each entry.
     */
    protected class IabHelperAsyncCall {
        public IabHelperAsyncCall() {}
    }

    protected class IabHelperAsyncCallLaunchPurchaseFlow extends IabHelperAsyncCall {
        public Activity _act;
        public String _sku;
        public String _itemType;
        public int _requestCode;
        public OnIabPurchaseFinishedListener _listener;
        public String _extraData;

        public IabHelperAsyncCallLaunchPurchaseFlow(
                Activity act,
                String sku,
                String itemType,
                int requestCode,
                OnIabPurchaseFinishedListener listener,
                String extraData) {
            super();
            _act = act;
            _sku = sku;
            _itemType = itemType;
            _requestCode = requestCode;
            _listener = listener;
            _extraData = extraData;
        }
    }

    protected class IabHelperAsyncCallqueryInventoryAsync extends IabHelperAsyncCall {
        public boolean _querySkuDetails;
        public List<String> _moreSkus;
        public QueryInventoryFinishedListener _listener;

        public IabHelperAsyncCallqueryInventoryAsync(boolean querySkuDetails,
                                                     List<String> moreSkus,
                                                     QueryInventoryFinishedListener listener) {
            super();
            _querySkuDetails = querySkuDetails;
            _moreSkus = moreSkus;
            _listener = listener;
        }
    }

    protected class IabHelperAsyncCallConsumeAsyncInternal extends IabHelperAsyncCall {
        public List<GooglePurchase> _purchases;
        public OnConsumeFinishedListener _singleListener;
        public OnConsumeMultiFinishedListener _multiListener;

        public IabHelperAsyncCallConsumeAsyncInternal(
                List<GooglePurchase> purchases,
                OnConsumeFinishedListener singleListener,
                OnConsumeMultiFinishedListener multiListener) {
            super();
            _purchases = purchases;
            _singleListener = singleListener;
            _multiListener = multiListener;
        }
    }

    public bfgIabHelper(Context ctx, String base64PublicKey, int maxAsyncQueueSize) {
        super(ctx, base64PublicKey);

        // new Handler() binds to the Looper of the thread running this constructor, so every
        // posted queue check runs on that thread.
        _handler = new Handler();
        _call_queue = new LinkedList<IabHelperAsyncCall>();
    }

    /**
     * Turns an IllegalStateException from the queue's add into an IabException with
     * BFGIABHELPER_ASYNC_QUEUE_FULL, so the entry points handle a single checked exception type.
     */
    protected final void append_call(IabHelperAsyncCall new_call) throws IabException {
        try {
            _call_queue.add(new_call);
        } catch (IllegalStateException exc) {
            throw new IabException(
                    BFGIABHELPER_ASYNC_QUEUE_FULL,
                    "BFG IabHelper: Async queue is full.");
        }
    }

    /**
     * The do_ methods reach the base implementations directly, bypassing this class's overrides,
     * which would otherwise enqueue the call again.
     */
    protected void do_launchPurchaseFlow(
            Activity act,
            String sku,
            String itemType,
            int requestCode,
            OnIabPurchaseFinishedListener listener,
            String extraData) {
        super.launchPurchaseFlow(act, sku, itemType, requestCode, listener, extraData);
    }

    protected void do_queryInventoryAsync(
            boolean querySkuDetails,
            List<String> moreSkus,
            QueryInventoryFinishedListener listener) {
        super.queryInventoryAsync(querySkuDetails, moreSkus, listener);
    }

    protected void do_consumeAsyncInternal(
            List<GooglePurchase> purchases,
            OnConsumeFinishedListener singleListener,
            OnConsumeMultiFinishedListener multiListener) {
        super.consumeAsyncInternal(purchases, singleListener, multiListener);
    }


    protected final void check_call_queue() {
        // Does nothing when the queue is empty or an operation is running; the call stays queued
        // until a later check, such as the one flagEndAsync posts.
        if (!(_call_queue.isEmpty()) && !(mAsyncInProgress)) {
            IabHelperAsyncCall next_call = null;
            try {
                // remove throws on an empty queue; the catch leaves next_call null so nothing
                // runs.
                next_call = _call_queue.remove();
            } catch (NoSuchElementException exc) {
                // Queue is empty
            }

            if (next_call != null) {
                Class call_class = next_call.getClass();
                try {
                    // Example: a queued IabHelperAsyncCallqueryInventoryAsync built with true, a
                    // SKU list and a listener reaches do_queryInventoryAsync with those same three
                    // values.
                    if (call_class == IabHelperAsyncCallLaunchPurchaseFlow.class) {
                        IabHelperAsyncCallLaunchPurchaseFlow purchase_flow_call = (IabHelperAsyncCallLaunchPurchaseFlow)next_call;
                        this.do_launchPurchaseFlow(
                                purchase_flow_call._act,
                                purchase_flow_call._sku,
                                purchase_flow_call._itemType,
                                purchase_flow_call._requestCode,
                                purchase_flow_call._listener,
                                purchase_flow_call._extraData);
                    } else if (call_class == IabHelperAsyncCallqueryInventoryAsync.class) {
                        IabHelperAsyncCallqueryInventoryAsync query_inventory_call = (IabHelperAsyncCallqueryInventoryAsync)next_call;
                        this.do_queryInventoryAsync(
                                query_inventory_call._querySkuDetails,
                                query_inventory_call._moreSkus,
                                query_inventory_call._listener);
                    } else if (call_class == IabHelperAsyncCallConsumeAsyncInternal.class) {
                        IabHelperAsyncCallConsumeAsyncInternal consume_internal_call = (IabHelperAsyncCallConsumeAsyncInternal)next_call;
                        this.do_consumeAsyncInternal(
                                consume_internal_call._purchases,
                                consume_internal_call._singleListener,
                                consume_internal_call._multiListener);
                    }
                } catch (IllegalStateException exc) {
                    // Check the queue again later through the handler.
                    _handler.post(
                            new Runnable() {
                                // Runs later on the handler's thread after the current call stack
                                // unwinds, so the retry does not recurse into the dispatch that
                                // just failed.
                                public void run() {
                                    bfgIabHelper.this.check_call_queue();
                                }
                            });
                    // Rethrow
                    throw(exc);
                }
            }
        }
    }

    public void launchPurchaseFlow(
            Activity act,
            String sku,
            String itemType,
            int requestCode,
            OnIabPurchaseFinishedListener listener,
            String extraData) {
        // Enqueues first and then checks. With nothing running, this call starts at once; while
        // another operation is running, it waits behind the calls already queued. If appending
        // fails, the check below still runs for calls queued earlier.
        try {
            IabHelperAsyncCallLaunchPurchaseFlow this_call =
                new IabHelperAsyncCallLaunchPurchaseFlow(
                    act,
                    sku,
                    itemType,
                    requestCode,
                    listener,
                    extraData);
            this.append_call(this_call);
        } catch (IabException exc) {
            // Ignored; the call is dropped
        }
        // Can rethrow an IllegalStateException from the started operation to this method's caller.
        this.check_call_queue();
    }

    public void queryInventoryAsync(
            boolean querySkuDetails,
            List<String> moreSkus,
            QueryInventoryFinishedListener listener) {
        // Same enqueue-then-check order as launchPurchaseFlow.
        try {
            IabHelperAsyncCallqueryInventoryAsync this_call =
                new IabHelperAsyncCallqueryInventoryAsync(
                    querySkuDetails,
                    moreSkus,
                    listener);
            this.append_call(this_call);
        } catch (IabException exc) {
            // Ignored; the call is dropped
        }
        this.check_call_queue();
    }

    /**
     * Package-private, so only code in this package can queue consume requests this way.
     */
    void consumeAsyncInternal(
            List<GooglePurchase> purchases,
            OnConsumeFinishedListener singleListener,
            OnConsumeMultiFinishedListener multiListener) {
        try {
            IabHelperAsyncCallConsumeAsyncInternal this_call =
                new IabHelperAsyncCallConsumeAsyncInternal(
                    purchases,
                    singleListener,
                    multiListener);
            this.append_call(this_call);
        } catch (IabException exc) {
            // Ignored; the call is dropped
        }
        this.check_call_queue();
    }

    /**
     * Runs when the base class marks an operation finished; posting instead of calling directly
     * lets the caller of flagEndAsync return before the next queued call begins.
     */
    void flagEndAsync() {
        // The base class's bookkeeping runs before the check is posted, so the check sees the
        // state it leaves.
        super.flagEndAsync();
        _handler.post(
            new Runnable() {
                public void run() {
                    bfgIabHelper.this.check_call_queue();
                }
            });
    }
}
