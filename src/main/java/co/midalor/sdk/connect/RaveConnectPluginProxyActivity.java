package co.midalor.sdk.connect;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/**
 * The activity a connect plugin hands to a sign-in library (Facebook login, Google Play services). It is a context of
 * the real activity, and the activities the library starts for a result are started through the plugin, so that their
 * results come back to the plugin's onActivityResult.
 */
public class RaveConnectPluginProxyActivity extends Activity {

    private final RaveConnectPlugin plugin;

    public RaveConnectPluginProxyActivity(RaveConnectPlugin plugin, Activity activity) {
        this.plugin = plugin;
        attachBaseContext(activity);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        plugin.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask,
            int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        plugin.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }
}
