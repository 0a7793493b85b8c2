/*
 * The backend replacement's in-memory state: named tables of JSON objects,
 * seeded from a data file and reset to it between tests.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Store {
    private final File seed;
    private JsonObject tables;
    private final Map<String, Integer> ids = new HashMap<>();
    public final Map<String, byte[]> uploads = new HashMap<>();

    Store(File seed) {
        this.seed = seed;
    }

    synchronized void reset() {
        try {
            tables = JsonParser.parseString(new String(Backend.read(seed), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ids.clear();
        uploads.clear();
    }

    /** The rows of a table; an unknown table starts empty. */
    public synchronized JsonArray table(String name) {
        if (!tables.has(name)) {
            tables.add(name, new JsonArray());
        }
        return tables.getAsJsonArray(name);
    }

    /** The first row whose field equals the value, or null. */
    public JsonObject find(String table, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement row : table(table)) {
            JsonElement v = row.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && value.equals(v.getAsString())) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** A new id for a table, above every id it holds. */
    public synchronized String nextId(String table) {
        int max = ids.containsKey(table) ? ids.get(table) : 0;
        for (JsonElement row : table(table)) {
            JsonElement v = row.getAsJsonObject().get("id");
            try {
                max = Math.max(max, v.getAsInt());
            } catch (Exception ignored) {
                // 非数字 id 不参与编号
            }
        }
        ids.put(table, max + 1);
        return String.valueOf(max + 1);
    }

    /** The user whose token this is, or null. */
    public JsonObject userByToken(String token) {
        return find("users", "token", token);
    }
}
