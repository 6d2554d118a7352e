/*
 * Shows a connect view or a disconnect view for one plugin and asks a RaveConnectController to
 * connect or disconnect when toggled. setPluginKeyName must be called before init, which finds
 * "connect-view-<key>" and "disconnect-view-<key>" and registers this widget as the controller's
 * observer. Whether the plugin counts as connected is read from MidaLor.isPluginReady, not from
 * the reported state alone. An optional RaveClickGroup blocks repeat taps: toggle disables it, and
 * updateUI enables it again once the state settles at connected or disconnected.
 */
package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.view.View;

import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.ui.RaveClickGroup;
import co.midalor.sdk.ui.RaveConnectController;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * This class is responsible for maintaining the behavior and ui states
 * 
 */
public class RaveConnectWidget extends AbsPWidgetBuilder implements RaveConnectController.RaveConnectStateObserver {

    public static final String PEGASUS_XML_TAG = "rave-connect-widget";
    private View disconnectView;
    private View connectView;
    private String pluginKeyName;
    private RaveConnectController connectController;
    private RaveConnectWidgetUIObserver uiObserver;
    private String connectedMessage;
    /**
     * Optional; while it is null, toggles are never blocked.
     */
    private RaveClickGroup clickGroup;

    @Override
    public void onConnectStateChanged(final RaveConnectController.ConnectState state) {
        updateUI(state);
    }

    public void init(RaveSceneContext scene, final RaveConnectController controller,
            final RaveConnectWidgetUIObserver uiObserver) {
        connectView = scene.findViewByXMLId("connect-view-" + pluginKeyName);
        disconnectView = scene.findViewByXMLId("disconnect-view-" + pluginKeyName);
        connectController = controller;
        connectController.setObserver(this);
        this.uiObserver = uiObserver;
    }

    /**
     * This will decide the visibility of the UI which is driven by the plugin connection state and displays the one that requires the
     * user's attention which is the connect button in the result of disconnection and vice versa
     * 
     * @param val
     *            the current connect state
     */
    public void updateUI(final RaveConnectController.ConnectState val) {
        // Example: plugin ready with state DISCONNECTING gives false, so the connect view already
        // shows during disconnection. A plugin that is not ready gives false whatever the state.
        final boolean connected = MidaLor.isPluginReady(pluginKeyName)
                && (val != RaveConnectController.ConnectState.CONNECT_STATE_DISCONNECTING);
        // Both views are used without null checks, so init must have found both before any state
        // change arrives.
        connectView.setVisibility(connected ? View.GONE : View.VISIBLE);
        disconnectView.setVisibility(connected ? View.VISIBLE : View.GONE);
        if (null != uiObserver) {
            uiObserver.onWidgetToggle(connected);
        }
        if (clickGroup != null) {
            // Intermediate states leave the group disabled, so toggle drops further taps until a
            // connected or disconnected state is reported.
            if (val == RaveConnectController.ConnectState.CONNECT_STATE_CONNECTED
                    || val == RaveConnectController.ConnectState.CONNECT_STATE_DISCONNECTED) {
                clickGroup.enable();
            }
        }
    }

    public void toggle() {
        // we are already in action
        if (clickGroup != null) {
            // A disabled group means a request is still in flight, so this tap is ignored.
            if (clickGroup.isEnabled == false) {
                return;
            }
            clickGroup.disable();
        }

        // The direction of the request comes from current plugin readiness, not from the last
        // reported state.
        if (!MidaLor.isPluginReady(pluginKeyName)) {
            connectController.attemptConnect();
        } else {
            connectController.attemptDisconnect();
        }
    }

    public void setPluginKeyName(String pluginKeyName) {
        this.pluginKeyName = pluginKeyName;
    }

    public String getConnectedMessage() {
        return connectedMessage;
    }

    public void setConnectedMessage(String connectedMessage) {
        this.connectedMessage = connectedMessage;
    }

    public interface RaveConnectWidgetUIObserver {

        public void onWidgetToggle(boolean connected);

    }

    public void setClickGroup(RaveClickGroup clickGroup) {
        this.clickGroup = clickGroup;
    }

}
