/*
 * Holds a single UUID string for an app, read and written through bean accessors and through Java
 * externalization, which stores the field as an object so a null value survives the round trip.
 */
package co.midalor.sdk.internal.net.action.v2.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class App implements Externalizable
{
    private String mUUID;

    public String getUUID()
    {
        return mUUID;
    }

    public void setUUID(String mUUID)
    {
        this.mUUID = mUUID;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        mUUID = (String) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(mUUID);
    }
}
