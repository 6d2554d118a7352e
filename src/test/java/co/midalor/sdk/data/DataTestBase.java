package co.midalor.sdk.data;

import android.app.Application;

import co.midalor.backend.DataRoutes;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveTestSdk;
import co.midalor.sdk.core.RaveContact;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

/**
 * Base of the data tests: the SDK started on the backend stand-in (RaveTestSdk) as a guest, with the
 * stand-in's data state at hand for what the real server gets from elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DataTestBase {

    protected static final String APP_ID = RaveTestSdk.APP_ID;

    protected DataRoutes data;
    protected Application app;
    private JSONObject config;

    @Before
    public void startSdk() throws Exception {
        config = RaveTestSdk.startBackend().put("RaveSettings.General.AutoInstallConfigUpdates", "true");
        data = DataRoutes.of(RaveTestSdk.backend);
        app = RuntimeEnvironment.getApplication();
        beforeInit();
        configure(config);
        RaveTestSdk.start(config);
    }

    @After
    public void stopSdk() {
        RaveTestSdk.stop();
    }

    /** Runs after the stand-in started and before the SDK starts. */
    protected void beforeInit() throws Exception {
    }

    /** Changes the SDK's JSON configuration before the start. */
    protected void configure(JSONObject config) throws Exception {
    }

    /** Stops the SDK and starts it again on the same data, as the app's next process would. */
    protected void restartSdk() throws Exception {
        RaveException error = RaveTestSdk.restart(config);
        if (error != null) {
            throw error;
        }
    }

    /** The display names of the contacts, sorted. */
    protected static Set<String> names(List<RaveContact> contacts) {
        Set<String> names = new TreeSet<String>();
        for (RaveContact contact : contacts) {
            names.add(contact.getDisplayName());
        }
        return names;
    }

    protected static String me() {
        return MidaLor.getCurrentUser().getRaveId();
    }

    /** Runs the operation and waits for its listener, which must be told of no error. */
    protected static void ok(Consumer<RaveCompletionListener> operation) throws Exception {
        RaveException error = RaveTestSdk.complete(operation);
        if (error != null) {
            throw new AssertionError("listener got " + error, error);
        }
    }

    /** A result that a listener hands over, maybe from another thread. */
    protected static class Reply<T> {
        private volatile boolean done;
        private volatile T value;
        private volatile RaveException error;

        public void set(T value, RaveException error) {
            this.value = value;
            this.error = error;
            this.done = true;
        }

        /** Waits for the listener and returns the error it got (null for success). */
        public RaveException error() throws Exception {
            RaveTestSdk.await(() -> done);
            return error;
        }

        /** Waits for the listener, fails on an error, and returns the value. */
        public T value() throws Exception {
            RaveException e = error();
            if (e != null) {
                throw new AssertionError("listener got " + e, e);
            }
            return value;
        }
    }
}
