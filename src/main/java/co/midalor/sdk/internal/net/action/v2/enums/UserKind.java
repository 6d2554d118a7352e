/*
 * User categories; UNKNOW comes first, so its ordinal is zero.
 */
package co.midalor.sdk.internal.net.action.v2.enums;

public enum UserKind {
    UNKNOW, ACTIVE, CACHED, FRIEND;
}
