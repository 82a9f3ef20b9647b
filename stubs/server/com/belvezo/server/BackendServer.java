/*
 * Stand-in for the app's backend (its own server cannot be had): an in-memory HTTP server on the JDK's
 * com.sun.net.httpserver and Gson, started on a loopback port in the same JVM as the app under Robolectric.
 *
 * Every reply is HTTP 200 with the app's envelope {"header":{"status":0,"msg":""},"data":...}. Paths are matched
 * after repeated slashes are collapsed (the app joins "http://host/" with "/path"), for GET and POST alike.
 * Endpoints come in areas (Area), each in its own file, registered in registerAreas(); a handler gets a Request
 * (JSON body, query, headers, the user its Authorization token names) and returns the envelope's data, or a Reply
 * for another shape, or throws ApiError for a non-zero status. Handlers run one at a time under the Store's lock.
 */
package com.belvezo.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    /** The JSON the app's beans parse (Gson, dates as the app's JsonUtils writes them). */
    public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    /** One endpoint: returns the envelope's data (null for none), or a Reply. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** One area of endpoints (IM, users, groups, red envelopes ...), kept in its own file. */
    public interface Area {
        void register(BackendServer server);
    }

    private final Store store;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String[], Handler> patterns = new LinkedHashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    /** A server over a fresh store loaded from seed.json. */
    public BackendServer() {
        this(Store.seeded());
    }

    public BackendServer(Store store) {
        this.store = store;
        registerAreas();
    }

    private void registerAreas() {
        new ImService().register(this);
        new AppService().register(this);
        new ProfileService().register(this);
        new UploadService().register(this);
        new NoticeService().register(this);
        new GroupService().register(this);
        new WalletService().register(this);
        new UserService().register(this);
        new ActivityService().register(this);
        new ChatService().register(this);
        new GroupRedService().register(this);
        new RedEnvelopeService().register(this);
        new GroupAdminService().register(this);
        new FoundRedService().register(this);
        new MarketService().register(this);
        new GroupBuyService().register(this);
        new AddressService().register(this);
    }

    public Store getStore() {
        return store;
    }

    /**
     * Adds an endpoint. A path segment written {name} matches any one segment, read back with
     * Request.pathParam(name).
     */
    public void route(String path, Handler handler) {
        String p = normalize(path);
        if (p.contains("{")) {
            patterns.put(p.substring(1).split("/"), handler);
        } else {
            routes.put(p, handler);
        }
    }

    /** Listens on the loopback address; port 0 takes a free port. */
    public BackendServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /**
     * "http://127.0.0.1:<port>/app/", what the app's BASE_URL setting and "nim.server" take. The app joins it with
     * "/path"; without the "app" segment a one-segment path ("//state") would be read as a host and find no context.
     */
    public String getBaseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + getPort() + PREFIX + "/";
    }

    /** The path segment of getBaseUrl(), taken off the requests that carry it. */
    static final String PREFIX = "/app";

    public void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    // ------------------------------------------------------------------ envelope

    public static JsonObject envelope(int status, String msg, Object data) {
        JsonObject header = new JsonObject();
        header.addProperty("status", status);
        header.addProperty("msg", msg == null ? "" : msg);
        JsonObject o = new JsonObject();
        o.add("header", header);
        if (data != null) {
            o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        }
        return o;
    }

    public static JsonObject ok(Object data) {
        return envelope(0, "成功", data);
    }

    /** A reply whose status is not 0 (1 warning, -1 failure, -10 not signed in ...). */
    public static class ApiError extends Exception {
        public final int status;

        public ApiError(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** A reply in another shape than the envelope with data. */
    public static class Reply {
        final String contentType;
        final byte[] body;

        private Reply(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(JsonElement json) {
            return new Reply("application/json;charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(String contentType, byte[] body) {
            return new Reply(contentType, body);
        }
    }

    // ------------------------------------------------------------------ requests

    public static class Request {
        public final String method;
        public final String path;
        public final Store store;
        private final Headers headers;
        private final Map<String, String> query;
        private final byte[] body;
        private final Map<String, String> pathParams;
        private JsonObject json;

        Request(String method, String path, Headers headers, Map<String, String> query, byte[] body,
                Map<String, String> pathParams, Store store) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.query = query;
            this.body = body;
            this.pathParams = pathParams;
            this.store = store;
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        public String query(String name) {
            return query.get(name);
        }

        public String pathParam(String name) {
            return pathParams.get(name);
        }

        public byte[] bodyBytes() {
            return body;
        }

        public String body() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object; an empty object when the body is empty or not an object. */
        public JsonObject json() {
            if (json == null) {
                json = new JsonObject();
                try {
                    JsonElement e = JsonParser.parseString(body());
                    if (e.isJsonObject()) {
                        json = e.getAsJsonObject();
                    }
                } catch (RuntimeException ignored) {
                    // not JSON: uploads, empty bodies
                }
            }
            return json;
        }

        /** The body's JSON element (object, array, string ...), or null. */
        public JsonElement jsonElement() {
            try {
                return JsonParser.parseString(body());
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** A body member (as text) or else a query parameter; null when neither is there. */
        public String param(String name) {
            JsonElement e = json().get(name);
            if (e != null && !e.isJsonNull()) {
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return query.get(name);
        }

        public int intParam(String name, int def) {
            String s = param(name);
            return s == null || s.isEmpty() ? def : (int) Double.parseDouble(s);
        }

        public long longParam(String name, long def) {
            String s = param(name);
            return s == null || s.isEmpty() ? def : Long.parseLong(s);
        }

        public double doubleParam(String name, double def) {
            String s = param(name);
            return s == null || s.isEmpty() ? def : Double.parseDouble(s);
        }

        public boolean boolParam(String name, boolean def) {
            String s = param(name);
            return s == null || s.isEmpty() ? def : Boolean.parseBoolean(s) || "1".equals(s);
        }

        public JsonArray arrayParam(String name) {
            JsonElement e = json().get(name);
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        }

        /** The user whose app token the Authorization header carries, or null. */
        public Store.User user() {
            String token = header("Authorization");
            return token == null ? null : store.userByToken(token.trim());
        }

        /** The signed-in user; status -10 (the app's "sign in first") when there is none. */
        public Store.User requireUser() throws ApiError {
            Store.User u = user();
            if (u == null) {
                throw new ApiError(-10, "请先登录");
            }
            return u;
        }
    }

    // ------------------------------------------------------------------ serving

    static String normalize(String path) {
        String p = ("/" + path).replaceAll("/+", "/");
        if (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] out;
        String contentType = "application/json;charset=utf-8";
        try {
            // the raw target: a path that starts with "//" would otherwise be read as a host
            String target = ex.getRequestURI().toString();
            int q = target.indexOf('?');
            String path = normalize(q < 0 ? target : target.substring(0, q));
            path = URLDecoder.decode(path, "UTF-8");
            if (path.startsWith(PREFIX + "/")) {
                path = path.substring(PREFIX.length());
            }
            Map<String, String> pathParams = new HashMap<>();
            Handler h = routes.get(path);
            if (h == null) {
                h = match(path, pathParams);
            }
            byte[] body = readAll(ex.getRequestBody());
            Object result;
            if (h == null) {
                System.out.println("[backend] no endpoint: " + ex.getRequestMethod() + " " + path);
                result = envelope(-1, "no endpoint " + path, null);
            } else {
                Request req = new Request(ex.getRequestMethod(), path, ex.getRequestHeaders(),
                        parseQuery(q < 0 ? null : target.substring(q + 1)), body, pathParams, store);
                try {
                    synchronized (store) {
                        result = h.handle(req);
                    }
                    if (!(result instanceof Reply) && !(result instanceof JsonObject && ((JsonObject) result).has("header"))) {
                        result = ok(result);
                    }
                } catch (ApiError e) {
                    result = envelope(e.status, e.getMessage(), null);
                }
            }
            if (result instanceof Reply) {
                out = ((Reply) result).body;
                contentType = ((Reply) result).contentType;
            } else {
                out = GSON.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = GSON.toJson(envelope(-1, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Handler match(String path, Map<String, String> params) {
        String[] segs = path.substring(1).split("/");
        for (Map.Entry<String[], Handler> e : patterns.entrySet()) {
            String[] p = e.getKey();
            if (p.length != segs.length) {
                continue;
            }
            Map<String, String> found = new HashMap<>();
            boolean ok = true;
            for (int i = 0; i < p.length && ok; i++) {
                if (p[i].startsWith("{") && p[i].endsWith("}")) {
                    found.put(p[i].substring(1, p[i].length() - 1), segs[i]);
                } else {
                    ok = p[i].equals(segs[i]);
                }
            }
            if (ok) {
                params.putAll(found);
                return e.getValue();
            }
        }
        return null;
    }

    private static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /** Helper for handlers: a list of JSON items. */
    public static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }
}
