/*
 * Enumerates entry types: three named networks plus a third-party option.
 */
package co.midalor.sdk.internal.net.action.v2.enums;

public enum EnterType {
    FACEBOOK, TWITTER, GPLUS, THIRD_PARTY;
}
