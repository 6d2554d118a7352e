/*
 * Stand-in for the Upsight Android SDK's session callbacks
 * (com.upsight.android.analytics.session.UpsightSessionCallbacks), which no package registry
 * serves. The stand-in runs no sessions, so nothing calls them.
 */
package com.upsight.android.analytics.session;

import com.upsight.android.UpsightContext;
import com.upsight.android.analytics.provider.UpsightSessionContext;

public interface UpsightSessionCallbacks {

    void onStarted(UpsightContext upsight);

    void onStart(UpsightSessionContext sessionContext, UpsightSessionInfo sessionInfo);

    void onResumed(UpsightContext upsight);

    void onResume(UpsightSessionContext sessionContext, UpsightSessionInfo sessionInfo);
}
