/*
 * Describes a GET request for the users of one application, parsed as
 * GetUsersByAppUuidResponseEntity. getPath fills "%sapplications/%s/users" with the superclass
 * path and the app uuid. setLimit and setExcludeContacts each write a query parameter into the
 * inherited pQueryMap. Of these values, only the uuid is written and read during externalization.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetUsersByAppUuidResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;

public class GetMeUsersByAppUuid extends AbsNetworkAction<Object> {

    private static final String PATH_FORMAT = "%sapplications/%s/users";

    private String mAppUuid;
    private int mLimit;
    private boolean mExcludeContacts;

    public GetMeUsersByAppUuid() {
        this("");

        // The map is created after delegating, so the setters below have a map to write into when
        // this constructor is used.
        pQueryMap = new HashMap<String, String>();
    }

    public GetMeUsersByAppUuid(String pPath) {
        super(pPath, ActionMethod.GET, GetUsersByAppUuidResponseEntity.class);
    }

    @Override
    public void readExternal(ObjectInput pIn) throws IOException, ClassNotFoundException {
        super.readExternal(pIn);
        mAppUuid = (String) pIn.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput pOut) throws IOException {
        super.writeExternal(pOut);
        pOut.writeObject(mAppUuid);
    }

    /**
     * Sets application uuid
     * 
     * @param pUuid Application uuid
     */
    public void setAppUuid(String pUuid) {
        mAppUuid = pUuid;
    }

    /**
     * Sets whether to exclude contacts from result
     * 
     * @param pExclude Flag to exclude contacts
     */
    public void setExcludeContacts(boolean pExclude) {
        mExcludeContacts = pExclude;
        // Stored as the literal "true" or "false". A second call replaces the earlier value, since
        // the map holds one value per key.
        pQueryMap.put("exclude_contacts", pExclude ? "true" : "false");
    }

    /**
     * Sets limit of results
     * 
     * @param pLimit Limit of results
     */
    public void setLimit(int pLimit) {
        mLimit = pLimit;
        // Example: 25 puts "limit" mapped to "25". No range check is made, so zero or negative
        // values are sent as given.
        pQueryMap.put("limit", Integer.toString(pLimit));
    }

    @Override
    public String getPath() {
        // Example: an empty superclass path and uuid "abc" give "applications/abc/users"; an unset
        // uuid gives "applications/null/users".
        return String.format(PATH_FORMAT, super.getPath(), mAppUuid);
    }
}
