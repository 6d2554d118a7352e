/*
 * Carries an app's identifier, image and skin package URLs, social identifiers and a skin
 * timestamp as a plain bean that can also be externalized. readExternal must consume values in
 * exactly the order writeExternal emits them: six strings as objects, then the timestamp as a
 * primitive long. Adding or reordering a field means changing both methods together, or streams
 * written earlier will be read into the wrong fields.
 */
package co.midalor.sdk.internal.net.action.v2.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class AppInfo implements Externalizable
{
    private String mAppID;
    private String mBrandingImageURL;
    private String mPromoImageURL;
    private String mFacebookObjectID;
    private String mTwitterHandle;
    private String mSkinPackageURL;
    /**
     * Defaults to 0 when never set, and it is written with writeLong, so unlike the string fields
     * it can never be null.
     */
    private long mSkinTimestamp;

    public String getAppID() {
        return mAppID;
    }

    public void setAppID(String id) {
        this.mAppID = id;
    }

    public String getBrandingImageURL() {
        return mBrandingImageURL;
    }

    public void setBrandingImageURL(String urlString) {
        this.mBrandingImageURL = urlString;
    }

    public String getPromoImageURL() {
        return mPromoImageURL;
    }

    public void setPromoImageURL(String mPromoImageURL) {
        this.mPromoImageURL = mPromoImageURL;
    }

    public String getFacebookObjectID() {
        return mFacebookObjectID;
    }

    public void setFacebookObjectID(String mFacebookObjectID) {
        this.mFacebookObjectID = mFacebookObjectID;
    }

    public String getTwitterHandle() {
        return mTwitterHandle;
    }

    public void setTwitterHandle(String mTwitterHandle) {
        this.mTwitterHandle = mTwitterHandle;
    }

    public String getSkinPackageURL() {
        return mSkinPackageURL;
    }

    public void setSkinPackageURL(String urlString) {
        this.mSkinPackageURL = urlString;
    }

    public long getSkinTimestamp() {
        return mSkinTimestamp;
    }

    public void setSkinTimestamp(long mSkinTimestamp) {
        this.mSkinTimestamp = mSkinTimestamp;
    }

    /**
     * Mirrors writeExternal step for step; a stream shorter than six objects plus eight bytes ends
     * in an IOException such as EOFException.
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        this.mAppID = (String) in.readObject();
        this.mBrandingImageURL = (String) in.readObject();
        this.mPromoImageURL = (String) in.readObject();
        this.mFacebookObjectID = (String) in.readObject();
        this.mTwitterHandle = (String) in.readObject();
        this.mSkinPackageURL = (String) in.readObject();
        this.mSkinTimestamp = in.readLong();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Strings go through writeObject so a null field is written and read back as null.
        out.writeObject(this.mAppID);
        out.writeObject(this.mBrandingImageURL);
        out.writeObject(this.mPromoImageURL);
        out.writeObject(this.mFacebookObjectID);
        out.writeObject(this.mTwitterHandle);
        out.writeObject(this.mSkinPackageURL);
        out.writeLong(this.mSkinTimestamp);
    }
}
