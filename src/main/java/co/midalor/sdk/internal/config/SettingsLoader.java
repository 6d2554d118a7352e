package co.midalor.sdk.internal.config;

/**
 * The interface SettingsLoader will load initial Rave settings/configurations for the Rave SDK.
 */
public interface SettingsLoader {

    /**
     * Load settings implements the logic required to set the initial configuration settings for the Rave SDK application.
     */
    public void loadSettings();
}
