package co.midalor.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.midalor.backend.RaveBackendStandIn;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the SDK against the backend stand-in for a Robolectric test: {@link #start()} in a @Before,
 * {@link #stop()} in an @After. The SDK answers on Volley's thread and on the main looper, so a test
 * waits with {@link #await} or {@link #complete}, which run the main looper meanwhile.
 */
public final class RaveTestSdk {

    public static final String APP_ID = "0123456789abcdef0123456789abcdef";

    /** The stand-in of the running test, or null. */
    public static RaveBackendStandIn backend;

    private RaveTestSdk() {
    }

    /**
     * Starts the stand-in and returns a configuration naming it (ServerURL, ApplicationID) with
     * AutoGuestLogin on, for a test to change before {@link #initialize}.
     */
    public static JSONObject startBackend() throws Exception {
        backend = new RaveBackendStandIn();
        return new JSONObject()
                .put("RaveSettings.General.ServerURL", backend.start())
                .put("RaveSettings.General.ApplicationID", APP_ID)
                .put("RaveSettings.General.AutoGuestLogin", "true");
    }

    /** Initializes the SDK with the configuration and returns what its listener was told. */
    public static RaveException initialize(JSONObject config) throws Exception {
        final byte[] json = config.toString().getBytes(StandardCharsets.UTF_8);
        return complete(listener -> MidaLor.initializeRaveWithConfig(
                RuntimeEnvironment.getApplication(), new ByteArrayInputStream(json), listener));
    }

    /** Starts the stand-in and the SDK with the default configuration; an init error is thrown. */
    public static void start() throws Exception {
        start(startBackend());
    }

    /** Starts the SDK with the configuration (from {@link #startBackend}); an init error is thrown. */
    public static void start(JSONObject config) throws Exception {
        RaveException error = initialize(config);
        if (error != null) {
            throw error;
        }
    }

    /**
     * Tears the SDK down and starts it again with the configuration on the same stand-in, as the
     * app's next run does; returns what the listener was told.
     */
    public static RaveException restart(JSONObject config) throws Exception {
        MidaLor.destroy();
        return initialize(config);
    }

    /** The session id of the logged-in user, or null. */
    public static String sessionId() {
        return ((RaveCoreAuthentication) MidaLor.authenticationManager).getSessionID();
    }

    /** Tears the SDK down to its state before init (settings included) and stops the stand-in. */
    public static void stop() {
        MidaLor.destroy();
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    /** Runs the operation with a completion listener and waits until it is told; returns what it was told. */
    public static RaveException complete(Consumer<RaveCompletionListener> operation) throws Exception {
        final AtomicReference<RaveException> error = new AtomicReference<RaveException>();
        final AtomicBoolean done = new AtomicBoolean();
        operation.accept(exception -> {
            error.set(exception);
            done.set(true);
        });
        await(done::get);
        return error.get();
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
