package com.telvator.bfglib.bfgpurchase;

public class AmazonPurchase extends Purchase {

    String TAG = "AmazonPurchase";

    private String mItemString;

    private String mReceiptId;

    /** Test Transaction sent from Amazon Server. */
    private boolean mTestTransaction;

    /** User ID sent from Amazon Server. */
    private String mUserId;

    public AmazonPurchase(String itemType, String itemString, String sku, String receiptId, String userId, boolean testTransaction, String currencyCode) {
        mItemType = itemType;
        mItemString = itemString;
        mSku = sku;
        mReceiptId = receiptId;
        mTestTransaction = testTransaction;
        mUserId = userId;
        mCurrencyCode = currencyCode;
    }

    /**
     * @return Test Transaction sent from Amazon Server.
     */
    public boolean getTestTransaction() {
        return mTestTransaction;
    }

    /**
     * @return User ID.
     */
    public String getUserId() {
        return mUserId;
    }

    /**
     * @return Item string of the purchase.
     */
    public String getItemString() {
        return mItemString;
    }

    public String getReceiptId() {
        return mReceiptId;
    }

    public String toString() {
        return mReceipt == null ? mItemString : "[" + mItemString + " ." + mReceipt + "]" ;
    }
}
