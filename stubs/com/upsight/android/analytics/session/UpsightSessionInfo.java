/*
 * Stand-in for the Upsight Android SDK's session info
 * (com.upsight.android.analytics.session.UpsightSessionInfo), which no package registry serves.
 * The stand-in runs no sessions, so nothing makes one.
 */
package com.upsight.android.analytics.session;

public interface UpsightSessionInfo {
}
