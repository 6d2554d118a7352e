/*
 * Describes a GET request whose reply is parsed as GetGiftTypesResponseEntity and whose path is
 * the superclass path followed by the app uuid and "/gifts". The uuid lives in a field set by
 * setAppUuid and is externalized after the superclass state.
 */
package co.midalor.sdk.internal.net.action.v2.applications;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.applications.pojo.GetGiftTypesResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class GetGiftTypes extends AbsNetworkAction<Object> {
    
    private static final String PATH_PATTERN = "%s%s/gifts";
    
    private static final String APP_UUID = "APP_UUID";
    
    private String mAppUuid;

    public GetGiftTypes() {
        this("");
    }

    public GetGiftTypes(String pPath) {
        super(pPath, ActionMethod.GET, GetGiftTypesResponseEntity.class);
    }
    
    @Override
    public String getPath() {
        // Example: a superclass path of "" and uuid "abc" give "abc/gifts"; if setAppUuid was
        // never called, String.format writes the uuid as "null".
        return String.format(PATH_PATTERN, super.getPath(), mAppUuid);
    }
    
    public void setAppUuid(String appUuid) {
        mAppUuid = appUuid;
    }
    
    @Override
    public void readExternal(ObjectInput pIn) throws IOException, ClassNotFoundException {
        super.readExternal(pIn);
        // Must mirror writeExternal: superclass fields first, then the uuid, or deserialization
        // reads the wrong values.
        mAppUuid = (String) pIn.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput pOut) throws IOException {
        super.writeExternal(pOut);
        pOut.writeObject(mAppUuid);
    }
    
}
