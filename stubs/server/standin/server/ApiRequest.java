// Server stand-in: one incoming request, its query, form or JSON parameters merged.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ApiRequest {

    public final String method;
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final String body;
    /** The body as sent (uploads' file bytes). */
    public final byte[] bodyBytes;
    /** A multipart form's file parts, by field name (its other parts join the params). */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** Sent as the app's secure post (SecurityPostJsonRequest): the answer goes back the same way. */
    boolean secure;
    /** The port this server took the request on (the chat dispatcher names it as the gateway). */
    public int localPort;
    /** The query as sent (a name the app sends twice keeps its first value here: firstQueryParam). */
    private String rawQuery;

    private ApiRequest(String method, String path, byte[] bodyBytes) {
        this.method = method;
        this.path = path;
        this.bodyBytes = bodyBytes;
        this.body = new String(bodyBytes, StandardCharsets.UTF_8);
    }

    static ApiRequest read(HttpExchange ex) throws IOException {
        byte[] bytes;
        try (InputStream in = ex.getRequestBody()) {
            bytes = in.readAllBytes();
        }
        ApiRequest r = new ApiRequest(ex.getRequestMethod(), ex.getRequestURI().getPath(), bytes);
        r.localPort = ex.getLocalAddress().getPort();
        r.rawQuery = ex.getRequestURI().getRawQuery();
        String body = r.body;
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body, r.params);
        } else if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            parseMultipart(bytes, "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else if (type != null && (type.startsWith("application/json") || type.startsWith("text/plain")) && !body.isEmpty()) {
            String text = body;
            // The secure posts come as text/plain, and, from SecurityPostJsonContentTypeModelRequest
            // (the boss club's member, wish and boss requests), as application/json: their body is
            // not JSON but the encrypted text.
            if (type.startsWith("text/plain") || !body.trim().startsWith("{")) {
                text = SecureBody.decrypt(body);
                r.secure = text != null;
                if (text == null) {
                    return r;
                }
            }
            JsonElement json = JsonParser.parseString(text);
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    r.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        }
        return r;
    }

    private static void parseForm(String s, Map<String, String> out) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Each part between the boundaries: head, blank line, value; a part with a filename is a file. */
    private static void parseMultipart(byte[] body, String boundary, ApiRequest r) {
        byte[] sep = ("\r\n" + boundary).getBytes(StandardCharsets.UTF_8);
        int at = indexOf(body, boundary.getBytes(StandardCharsets.UTF_8), 0);
        while (at >= 0) {
            int headStart = at + boundary.length() + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headStart);
            int end = headEnd < 0 ? -1 : indexOf(body, sep, headEnd + 4);
            if (end < 0) {
                return;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int n = head.indexOf("name=\"");
            if (n >= 0) {
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
                if (head.contains("filename=")) {
                    r.files.put(name, value);
                } else {
                    r.params.put(name, new String(value, StandardCharsets.UTF_8));
                }
            }
            at = end + 2;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** The named parameter, or ApiError 1001 when it is missing or empty. */
    public String require(String name) throws ApiError {
        String v = params.get(name);
        if (v == null || v.isEmpty()) {
            throw new ApiError(1001, "missing parameter: " + name);
        }
        return v;
    }

    /**
     * The first value of a query parameter: where the caller's own parameters name a user in "uid"
     * and the client parameters add the signed-in uid after it, this is the caller's.
     */
    public String firstQueryParam(String name) {
        Map<String, String> first = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                Map<String, String> one = new LinkedHashMap<>();
                parseForm(pair, one);
                for (Map.Entry<String, String> e : one.entrySet()) {
                    first.putIfAbsent(e.getKey(), e.getValue());
                }
            }
        }
        return first.containsKey(name) ? first.get(name) : param(name);
    }

    public JsonObject jsonBody() {
        JsonElement e = body.isEmpty() ? null : JsonParser.parseString(body);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }
}
