package co.midalor.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings of the Rave Social SDK. Every value is kept as a string and is read back as a string, a boolean, an
 * integer or a comma separated list.
 * <p>
 * A setting has one name and may have an alias. The names are the dotted names of the nested constants, for example
 * {@link General#ServerURL} is "RaveSettings.General.ServerURL", which is also the key of the JSON configuration. The
 * alias is the short name, for example "RaveServerURL", as written in the AndroidManifest meta-data. Both name the same
 * value, so a value set under one is read under the other.
 * <p>
 * Values come, in this order, from code (set before initialization), from the AndroidManifest meta-data and from the
 * JSON configuration; the loaders only set what is not set yet, so the first value wins. A setting that has no value
 * gives its default.
 */
public class RaveSettings {

    /**
     * The kind of value a setting holds.
     */
    public enum SettingType {
        STRING,
        BOOLEAN,
        INTEGER,
        LIST
    }

    /**
     * The definition of a setting: its type, whether initialization requires a value, and the value read while none is
     * set.
     */
    public static class RaveSetting {
        private final SettingType type;
        private final boolean required;
        private final String defaultValue;

        public RaveSetting(SettingType type, boolean required, String defaultValue) {
            this.type = type;
            this.required = required;
            this.defaultValue = defaultValue;
        }
    }

    /**
     * Told of every value set for the setting it was added for.
     */
    public interface RaveSettingListener {
        public void onSettingChanged(String name, String value);
    }

    public static class General {
        /** The server root, without a path, e.g. "http://127.0.0.1:8080". Required. */
        public static final String ServerURL = "RaveSettings.General.ServerURL";
        public static final String ApplicationID = "RaveSettings.General.ApplicationID";
        /** The name of the log level: "verbose", "debug", "info", "warn", "error" or "none". */
        public static final String LogLevel = "RaveSettings.General.LogLevel";
        public static final String AutoGuestLogin = "RaveSettings.General.AutoGuestLogin";
        public static final String AutoCrossAppLogin = "RaveSettings.General.AutoCrossAppLogin";
        public static final String AllowForceDisconnect = "RaveSettings.General.AllowForceDisconnect";
        public static final String AutoSendGiftOnGrantedRequest = "RaveSettings.General.AutoSendGiftOnGrantedRequest";
        /** Key names of the connect plugins whose friends are synced without asking. */
        public static final String AutoSyncFriends = "RaveSettings.General.AutoSyncFriends";
        /** Milliseconds between two friend syncs of a plugin. */
        public static final String ContactsUpdateInterval = "RaveSettings.General.ContactsUpdateInterval";
        public static final String SceneServerHost = "RaveSettings.General.SceneServerHost";
        public static final String ThirdPartySource = "RaveSettings.General.ThirdPartySource";
    }

    public static class Facebook {
        public static final String ApplicationId = "RaveSettings.Facebook.ApplicationId";
        public static final String AlwaysUseLiveContacts = "RaveSettings.Facebook.AlwaysUseLiveContacts";
        public static final String AppEventsEnabled = "RaveSettings.Facebook.AppEventsEnabled";
        public static final String AppInviteURL = "RaveSettings.Facebook.AppInviteURL";
        /** Comma separated Facebook read permissions. */
        public static final String ReadPermissions = "RaveSettings.Facebook.ReadPermissions";
    }

    public static class Android {
        public static final String SkipPermissionChecks = "RaveSettings.Android.SkipPermissionChecks";
        public static final String MergeAnonOnDeferredCAL = "RaveSettings.Android.MergeAnonOnDeferredCAL";
    }

    public static class DataMirror {
        /** Key names of the connect plugins that mirror achievements and leaderboards. */
        public static final String Achievements = "RaveSettings.DataMirror.Achievements";
    }

    /** Definitions by setting name. */
    private static final Map<String, RaveSetting> settings = new HashMap<String, RaveSetting>();

    /** Setting name by alias. */
    private static final Map<String, String> aliases = new HashMap<String, String>();

    /** Values set, by setting name. */
    private static final Map<String, String> values = new HashMap<String, String>();

    /** Listeners, by setting name. */
    private static final Map<String, List<RaveSettingListener>> listeners = new HashMap<String, List<RaveSettingListener>>();

    static {
        addSetting(General.ServerURL, "RaveServerURL", new RaveSetting(SettingType.STRING, true, null));
        addSetting(General.ApplicationID, "RaveApplicationID", new RaveSetting(SettingType.STRING, false, null));
        addSetting(General.LogLevel, "RaveLogLevel", new RaveSetting(SettingType.STRING, false, null));
        addSetting(General.AutoGuestLogin, "RaveAutoGuestLogin", new RaveSetting(SettingType.BOOLEAN, false, null));
        addSetting(General.AutoCrossAppLogin, "RaveAutoCrossAppLogin", new RaveSetting(SettingType.BOOLEAN, false, null));
        addSetting(General.AllowForceDisconnect, "RaveAllowForceDisconnect", new RaveSetting(SettingType.BOOLEAN, false, null));
        addSetting("RaveSettings.General.AutoInstallConfigUpdates", "RaveAutoInstallConfigUpdates", new RaveSetting(SettingType.BOOLEAN, false, null));
        addSetting(General.AutoSendGiftOnGrantedRequest, "RaveAutoSendGiftOnGrantedRequest", new RaveSetting(SettingType.BOOLEAN, false, null));
        addSetting(General.AutoSyncFriends, "RaveAutoSyncFriends", new RaveSetting(SettingType.LIST, false, null));
        // Seconds between two fetches of the app configuration (ConfigAlarmServiceController).
        addSetting("RaveSettings.General.ConfigUpdateInterval", "RaveConfigUpdateInterval", new RaveSetting(SettingType.INTEGER, false, "3600"));
        // Compared with elapsed milliseconds; the default is 6 hours.
        addSetting(General.ContactsUpdateInterval, "RaveContactsUpdateInterval", new RaveSetting(SettingType.INTEGER, false, "21600000"));
        addSetting("RaveSettings.General.PhoneContactsUpdateInterval", "RavePhoneContactsUpdateInterval", new RaveSetting(SettingType.INTEGER, false, null));
        // Timeout of the REST actions; without a value none is given.
        addSetting("RaveSettings.General.NetworkTimeout", "RaveNetworkTimeout", new RaveSetting(SettingType.INTEGER, false, null));
        addSetting(General.SceneServerHost, "RaveSceneServerHost", new RaveSetting(SettingType.STRING, false, null));
        addSetting(General.ThirdPartySource, "RaveThirdPartySource", new RaveSetting(SettingType.STRING, false, null));

        addSetting(Facebook.ApplicationId, "RaveFacebookApplicationId", new RaveSetting(SettingType.STRING, false, null));
        addSetting(Facebook.AlwaysUseLiveContacts, "RaveFacebookAlwaysUseLiveContacts", new RaveSetting(SettingType.BOOLEAN, false, null));
        addSetting(Facebook.AppEventsEnabled, "RaveFacebookAppEventsEnabled", new RaveSetting(SettingType.BOOLEAN, false, null));
        addSetting(Facebook.AppInviteURL, "RaveFacebookAppInviteURL", new RaveSetting(SettingType.STRING, false, null));
        addSetting(Facebook.ReadPermissions, "RaveFacebookReadPermissions", new RaveSetting(SettingType.STRING, false, null));
        addSetting("RaveSettings.Facebook.ContactsUpdateInterval", "RaveFacebookContactsUpdateInterval", new RaveSetting(SettingType.INTEGER, false, null));

        addSetting("RaveSettings.GooglePlus.ContactsUpdateInterval", "RaveGplusContactsUpdateInterval", new RaveSetting(SettingType.INTEGER, false, null));
        addSetting("RaveSettings.GooglePlus.ShareContentURL", "RaveGplusShareContentURL", new RaveSetting(SettingType.STRING, false, null));

        addSetting(Android.SkipPermissionChecks, "RaveAndroidSkipPermissionChecks", new RaveSetting(SettingType.BOOLEAN, false, null));
        addSetting(Android.MergeAnonOnDeferredCAL, "RaveAndroidMergeAnonOnDeferredCAL", new RaveSetting(SettingType.BOOLEAN, false, null));
        addSetting("RaveSettings.Android.UseDialogOverlay", "RaveAndroidUseDialogOverlay", new RaveSetting(SettingType.BOOLEAN, false, null));

        addSetting(DataMirror.Achievements, "RaveDataMirrorAchievements", new RaveSetting(SettingType.LIST, false, null));
    }

    /**
     * Defines a setting, so that it is known to {@link #isKnownSetting(String)}, gives its default and, if required, is
     * checked by {@link #checkRequiredSettings()}.
     *
     * @param name the setting name
     * @param alias a second name of the setting, or null
     * @param setting the definition
     */
    public static synchronized void addSetting(String name, String alias, RaveSetting setting) {
        settings.put(name, setting);
        if (alias != null) {
            aliases.put(alias, name);
        }
    }

    /**
     * The setting name for a name or an alias. Keys that are neither stand for themselves.
     */
    private static String nameOf(String key) {
        String name = aliases.get(key);
        return name != null ? name : key;
    }

    public static synchronized boolean isKnownSetting(String key) {
        return settings.containsKey(nameOf(key));
    }

    public static synchronized boolean isSet(String key) {
        return values.containsKey(nameOf(key));
    }

    /**
     * Sets a value and tells the setting's listeners. A null value clears the setting, which then gives its default
     * again.
     */
    public static synchronized void set(String key, String value) {
        String name = nameOf(key);
        if (value != null) {
            values.put(name, value);
        } else {
            values.remove(name);
        }

        List<RaveSettingListener> settingListeners = listeners.get(name);
        if (settingListeners != null) {
            for (RaveSettingListener listener : new ArrayList<RaveSettingListener>(settingListeners)) {
                listener.onSettingChanged(name, value);
            }
        }
    }

    /**
     * Returns the value set, else the default, else null.
     */
    public static synchronized String get(String key) {
        String name = nameOf(key);
        if (values.containsKey(name)) {
            return values.get(name);
        }
        RaveSetting setting = settings.get(name);
        return setting != null ? setting.defaultValue : null;
    }

    /**
     * True only for the value "true" (in any case); a setting without a value is false.
     */
    public static boolean getAsBoolean(String key) {
        return Boolean.parseBoolean(get(key));
    }

    /**
     * The value as an Integer, or null for a setting without a value.
     */
    public static Integer getAsInteger(String key) {
        String value = get(key);
        return value != null ? Integer.valueOf(value.trim()) : null;
    }

    /**
     * The comma separated items of the value, trimmed, empty ones left out. The brackets of a JSON array, which the
     * JSON loader sets in its string form "[a, b]", are dropped. A setting without a value gives an empty list.
     */
    public static List<String> getAsList(String key) {
        List<String> list = new ArrayList<String>();
        String value = get(key);
        if (value != null) {
            value = value.trim();
            if (value.startsWith("[") && value.endsWith("]")) {
                value = value.substring(1, value.length() - 1);
            }
            for (String item : value.split(",")) {
                item = item.trim();
                if (item.length() > 0) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Adds a listener that is told of every later value of the setting.
     */
    public static synchronized void addSettingListener(String key, RaveSettingListener listener) {
        String name = nameOf(key);
        List<RaveSettingListener> settingListeners = listeners.get(name);
        if (settingListeners == null) {
            settingListeners = new ArrayList<RaveSettingListener>();
            listeners.put(name, settingListeners);
        }
        settingListeners.add(listener);
    }

    /**
     * Throws if a required setting has neither a value nor a default.
     *
     * @throws RaveException naming the settings missing
     */
    public static synchronized void checkRequiredSettings() throws RaveException {
        List<String> missing = new ArrayList<String>();
        for (Map.Entry<String, RaveSetting> entry : settings.entrySet()) {
            if (entry.getValue().required && get(entry.getKey()) == null) {
                missing.add(entry.getKey());
            }
        }
        if (!missing.isEmpty()) {
            throw RaveException.exception("Required settings missing: " + missing);
        }
    }

    /**
     * Forgets the values set and the listeners of a session. The definitions stay.
     */
    public static synchronized void reset() {
        values.clear();
        listeners.clear();
    }
}
