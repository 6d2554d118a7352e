/*
 * stand-in for the BigFish sign-in server ("susi"), which is not here.
 *
 * A small HTTP server on 127.0.0.1 (a free port) that keeps e-mail accounts in memory and answers
 * the three calls the scene pack's SusiAPI makes, from those accounts. The scene pack reaches it
 * through its setting BigFishSettings.General.SusiServerURL (BigFishScenePack
 * .CONSTANT_SETTINGS_SUSI_SERVER_URL), set to the URL start() returns.
 *
 *   POST /sallig/signin/post?action=login&responseformat=json  form email_login=E&pass=P&persistent=yes
 *        -> {success, email_login?{validation,selector,type,msg}, pass?{...}, redirect, useremail,
 *            username, usertoken}; a new token for every sign-in
 *   GET  /sallig/forgotpass/post?action=forgot_pass&email_forgot=E&responseformat=json
 *        -> {success, msg, email_forgot?{validation,selector,type,msg}}
 *   POST /api/rave/signup  {email, locale, newsletter, pass[, optIn:"yes"|"no"]}
 *        -> {success, errors?{code,message}}; code "3" when the e-mail already has an account
 *
 * The two /sallig pages answer JSONP-style, "(" + JSON + ");", which SusiServer strips; the sign-up
 * API answers plain JSON. Anything else gets HTTP 404.
 */
package co.midalor.susi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SusiServerStandIn {

    /** The sign-up error code SusiAPI's callers read as "this e-mail already has an account". */
    public static final String ERROR_ACCOUNT_EXISTS = "3";
    public static final String ERROR_MISSING_FIELD = "1";

    /**
     * Told of every token a sign-in hands out. The real backend asks this server whose a token is;
     * a test passes that on to the backend stand-in (AccountRoutes.addSignIn).
     */
    public interface SignInObserver {
        void signedIn(String token, Account account);
    }

    /** One e-mail account. */
    public static class Account {
        /** The account's id on this server. */
        public final String id = UUID.randomUUID().toString().replace("-", "");
        public final String email;
        public final String password;
        public final String username;
        public String locale;
        public String newsletter;
        /** "yes", "no", or null when the sign-up sent no choice. */
        public String optIn;
        /** How many password-reset mails were requested. */
        public int resetMails;

        Account(String email, String password) {
            this.email = email;
            this.password = password;
            this.username = email.substring(0, email.indexOf('@') > 0 ? email.indexOf('@') : email.length());
        }
    }

    // e-mail (lower case) -> account
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private HttpServer server;
    private final List<String> requests = new ArrayList<String>();
    private SignInObserver signInObserver;

    /**
     * Starts listening on 127.0.0.1 at a free port and returns the root URL (no path, no trailing
     * slash) for the sign-in server setting.
     */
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

    /** Adds an account, as a sign-up through the server's own site would. */
    public synchronized Account addAccount(String email, String password) {
        Account account = new Account(email, password);
        accounts.put(email.toLowerCase(), account);
        return account;
    }

    public synchronized void setSignInObserver(SignInObserver observer) {
        signInObserver = observer;
    }

    public synchronized Account account(String email) {
        return email == null ? null : accounts.get(email.toLowerCase());
    }

    ///////////////////////////////////////////////////////////////////////
    // calls //////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    synchronized JSONObject signIn(Map<String, String> query) throws JSONException {
        String email = query.get("email_login");
        String password = query.get("pass");
        Account account = account(email);

        JSONObject json = new JSONObject();
        if (account == null) {
            json.put("success", false);
            json.put("email_login", validation("email_login", "No account exists for this email address."));
        } else if (!account.password.equals(password)) {
            json.put("success", false);
            json.put("pass", validation("pass", "The password is incorrect."));
        } else {
            String token = UUID.randomUUID().toString().replace("-", "");
            if (signInObserver != null) {
                signInObserver.signedIn(token, account);
            }
            json.put("success", true);
            json.put("redirect", "");
            json.put("useremail", account.email);
            json.put("username", account.username);
            json.put("usertoken", token);
        }
        return json;
    }

    synchronized JSONObject forgotPassword(Map<String, String> query) throws JSONException {
        Account account = account(query.get("email_forgot"));

        JSONObject json = new JSONObject();
        if (account == null) {
            json.put("success", false);
            json.put("msg", "");
            json.put("email_forgot", validation("email_forgot", "No account exists for this email address."));
        } else {
            account.resetMails++;
            json.put("success", true);
            json.put("msg", "An email has been sent to " + account.email + ".");
        }
        return json;
    }

    synchronized JSONObject signUp(JSONObject body) throws JSONException {
        String email = body.optString("email", "");
        String password = body.optString("pass", "");

        JSONObject json = new JSONObject();
        if (email.isEmpty() || password.isEmpty()) {
            json.put("success", false);
            json.put("errors", new JSONObject().put("code", ERROR_MISSING_FIELD).put("message", "Email and password are required."));
        } else if (account(email) != null) {
            json.put("success", false);
            json.put("errors", new JSONObject().put("code", ERROR_ACCOUNT_EXISTS).put("message", "An account with this email address already exists."));
        } else {
            Account account = addAccount(email, password);
            account.locale = body.optString("locale", null);
            account.newsletter = body.optString("newsletter", null);
            account.optIn = body.optString("optIn", null);
            json.put("success", true);
        }
        return json;
    }

    static JSONObject validation(String field, String msg) throws JSONException {
        return new JSONObject().put("validation", "invalid").put("selector", "#" + field).put("type", "error").put("msg", msg);
    }

    ///////////////////////////////////////////////////////////////////////
    // serving ////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    /** "METHOD path" of every request so far, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    void serve(HttpExchange exchange) throws IOException {
        synchronized (requests) {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath());
        }
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());

            if ("POST".equals(method) && "/sallig/signin/post".equals(path) && "login".equals(query.get("action"))) {
                query.putAll(parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                send(exchange, 200, "(" + signIn(query) + ");");
            } else if ("GET".equals(method) && "/sallig/forgotpass/post".equals(path) && "forgot_pass".equals(query.get("action"))) {
                send(exchange, 200, "(" + forgotPassword(query) + ");");
            } else if ("POST".equals(method) && "/api/rave/signup".equals(path)) {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(exchange, 200, signUp(text.trim().isEmpty() ? new JSONObject() : new JSONObject(text)).toString());
            } else {
                send(exchange, 404, "{\"success\":false}");
            }
        } catch (JSONException e) {
            send(exchange, 400, "{\"success\":false}");
        } finally {
            exchange.close();
        }
    }

    static void send(HttpExchange exchange, int status, String answer) throws IOException {
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) {
                    query.put(URLDecoder.decode(pair, "UTF-8"), "");
                } else {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }
}
