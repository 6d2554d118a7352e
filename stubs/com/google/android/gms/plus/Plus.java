/*
 * Stand-in for com.google.android.gms.plus.Plus of Google Play services' Google+ library
 * (play-services-plus), which no package registry serves. Google+ sign-in is a plain stand-in:
 * there is no Google+ service here. The client that Plus.API adds to a GoogleApiClient connects
 * when the device has a Google account (in AccountManager), and reports the API as unavailable
 * otherwise. Connected, the account name is that account's and the current person is the one
 * named by it; without a connection there is no account name and no current person. People loads
 * answer a failed status with no people. Only the members the project calls.
 */
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public final class Plus {

    private static final Api.ClientKey<PlusClient> CLIENT_KEY = new Api.ClientKey<PlusClient>();

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("Plus.API",
            new Api.AbstractClientBuilder<PlusClient, Api.ApiOptions.NoOptions>() {
                @Override
                public PlusClient buildClient(Context context, Looper looper, ClientSettings settings,
                        Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new PlusClient(context, looper, callbacks);
                }
            }, CLIENT_KEY);

    private Plus() {
    }

    public static final class AccountApi {

        private AccountApi() {
        }

        /**
         * The name of the Google account the client connected with, or null.
         */
        public static String getAccountName(GoogleApiClient client) {
            return client.isConnected() ? client.getClient(CLIENT_KEY).accountName : null;
        }

        /**
         * No account is kept, so there is nothing to clear.
         */
        public static void clearDefaultAccount(GoogleApiClient client) {
        }
    }

    public static final class PeopleApi {

        private PeopleApi() {
        }

        /**
         * The person of the Google account the client connected with, named by the account, or
         * null.
         */
        public static Person getCurrentPerson(GoogleApiClient client) {
            final String accountName = AccountApi.getAccountName(client);
            if (accountName == null) {
                return null;
            }
            return new Person() {
                @Override
                public String getId() {
                    return accountName;
                }

                @Override
                public String getDisplayName() {
                    return accountName;
                }

                @Override
                public Image getImage() {
                    return null;
                }
            };
        }

        public static PendingResult<People.LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
            return notConnected();
        }

        public static PendingResult<People.LoadPeopleResult> load(GoogleApiClient client, Collection<String> personIds) {
            return notConnected();
        }

        private static PendingResult<People.LoadPeopleResult> notConnected() {
            final Status status = new Status(CommonStatusCodes.API_NOT_CONNECTED, "Google+ is not available");
            return PendingResults.immediatePendingResult((People.LoadPeopleResult) new People.LoadPeopleResult() {
                @Override
                public Status getStatus() {
                    return status;
                }

                @Override
                public PersonBuffer getPersonBuffer() {
                    return new PersonBuffer(new ArrayList<Person>());
                }
            });
        }
    }

    /**
     * The Google+ client of a GoogleApiClient: it connects with the device's first Google account;
     * without one the API is not available.
     */
    private static final class PlusClient implements Api.Client {

        private final Context context;
        private final Looper looper;
        private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
        private String accountName;

        PlusClient(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
            this.context = context;
            this.looper = looper;
            this.connectionCallbacks = connectionCallbacks;
        }

        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            final Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            // reported on the client's own thread, as the client requires
            new android.os.Handler(looper).post(() -> {
                if (accounts.length > 0) {
                    accountName = accounts[0].name;
                    callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                    // bound to the service: the client is connected
                    connectionCallbacks.onConnected(null);
                } else {
                    callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.API_UNAVAILABLE));
                }
            });
        }

        @Override
        public void disconnect() {
            accountName = null;
        }

        @Override
        public boolean isConnected() {
            return accountName != null;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public String getEndpointPackageName() {
            return null;
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }
}
