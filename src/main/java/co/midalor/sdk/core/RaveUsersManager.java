package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.internal.core.RaveIdentitiesListener;
import co.midalor.sdk.internal.core.RaveUserImpl;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * The current user and the other users. Reads come from the local cache; fetches, updates and pushes report through
 * their listener.
 */
public interface RaveUsersManager {

    public interface RaveUsersListener {
        public void onComplete(List<RaveUser> users, RaveException exception);
    }

    public interface RaveAccountExistsListener {
        public void onComplete(boolean accountExists, boolean hasPassword, RaveException exception);
    }

    /**
     * Told which properties of the current user changed, by their public names (e.g. "raveId", "accountState").
     */
    public interface RaveCurrentUserObserver {
        public void userChanged(Collection<String> changedKeys);
    }

    /**
     * Profile changes to push. Fields left null are not sent, so the server keeps their values.
     */
    public static class RaveUserChanges {
        public String displayName;
        public String realName;
        public String email;
        public String gender;
        public Date birthdate;

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setBirthdate(Date birthdate) {
            this.birthdate = birthdate;
        }
    }

    /**
     * The current user from the cache, or null when no one is signed in or nothing is cached yet.
     */
    public RaveUserImpl getCurrent();

    public void updateCurrent(RaveCompletionListener listener);

    public void pushCurrent(RaveCompletionListener listener);

    public void pushUserChanges(RaveUserChanges changes, RaveCompletionListener listener);

    public void pushProfilePicture(String path, RaveCompletionListener listener);

    public void fetchRandomUsersForApplication(RaveUsersListener listener);

    public void fetchRandomUsersForApplication(String applicationUuid, RaveUsersListener listener);

    public void fetchRandomUsersForApplication(String applicationUuid, boolean excludePhoneContacts, int limit,
            RaveUsersListener listener);

    /**
     * The user from the cache, or null when it was never loaded.
     */
    public RaveUser getUserById(String raveId);

    public void updateUserById(String raveId, RaveCompletionListener listener);

    public void fetchAccessToken(AccessTokenListener listener);

    public void fetchIdentities(RaveIdentitiesListener listener);

    public void fetchIdentitiesForApplication(RaveIdentitiesListener listener);

    public void checkThirdPartyAccountExists(String email, RaveAccountExistsListener listener);

    public void checkAccountExists(String email, RaveAccountExistsListener listener);

    public void addCurrentUserObserver(RaveCurrentUserObserver observer);

    public void removeCurrentUserObserver(RaveCurrentUserObserver observer);
}
