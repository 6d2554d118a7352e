/*
 * Stand-in for the Upsight Android SDK's billboard purchase
 * (com.upsight.android.marketing.UpsightPurchase), which no package registry serves: a product
 * that billboard content offers.
 */
package com.upsight.android.marketing;

public interface UpsightPurchase {

    String getProduct();

    int getQuantity();
}
