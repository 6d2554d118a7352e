/*
 * Stand-in for the Upsight Android SDK's milestone event
 * (com.upsight.android.analytics.event.milestone.UpsightMilestoneEvent), which no package registry
 * serves. Nothing is sent anywhere: each recorded milestone's scope is kept in RECORDED, in order.
 */
package com.upsight.android.analytics.event.milestone;

import com.upsight.android.UpsightContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UpsightMilestoneEvent {

    /** Scopes of the milestones recorded so far, oldest first. */
    public static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<String>());

    public static Builder createBuilder(String scope) {
        return new Builder(scope);
    }

    public static class Builder {
        private final String mScope;

        Builder(String scope) {
            mScope = scope;
        }

        public void record(UpsightContext upsight) {
            RECORDED.add(mScope);
        }
    }
}
