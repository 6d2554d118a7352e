/*
 * Generic wrapper around one response payload of type E, extended by the typed gift content
 * responses. Externalization writes the payload as a single object, so E must itself be
 * serializable.
 */
package co.midalor.sdk.internal.net.action.v2.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class BaseResponseEntity<E> implements Externalizable {
    E mData;

    public E getData() {
        return mData;
    }

    public void setData(E mData) {
        this.mData = mData;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Unchecked cast: a payload of the wrong type is not caught here, only where it is later
        // used as E.
        this.mData = (E) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(mData);
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mData == null) ? 0 : mData.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The instanceof test lets different subclasses compare equal, e.g. a get and a delete
        // gift content response holding equal data.
        if (!(obj instanceof BaseResponseEntity<?>))
            return false;
        BaseResponseEntity<E> other = (BaseResponseEntity<E>) obj;
        if (mData == null)
        {
            if (other.mData != null)
                return false;
        }
        else if (!mData.equals(other.mData))
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        return "BaseResponseEntity [mData=" + mData + "]";
    }
}
