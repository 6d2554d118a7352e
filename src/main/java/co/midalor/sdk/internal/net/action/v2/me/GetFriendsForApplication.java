/*
 * Describes a GET request for one application's contacts, parsed as
 * GetFriendsForApplicationResponseEntity. The default path "applications/%s/contacts" is a format
 * pattern, and getPath fills it with the app uuid. The uuid is set and read through its accessors
 * and externalized after the superclass state, in the same order both ways.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetFriendsForApplicationResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class GetFriendsForApplication extends AbsNetworkAction<Object> {

    private static final String PATH = "applications/%s/contacts";

    private String mAppUuid;
    
    public GetFriendsForApplication() {
        this(PATH);
    }
    
    public GetFriendsForApplication(String pPath) {
        super(pPath, ActionMethod.GET, GetFriendsForApplicationResponseEntity.class);
    }
    
    @Override
    public void readExternal(ObjectInput pIn) throws IOException, ClassNotFoundException {
        super.readExternal(pIn);
        mAppUuid = (String)pIn.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput pOut) throws IOException {
        super.writeExternal(pOut);
        pOut.writeObject(mAppUuid);
    }

    /**
     * Sets application UUID
     * @param pAppUuid Application UUID
     */
    public void setAppUuid(String pAppUuid) {
        mAppUuid = pAppUuid;
    }
    
    /**
     * Gets application UUID
     * @return Application UUID
     */
    public String getAppUuid() {
        return mAppUuid;
    }
    
    @Override
    public String getPath() {
        // Example: uuid "abc" with the default pattern gives "applications/abc/contacts"; an unset
        // uuid gives "applications/null/contacts".
        return String.format(super.getPath(), mAppUuid);
    }
    
    
}
