/*
 * Stand-in for the app's servers (not the real service): one small HTTP server on 127.0.0.1 that
 * serves every endpoint the app calls, working from its own data files (data/) and in-memory stores.
 * Tests start it with LocalServer.start(); the README's start command runs it too.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class LocalServer {
    /** The one setting the app's base URLs point at (http://127.0.0.1:PORT/). */
    public static final int PORT = 18080;

    private static final String CURRENT = "standin.server.current";
    private static LocalServer instance;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private HttpServer http;

    /** Answers a request: a String (sent as is), byte[] (sent as is), or anything Gson writes as JSON. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** An endpoint group; each registers its paths. */
    public interface Module {
        void register(LocalServer server);
    }

    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];
        public String contentType = "text/html; charset=utf-8";
        public int status = 200;

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String fallback) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? fallback : v;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as JSON (for JSON posts), or null. */
        public JsonElement json() {
            try {
                return JsonParser.parseString(bodyText());
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    public static synchronized LocalServer start() {
        if (instance != null) {
            serveFromHere();
            return instance;
        }
        LocalServer server = new LocalServer();
        for (Module m : modules()) {
            m.register(server);
        }
        try {
            server.http = bind();
            // The port serves through whichever LocalServer started last, so a test in another
            // class loader of the same run (Robolectric sandbox) gets its own routes and stores.
            server.http.createContext("/", ex -> ((HttpHandler) System.getProperties().get(CURRENT)).handle(ex));
            server.http.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "local-server");
                t.setDaemon(true);
                return t;
            }));
            server.http.start();
        } catch (BindException e) {
            // Already served on this port (another class loader of the same test run, or a running start).
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        instance = server;
        serveFromHere();
        return server;
    }

    private static void serveFromHere() {
        System.getProperties().put(CURRENT, (HttpHandler) instance::serve);
    }

    /**
     * Binds the port. When another process holds it (another test run on this machine), waits for
     * it up to two minutes, so this run's requests reach this run's stores. A BindException is
     * passed on when this JVM holds it already (another class loader of the same run) or the wait
     * ends.
     */
    private static HttpServer bind() throws IOException {
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                System.setProperty("standin.server.bound", "true");
                return http;
            } catch (BindException e) {
                if (Boolean.getBoolean("standin.server.bound") || System.currentTimeMillis() > end) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
    }

    /** Every endpoint group the app needs. */
    static Module[] modules() {
        return new Module[] {
            new TkWeatherApi(),
            new SptAlertApi(),
            new SptWeatherApi(),
            new SptPlacesApi(),
            new TkSearchApi(),
            new SptUserApi(),
            new SptCommonApi(),
            new LbsApi(),
            new SptClassPagesApi(),
        };
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    private void serve(HttpExchange ex) throws IOException {
        Request req = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath());
        parseQuery(ex.getRequestURI().getRawQuery(), req.params);
        ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), v.get(0)));
        req.body = readAll(ex.getRequestBody());
        String type = req.headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(req.bodyText(), req.params);
        }
        byte[] out;
        Handler h = routes.get(req.path);
        if (h == null) {
            req.status = 404;
            out = ("no endpoint " + req.path).getBytes(StandardCharsets.UTF_8);
        } else {
            try {
                Object result = h.handle(req);
                if (result instanceof byte[]) {
                    out = (byte[]) result;
                } else if (result instanceof String) {
                    out = ((String) result).getBytes(StandardCharsets.UTF_8);
                } else {
                    req.contentType = "application/json; charset=utf-8";
                    out = new Gson().toJson(result).getBytes(StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                req.status = 500;
                out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", req.contentType);
        ex.sendResponseHeaders(req.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        return buf.toByteArray();
    }

    /** A data file shipped beside this class in data/, parsed as JSON. */
    public static JsonElement data(String name) {
        InputStream in = LocalServer.class.getResourceAsStream("data/" + name);
        if (in == null) {
            throw new IllegalArgumentException("no data file " + name);
        }
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("local server on http://127.0.0.1:" + PORT + "/");
        Thread.currentThread().join();
    }
}
