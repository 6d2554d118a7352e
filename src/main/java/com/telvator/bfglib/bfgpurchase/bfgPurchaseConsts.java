/*
 * Shared keys and limits for purchase code; the Amazon store class fills each product's
 * information table under the price, currency, title and description keys.
 */
package com.telvator.bfglib.bfgpurchase;

public class bfgPurchaseConsts {

    public static final String BFGPURCHASE_PRICE_STRING = "price";
    /**
     * Holds the parsed price as text in that table, but as a JSON number in cached SKU details.
     */
    public static final String BFGPURCHASE_PRICE_DOUBLE = "priceDouble";
    public static final String BFGPURCHASE_PRICE_MICROS = "priceMicros";
    public static final String BFGPURCHASE_PRICE_CURRENCY_CODE = "price_currency_code";
    public static final String BFGPURCHASE_CURRENCY = "currency";
    public static final String BFGPURCHASE_TITLE = "title";
    public static final String BFGPURCHASE_DESCRIPTION = "description";

    public static final int MAX_PAYLOAD_SIZE = 128;
    public static final String BFG_PAYLOAD = "bfg";
    public static final String DEV_PAYLOAD = "game";

}
