package com.zero.xbzx.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

/**
 * Stand-in for the app's backend HTTP API (the real one cannot be had): a localhost server on the
 * JDK's com.sun.net.httpserver that answers the endpoints of the app's API interfaces in the
 * ResultResponse envelope {"code", "message", "result", "timestamp"}, doing the real work on the
 * in-memory {@link ServerState} seeded from stub-data.json.
 *
 * <p>Routes: a table of "METHOD path" -> {@link Handler}. Each area of the API is one {@link Area}
 * class that registers its routes in {@link Area#register}; to add an endpoint, add a
 * {@code server.route("GET", "xueba/x/y", req -> ...)} line to its area, and to add an area, write the
 * class and add it to {@link #AREAS}. A handler reads its input with {@link Request#param} (query, form,
 * multipart field or JSON field), {@link Request#json()}, {@link Request#files()} and the logged-in user
 * with {@link Request#user()}, and pages a list with {@link Request#page}; it returns the result object
 * (sent as the envelope's result, code 200), throws {@link ApiError} for a refusal (envelope with that code
 * and message), or returns a {@link RawResponse} for bytes sent as they are.
 */
public final class StubServer {
    /** Answers one route. */
    public interface Handler {
        Object handle(Request request) throws ApiError;
    }

    /** One area of the API (login/user, upload, ...): registers its routes and keeps its tables. */
    public interface Area {
        void register(StubServer server, ServerState state);
    }

    /** The areas served; a fresh instance of each per server start. */
    private static final List<Supplier<Area>> AREAS = Arrays.asList(
            UserArea::new,
            LaunchArea::new,
            UploadArea::new,
            MoneyArea::new,
            HomeArea::new,
            SignArea::new,
            AssistantshipArea::new,
            TeacherCommentArea::new,
            EntryArea::new,
            StudyArea::new,
            GroupTaskArea::new,
            ClockArea::new,
            TimingArea::new
    );

    private static StubServer running;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<>();
    private final List<Area> areas = new ArrayList<>();
    private final ServerState state;
    private HttpServer http;
    private String baseUrl;

    private StubServer(ServerState state) {
        this.state = state;
        for (Supplier<Area> area : AREAS) {
            areas.add(area.get());
        }
        for (Area area : areas) {
            area.register(this, state);
        }
    }

    /**
     * Starts a fresh server (fresh state from the data file) on localhost:port (0 = any free port),
     * stopping one that runs; sets the system property app.base.url to its base URL and returns it
     * ("http://127.0.0.1:port/").
     */
    public static synchronized String start(int port) {
        stop();
        StubServer server = new StubServer(ServerState.load());
        server.listen(port);
        running = server;
        System.setProperty("app.base.url", server.baseUrl);
        return server.baseUrl;
    }

    /** Stops the running server, if any. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    /** The running server, or null. */
    public static synchronized StubServer current() {
        return running;
    }

    public ServerState state() {
        return state;
    }

    /** Adds a route for an exact path (no leading slash), e.g. route("GET", "xueba/user/info", ...). */
    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    /** The served area of that class (all are made before any registers), so that one area (or a test) can use another's tables. */
    public <A extends Area> A area(Class<A> type) {
        for (Area area : areas) {
            if (type.isInstance(area)) return type.cast(area);
        }
        throw new IllegalStateException("no area " + type.getName());
    }

    /** The handler of an exact route, so that one area can answer from another's data (null when none). */
    Handler handler(String method, String path) {
        return routes.get(method + " " + path);
    }

    /** Adds a route for every path that starts with prefix (e.g. the uploaded files). */

    public void routePrefix(String method, String prefix, Handler handler) {
        prefixRoutes.put(method + " " + prefix, handler);
    }

    private void listen(int port) {
        try {
            // without TCP_NODELAY every small answer waits for the client's delayed ACK (about 40 ms)
            System.setProperty("sun.net.httpserver.nodelay", "true");
            InetAddress loopback = InetAddress.getLoopbackAddress();
            http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
            http.createContext("/", this::serve);
            http.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "stub-server");
                thread.setDaemon(true);
                return thread;
            }));
            http.start();
            baseUrl = "http://" + loopback.getHostAddress() + ":" + http.getAddress().getPort() + "/";
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot listen on port " + port, e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod().toUpperCase();
            String path = exchange.getRequestURI().getPath();
            while (path.startsWith("/")) path = path.substring(1);
            Handler handler = routes.get(method + " " + path);
            if (handler == null) {
                for (Map.Entry<String, Handler> entry : prefixRoutes.entrySet()) {
                    if ((method + " " + path).startsWith(entry.getKey())) {
                        handler = entry.getValue();
                        break;
                    }
                }
            }
            if (handler == null) {
                sendEnvelope(exchange, 404, 404, "no such endpoint: " + method + " " + path, null);
                return;
            }
            Request request = new Request(method, path, exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders(), readAll(exchange.getRequestBody()), baseUrl, state);
            Object result;
            try {
                synchronized (state) {
                    result = handler.handle(request);
                }
            } catch (ApiError error) {
                sendEnvelope(exchange, 200, error.code, error.getMessage(), null);
                return;
            }
            if (result instanceof RawResponse) {
                RawResponse raw = (RawResponse) result;
                exchange.getResponseHeaders().set("Content-Type", raw.contentType);
                exchange.sendResponseHeaders(200, raw.bytes.length == 0 ? -1 : raw.bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(raw.bytes);
                }
            } else {
                sendEnvelope(exchange, 200, 200, "", result);
            }
        } catch (RuntimeException e) {
            sendEnvelope(exchange, 500, 500, "server error: " + e, null);
        } finally {
            exchange.close();
        }
    }

    private void sendEnvelope(HttpExchange exchange, int status, int code, String message, Object result)
            throws IOException {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", code);
        envelope.put("message", message);
        envelope.put("result", result);
        envelope.put("timestamp", System.currentTimeMillis());
        byte[] bytes = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
