/*
 * Holds the fields common to a store purchase. Subclass constructors fill them directly through
 * the protected fields, while setters let values that arrive later be added afterwards: price,
 * receipt, server time, session id and database index. Price is kept in three independent forms
 * with no conversion between them, and toString is left to each store's subclass.
 */
package com.telvator.bfglib.bfgpurchase;

public abstract class Purchase {
    protected int mPurchaseState;

    protected String mItemType;
    protected String mOrderId;
    protected String mPackageName;
    protected String mSku;
    protected String mReceipt;
    /**
     * A boxed Double, so getPriceDouble returns null until setPriceDouble is called.
     */
    protected Double mPriceDouble;
    protected String mPlaySessionId;
    protected String mServerTxTime;
    protected String mPrice;
    protected String mPriceMicros;
    /**
     * No setter exists here, so this stays 0 unless a subclass assigns it, as does mPurchaseState;
     * mOrderId and mPackageName likewise stay null.
     */
    protected long mPurchaseTime;
    protected String mCurrencyCode;
    /**
     * Defaults to 0 until setDatabaseIndex is called.
     */
    protected int mDatabaseIndex;

    public Double getPriceDouble() {
        return mPriceDouble;
    }

    public void setPriceDouble(Double price) {
        mPriceDouble = price;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSku() {
        return mSku;
    }

    public String getPlaySessionId() {
        return mPlaySessionId;
    }

    public String getServerTxTime() {
        return mServerTxTime;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getPriceMicros() {
        return mPriceMicros;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public int getDatabaseIndex() {
        return mDatabaseIndex;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public abstract String toString();

    public String getReceipt() {
        return mReceipt;
    }

    public void setReceipt(String receipt) {
        mReceipt = receipt;
    }

    public void setDatabaseIndex(int db_index) {
        mDatabaseIndex = db_index;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public void setPriceMicros(String price_micros) {
        mPriceMicros = price_micros;
    }

    public void setServerTxTime(String server_tx_time) {
        mServerTxTime = server_tx_time;
    }

    public void setCurrencyCode(String currency_code) {
        mCurrencyCode = currency_code;
    }

    public void setPlaySessionId(String play_session_id) {
        mPlaySessionId = play_session_id;
    }
}
