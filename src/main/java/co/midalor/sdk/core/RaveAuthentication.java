/*
 * Static entry points for login, connecting and disconnecting plugin accounts, token access,
 * conflict policies and cross-app login state. Every method passes its arguments unchanged to
 * MidaLor.authenticationManager. Behavior, threading and error reporting all come from that
 * manager. Some methods return a value synchronously; the rest report only through a listener.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;

import java.util.Collection;

/**
 * Static front end over MidaLor.authenticationManager. Plugins are addressed by key name, so
 * that name must match a registered plugin.
 */
public class RaveAuthentication {
    /**
     * Elements are typed as Object, so callers must cast them to use plugin methods.
     */
    public static Collection<? extends Object> getConnectPlugins() {
        return MidaLor.authenticationManager.getConnectPlugins();
    }

    public static Object getConnectPlugin(String connectPluginKeyName) {
        return MidaLor.authenticationManager.getConnectPlugin(connectPluginKeyName);
    }

    /**
     * Registers by key name alone and leaves it to the manager to resolve the plugin; the overload
     * below takes a plugin instance instead.
     */
    public static void registerConnectPlugin(String connectPluginKeyName) {
        MidaLor.authenticationManager.registerConnectPlugin(connectPluginKeyName);
    }

    public static void registerConnectPlugin(RaveConnectPlugin plugin) {
        MidaLor.authenticationManager.registerConnectPlugin(plugin);
    }

    /**
     * The raveId argument lands in the manager's parameter named guestName.
     */
    public static void loginAsGuest(String raveId, RaveCompletionListener listener) {
        MidaLor.authenticationManager.loginAsGuest(raveId, listener);
    }

    public static void loginWith(String connectPluginKeyName, RaveCompletionListener listener) {
        MidaLor.authenticationManager.loginWith(connectPluginKeyName, listener);
    }

    public static void connectTo(String connectPluginKeyName, RaveCompletionListener listener) {
        MidaLor.authenticationManager.connectTo(connectPluginKeyName, listener);
    }

    /**
     * Supplies a conflict policy with this one call, unlike the two-argument form above.
     */
    public static void connectTo(String connectPluginKeyName, RaveAuthenticationManager.RaveConflictResolutionPolicy policy, RaveCompletionListener listener) {
        MidaLor.authenticationManager.connectTo(connectPluginKeyName, policy, listener);
    }

    public static void forceConnectTo(String connectPluginKeyName, RaveCompletionListener listener) {
        MidaLor.authenticationManager.forceConnectTo(connectPluginKeyName, listener);
    }

    public static void disconnectFrom(String connectPluginKeyName, RaveCompletionListener listener) {
        MidaLor.authenticationManager.disconnectFrom(connectPluginKeyName, listener);
    }

    /**
     * Returns synchronously, whereas checkReadinessOf reports readiness only through its listener.
     */
    public static boolean lastKnownReadinessOf(String connectPluginKeyName) {
        return MidaLor.authenticationManager.lastKnownReadinessOf(connectPluginKeyName);
    }

    public static void checkReadinessOf(String connectPluginKeyName, RaveAuthenticationManager.RaveReadinessListener listener) {
        MidaLor.authenticationManager.checkReadinessOf(connectPluginKeyName, listener);
    }

    /**
     * Token type selects which token is asked for; the overload below leaves it out.
     */
    public static String getCurrentTokenFrom(String connectPluginKeyName, RaveConnectPlugin.RaveTokenType tokenType) {
        return MidaLor.authenticationManager.getCurrentTokenFrom(connectPluginKeyName, tokenType);
    }

    public static String getCurrentTokenFrom(String connectPluginKeyName) {
        return MidaLor.authenticationManager.getCurrentTokenFrom(connectPluginKeyName);
    }

    public static void useTokenForRaveUpgradeWith(String connectPluginKeyName, String importToken) {
        MidaLor.authenticationManager.useTokenForRaveUpgradeWith(connectPluginKeyName, importToken);
    }

    public static void logOut(RaveCompletionListener listener) {
        MidaLor.authenticationManager.logOut(listener);
    }

    public static void fetchConnectStateOf(String connectPluginKeyName, RaveAuthenticationManager.RaveConnectStateListener listener) {
        MidaLor.authenticationManager.fetchConnectStateOf(connectPluginKeyName, listener);
    }

    public static void fetchThirdPartyInfo(String connectPluginKeyName, RaveAuthenticationManager.RaveConnectStateListener listener) {
        MidaLor.authenticationManager.fetchThirdPartyInfo(connectPluginKeyName, listener);
    }

    /**
     * Only the conflict policies are exposed here; the manager's disconnect, invalid-token,
     * token-import and merge policy setters and its login status listener have no front end in
     * this class.
     */
    public static  void setDefaultConflictResolutionPolicy (RaveAuthenticationManager.RaveConflictResolutionPolicy policy) {
        MidaLor.authenticationManager.setDefaultConflictResolutionPolicy(policy);
    }

    public static  void setConflictResolutionPolicyFor(String connectPluginKeyName, RaveAuthenticationManager.RaveConflictResolutionPolicy policy) {
        MidaLor.authenticationManager.setConflictResolutionPolicyFor(connectPluginKeyName, policy);
    }

    public static void checkCrossAppLogin(RaveCompletionListener listener) {
        MidaLor.authenticationManager.checkCrossAppLogin(listener);
    }

    /**
     * Synchronous read of cross-app login state; see RaveCALState for how codes map to states.
     */
    public static RaveAuthenticationManager.RaveCALState getCALState() {
        return MidaLor.authenticationManager.getCALState();
    }

    public static void setCALOptOut(boolean optOut) {
        MidaLor.authenticationManager.setCALOptOut(optOut);
    }
}
