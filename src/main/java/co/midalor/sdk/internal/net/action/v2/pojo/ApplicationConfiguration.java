/*
 * Models a configuration with two parts: a Control block of integer flags and a ConfigBundle
 * describing a bundle with its URL, checksum, size and version bounds. Jackson annotations map
 * snake_case JSON keys such as config_bundle, suspend_checks, app_max_version, app_min_version and
 * uploaded_at onto the accessors. Properties without an annotation use names derived from their
 * accessors.
 */
package co.midalor.sdk.internal.net.action.v2.pojo;

import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * This outer class, Control and ConfigBundle are all Serializable, so an instance can be stored
 * or passed with Java serialization.
 */
public class ApplicationConfiguration implements Serializable
{
    private Control mControl;
    private ConfigBundle mConfigBundle;

    /**
     * The getter and setter carry the same key so that both reading and writing JSON use
     * config_bundle instead of the accessor-derived name.
     */
    @JsonProperty("config_bundle")
    public ConfigBundle getConfigBundle()
    {
        return mConfigBundle;
    }

    @JsonProperty("config_bundle")
    public void setConfigBundle(ConfigBundle mConfigBundle)
    {
        this.mConfigBundle = mConfigBundle;
    }

    public Control getControl() {
        return mControl;
    }

    public void setControl(Control mControl) {
        this.mControl = mControl;
    }

    /**
     * Flags are ints rather than booleans, so JSON numbers bind directly, and a flag missing from
     * the JSON stays 0.
     */
    public static class Control implements Serializable {
        private int enabled;
        private int suspendChecks;

        public int getEnabled() {
            return enabled;
        }

        public void setEnabled(int enabled) {
            this.enabled = enabled;
        }

        @JsonProperty("suspend_checks")
        public int getSuspendChecks() {
            return suspendChecks;
        }

        @JsonProperty("suspend_checks")
        public void setSuspendChecks(int suspendChecks) {
            this.suspendChecks = suspendChecks;
        }
    }

    /**
     * Describes a bundle by name, version, URL, UUID, size and an MD5 string, plus minimum and
     * maximum app version strings; the versions are kept as plain strings and nothing here
     * compares them.
     */
    public static class ConfigBundle implements Serializable
    {
        private String mAppMaxVersion;
        private String mAppMinVersion;
        private String mMD5;
        private String mName;
        /**
         * Stays 0 when the JSON has no size value.
         */
        private long mSize;
        /**
         * Jackson parses uploaded_at into a Date using its configured date handling; the setter
         * stores and the getter returns the same Date instance.
         */
        private Date mUploadedAt;
        private String mUrl;
        private String mUUID;
        private String mVersion;

        @JsonProperty("app_max_version")
        public String getAppMaxVersion()
        {
            return mAppMaxVersion;
        }

        @JsonProperty("app_max_version")
        public void setAppMaxVersion(String mAppMaxVersion)
        {
            this.mAppMaxVersion= mAppMaxVersion;
        }

        @JsonProperty("app_min_version")
        public String getAppMinVersion()
        {
            return mAppMinVersion;
        }

        @JsonProperty("app_min_version")
        public void setAppMinVersion(String mAppMinVersion)
        {
            this.mAppMinVersion = mAppMinVersion;
        }

        public String getMD5()
        {
            return mMD5;
        }

        public void setMD5(String mMD5)
        {
            this.mMD5 = mMD5;
        }

        public String getName()
        {
            return mName;
        }

        public void setName(String mName)
        {
            this.mName = mName;
        }

        public long getSize()
        {
            return mSize;
        }

        public void setSize(long mSize) {
            this.mSize = mSize;
        }

        @JsonProperty("uploaded_at")
        public Date getUploadedAt()
        {
            return mUploadedAt;
        }

        @JsonProperty("uploaded_at")
        public void setUploadedAt(Date mUploadedAt)
        {
            this.mUploadedAt = mUploadedAt;
        }

        public String getUrl()
        {
            return mUrl;
        }

        public void setUrl(String mUrl)
        {
            this.mUrl = mUrl;
        }

        public String getUUID()
        {
            return mUUID;
        }

        public void setUUID(String mUUID)
        {
            this.mUUID = mUUID;
        }

        public String getVersion()
        {
            return mVersion;
        }

        public void setVersion(String mVersion)
        {
            this.mVersion = mVersion;
        }
    }
}
