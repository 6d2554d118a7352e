/*
 * Holds two feature switches, leaderboard and brag, as booleans that default to false.
 * Externalization writes them as two booleans, leaderboard first, and readExternal must read them
 * in that same order.
 */
package co.midalor.sdk.internal.net.action.v2.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class FeatureControl implements Externalizable
{
    private boolean mIsLeaderboadEnable;
    private boolean mIsBragEnable;

    public boolean isLeaderboadEnable()
    {
        return mIsLeaderboadEnable;
    }

    public void setLeaderboad(boolean isLeaderboad)
    {
        this.mIsLeaderboadEnable = isLeaderboad;
    }

    public boolean isBragEnable()
    {
        return mIsBragEnable;
    }

    public void setBrag(boolean isBrag)
    {
        this.mIsBragEnable = isBrag;
    }

    @Override
    public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
        // Reading stops with an EOFException if the stream holds fewer than two booleans.
        this.mIsLeaderboadEnable = objectInput.readBoolean();
        this.mIsBragEnable = objectInput.readBoolean();
    }

    @Override
    public void writeExternal(ObjectOutput objectOutput) throws IOException
    {
        objectOutput.writeBoolean(mIsLeaderboadEnable);
        objectOutput.writeBoolean(mIsBragEnable);
    }
}
