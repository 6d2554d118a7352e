package co.midalor.sdk.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import co.midalor.sdk.RaveTestSdk;
import co.midalor.sdk.internal.RaveApplicationConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Listeners of an AppConfigNotifier told the outcome of the app configuration sync that the
 * SDK starts as it initializes on the backend stand-in. The sync is scheduled once per process, so
 * the test has a sandbox of its own whose first SDK start sets a two-second interval.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"co.midalor.sdk.ui"})
public class AppConfigNotifierTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> told = new ArrayList<Object>();
    private AppConfigNotifier notifier;

    @Before
    public void setUp() throws Exception {
        RaveTestSdk.start(RaveTestSdk.startBackend().put("RaveSettings.General.ConfigUpdateInterval", "2"));
        notifier = new AppConfigNotifier(app);
        notifier.register(app);
        notifier.addAppConfigNotifierListener(new IAppConfigNotifier.AppConfigNotifierListener() {
            @Override
            public void onUpdateApplicationConfig(RaveApplicationConfiguration config) {
                told.add(config);
            }

            @Override
            public void configSyncFail(int errorCode, String errorMessage) {
                told.add(errorCode + " " + errorMessage);
            }
        });
    }

    @After
    public void tearDown() {
        notifier.unregister(app);
        RaveTestSdk.stop();
    }

    /** Waits until the listener has heard a thing of the kind from the SDK's sync, and returns the first. */
    private Object heard(Class<?> kind) throws Exception {
        RaveTestSdk.await(() -> told.stream().anyMatch(kind::isInstance));
        return told.stream().filter(kind::isInstance).findFirst().get();
    }

    @Test
    public void aFinishedSyncHandsTheListenersTheApplicationConfiguration() throws Exception {
        heard(RaveApplicationConfiguration.class);
    }

    @Test
    public void aFailedSyncHandsTheListenersTheError() throws Exception {
        RaveTestSdk.backend.stop();
        told.clear();

        // the SDK's no-network error: its code and its message key
        assertEquals("-1 RSNoInternetConnectionErrorStr", heard(String.class));
    }
}
