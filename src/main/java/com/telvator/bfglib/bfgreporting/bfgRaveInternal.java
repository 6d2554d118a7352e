/*
 * Shares the bfgRave singleton and adds internal access: the SDK's volatile Rave id, the user's
 * third-party id, and whether a sign-in or profile scene is showing. raveId remembers the first id
 * read before the SDK finished starting. bfgRave's initialization callback later clears it once it
 * matches.
 */
package com.telvator.bfglib.bfgreporting;

import co.midalor.sdk.MidaLor;

import com.telvator.bfglib.bfgutils.bfgLog;

public class bfgRaveInternal extends bfgRave {
    private static final String TAG = "bfgRaveInternal";
    private static bfgRaveInternal _instance = null;
    public static bfgRaveInternal sharedInstance() {
            if (_instance == null) {
                _instance = new bfgRaveInternal();
            }
            return _instance;
    }
    
    /**
     * Same name bfgRave posts through NSNotificationCenter when the id history changes, so
     * observers can subscribe with this constant.
     */
    public static final String BFG_RAVE_ID_CHANGED = "RaveIdChanged";
    public static final String DEFAULT_RAVE_ID = "00000000000000000000000000000000";
    
    protected String volatileRaveId = null;

    /**
     * Returns null when the SDK call throws a RuntimeException. A value read while the SDK is not
     * initialized is kept only if none is kept yet.
     */
    public String raveId() {
        String retStr = null;
        try {
            retStr = MidaLor.getVolatileRaveId();
        }
        catch (RuntimeException e) {
            bfgLog.e(TAG, "Got a run time exception getting the volatile Rave Id", e);
        }
        if (!MidaLor.isInitialized() && volatileRaveId == null) {
            volatileRaveId = retStr;
        }
        return retStr;
    }

    public String hmid() {
        String retStr = null;
        // Returns null until the wrapper reports Rave initialized and a user exists.
        if (bfgRave.sharedInstance().isRaveInitialized() && MidaLor.getCurrentUser() != null) {
            retStr = MidaLor.getCurrentUser().getThirdPartyId();
        }
        return retStr;
    }

    public String getVolatileRaveId() {
        return volatileRaveId;
    }

    public void clearVolatileId() {
        volatileRaveId = null;
    }

    public boolean ShowingRaveModal() {
        return showingSignIn || showingProfile;
    }
}
