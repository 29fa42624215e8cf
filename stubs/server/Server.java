package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the app's server: a small program on the JDK's HTTP server, started in-process on
 * a free 127.0.0.1 port by the tests and the start runner. It keeps its own state in memory
 * (State) and answers each api path through the handler registered for it, in the app's envelope
 * {"code": 0, "message": "...", "data": {...}}; a code other than 0 is an error.
 */
public final class Server {

    /** The work of one api path: reads the request and returns the reply's data. */
    interface Handler {
        JSONObject handle(Request request) throws Exception;
    }

    /** A reply with a code other than 0. */
    static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final int AUTH_FAIL = 1;
    static final int MAINTENANCE = 4;
    static final int INVALID_PARAMETERS = 5;

    static ApiError invalid(String key) {
        return new ApiError(INVALID_PARAMETERS, key + " is not valid");
    }

    /** The records of {@code list} that the user made, oldest first, as the operator reads them (for tests). */
    static JSONArray ofUser(List<JSONObject> list, long userId) throws JSONException {
        synchronized (Server.class) {
            JSONArray mine = new JSONArray();
            for (JSONObject record : list) {
                if (record.getLong("user_id") == userId) mine.put(record);
            }
            return mine;
        }
    }

    /** The form fields of a request, and the user whose session came with it (null when none). */
    static final class Request {
        final Map<String, String> params;
        final State.User user;
        // The session key the request carried, when it signs in [user].
        String sessionKey;
        // The file parts of a multipart/form-data request, by field name.
        final Map<String, byte[]> files = new HashMap<>();

        Request(Map<String, String> params, State.User user) {
            this.params = params;
            this.user = user;
        }

        String param(String key) throws ApiError {
            String value = params.get(key);
            if (value == null) throw new ApiError(INVALID_PARAMETERS, key + " is missing");
            return value;
        }
    }

    private static final Map<String, Handler> routes = new HashMap<>();
    // The paths a request may reach without a session; every other path needs a valid one.
    private static final Map<String, Boolean> open = new HashMap<>();
    private static final Map<String, Long> lastUserIds = new HashMap<>();
    private static HttpServer http;
    // The operator's maintenance message while the server is under maintenance, else null.
    private static volatile String maintenance;
    static State state;
    static Items items;

    static {
        UserApi.register();
        ConfigApi.register();
        WallpaperApi.register();
        PaymentApi.register();
        CommunityApi.register();
        IdentifyApi.register();
        BucketApi.register();
        StartApi.register();
        MeApi.register();
        DataApi.register();
        ExploreApi.register();
        SettingApi.register();
        AccountApi.register();
        AdviceApi.register();
    }

    static void route(String api, boolean mustAuth, Handler handler) {
        routes.put(api, handler);
        open.put(api, !mustAuth);
    }

    /** Starts the server with a fresh state unless it runs already; returns its url. */
    public static synchronized String start() throws IOException {
        if (http == null) {
            state = new State();
            items = new Items();
            lastUserIds.clear();
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.createContext("/", Server::exchange);
            http.createContext("/wallpapers/", files(WallpaperApi::image));
            http.createContext("/items/", files(IdentifyApi::photo));
            http.createContext("/species/", files(IdentifyApi::speciesPhoto));
            http.createContext("/wiki/", files(IdentifyApi::page));
            http.createContext("/authors/", files(IdentifyApi::page));
            http.createContext("/clientH5/", files(ConfigApi::page));
            http.createContext("/licenses/", files(ConfigApi::page));
            http.createContext("/" + BucketApi.BUCKET + "/", files(BucketApi::exchange));
            http.start();
        }
        return url();
    }

    public static synchronized String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /**
     * Puts the server under maintenance with the operator's {@code message}, or back to work with null: meanwhile
     * every api answers the maintenance error with that message, and no file is served (503).
     */
    public static void maintenance(String message) {
        maintenance = message;
    }

    private static HttpHandler files(HttpHandler handler) {
        return exchange -> {
            if (maintenance == null) {
                handler.handle(exchange);
            } else {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
            }
        };
    }

    /** The id of the user whose session the last request to this api carried, or null. */
    public static synchronized Long lastUserId(String api) {
        return lastUserIds.get(api);
    }

    private static void exchange(HttpExchange exchange) throws IOException {
        String api = exchange.getRequestURI().getPath().substring(1);
        JSONObject reply = new JSONObject();
        int status = 200;
        try {
            synchronized (Server.class) {
                try {
                    if (maintenance != null) throw new ApiError(MAINTENANCE, maintenance);
                    State.User user = state.userOf(exchange.getRequestHeaders().getFirst("X-Session-Key"));
                    lastUserIds.put(api, user == null ? null : user.id);
                    if (user == null && !open.getOrDefault(api, false)) {
                        throw new ApiError(AUTH_FAIL, "Please sign in again");
                    }
                    Handler handler = routes.get(api);
                    if (handler == null) {
                        status = 404;
                    } else {
                        Request request = request(exchange, user);
                        if (user != null) request.sessionKey = exchange.getRequestHeaders().getFirst("X-Session-Key");
                        JSONObject data = handler.handle(request);
                        reply.put("code", 0).put("message", "ok").put("data", data);
                    }
                } catch (ApiError e) {
                    reply.put("code", e.code).put("message", e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    /**
     * A multipart/form-data body gives its plain parts as params and its file parts as files;
     * any other body is read as a form.
     */
    private static Request request(HttpExchange exchange, State.User user) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/form-data")) {
            return new Request(form(read(exchange.getRequestBody())), user);
        }
        Request request = new Request(new HashMap<>(), user);
        // Latin-1 keeps each byte as one char, so file parts come back unchanged.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : body.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (!name.find() || !part.endsWith("\r\n")) continue;
            byte[] content = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, head).contains("filename=")) {
                request.files.put(name.group(1), content);
            } else {
                request.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
        return request;
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
