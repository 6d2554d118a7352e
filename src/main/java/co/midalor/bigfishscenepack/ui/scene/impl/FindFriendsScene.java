/*
 * Shows a modal window for toggling friend lookup through Facebook, Google+ and the phone book.
 * The constructor creates one RaveConnectFriendsController per source. onSceneViewCreated binds
 * each controller to its widget from FindFriendsScene.xml. Each toggle tap checks network
 * availability first, then either toggles that source's widget or shows the no-connection dialog.
 */
package co.midalor.bigfishscenepack.ui.scene.impl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.bigfishscenepack.ui.scene.ModalWindowScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.ui.RaveConnectFriendsController;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectFriendsWidget;

public class FindFriendsScene extends ModalWindowScene {

    private static final String TAG = FindFriendsScene.class.getSimpleName();
    public static final String SCENE_NAME = "FindFriends";

    private RaveConnectFriendsWidget facebookConnectWidget;
    private RaveConnectFriendsWidget gPlusConnectWidget;
    private RaveConnectFriendsWidget phoneBookWidget;

    private RaveConnectFriendsController facebookController;
    private RaveConnectFriendsController gPlusController;
    private RaveConnectFriendsController phoneBookController;

    public FindFriendsScene(Activity activity) {
        super(activity);
        // Listeners can be registered before the controllers exist because they reach only the
        // widgets, and only at tap time.
        addOnTapListeners();
        // The controllers are created once per scene, so each widget is initialised with the same
        // controller whenever the view is rebuilt.
        facebookController = new RaveConnectFriendsController("Facebook");
        gPlusController = new RaveConnectFriendsController("Google+");
        phoneBookController = new RaveConnectFriendsController("Phonebook");
    }

    @Override
    protected String getXmlResourceFileName() {
        return "FindFriendsScene.xml";
    }

    @Override
    protected String getCSSResourceFileName() {
        return "FindFriendsScene.css";
    }

    @Override
    public void onSceneViewCreated(ViewGroup rootView) {
        // Each widget is initialised with this scene, its controller and a null third argument. A
        // widget id missing from the layout is skipped, which leaves its field null.
        facebookConnectWidget = findWidgetById("facebook-connect-widget", RaveConnectFriendsWidget.class);
        if (facebookConnectWidget != null) {
            facebookConnectWidget.init(this, facebookController, null);
        }
        gPlusConnectWidget = findWidgetById("gplus-connect-widget", RaveConnectFriendsWidget.class);
        if (gPlusConnectWidget != null) {
            gPlusConnectWidget.init(this, gPlusController, null);
        }
        phoneBookWidget = findWidgetById("phone-book-connect-widget", RaveConnectFriendsWidget.class);
        if (phoneBookWidget != null) {
            phoneBookWidget.init(this, phoneBookController, null);
        }
    }

    private void addOnTapListeners() {
        addOnTapListener("toggleFacebook", getFacebookToggleListener());
        addOnTapListener("toggleGPlus", getGplusToggleListener());
        addOnTapListener("togglePhonebook", getPhoneBookToggleListener());
    }

    private View.OnClickListener getGplusToggleListener() {
        View.OnClickListener onMyDataListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Network availability is checked against the scene's activity on every tap, not
                // once when the scene opens.
                if (MidaLor.isNetworkAvailable(getActivity())) {
                    // This relies on onSceneViewCreated having found the widget, since the field
                    // is assigned nowhere else.
                    gPlusConnectWidget.toggle();
                } else {
                    showNoConnectionDialog();
                }
            }
        };
        return onMyDataListener;
    }

    private View.OnClickListener getFacebookToggleListener() {
        View.OnClickListener onLogoutListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (MidaLor.isNetworkAvailable(getActivity())) {
                    facebookConnectWidget.toggle();
                } else {
                    showNoConnectionDialog();
                }
            }
        };
        return onLogoutListener;
    }

    private View.OnClickListener getPhoneBookToggleListener() {
        View.OnClickListener onPhoneList = new View.OnClickListener() {
            public void onClick(View v) {
                if (MidaLor.isNetworkAvailable(getActivity())) {
                    phoneBookWidget.toggle();
                } else {
                    showNoConnectionDialog();
                }
            }
        };
        return onPhoneList;
    }


}
