/*
 * Two sort-order constants, ASC and DES, with no extra behaviour.
 */
package co.midalor.sdk.internal.net.action.v2.enums;

public enum OrderType {
    ASC, DES;
}
