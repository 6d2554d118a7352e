package co.midalor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveTestSdk;
import co.midalor.sdk.core.RaveToast;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.xmlscene.util.XMLSceneUtils;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The toast after a login (RaveToast.showWelcomeToast), built from the packaged
 * WelcomeBackToastWidget.xml and .css and added to the application's window manager as a TYPE_TOAST
 * window. Android 8 and later refuse that window type to apps (BadTokenException from addView); Robolectric
 * accepts it, so what is tested here is the window the code asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class ToastTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SceneFiles.newAssetsContext();
        RaveTestSdk.start();
    }

    @After
    public void tearDown() {
        RaveTestSdk.stop();
    }

    private List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    private static TextView label(View window) {
        return (TextView) XMLSceneUtils.findXMLViewById(((ViewGroup) window).getChildAt(0), "toast-label");
    }

    private static void nameTheUser(String name) throws Exception {
        final RaveUsersManager.RaveUserChanges changes = new RaveUsersManager.RaveUserChanges();
        changes.setDisplayName(name);
        assertNull(RaveTestSdk.complete(listener -> MidaLor.usersManager.pushUserChanges(changes, listener)));
    }

    @Test
    public void theWelcomeBackToastGreetsTheUserInAToastWindow() throws Exception {
        RaveToast.showWelcomeToast(app, false);
        assertEquals(0, windows().size());

        nameTheUser("Ann");
        RaveToast.showWelcomeToast(app, false);

        List<View> windows = windows();
        assertEquals(1, windows.size());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) windows.get(0).getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_TOAST, params.type);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        TextView label = label(windows.get(0));
        // the template "Welcome back, %@!" of WelcomeBackToastWidget.xml
        assertEquals("Welcome back, Ann!", label.getText().toString());
        // WelcomeBackToastWidget.css: #toast-label { color: #FFFFFF; }
        assertEquals(0xFFFFFFFF, label.getCurrentTextColor());
        // slides in over animationDuration 0.3 s, stays presentationDuration 2 s, slides out
        assertEquals(2600, ((ViewGroup) windows.get(0)).getChildAt(0).getAnimation().getDuration());
    }

    @Test
    public void aNewAccountGetsThePlainWelcome() throws Exception {
        nameTheUser("Ann");
        RaveToast.showWelcomeToast(app, true);

        assertEquals("Welcome, Ann!", label(windows().get(0)).getText().toString());
    }
}
