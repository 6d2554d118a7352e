/*
 * Describes a GET request for one leaderboard's scores, parsed as
 * GetLeaderboardScoresResponseEntity. getPath builds the path from the superclass path and the key
 * from setLeaderboardKey. When the contacts-only flag is set, it adds a "/contacts" suffix. Both
 * the key and the flag are externalized after the superclass state, in matching order on write and
 * read.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardScoresResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class GetLeaderboardScores extends AbsNetworkAction<Object> {

    public static final String QPARAM_PAGE = "page";
    public static final String QPARAM_PAGE_SIZE = "page_size";
    public static final String QPARAM_SCORE = "score";
    public static final String QPARAM_ADJACENT = "adjacent";
    public static final String QPARAM_USER_UUID = "user_uuid";
    
    /**
     * Three placeholders in order: superclass path, leaderboard key, and either "/contacts" or
     * nothing.
     */
    private static final String PATH = "%sapplication/leaderboards/%s/scores%s";

    private String mLeaderboardKey;
    private boolean contactsOnly;

    public GetLeaderboardScores() {
        this("");
    }

    public GetLeaderboardScores(String pPath) {
        super(pPath, ActionMethod.GET, GetLeaderboardScoresResponseEntity.class);
    }

    @Override
    public void readExternal(ObjectInput pIn) throws IOException, ClassNotFoundException {
        super.readExternal(pIn);
        mLeaderboardKey = (String)pIn.readObject();
        // readBoolean must come after the key and pair with writeBoolean, matching writeExternal
        // exactly.
        contactsOnly = pIn.readBoolean();
    }

    @Override
    public void writeExternal(ObjectOutput pOut) throws IOException {
        super.writeExternal(pOut);
        pOut.writeObject(mLeaderboardKey);
        pOut.writeBoolean(contactsOnly);
    }

    /**
     * Sets leaderboard key
     * @param pLeaderboardKey Leaderboard key
     */
    public void setLeaderboardKey(String pLeaderboardKey) {
        mLeaderboardKey = pLeaderboardKey;
    }

    /**
     * Gets leaderboard key
     * @return Leaderboard key
     */
    public String getLeaderboardKey() {
        return mLeaderboardKey;
    }
    
    /**
     * Sets contacts only flag
     * @param withFriends If <code>true</code>, then only contacts will be received
     */
    public void setContactsOnly(boolean withFriends) {
        contactsOnly = withFriends;
    }

    /**
     * Gets contacts only flag
     * @return <code>true</code> if contacts only requested, <code>false</code> otherwise
     */
    public boolean getWithFriends() {
        // Returns the same flag setContactsOnly sets, despite the different name.
        return contactsOnly;
    }
    
    @Override
    public String getPath() {
        // Example: an empty superclass path, key "weekly" and contacts-only give
        // "application/leaderboards/weekly/scores/contacts"; without the flag,
        // "application/leaderboards/weekly/scores". An unset key appears as "null".
        return String.format(PATH, super.getPath(), mLeaderboardKey, contactsOnly ? "/contacts" : "");
    }
}
