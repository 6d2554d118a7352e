/*
 * The payload of a purchase event, built from raw values or from a Google or Amazon purchase
 * object. Each store constructor maps that store's fields to one shared set of names, hashes a
 * store value with MD5 for receiptHash, and Base64-encodes the receipt with no padding or line
 * breaks.
 */
package com.telvator.bfglib.bfgreporting;

import android.util.Base64;

import com.telvator.bfglib.bfgpurchase.AmazonPurchase;
import com.telvator.bfglib.bfgpurchase.GooglePurchase;
import com.telvator.bfglib.bfgutils.bfgUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class bfgPurchaseParams extends bfgStandardParams implements Serializable
{
    @Expose @SerializedName("currency")
    String currency;
    @Expose @SerializedName("price")
    Double price;
    @Expose @SerializedName("priceString")
    String priceString;
    @Expose @SerializedName("txTimestamp")
    Long txTimestamp;
    @Expose @SerializedName("productId")
    public String productId;
    @Expose @SerializedName("userId")
    String userId;
    @Expose @SerializedName("transactionId")
    String transactionId;
    @Expose @SerializedName("receiptHash")
    String receiptHash;
    @Expose @SerializedName("receipt")
    String receipt;
    @Expose @SerializedName("testTransaction")
    boolean testTransaction;
    @Expose @SerializedName("signature")
    String signature;
    
    /**
     * Copies each argument as given. priceString is not set here and stays null.
     */
    public bfgPurchaseParams(String in_currency, Double in_price, Long in_timestamp, String in_productId, String in_userId, String in_transactionId, String in_receiptHash, String in_receipt, boolean in_testTransaction, String in_signature)
    {
        currency = in_currency;
        price = in_price;
        txTimestamp = in_timestamp;
        productId = in_productId;
        userId = in_userId;
        transactionId = in_transactionId;
        receiptHash = in_receiptHash;
        receipt = in_receipt;
        testTransaction = in_testTransaction;
        signature = in_signature;
    }
    
    public bfgPurchaseParams(GooglePurchase purchase)
    {
        currency = purchase.getCurrencyCode();
        // The store gives the price in micros as a string, so dividing by one million gives units:
        // "1990000" becomes 1.99. A string that is not a number throws NumberFormatException.
        price = Double.parseDouble(purchase.getPriceMicros()) / 1000000d;
        // The server time must be a decimal integer string. Otherwise parseLong throws, and the
        // object is never built.
        txTimestamp = Long.parseLong(purchase.getServerTxTime());
        productId = purchase.getSku();
        userId = null;
        transactionId = purchase.getOrderId();
        // For Google the hash is taken from the purchase token, not from the receipt.
        receiptHash = bfgUtils.MD5(purchase.getToken());
        receipt = new String(Base64.encode(purchase.getReceipt().getBytes(), Base64.NO_PADDING | Base64.NO_WRAP));
        signature = purchase.getSignature();
        // Marked as a test transaction only when the order id is empty.
        testTransaction = purchase.getOrderId().equalsIgnoreCase("");
    }
    
    /**
     * Unlike the Google path, this one sets priceString and userId, hashes the receipt itself, and
     * leaves signature null.
     */
    public bfgPurchaseParams(AmazonPurchase purchase)
    {
        currency = purchase.getCurrencyCode();
        price = purchase.getPriceDouble();
        priceString = purchase.getPrice();
        txTimestamp = Long.parseLong(purchase.getServerTxTime());
        productId = purchase.getSku();
        userId = purchase.getUserId();
        transactionId = purchase.getReceiptId();
        receiptHash = bfgUtils.MD5(purchase.getReceipt());
        receipt = new String(Base64.encode(purchase.getReceipt().getBytes(), Base64.NO_PADDING | Base64.NO_WRAP));
        testTransaction = purchase.getTestTransaction();
    }

}
