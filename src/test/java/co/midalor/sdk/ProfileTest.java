package co.midalor.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.midalor.sdk.core.RaveUsersManager.RaveUserChanges;
import co.midalor.sdk.internal.core.RaveUserImpl;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The current user's profile against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private String me;

    @Before
    public void setUp() throws Exception {
        RaveTestSdk.start();
        me = MidaLor.getCurrentUser().getRaveId();
    }

    @After
    public void tearDown() {
        RaveTestSdk.stop();
    }

    @Test
    public void updateCurrentReadsTheUserChangedElsewhereAndTellsTheObservers() throws Exception {
        // another device of the user renames them
        HttpURLConnection put = (HttpURLConnection) new URL(RaveSettings.get(RaveSettings.General.ServerURL) + "/v5/me").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("Sid", RaveTestSdk.sessionId());
        try (OutputStream out = put.getOutputStream()) {
            out.write("{\"user\":{\"display_name\":\"Ann\"}}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, put.getResponseCode());
        final List<Collection<String>> told = new ArrayList<Collection<String>>();
        // The observer is added after the server change, so the one notification it records comes
        // from updateCurrent.
        MidaLor.usersManager.addCurrentUserObserver(told::add);

        assertNull(RaveTestSdk.complete(MidaLor.usersManager::updateCurrent));

        assertEquals("Ann", MidaLor.getCurrentUser().getDisplayName());
        assertEquals(1, told.size());
        // The notification carries the names of the changed fields, and displayName must be among
        // them.
        assertTrue(told.get(0).contains("displayName"));
    }

    @Test
    public void pushUserChangesPutsTheChangesOnTheServer() throws Exception {
        RaveUserChanges changes = new RaveUserChanges();
        changes.setDisplayName("Ann");
        changes.setEmail("ann@example.com");

        assertNull(RaveTestSdk.complete(listener -> MidaLor.usersManager.pushUserChanges(changes, listener)));

        assertEquals("Ann", RaveTestSdk.backend.user(me).getString("display_name"));
        // The email is read from the local user, so the push must update the local copy as well as
        // the server.
        assertEquals("ann@example.com", MidaLor.getCurrentUser().getEmail());
    }

    @Test
    public void pushCurrentPutsTheWholeUser() throws Exception {
        RaveUserImpl user = MidaLor.getCurrentUser();
        user.setDisplayName("Bob");
        user.setRealName("Robert");

        assertNull(RaveTestSdk.complete(MidaLor.usersManager::pushCurrent));

        assertEquals("Bob", RaveTestSdk.backend.user(me).getString("display_name"));
        assertEquals("Robert", RaveTestSdk.backend.user(me).getString("name"));
    }

    @Test
    public void pushCurrentSendsTheBirthdateAsAGregorianDateInAThaiLocale() throws Exception {
        MidaLor.getCurrentUser().setBirthdate(new GregorianCalendar(1990, Calendar.MARCH, 5).getTime());
        Locale locale = Locale.getDefault();
        // Java's default calendar for th_TH is the Buddhist one, in which 1990 is year 2533. The
        // expected 1990-03-05 requires the SDK to format the date in the Gregorian calendar
        // regardless of the default locale.
        Locale.setDefault(new Locale("th", "TH"));
        try {
            assertNull(RaveTestSdk.complete(MidaLor.usersManager::pushCurrent));
        } finally {
            // The default locale is JVM-wide, so it is restored in finally even if the push fails,
            // which keeps it from leaking into other tests.
            Locale.setDefault(locale);
        }

        assertEquals("1990-03-05", RaveTestSdk.backend.user(me).getString("birthdate"));
    }

    @Test
    public void pushProfilePictureUploadsTheFile() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff};
        Files.write(picture.toPath(), bytes);

        assertNull(RaveTestSdk.complete(listener -> MidaLor.usersManager.pushProfilePicture(picture.getPath(), listener)));

        String url = MidaLor.getCurrentUser().getPictureURL();
        assertEquals(url, RaveTestSdk.backend.user(me).getString("profile_image_url"));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
