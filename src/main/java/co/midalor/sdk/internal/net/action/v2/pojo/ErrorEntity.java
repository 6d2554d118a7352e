/*
 * Wraps one Error record carrying a message, an integer code and an argument. The outer entity
 * starts with an empty Error, so getError returns null only after setError(null) or after a null
 * is read from a stream. Both classes externalize field by field and build equals, hashCode and
 * toString from the same fields. Two entities whose message, code and argument are equal therefore
 * compare equal and have the same hash.
 */
package co.midalor.sdk.internal.net.action.v2.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ErrorEntity implements Externalizable
{
    private Error mError;

    public ErrorEntity()
    {
        mError = new Error();
    }

    public Error getError()
    {
        return mError;
    }

    public void setError(Error error)
    {
        this.mError = error;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        // Reads back whatever object writeExternal stored; because Error is Externalizable, its
        // own readExternal runs inside readObject.
        this.mError = (Error) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        out.writeObject(mError);
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // With a null Error the hash is 31*1+0 = 31.
        result = prime * result + ((mError == null) ? 0 : mError.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Unlike Error.equals, this method checks for null explicitly before instanceof; the
        // result is the same.
        if (!(obj instanceof ErrorEntity))
            return false;
        ErrorEntity other = (ErrorEntity) obj;
        if (mError == null)
        {
            if (other.mError != null)
                return false;
        }
        else if (!mError.equals(other.mError))
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        return "ErrorEntity [mError=" + mError + "]";
    }

    /**
     * Must stay public and static with a public no-arg constructor so that externalization can
     * create instances of it.
     */
    public static class Error implements Externalizable
    {

        private String mMessage;
        private int mCode;
        private String mArgument;

        public Error()
        {
        }

        public int getCode()
        {
            return mCode;
        }

        public void setCode(int code)
        {
            this.mCode = code;
        }

        public String getMessage()
        {
            return mMessage;
        }

        public void setMessage(String message)
        {
            this.mMessage = message;
        }

        public String getArgument()
        {
            return mArgument;
        }

        public void setArgument(String argument)
        {
            this.mArgument = argument;
        }

        /**
         * Reads message, code, argument in the order writeExternal writes them; code is a
         * primitive int and cannot be null.
         */
        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            mMessage = (String) in.readObject();
            mCode = in.readInt();
            mArgument = (String) in.readObject();
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(mMessage);
            out.writeInt(mCode);
            out.writeObject(mArgument);
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            // instanceof is false for null, so no separate null check is needed.
            if (!(o instanceof Error)) return false;

            Error error = (Error) o;

            if (mCode != error.mCode) return false;
            if (mArgument != null ? !mArgument.equals(error.mArgument) : error.mArgument != null)
                return false;
            if (mMessage != null ? !mMessage.equals(error.mMessage) : error.mMessage != null)
                return false;

            return true;
        }

        @Override
        public int hashCode()
        {
            int result;
            result = (mMessage != null ? mMessage.hashCode() : 0);
            // Example: a null message, code 5 and a null argument give 31*0+5 = 5, then 31*5+0 =
            // 155.
            result = 31 * result + mCode;
            result = 31 * result + (mArgument != null ? mArgument.hashCode() : 0);
            return result;
        }

        @Override
        public String toString()
        {
            return "Error{" +
                "mMessage='" + mMessage + '\'' +
                ", mCode=" + mCode +
                ", mArgument='" + mArgument + '\'' +
                '}';
        }
    }
}
