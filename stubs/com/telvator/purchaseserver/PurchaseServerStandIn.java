/*
 * Stand-in for the game library's purchase service (health check) and its purchase-verification
 * server, which are not here.
 *
 * A small HTTP server on 127.0.0.1 (a free port) that keeps every request it gets. The library
 * reaches it through its settings: purchase_service (the purchase service: health check, store
 * key) and reporting_service (the reporting server, which takes the purchase receipts), both set
 * to the URL start() returns; or, unstarted, on a BfgServerStandIn's URL through its servePurchases.
 *
 * - GET /purchase/serviceCheck/v1/<store>/<appId>/<version>/<release>/<seed>, the health check:
 *   {"result": ...}, the text "<seed>:<server time in seconds>" encrypted with AES-256 (JNCryptor,
 *   the format bfgCrypto.decryptData reads) under this server's own password, drawn at random when
 *   it starts. The library derives its password in bfgCrypto's native library, which is absent,
 *   so nothing here can read the reply and the check fails closed.
 * - POST /purchase/google/v1/<appId> and /purchase/amazon/v1/<appId>, receipt verification: a
 *   receipt can only be checked with the store, and no store account is here, so every receipt is
 *   refused: {"result":"failed"}.
 * - Anything else (the store key, telemetry) gets HTTP 404: this server holds no store key.
 */
package com.telvator.purchaseserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PurchaseServerStandIn {

    private static final Pattern SERVICE_CHECK = Pattern.compile("/purchase/serviceCheck/v1/([^/]+)/([^/]+)/([^/]+)/([^/]+)/([^/]+)");
    private static final Pattern RECEIPT = Pattern.compile("/purchase/(google|amazon)/v1/([^/]+)");

    /** A request as it arrived: method, path and body. */
    public static class Request {
        public final String method;
        public final String path;
        public final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        public String toString() {
            return method + " " + path;
        }
    }

    private final List<Request> requests = new ArrayList<Request>();
    private final char[] password;
    private HttpServer server;

    public PurchaseServerStandIn() {
        byte[] random = new byte[24];
        new SecureRandom().nextBytes(random);
        password = Base64.getEncoder().encodeToString(random).toCharArray();
    }

    /** Starts the server and returns its URL, e.g. http://127.0.0.1:40123. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The requests so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    public void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Request request = new Request(exchange.getRequestMethod(), path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        synchronized (requests) {
            requests.add(request);
        }

        int status = 404;
        String answer = "{}";
        try {
            Matcher check = SERVICE_CHECK.matcher(path);
            Matcher receipt = RECEIPT.matcher(path);
            if ("GET".equals(request.method) && check.matches()) {
                status = 200;
                answer = serviceCheck(check.group(5));
            } else if ("POST".equals(request.method) && receipt.matches()) {
                status = 200;
                answer = new JSONObject().put("result", "failed").toString();
            }
        } catch (JSONException | CryptorException e) {
            status = 500;
        }

        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The seed echoed with the server time, encrypted under this server's password. */
    private String serviceCheck(String seed) throws JSONException, CryptorException {
        String text = seed + ":" + (System.currentTimeMillis() / 1000);
        AES256JNCryptor cryptor = new AES256JNCryptor();
        cryptor.setPBKDFIterations(1);
        byte[] sealed = cryptor.encryptData(text.getBytes(StandardCharsets.UTF_8), password);
        return new JSONObject().put("result", Base64.getEncoder().encodeToString(sealed)).toString();
    }
}
