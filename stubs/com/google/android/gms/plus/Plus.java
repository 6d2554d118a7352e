/*
 * Stand-in for com.google.android.gms.plus.Plus of Google Play services' Google+ library
 * (play-services-plus), which no package registry serves. Google+ sign-in is a plain stand-in:
 * there is no Google+ service here, so no one is ever signed in. The client that Plus.API adds to
 * a GoogleApiClient reports the API as unavailable when asked to connect; there is no account
 * name and no current person, and people loads answer a failed status with no people. Only the
 * members the project calls.
 */
package com.google.android.gms.plus;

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
                    return new PlusClient(looper);
                }
            }, CLIENT_KEY);

    private Plus() {
    }

    public static final class AccountApi {

        private AccountApi() {
        }

        /**
         * No one is signed in, so there is no account name.
         */
        public static String getAccountName(GoogleApiClient client) {
            return null;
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
         * No one is signed in, so there is no current person.
         */
        public static Person getCurrentPerson(GoogleApiClient client) {
            return null;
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
     * The Google+ client of a GoogleApiClient: it never connects, as the API is not available.
     */
    private static final class PlusClient implements Api.Client {

        private final Looper looper;

        PlusClient(Looper looper) {
            this.looper = looper;
        }

        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            // reported on the client's own thread, as the client requires
            new android.os.Handler(looper).post(new Runnable() {
                public void run() {
                    callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.API_UNAVAILABLE));
                }
            });
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean isConnected() {
            return false;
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
