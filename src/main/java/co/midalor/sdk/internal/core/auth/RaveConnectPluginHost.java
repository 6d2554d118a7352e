/*
 * Keeps a registry of connect plugins keyed by each plugin's key name and fans lifecycle actions
 * out to all of them: initialization, readiness checks, friend syncs and log out. Upgrade tokens
 * are remembered per plugin name, so a token supplied before its plugin is added is still applied
 * when initPlugins runs.
 */
package co.midalor.sdk.internal.core.auth;

import android.content.Context;

import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.internal.core.RaveCoreContacts;
import co.midalor.util.logger.RaveLog;

import java.util.Collection;
import java.util.HashMap;

public class RaveConnectPluginHost {
    private static final String TAG = "RaveConnectPluginHost";
    
    private HashMap<String, RaveConnectPlugin> plugins;
    /**
     * Tokens stay stored after use, so every initPlugins call reapplies them.
     */
    private HashMap<String, String> upgradeTokens;
    
    public RaveConnectPluginHost() {
        plugins = new HashMap<String, RaveConnectPlugin>();
        upgradeTokens = new HashMap<String, String>();
    }

    public void addPlugin( RaveConnectPlugin plugin ) {
        // A plugin whose key name is already registered replaces the earlier one.
        plugins.put( plugin.getKeyName(), plugin );
    }
    
    public RaveConnectPlugin getPlugin( String name ) {
        return plugins.get( name );
    }
    
    public Collection<RaveConnectPlugin> getPlugins() {
        // Returns the HashMap's live values view, so later additions show up in it.
        return plugins.values();
    }

    /**
     * Each plugin is initialized before any stored upgrade token is handed to it.
     */
    public void initPlugins( Context context ) {
        for( RaveConnectPlugin plugin : plugins.values() ) {
            plugin.initialize( context );

            if( upgradeTokens.containsKey( plugin.getKeyName() ) ) {
                plugin.useTokenForRaveUpgrade( upgradeTokens.get( plugin.getKeyName() ) );
            }
        }
    }
    
    /**
     * Stores the token, and applies it at once if the plugin is already registered; otherwise only
     * a later initPlugins applies it.
     */
    public void putUpgradeToken( String pluginName, String rAuthToken ) {
        upgradeTokens.put( pluginName, rAuthToken );
        RaveConnectPlugin plugin = plugins.get( pluginName );
        
        if( plugin != null ) {
            plugin.useTokenForRaveUpgrade( rAuthToken );
        }
    }
    
    public void updateReadiness() {
        for( final RaveConnectPlugin plugin : plugins.values() ) {
            // Readiness results are only logged; nothing is stored.
            plugin.checkReadiness( new RaveAuthenticationManager.RaveReadinessListener() {
                @Override
                public void onComplete( boolean ready, RaveException exception ) {
                    RaveLog.d( TAG, plugin.getDisplayName() + " is " + (ready ? "ready" : "not ready") );
                }
            } );
        }
    }
    
    /**
     * Asks the contacts manager for a friends sync under each plugin's key name, passing no
     * listener.
     */
    public void syncFriends( boolean force ) {
        for( RaveConnectPlugin plugin : plugins.values() ) {
            ((RaveCoreContacts) MidaLor.contactsManager).tryFriendsSync( plugin.getKeyName(), force, null );
        }
    }
    
    public void logOut() {
        for( RaveConnectPlugin plugin : plugins.values() ) {
            plugin.logOut();
        }
    }
}
