/*
 * Three kinds of contact identifier: usernames, uuids and emails.
 */
package co.midalor.sdk.internal.net.action.v2.enums;

public enum ContactsPostField {
    USERNAMES, UUIDS, EMAILS;
}
