/*
 * The envelope of the backend replacement's replies, {"status":…, "data":…},
 * and the paging that its lists share.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class Api {

    public static JsonObject reply(int status, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.add("data", data);
        return reply;
    }

    public static JsonObject ok(JsonElement data) {
        return reply(1, data);
    }

    public static JsonObject ok(String message) {
        return reply(1, new JsonPrimitive(message));
    }

    public static JsonObject fail(String message) {
        return reply(0, new JsonPrimitive(message));
    }

    /** No user: the app asks to log in first. */
    public static JsonObject loginFirst() {
        return fail("请先登录");
    }

    /** A detail that is not there: {"msg": message} as the detail screens read it. */
    public static JsonObject missing(String message) {
        JsonObject msg = new JsonObject();
        msg.addProperty("msg", message);
        return reply(0, msg);
    }

    /** The token is unknown: the app clears its user and asks for a login. */
    public static JsonObject relogin() {
        return reply(-1, new JsonPrimitive("请重新登录"));
    }

    /** One page of rows, after the request's page and limit (20 by default). */
    public static JsonArray slice(JsonArray rows, Request request) {
        int limit = request.getInt("limit", 20);
        int page = Math.max(1, request.getInt("page", 1));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * limit; i < rows.size() && i < page * limit; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    /** The rows in the opposite order. */
    public static JsonArray reverse(JsonArray rows) {
        JsonArray out = new JsonArray();
        for (int i = rows.size() - 1; i >= 0; i--) {
            out.add(rows.get(i));
        }
        return out;
    }

    /** How many pages of the request's limit the rows fill. */
    public static int pageTotal(JsonArray rows, Request request) {
        int limit = request.getInt("limit", 20);
        return Math.max(1, (rows.size() + limit - 1) / limit);
    }

    /** {"page": {"pageTotal": n}, "list": [...]}: the usual list payload. */
    public static JsonObject page(JsonArray rows, Request request) {
        JsonObject page = new JsonObject();
        page.addProperty("pageTotal", pageTotal(rows, request));
        JsonObject data = new JsonObject();
        data.add("page", page);
        data.add("list", slice(rows, request));
        return data;
    }

    /** {"pages": n, "list": [...]}: the list payload of circles and events. */
    public static JsonObject pages(JsonArray rows, Request request) {
        JsonObject data = new JsonObject();
        data.addProperty("pages", pageTotal(rows, request));
        data.add("list", slice(rows, request));
        return data;
    }
}
