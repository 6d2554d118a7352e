package co.midalor.sdk.internal;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.json.JSONObject;

/**
 * AppconfigEntity data class
 */
public class RaveApplicationConfiguration implements Externalizable {

    /**
     * Holds the parsed "enabled" and "suspend_checks" values; stays null when the no-argument
     * constructor is used and no setter or readExternal runs.
     */
    private Control mFeatureControl;

    /**
     * Holds the parsed config bundle fields; null under the same conditions as the control field.
     */
    private ConfigBundle mResourceInfo;

    /**
     * Constructor that parses the control and config sections
     * 
     * @param controlObj control JSONObject data
     * @param configObj config JSONObject data
     */
    public RaveApplicationConfiguration(JSONObject controlObj, JSONObject configObj) {
        // Delegates to the no-argument constructor, which does nothing, so both fields are set
        // only by the two parse calls that follow.
        this();
        // A null controlObj throws NullPointerException here, before the config bundle is parsed.
        mFeatureControl = parseControl(controlObj);
        mResourceInfo = parseConfigBundle(configObj);
    }

    /**
     * Default constructor
     */
    public RaveApplicationConfiguration() {
    }

    /**
     * parse control section json object to Control object
     * 
     * @param controlData control JSONObject data
     * @return Control object
     */
    private Control parseControl(JSONObject controlData) {
        Control control = new Control();

        // optBoolean yields false when "enabled" is absent or not a boolean, so a missing key
        // reads as disabled.
        control.setEnabled(controlData.optBoolean("enabled"));
        // optLong yields 0 when "suspend_checks" is absent or not numeric; a numeric string such
        // as "30" is coerced to 30.
        control.setSuspendChecks(controlData.optLong("suspend_checks"));

        return control;
    }

    /**
     * parse configBundle section json object to ConfigBundle object
     * 
     * @param configData config JSONObject data
     * @return ConfigBundle object
     */
    private ConfigBundle parseConfigBundle(JSONObject configData) {
        ConfigBundle config = new ConfigBundle();

        // optString yields an empty string, not null, for a missing key, so every bundle field is
        // non-null after parsing. Non-string values are turned into text, so "size": 1024 is
        // stored as "1024".
        config.setUplodadAt(configData.optString("uploaded_at"));
        config.setUuid(configData.optString("uuid"));
        config.setAppMaxVersion(configData.optString("app_max_version"));
        config.setAppMinVersion(configData.optString("app_min_version"));
        config.setMd5(configData.optString("md5"));
        config.setName(configData.optString("name"));
        config.setSize(configData.optString("size"));
        config.setUrl(configData.optString("url"));
        config.setVersion(configData.optString("version"));

        return config;
    }

    /**
     * Gets the control info.
     * 
     * @return the {@link Control}.
     */
    public Control getControl() {
        return mFeatureControl;
    }

    /**
     * Sets the control info.
     * 
     * @param control the {@link Control}.
     */
    public void setControl(Control control) {
        this.mFeatureControl = control;
    }

    /**
     * Gets the configBundle info.
     * 
     * @return the {@link ConfigBundle}.
     */
    public ConfigBundle getConfigBundle() {
        return mResourceInfo;
    }

    /**
     * Sets the configBundle info.
     * 
     * @param configBundle the {@link ConfigBundle}.
     */
    public void setConfigBundle(ConfigBundle configBundle) {
        this.mResourceInfo = configBundle;
    }

    /**
     * Reads the two objects in the same order writeExternal writes them; changing one order
     * without the other breaks deserialization of stored data.
     */
    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        // The casts throw ClassCastException if the stream holds objects of other types, and null
        // fields written as null come back as null.
        this.mFeatureControl = (Control) input.readObject();
        this.mResourceInfo = (ConfigBundle) input.readObject();
    }

    /**
     * Externalizable requires the public no-argument constructor, which is why it is kept
     * alongside the parsing constructor.
     */
    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        output.writeObject(mFeatureControl);
        output.writeObject(mResourceInfo);
    }

    @Override
    public String toString() {
        return "ApplicationConfigEntity [mFeatureControl=" + mFeatureControl + ", mResourceInfo=" + mResourceInfo + "]";
    }

    /**
     * This class functionality to store configBundle info.
     */
    public static class ConfigBundle implements Externalizable {

        /** for uploaded_at key */
        private String mUplodadAt;

        /** for uuid key */
        private String mUuid;

        /** for url key */
        private String mUrl;

        /** for name key */
        private String mName;

        /** for version key */
        private String mVersion;

        /** for app_max_version key */
        private String mAppMaxVersion;

        /** for app_min_version key */
        private String mAppMinVersion;

        /** for md5 key */
        private String mMd5;

        /** for size key */
        private String mSize;

        /**
         * @return the mUplodadAt
         */
        public String getUplodadAt() {
            return mUplodadAt;
        }

        /**
         * @param uplodadAt the mUplodadAt to set
         */
        public void setUplodadAt(String uplodadAt) {
            this.mUplodadAt = uplodadAt;
        }

        /**
         * @return the mUuid
         */
        public String getUuid() {
            return mUuid;
        }

        /**
         * @param uuid the mUuid to set
         */
        public void setUuid(String uuid) {
            this.mUuid = uuid;
        }

        /**
         * @return the mUrl
         */
        public String getUrl() {
            return mUrl;
        }

        /**
         * @param url the mUrl to set
         */
        public void setUrl(String url) {
            this.mUrl = url;
        }

        /**
         * @return the mName
         */
        public String getName() {
            return mName;
        }

        /**
         * @param name the mName to set
         */
        public void setName(String name) {
            this.mName = name;
        }

        /**
         * @return the mVersion
         */
        public String getVersion() {
            return mVersion;
        }

        /**
         * @param version the mVersion to set
         */
        public void setVersion(String version) {
            this.mVersion = version;
        }

        /**
         * @return the mAppMaxVersion
         */
        public String getAppMaxVersion() {
            return mAppMaxVersion;
        }

        /**
         * @param appMaxVersion the mAppMaxVersion to set
         */
        public void setAppMaxVersion(String appMaxVersion) {
            this.mAppMaxVersion = appMaxVersion;
        }

        /**
         * @return the mAppMinVersion
         */
        public String getAppMinVersion() {
            return mAppMinVersion;
        }

        /**
         * @param appMinVersion the mAppMinVersion to set
         */
        public void setAppMinVersion(String appMinVersion) {
            this.mAppMinVersion = appMinVersion;
        }

        /**
         * @return the mMd5
         */
        public String getMd5() {
            return mMd5;
        }

        /**
         * @param md5 the mMd5 to set
         */
        public void setMd5(String md5) {
            this.mMd5 = md5;
        }

        /**
         * @return the mSize
         */
        public String getSize() {
            return mSize;
        }

        /**
         * @param mSize the mSize to set
         */
        public void setSize(String mSize) {
            this.mSize = mSize;
        }

        /**
         * Default constructor
         */
        public ConfigBundle() {
        }

        /**
         * Field order must match writeExternal exactly, since values carry no names in the stream;
         * the size field is last in both.
         */
        @Override
        public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
            this.mUplodadAt = (String) input.readObject();
            this.mUuid = (String) input.readObject();
            this.mUrl = (String) input.readObject();
            this.mName = (String) input.readObject();
            this.mVersion = (String) input.readObject();
            this.mAppMaxVersion = (String) input.readObject();
            this.mAppMinVersion = (String) input.readObject();
            this.mMd5 = (String) input.readObject();
            this.mSize = (String) input.readObject();
        }

        /**
         * Fields may be null here when the bundle was built with setters rather than parsed, and
         * writeObject stores null as null.
         */
        @Override
        public void writeExternal(ObjectOutput output) throws IOException {
            output.writeObject(mUplodadAt);
            output.writeObject(mUuid);
            output.writeObject(mUrl);
            output.writeObject(mName);
            output.writeObject(mVersion);
            output.writeObject(mAppMaxVersion);
            output.writeObject(mAppMinVersion);
            output.writeObject(mMd5);
            output.writeObject(mSize);
        }

        @Override
        public String toString() {
            return "ConfigBundle [mUplodadAt=" + mUplodadAt + ", mUuid=" + mUuid + ", mUrl=" + mUrl + ", mName="
                    + mName + ", mVersion=" + mVersion + ", mAppMaxVersion=" + mAppMaxVersion + ", mAppMinVersion="
                    + mAppMinVersion + ", mMd5=" + mMd5 + ", mSize=" + mSize + "]";
        }

    }

    /**
     * This class functionality to store control info.
     */
    public static class Control implements Externalizable {

        /** for enabled key */
        private boolean mEnabled;

        /** for suspend_checks key */
        private long mSuspendChecks;

        /**
         * Default constructor
         */
        public Control() {
        }

        /**
         * @return the mEnabled
         */
        public boolean isEnabled() {
            return mEnabled;
        }

        /**
         * @param isEnabled the mEnabled to set
         */
        public void setEnabled(boolean isEnabled) {
            this.mEnabled = isEnabled;
        }

        /**
         * @return the mSuspendChecks
         */
        public long getSuspendChecks() {
            return mSuspendChecks;
        }

        /**
         * @param suspendChecks the mSuspendChecks to set
         */
        public void setSuspendChecks(long suspendChecks) {
            this.mSuspendChecks = suspendChecks;
        }

        /**
         * Uses primitive reads, so the boolean must come before the long, mirroring writeExternal;
         * the stream layout is one byte followed by eight.
         */
        @Override
        public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
            this.mEnabled = input.readBoolean();
            this.mSuspendChecks = input.readLong();
        }

        /**
         * Order and primitive types must stay in step with readExternal.
         */
        @Override
        public void writeExternal(ObjectOutput output) throws IOException {
            output.writeBoolean(mEnabled);
            output.writeLong(mSuspendChecks);
        }

        @Override
        public String toString() {
            return "Control [mEnabled=" + mEnabled + ", mSuspendChecks=" + mSuspendChecks + "]";
        }

    }
}
