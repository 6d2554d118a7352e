package com.telvator.bfglib.bfgpurchase;

/**
 * The inventory a store back end hands out (bfgPurchase.getVolatileInventory()). No caller reads
 * anything through this type; Inventory and its store subclasses carry the members.
 */
public interface PublicInventory {
}
