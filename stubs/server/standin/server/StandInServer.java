// Server stand-in: a small working replacement of the app's own API server (JDK HttpServer on loopback), for tests and the Robolectric start.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Answers the app's API paths from an in-memory {@link Store}, in the app's envelope
 * {"errno", "errmsg", "time", "consume", "md5", "data"}. Unknown paths get HTTP 404 with a plain-text page. Start it with
 * {@link #start()}, then {@link #useForApp()} points the app's hosts at it (the "kuaiya.server"
 * system property that HttpConstant reads).
 */
public final class StandInServer {

    /** The setting HttpConstant reads: base URL standing in for the app's own hosts. */
    public static final String SERVER_PROPERTY = "kuaiya.server";
    /** Default data file, relative to the project directory. */
    public static final String DATA_FILE = "stubs/server/data.json";

    private final HttpServer http;
    private final Store store;
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();

    private StandInServer(Store store) throws IOException {
        this.store = store;
        Endpoints.register(endpoints);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts on a free loopback port with the store seeded from {@link #DATA_FILE}. */
    public static StandInServer start() throws IOException {
        return new StandInServer(Store.load(new File(DATA_FILE)));
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    /** Points the app at this server. */
    public StandInServer useForApp() {
        System.setProperty(SERVER_PROPERTY, baseUrl());
        return this;
    }

    public void stop() {
        if (baseUrl().equals(System.getProperty(SERVER_PROPERTY))) {
            System.clearProperty(SERVER_PROPERTY);
        }
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(CloudEndpoints.FILES)) {
                sendFile(ex, path.substring(CloudEndpoints.FILES.length()));
                return;
            }
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                send(ex, 404, "text/plain", "no such path: " + ex.getRequestURI().getPath());
                return;
            }
            ApiRequest req = ApiRequest.read(ex);
            JsonObject env = new JsonObject();
            try {
                JsonElement data = endpoint.handle(req, store);
                env.addProperty("errno", 0);
                env.addProperty("errmsg", "");
                if (data != null) {
                    env.add("data", data);
                }
            } catch (ApiError e) {
                if (e.httpStatus != 0) {
                    send(ex, e.httpStatus, "text/plain", e.getMessage());
                    return;
                }
                env.addProperty("errno", e.errno);
                env.addProperty("errmsg", e.getMessage());
            }
            env.addProperty("time", System.currentTimeMillis() / 1000);
            env.addProperty("consume", 0);
            env.addProperty("md5", "");
            if (req.secure) {
                send(ex, 200, "text/plain;charset=utf-8", SecureBody.encrypt(env.toString()));
            } else {
                send(ex, 200, "application/json;charset=utf-8", env.toString());
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", "server error: " + e);
        }
    }

    /** A stored file of "s3objects" (CloudEndpoints), its bytes as kept; HTTP 404 when there is none under the key. */
    private void sendFile(HttpExchange ex, String key) throws IOException {
        byte[] bytes = CloudEndpoints.stored(store, key);
        if (bytes == null) {
            send(ex, 404, "text/plain", "no such file: " + key);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(key);
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
