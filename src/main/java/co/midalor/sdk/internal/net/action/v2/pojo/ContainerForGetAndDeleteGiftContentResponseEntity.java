/*
 * Payload shared by the get and delete gift content responses, with public fields for gift key,
 * count, ref and source. Externalization writes them in declaration order with num as a raw int,
 * and readExternal reads them back in that same order.
 */
package co.midalor.sdk.internal.net.action.v2.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ContainerForGetAndDeleteGiftContentResponseEntity implements
    Externalizable
{
    public String gift_key;
    public int num;
    public String ref;
    public String source;

    public ContainerForGetAndDeleteGiftContentResponseEntity() {
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException,
        ClassNotFoundException
    {
        this.gift_key = (String) in.readObject();
        this.num = in.readInt();
        this.ref = (String) in.readObject();
        this.source = (String) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        out.writeObject(this.gift_key);
        out.writeInt(this.num);
        out.writeObject(this.ref);
        out.writeObject(this.source);
    }

}
