package co.midalor.xmlscene;

public class BuildConfig {
    public static boolean DEBUG = false;
}
