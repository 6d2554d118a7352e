/*
 * Shows XML scenes holding a find-friends widget or a connect widget over a Robolectric activity.
 * It checks that each widget shows its connect or disconnect view as the Phonebook plugin's state
 * changes. setUp registers a contacts provider with one person, grants READ_CONTACTS, writes both
 * scene files and registers the plugin before starting the SDK. Each test gets its widget from
 * show, stores the widget's toggle in the toggle field that the scene's togglePhoneBook tap runs,
 * and initializes the widget with a controller and a recorder of connected states. It then taps a
 * button through tap, which waits until the other view shows.
 */
package co.midalor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.RaveTestSdk;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectFriendsWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectWidget;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A find-friends widget and a connect widget showing their connect or disconnect view as the state
 * of their plugin goes, here the SDK's "Phonebook" plugin (the device's contacts, READ_CONTACTS granted).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingResultReceiver.class)
public class ConnectWidgetsTest {

    /** A widget in the plainest form its code needs: the two views it switches, each with a button. */
    private static String scene(String tag) {
        // Both views share one frame and each holds a button whose tap is togglePhoneBook. The
        // view ids end in the same key as pluginKeyName.
        return "<scene>"
                + "<" + tag + " id='phone-book-widget' pluginKeyName='Phonebook' frame='{{0,0},{300,40}}'><view>"
                + "<view id='connect-view-Phonebook' frame='{{200,0},{80,40}}'>"
                + "<button id='switch-off' title='OFF' onTap='togglePhoneBook'/></view>"
                + "<view id='disconnect-view-Phonebook' frame='{{200,0},{80,40}}'>"
                + "<button id='switch-on' title='ON' onTap='togglePhoneBook'/></view>"
                + "</view></" + tag + ">"
                + "</scene>";
    }

    /** The device's contacts: one person with an email address. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The columns are whatever projection the caller asks for, and the row's three values
            // fill them in order. MatrixCursor rejects a row whose size differs from the column
            // count, so callers must ask for exactly three columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The row is the contact's id, name and email address.
            cursor.addRow(new Object[]{1, "Bea", "bea@example.com"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are ignored: insert, delete and update report nothing changed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private Activity activity;
    private RaveSceneContext scene;
    /** What the widget's UI observer was told: connected or not. */
    private final List<Boolean> toggles = new ArrayList<Boolean>();
    /**
     * Must be set by each test before any tap, since the scene's tap listener runs it.
     */
    private Runnable toggle;

    @Before
    public void setUp() throws Exception {
        SceneFiles.newAssetsContext();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registered under ContactsContract.AUTHORITY, so queries for the device's contacts reach
        // the Contacts provider above.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SceneFiles.write(activity, "resources/default/FindPhoneFriends.xml", scene(RaveConnectFriendsWidget.PEGASUS_XML_TAG));
        SceneFiles.write(activity, "resources/default/ConnectPhone.xml", scene(RaveConnectWidget.PEGASUS_XML_TAG));

        // The plugin is registered by key before the SDK starts.
        MidaLor.authenticationManager.registerConnectPlugin("Phonebook");
        RaveTestSdk.start();
        MidaLor.onStart(activity);
    }

    @After
    public void tearDown() {
        RaveTestSdk.stop();
    }

    /** Shows the scene over the activity; its togglePhoneBook tap toggles the widget, as the account scene does. */
    private IXMLSceneConcreteViewBuilder show(final String file) {
        // The anonymous context adds the togglePhoneBook listener on the root it builds, then
        // loads the named scene into that root.
        scene = new RaveSceneContext(activity) {
            @Override
            public ViewGroup createDefaultRootView() {
                ViewGroup root = super.createDefaultRootView();
                addOnTapListener("togglePhoneBook", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggle.run();
                    }
                });
                loadSceneXML(file, root);
                return root;
            }
        };
        SceneFiles.showInView(activity, scene);
        // findBuildersById may return several builders for the id, so the first one that is either
        // widget type is returned.
        for (IXMLSceneConcreteViewBuilder builder : scene.findBuildersById("phone-book-widget")) {
            if (builder instanceof RaveConnectFriendsWidget || builder instanceof RaveConnectWidget) {
                return builder;
            }
        }
        throw new AssertionError("no widget");
    }

    /** "connect" or "disconnect": which of the two views shows. */
    private String shown() {
        int connect = scene.findViewByXMLId("connect-view-Phonebook").getVisibility();
        int disconnect = scene.findViewByXMLId("disconnect-view-Phonebook").getVisibility();
        // Exactly one of the two views must show: disconnect has to be GONE when connect is
        // VISIBLE and VISIBLE otherwise. A connect view left INVISIBLE would fail this check.
        assertEquals(connect == View.VISIBLE ? View.GONE : View.VISIBLE, disconnect);
        return connect == View.VISIBLE ? "connect" : "disconnect";
    }

    /** Taps the button and waits until the widget shows the other view. */
    private void tap(String id, final String next) throws Exception {
        scene.findViewByXMLId(id).performClick();
        RaveTestSdk.await(() -> shown().equals(next));
    }

    @Test
    public void theFindFriendsWidgetFollowsTheContactsSync() throws Exception {
        final RaveConnectFriendsWidget widget = (RaveConnectFriendsWidget) show("FindPhoneFriends.xml");
        toggle = widget::toggle;
        widget.init(scene, new RaveConnectFriendsController("Phonebook"), toggles::add);
        // The plugin has no token yet, so the widget starts on the connect view.
        assertEquals("connect", shown());

        // The off button sits in the connect view; tapping it toggles the widget, and the
        // disconnect view must follow.
        tap("switch-off", "disconnect");
        RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin("Phonebook");
        assertNotNull(plugin.getCurrentToken());
        // the contacts' email addresses went to the backend stand-in
        assertNotNull(plugin.getLastFriendsSyncDate());
        // The observer was told not connected twice and then connected.
        assertEquals("[false, false, true]", toggles.toString());

        tap("switch-on", "connect");
        // Toggling back turns the plugin's friends sync DISABLED.
        assertEquals(RaveConnectPlugin.RaveFriendsSyncState.DISABLED, plugin.getFriendsSyncState());
    }

    @Test
    public void theConnectWidgetFollowsThePluginsConnection() throws Exception {
        // the user let the game read the contacts earlier: the plugin holds its token
        RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin("Phonebook");
        // getNewToken completes with no error, so the plugin holds a token before the widget is
        // shown and the widget starts on the disconnect view.
        assertNull(RaveTestSdk.complete(plugin::getNewToken));
        final RaveConnectWidget widget = (RaveConnectWidget) show("ConnectPhone.xml");
        toggle = widget::toggle;
        widget.init(scene, new RaveConnectController("Phonebook"), toggles::add);
        assertEquals("disconnect", shown());

        tap("switch-on", "connect");
        // After the toggle the plugin is no longer ready and its token is gone, while the observer
        // was told not connected twice.
        assertFalse(MidaLor.isPluginReady("Phonebook"));
        assertNull(plugin.getCurrentToken());
        assertEquals("[false, false]", toggles.toString());
    }
}
