/*
 * Treats the phone's contact list as a connect plugin: holding the READ_CONTACTS permission stands
 * in for a login, and a fixed marker string is cached as the token once that permission is held.
 * getNewToken checks for the permission, or requests it, and then caches the marker. logOut clears
 * the marker, and readiness and syncFriends both depend on whether a marker is cached. syncFriends
 * runs an asynchronous contacts query, takes the email addresses from the cursor and posts them to
 * the contacts manager. The last sync date is recorded only when that post succeeds. initialize
 * also moves an older per-user preference flag over to the cached token.
 */
package co.midalor.sdk.internal.plugin;

import android.Manifest;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;

import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.connect.RaveConnectPluginBase;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.internal.RavePermissionManager;
import co.midalor.sdk.internal.util.PhoneBookContactsHelper;
import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;

public class RavePhonebookConnectPlugin extends RaveConnectPluginBase
{
    private static final String TAG = "RavePhonebookConnectPlugin";

    /**
     * Constant marker cached as the token; only its presence matters, because it records that
     * contacts access was granted.
     */
    private static final String TOKEN = "PhonebookToken";
    private static final String TOKEN_KEY = "Phonebook";

    /**
     * Set in initialize; getNewToken and syncFriends read it, so initialize must run before either
     * is called.
     */
    private Context context;

    @Override
    public String getKeyName()
    {
        return TOKEN_KEY;
    }

    @Override
    public String getDisplayName()
    {
        return TOKEN_KEY;
    }

    @Override
    public void initialize( Context context )
    {
        super.initialize( context );
        this.context = context;
        // The old flag was stored per Rave id, so the migration is skipped when no user is logged
        // in.
        if ( MidaLor.getCurrentUser() != null )
        {
            SharedPreferences preferences = context.getSharedPreferences( "contacts_status", Context.MODE_PRIVATE );
            // True means this user synced contacts before, which is taken to mean the permission
            // was already granted.
            boolean syncedBefore = preferences.getBoolean( MidaLor.getCurrentUser().getRaveId(), false );
            if (syncedBefore) {
                RaveLog.d(TAG, "Migrating token cache for Phonebook");
                // The marker is cached before the whole old preferences file is cleared, so the
                // migration runs at most once and drops the flags of every other user too.
                cacheToken(TOKEN_KEY, TOKEN);
                // clear old data
                preferences.edit().clear().commit();
            }
        }
    }

    @Override
    public void getNewToken( final RaveCompletionListener listener )
    {
        // Permission already held: cache the marker and complete at once with no error.
        if( RavePermissionManager.checkPermission( context, Manifest.permission.READ_CONTACTS ) )
        {
            cacheToken( TOKEN_KEY, TOKEN );
            callSafely( TAG, listener, null );
        }
        else
        {
            // The request goes through the current activity, and the listener is completed only
            // from this callback, so it stays pending until the user answers.
            RavePermissionManager.requestPermission( MidaLor.getManager().getCurrentActivity(), Manifest.permission.READ_CONTACTS, new RavePermissionManager.PermissionRequestCallback()
            {
                @Override
                public void onRequestCompleted( String[] permission, int[] grantResult )
                {
                    // Only the first result is checked because one permission was requested; an
                    // empty result array counts as a denial.
                    if( grantResult.length > 0 && grantResult[ 0 ] == PackageManager.PERMISSION_GRANTED )
                    {
                        cacheToken( TOKEN_KEY, TOKEN );
                        callSafely( TAG, listener, null );
                    }
                    else //permission denied
                    {
                        // A denial reaches the caller as a cancellation, not as a generic failure.
                        callSafely( TAG, listener, new RaveCanceledException( "Permission denied" ) );
                    }
                }
            } );
        }
    }

    @Override
    public void logOut()
    {
        cacheToken( TOKEN_KEY, null );
        super.logOut();
    }

    /**
     * The token type is ignored; every type returns the same cached marker.
     */
    @Override
    public String getCurrentToken( RaveConnectPlugin.RaveTokenType tokenType )
    {
        return getCachedToken( TOKEN_KEY );
    }

    @Override
    public void syncFriends( final RaveCompletionListener listener )
    {
        // With no cached marker no query is made, and the listener gets an error.
        if( getCurrentToken() == null )
        {
            callSafely( TAG, listener, new RaveException( "No token available" ) );
            return;
        }

        // A new handler is built on each call, so onQueryComplete completes the listener of this
        // sync only.
        AsyncQueryHandler mAsyncQueryHandler = new AsyncQueryHandler( context.getContentResolver() )
        {
            @Override
            protected void onQueryComplete( int token, Object cookie, Cursor cursor )
            {
                super.onQueryComplete( token, cookie, cursor );
                ArrayList< String > plainEmails = PhoneBookContactsHelper.parseContactsCursor( cursor );
                // When no emails are found, the sync still completes with no error, but the last
                // sync date is not saved.
                if( plainEmails.size() > 0 )
                {
                    postPhoneBookContacts( plainEmails, listener );
                }
                else
                {
                    callSafely( TAG, listener, null );
                }
            }
        };

        // Starts the query; this method returns before the listener is called.
        PhoneBookContactsHelper.queryPhoneBookContacts( mAsyncQueryHandler );
    }

    /**
     * The sync date is saved only when the upload succeeds, and the caller's listener always
     * receives the upload's error or null.
     */
    private void postPhoneBookContacts( ArrayList< String > contacts, final RaveCompletionListener listener )
    {
        MidaLor.contactsManager.addPhoneBookContactsByEmail( contacts,
                new RaveCompletionListener()
                {
                    @Override
                    public void onComplete( RaveException error )
                    {
                        if( null == error )
                        {
                            saveLastFriendsSyncDate();
                        }
                        callSafely(TAG, listener, error);
                    }
                }
        );
    }

    @Override
    public boolean getLastKnownReadiness()
    {
        return getCurrentToken() != null;
    }

    @Override
    public void checkReadiness( final RaveAuthenticationManager.RaveReadinessListener listener )
    {
        RaveLog.d( TAG , "Checking readiness of " + getDisplayName() );
        if( getCurrentToken() == null )
        {
            RaveLog.d( TAG, "Not ready - not connected" );
        }
        // Readiness goes to the listener with no error either way; false just means no marker is
        // cached.
        callSafely( TAG, getCurrentToken() != null, listener, null );
    }
}
