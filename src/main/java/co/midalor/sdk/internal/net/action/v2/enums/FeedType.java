/*
 * Feed selections; GetActivities puts the lowercased name into its path.
 */
package co.midalor.sdk.internal.net.action.v2.enums;

public enum FeedType {
    ALL, FRIENDS, AT;
}
