/*
 * Stand-in for the game library's servers, which are not here: the startup-settings service, the
 * reporting service, the time server, the Kontagent event server and the game-data host.
 *
 * A small HTTP server on 127.0.0.1 (a free port). The library reaches it through its settings:
 * mobile_service = url(""), reporting_service = url(""), time_service = url(TIME),
 * kontagent_service = url(KONTAGENT), data_url = url(DATA). It keeps its state in memory, answers
 * from it, and records every request it gets (requests()), answered or not.
 *
 * - GET  /startup/settings/v1/{language}/{bundle id}/{version}: the JSON put with
 *   putStartupSettings for that language, bundle id and version, else 404.
 * - POST /reporting/..., /telemetry/...: {"result":"ok"}; while the reporting service is set
 *   down, 503.
 * - /purchase/... (reporting_service takes the purchase receipts too): handed to the
 *   PurchaseServerStandIn given to servePurchases, which refuses every receipt; else 404.
 * - HEAD or GET /time: 200 with no body. Like every answer it carries a Date header with the
 *   stand-in's clock (the JDK server writes it).
 * - GET  /kontagent/...: 200 with no body.
 * - POST /device/...: the device info (with the push id when there is one); 200 with no body.
 * - GET  /data/{path}: the file put with putFile under that path; a "Range: bytes=N-" or
 *   "bytes=N-M" header gives 206 with that part and Content-Range, a range starting past the end
 *   416; an unknown file 404.
 * Any other request gets 404.
 */
package com.telvator.bfgserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telvator.purchaseserver.PurchaseServerStandIn;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BfgServerStandIn {

    public static final String STARTUP = "/startup/settings/v1/";
    public static final String TIME = "/time";
    public static final String KONTAGENT = "/kontagent";
    public static final String DATA = "/data";
    public static final String DEVICE = "/device/";

    private static final String[] REPORTING = {"/reporting/", "/telemetry/"};
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /** One request as it came in. */
    public static class Request {
        public final String method;
        /** The path, without the query. */
        public final String path;
        /** The raw query, or null. */
        public final String query;
        /** The Range header, or null. */
        public final String range;
        /** The body as UTF-8 text, "" when there is none. */
        public final String body;

        Request(String method, String path, String query, String range, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.range = range;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query != null ? "?" + query : "");
        }
    }

    private final Map<String, String> startupSettings = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final List<Request> requests = new ArrayList<Request>();
    private boolean reportingDown = false;

    private HttpServer server;

    /** Starts the server and returns its root URL, e.g. "http://127.0.0.1:41234". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return url("");
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** From now on purchases answers the requests under /purchase/, so that one URL serves both. */
    public void servePurchases(PurchaseServerStandIn purchases) {
        server.createContext("/purchase/", purchases::serve);
    }

    /** The URL of a path on this server, e.g. url(TIME). */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The startup settings answered for that language (e.g. "en-US"), bundle id and version code. */
    public synchronized void putStartupSettings(String language, String bundleId, String appVersion, String json) {
        startupSettings.put(language + "/" + bundleId + "/" + appVersion, json);
    }

    /** While down, reporting posts get 503. */
    public synchronized void setReportingDown(boolean down) {
        reportingDown = down;
    }

    /** A file served under /data/{path}. */
    public synchronized void putFile(String path, byte[] content) {
        files.put(path, content);
    }

    /** Every request so far, oldest first. */
    public synchronized List<Request> requests() {
        return new ArrayList<Request>(requests);
    }

    /** The bodies posted to paths starting with pathPrefix, oldest first. */
    public synchronized List<String> posted(String pathPrefix) {
        List<String> bodies = new ArrayList<String>();
        for (Request request : requests) {
            if (request.method.equals("POST") && request.path.startsWith(pathPrefix)) {
                bodies.add(request.body);
            }
        }
        return bodies;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);

        int status = 404;
        byte[] content = "not found".getBytes(StandardCharsets.UTF_8);
        synchronized (this) {
            requests.add(new Request(method, path, exchange.getRequestURI().getRawQuery(), range, body));

            if (path.startsWith(STARTUP)) {
                String json = startupSettings.get(path.substring(STARTUP.length()));
                if (json != null) {
                    status = 200;
                    content = json.getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                }
            } else if (method.equals("POST") && isReporting(path)) {
                if (reportingDown) {
                    status = 503;
                    content = "unavailable".getBytes(StandardCharsets.UTF_8);
                } else {
                    status = 200;
                    content = "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                }
            } else if (path.equals(TIME) || path.startsWith(TIME + "/") || path.startsWith(KONTAGENT + "/")) {
                status = 200;
                content = null;
            } else if (method.equals("POST") && path.startsWith(DEVICE)) {
                status = 200;
                content = null;
            } else if (path.startsWith(DATA + "/") && files.containsKey(path.substring(DATA.length() + 1))) {
                byte[] file = files.get(path.substring(DATA.length() + 1));
                Matcher matcher = (range != null) ? RANGE.matcher(range) : null;
                if (matcher == null || !matcher.matches()) {
                    status = 200;
                    content = file;
                } else {
                    int first = Integer.parseInt(matcher.group(1));
                    int last = matcher.group(2).isEmpty() ? file.length - 1 : Math.min(Integer.parseInt(matcher.group(2)), file.length - 1);
                    if (first >= file.length || first > last) {
                        status = 416;
                        content = null;
                        exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
                    } else {
                        status = 206;
                        content = Arrays.copyOfRange(file, first, last + 1);
                        exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + file.length);
                    }
                }
                exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            }
        }

        if (content == null || method.equals("HEAD")) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, content.length);
            OutputStream out = exchange.getResponseBody();
            out.write(content);
            out.close();
        }
    }

    private static boolean isReporting(String path) {
        for (String prefix : REPORTING) {
            if (path.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
