// Server stand-in: the in-memory data the server answers from and changes, seeded from a JSON file.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Named tables: JSON objects keyed by id (or a single record's fields). Callers lock on the store while
 * they read and change it.
 */
public final class Store {

    private final JsonObject root;

    private Store(JsonObject root) {
        this.root = root;
    }

    public static Store load(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return new Store(JsonParser.parseString(text).getAsJsonObject());
    }

    /** A table of records keyed by id, made empty when the data has none. */
    public synchronized JsonObject table(String name) {
        JsonElement t = root.get(name);
        if (t == null || !t.isJsonObject()) {
            t = new JsonObject();
            root.add(name, t);
        }
        return t.getAsJsonObject();
    }

    /** A record of a table, or null. */
    public synchronized JsonObject find(String table, String id) {
        JsonElement e = table(table).get(id);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    public synchronized void put(String table, String id, JsonObject record) {
        table(table).add(id, record);
    }
}
