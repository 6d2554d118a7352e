package co.midalor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveTestSdk;
import co.midalor.sdk.internal.RaveApplicationConfiguration;
import co.midalor.sdk.internal.service.ConfigAlarmServiceController;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J12: listeners of an AppConfigNotifier told the outcome of the app configuration sync that
 * ConfigAlarmServiceController runs against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigNotifierTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> told = new ArrayList<Object>();
    private AppConfigNotifier notifier;

    @Before
    public void setUp() throws Exception {
        RaveTestSdk.start();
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

    private void sync() throws Exception {
        ConfigAlarmServiceController.getInstance().startAlarmService(app);
        RaveTestSdk.await(() -> !told.isEmpty());
    }

    @Test
    public void aFinishedSyncHandsTheListenersTheApplicationConfiguration() throws Exception {
        sync();

        RaveApplicationConfiguration config = MidaLor.getManager().getConfigManager().getApplicationConfig();
        assertNotNull(config);
        assertSame(config, told.get(0));
    }

    @Test
    public void aFailedSyncHandsTheListenersTheError() throws Exception {
        RaveTestSdk.backend.stop();
        sync();

        // the SDK's no-network error: its code and its message key
        assertEquals("[-1 RSNoInternetConnectionErrorStr]", told.toString());
    }
}
