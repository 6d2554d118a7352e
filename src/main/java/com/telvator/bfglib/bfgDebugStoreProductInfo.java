/*
 * Immutable value holder for one debug-store product, built by
 * bfgDebugStore.get_product_information from one indexed record and read through final getters.
 */
package com.telvator.bfglib;

public class bfgDebugStoreProductInfo
{
    private String _sku;
    private double _price;
    private double _price_micros;
    private String _currency;
    private String _title;
    private String _description;
    private boolean _consumable;

    public final String get_sku()
    {
        return _sku;
    }

    public final double get_price()
    {
        return _price;
    }

    public final double get_price_micros()
    {
        return _price_micros;
    }

    public final String get_currency()
    {
        return _currency;
    }

    public final String get_title()
    {
        return _title;
    }

    public final String get_description()
    {
        return _description;
    }

    public final boolean get_consumable()
    {
        return _consumable;
    }

    /**
     * Stores each argument unchanged. A String field is null when its record lacked the matching
     * key, because the caller passes missing strings through.
     */
    public bfgDebugStoreProductInfo(String sku, double price, double price_micros, String currency, String title, String description, boolean consumable)
    {
        _sku = sku;
        _price = price;
        _price_micros = price_micros;
        _currency = currency;
        _title = title;
        _description = description;
        _consumable = consumable;
    }
}
