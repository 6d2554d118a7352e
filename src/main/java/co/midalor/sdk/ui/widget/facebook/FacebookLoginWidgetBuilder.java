/*
 * Sets up LoginWidgetBuilder for the Facebook sign-in widget. The XML tag doubles as the widget
 * id, and a tap runs the signInWithFacebook action, which logs in with the plugin registered under
 * the key Facebook.
 */
package co.midalor.sdk.ui.widget.facebook;

public class FacebookLoginWidgetBuilder extends LoginWidgetBuilder {

	public static final String PEGASUS_XML_TAG = "sign-in-with-facebook-widget";

	public static final String SIGN_IN_WITH_FACEBOOK_WIDGET_ID = PEGASUS_XML_TAG;

	public static final String SIGN_IN_WITH_FACEBOOK_ON_TAP_ACTION_NAME = "signInWithFacebook";

    public FacebookLoginWidgetBuilder() {
        super(SIGN_IN_WITH_FACEBOOK_ON_TAP_ACTION_NAME, "Facebook",
                SIGN_IN_WITH_FACEBOOK_WIDGET_ID);
    }

}
