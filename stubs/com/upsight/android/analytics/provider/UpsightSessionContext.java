/*
 * Stand-in for the Upsight Android SDK's session context
 * (com.upsight.android.analytics.provider.UpsightSessionContext), which no package registry
 * serves. The stand-in runs no sessions, so nothing makes one.
 */
package com.upsight.android.analytics.provider;

public interface UpsightSessionContext {
}
