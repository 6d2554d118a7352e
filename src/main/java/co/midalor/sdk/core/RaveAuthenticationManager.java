/*
 * Contract for the authentication manager, together with the callback and policy types its callers
 * implement. The policy interfaces are hooks for connect conflicts, disconnects, invalid tokens
 * and token import. Each can be set as a default or for one plugin key. The conflict, disconnect
 * and invalid-token policies each receive a callback to report their outcome. RaveCALState turns
 * integer codes into cross-app login states.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.login.RaveLoginStatusListener;

import java.util.Collection;

public interface RaveAuthenticationManager {
    public interface RaveReadinessListener {
        public void onComplete(boolean isReady, RaveException e);
    }

    public interface RaveConnectStateListener {
        public void onComplete(boolean isConnected, String thirdPartyAccountId, RaveException e);
    }

    /**
     * Handed to a conflict policy, which reports its outcome through conflictHandlingComplete as
     * an exception argument.
     */
    public interface RaveConflictResolutionCallback {
        public void conflictHandlingComplete(Exception e);
    }

    /**
     * Success and error are separate arguments here, unlike the conflict callback, which carries
     * only an exception.
     */
    public interface RaveInvalidTokenResolutionCallback {
        public void finishTokenRefresh(boolean success, Exception e);
    }

    public interface RaveDisconnectResolutionCallback {
        public void finishDisconnectHandling(boolean success, Exception e);
    }

    public interface RaveConflictResolutionPolicy{
        /**
         * Both kinds of connect conflict arrive through the one onConnectConflict method, so a
         * single policy handles both.
         */
        public static enum ConflictType {
            PluginAccountAlreadyAssociatedWithRaveAccount,
            PluginAccountAlreadyInUse
        }
        public void onConnectConflict(String connectPluginKeyName, ConflictType type, RaveException e,RaveConflictResolutionCallback conflictCallback);
    }

    public interface RaveDisconnectPolicy{
        public void onDisconnect(String connectPluginKeyName,RaveDisconnectResolutionCallback disconnectCallback);
    }


    /**
     * Unlike the other policies, this one answers synchronously with a boolean and reports its
     * follow-up action through a completion listener.
     */
    public interface RaveTokenImportPolicy{
        public boolean shouldImportToken(String connectPluginKeyName);
        public void performPostImportAction(String connectPluginKeyName, RaveCompletionListener listener);
    }

    public interface RaveInvalidTokenPolicy{
        public void onInvalidToken(String connectPluginKeyName, RaveInvalidTokenResolutionCallback raveTokenResolutionCallback);
    }

    public enum RaveCALState {
        STATE_NONE,
        STATE_NO_PERMISSION,
        STATE_ENABLED,
        STATE_OPTED_OUT;

        /**
         * Maps 1, 2 and 3 to no permission, enabled and opted out; any other value, including 0
         * and negatives, gives STATE_NONE. Example: getState(2) returns STATE_ENABLED and
         * getState(7) returns STATE_NONE. The codes equal the constants' ordinals, but the mapping
         * is written out, so reordering the constants would not change it.
         */
        public static RaveCALState getState(int value) {
            if (value == 1) {
                return STATE_NO_PERMISSION;
            } else if (value == 2) {
                return STATE_ENABLED;
            } else if (value == 3) {
                return STATE_OPTED_OUT;
            } else {
                return STATE_NONE;
            }
        }
    }

    public Collection<? extends Object> getConnectPlugins();

    public Object getConnectPlugin(String connectPluginKeyName);

    public void registerConnectPlugin(String connectPluginKeyName);

    public void registerConnectPlugin(RaveConnectPlugin plugin);

    /**
     * Parameter is named guestName here; RaveAuthentication passes its raveId argument into it.
     */
    public void loginAsGuest(String guestName, RaveCompletionListener listener);

    public void loginWith(String connectPluginKeyName, RaveCompletionListener listener);

    public void connectTo(String connectPluginKeyName, RaveCompletionListener listener);

    public void forceConnectTo(String connectPluginKeyName, RaveCompletionListener listener);

    /**
     * Overload carrying a conflict policy for this one connect call.
     */
    public void connectTo(String connectPluginKeyName, RaveConflictResolutionPolicy conflictResolutionPolicy, RaveCompletionListener listener);

    public void disconnectFrom(String connectPluginKeyName, RaveCompletionListener listener);

    public boolean lastKnownReadinessOf(String connectPluginKeyName);

    public void checkReadinessOf(String connectPluginKeyName, RaveReadinessListener readinessListener);

    public String getCurrentTokenFrom(String connectPluginKeyName, RaveConnectPlugin.RaveTokenType tokenType);

    public String getCurrentTokenFrom(String connectPluginKeyName);

    public void useTokenForRaveUpgradeWith(String connectPluginKeyName, String importToken);

    public void logOut(RaveCompletionListener listener);

    public void fetchConnectStateOf(String connectPluginKeyName, RaveConnectStateListener connectStateListener);

    public void fetchThirdPartyInfo(String connectPluginKeyName, RaveConnectStateListener connectStateListener);

    /**
     * Default policy setters; the ...For variants below take a plugin key name as well.
     */
    public void setDefaultDisconnectPolicy(RaveDisconnectPolicy policy);

    public void setDefaultInvalidTokenPolicy(RaveInvalidTokenPolicy policy);

    public void  setDefaultTokenImportPolicy(RaveTokenImportPolicy policy);

    public  void setDefaultConflictResolutionPolicy (RaveConflictResolutionPolicy policy);

    public  void setDisconnectPolicyFor(String connectPluginKeyName, RaveDisconnectPolicy policy);

    public  void setTokenImportPolicyFor(String connectPluginKeyName, RaveTokenImportPolicy policy);

    public  void setInvalidTokenPolicyFor(String connectPluginKeyName, RaveInvalidTokenPolicy policy);

    public  void setConflictResolutionPolicyFor(String connectPluginKeyName, RaveConflictResolutionPolicy policy);

    /**
     * The merge policy has only this global setter, with no per-plugin variant.
     */
    public  void setMergePolicy(RaveMergePolicy policy);

    public void setLoginStatusListener(RaveLoginStatusListener listener);

    public  void checkCrossAppLogin(RaveCompletionListener listener);

    public RaveCALState getCALState();

    public void setCALOptOut(boolean optOut);
}
