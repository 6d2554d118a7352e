/*
 * Shows either a connect view or a disconnect view for a friends-import feature keyed by a plugin
 * name. It switches between fetching and forgetting friends through a
 * RaveConnectFriendsController. setPluginKeyName must be called before init, because init looks up
 * the views by ids built from that key, and init also registers this widget as the controller's
 * observer. Each reported state sets retrievedFriends and redraws through updateUI, which also
 * notifies the UIObserver.
 */
package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.view.View;

import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.ui.RaveConnectFriendsController;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * This class is responsible for interacting with the XML which represents a connect friends add-on and manages the behavior of that add-on.
 *
 */
public class RaveConnectFriendsWidget extends AbsPWidgetBuilder implements RaveConnectFriendsController.RaveConnectFriendsStateObserver {

	public static final String PEGASUS_XML_TAG = "rave-connect-friends-widget";
	/**
	 * True only when the last reported state was FIND_FRIENDS_STATE_DOWNLOADED; every other state
	 * counts as not retrieved.
	 */
	private boolean retrievedFriends;
	private View disconnectView;
	private View connectView;
	private String pluginKeyName;
	private RaveConnectFriendsController friendsController;
	private RaveSceneContext scene;
	private UIObserver uiObserver;
	private String connectedMessage;

	public interface UIObserver {

		public void onWidgetToggle(boolean connected);

	}

	public void init(final RaveSceneContext scene, final RaveConnectFriendsController controller, final UIObserver uiObserver) {
		this.scene = scene;
		// Ids have the form "connect-view-<key>" and "disconnect-view-<key>". A view that is not
		// found stays null, and updateUI tolerates that.
		this.connectView = scene.findViewByXMLId("connect-view-" + pluginKeyName);
		this.disconnectView = scene.findViewByXMLId("disconnect-view-" + pluginKeyName);
		this.friendsController = controller;
		this.uiObserver = uiObserver;
		this.friendsController.setFriendsObserver(this);
	}

	public void updateUI() {
		// Whichever of the two views exist, exactly one of them is visible: the connect view
		// before friends are retrieved, the disconnect view after.
		if (null != connectView) {
			connectView.setVisibility(retrievedFriends ? View.GONE : View.VISIBLE);
		}
		if (null != disconnectView) {
			disconnectView.setVisibility(retrievedFriends ? View.VISIBLE : View.GONE);
		}
		if (null != uiObserver) {
			uiObserver.onWidgetToggle(retrievedFriends);
		}
	}

	public void toggle() {
		if (!retrievedFriends) {
			// toggle does not change the views itself. They change only when the controller
			// reports back through onFindFriendsStateChanged.
			friendsController.attemptGetFriends();
		} else {
			friendsController.attemptForgetFriends();
		}
	}

	@Override
	public void onFindFriendsStateChanged(final RaveConnectFriendsController.RaveFindFriendsState value) {
		retrievedFriends = (value == RaveConnectFriendsController.RaveFindFriendsState.FIND_FRIENDS_STATE_DOWNLOADED);
		updateUI();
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
}
