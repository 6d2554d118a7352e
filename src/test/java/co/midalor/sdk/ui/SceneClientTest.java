package co.midalor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveTestSdk;
import co.midalor.sdk.internal.Constants;
import co.midalor.sdk.ui.SceneOverlayTest.GreetingScene;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Scene files reloaded live from a development scene server, a small HTTP server on 127.0.0.1 that
 * the SceneServerHost setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneClientTest {

    /** The changed stylesheet the scene server hands out: the title turns green. */
    private static final String NEW_CSS = "#title { color: #00FF00; }";

    /**
     * The server's handler threads write this list while the test thread reads it, hence the
     * synchronized list; polls() also locks it while counting.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer sceneServer;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        SceneFiles.newAssetsContext();
        // This is the hex MD5 of NEW_CSS, zero-padded to 32 digits because BigInteger drops
        // leading zeros. The test expects the client to fetch a resource advertised with this
        // hash.
        final String hash = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(NEW_CSS.getBytes(StandardCharsets.UTF_8))));
        // Port 0 lets the system pick a free port, which is read back below for the
        // SceneServerHost setting.
        sceneServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sceneServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String query = exchange.getRequestURI().getRawQuery();
                // Each entry is the path, an optional ? with the decoded query, a space and then
                // the client version header, for example
                // /resource-content?filepath=default/Greeting.css 1.0.
                requests.add(path + (query != null ? "?" + URLDecoder.decode(query, "UTF-8") : "")
                        + " " + exchange.getRequestHeaders().getFirst("scene-client-version"));
                byte[] body;
                try {
                    if (path.equals("/version")) {
                        body = new JSONObject().put("scene-server-version", "1.0").toString().getBytes(StandardCharsets.UTF_8);
                    } else if (path.equals("/all-resources")) {
                        // The first entry tries to climb out of the resources directory with
                        // ../..; the test later checks that no outside.css was written into the
                        // skin directory.
                        JSONArray resources = new JSONArray()
                                .put(new JSONObject().put("file_path", "../../outside.css").put("md5_hash", hash))
                                .put(new JSONObject().put("file_path", "default/Greeting.css").put("md5_hash", hash));
                        body = new JSONObject().put("resources", resources).toString().getBytes(StandardCharsets.UTF_8);
                    } else {
                        body = NEW_CSS.getBytes(StandardCharsets.UTF_8);
                    }
                } catch (Exception e) {
                    // JSONException is checked, so it is wrapped to fit the handler's IOException
                    // signature.
                    throw new IOException(e);
                }
                // The exact body length is sent as the content length, so the whole body is
                // written before the stream is closed.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        sceneServer.start();

        JSONObject settings = RaveTestSdk.startBackend()
                .put("RaveSettings.General.SceneServerHost", "127.0.0.1:" + sceneServer.getAddress().getPort());
        RaveTestSdk.start(settings);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SceneContextTest.writeGreetingScene(activity);
    }

    @After
    public void tearDown() throws Exception {
        // onStop comes first so the client stops polling before the server it polls is stopped.
        MidaLor.onStop(activity);
        sceneServer.stop(0);
        RaveTestSdk.stop();
    }

    @Test
    public void aChangedStylesheetIsDownloadedAndTheScenesAreRebuiltWithIt() throws Exception {
        MidaLor.onStart(activity);
        final GreetingScene scene = new GreetingScene(activity);
        final SceneContextView shown = scene.show(activity);
        // Before any download, the title has the red colour from the locally written stylesheet.
        assertEquals(Color.RED, ((TextView) scene.findViewByXMLId("title")).getCurrentTextColor());

        // The client replaces the scene's view once it has applied the download, so a different
        // view object marks the reload.
        RaveTestSdk.await(new Callable<Boolean>() {
            public Boolean call() {
                return scene.getView() != shown;
            }
        });

        File skin = new File(Constants.getSkinDefaultDirectoryPath(activity));
        assertEquals(NEW_CSS, new String(Files.readAllBytes(new File(skin, "resources/default/Greeting.css").toPath()),
                StandardCharsets.UTF_8));
        // The path that escapes the directory is neither written nor fetched. Only Greeting.css is
        // requested, after /version and /all-resources, each with client version 1.0.
        assertFalse(new File(skin, "outside.css").exists());
        assertEquals("/version 1.0", requests.get(0));
        assertEquals("/all-resources 1.0", requests.get(1));
        assertEquals("/resource-content?filepath=default/Greeting.css 1.0", requests.get(2));

        SceneContextView rebuilt = scene.getView();
        assertNotSame(shown, rebuilt);
        // The rebuilt view takes the old one's place in the activity's content frame and uses the
        // green rule from NEW_CSS.
        assertSame(activity.findViewById(android.R.id.content), rebuilt.getParent());
        assertEquals(Color.GREEN, ((TextView) scene.findViewByXMLId("title")).getCurrentTextColor());
    }

    @Test
    public void pollingEndsWhenTheActivityStops() throws Exception {
        MidaLor.onStart(activity);
        // Waits for at least three /all-resources requests, so polling is known to repeat before
        // onStop.
        RaveTestSdk.await(new Callable<Boolean>() {
            public Boolean call() {
                return polls() >= 3;
            }
        });

        MidaLor.onStop(activity);
        // The in-flight poll gets 500 ms to arrive; after that the count must not grow over the
        // next second.
        idleFor(500); // the poll in flight comes back
        int polls = polls();
        idleFor(1000);
        assertEquals(polls, polls());
    }

    private int polls() {
        synchronized (requests) {
            return Collections.frequency(requests, "/all-resources 1.0");
        }
    }

    /**
     * Passes a clock-based condition to RaveTestSdk.await, so this pause waits the same way as the
     * other waits in this class.
     */
    private static void idleFor(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        RaveTestSdk.await(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() >= end;
            }
        });
    }
}
