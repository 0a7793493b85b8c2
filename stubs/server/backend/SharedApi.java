/*
 * The backend replacement's calls that many screens share: follow / unfollow a user
 * (user/relations, a toggle), collect / uncollect (article/collect) and picture uploads
 * (user/addImage), with the tables they keep: follows {uid, yid}, collects {uid, type, aid, time};
 * and the row helpers every area uses (a field as text, the rows that hold given values).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;

class SharedApi {

    static void register(Backend b) {
        b.api("user/relations", SharedApi::relations);
        b.api("article/collect", SharedApi::collect);
        b.api("user/addImage", SharedApi::addImage);
    }

    static String id(JsonObject row) {
        return row.get("id").getAsString();
    }

    /** The field's value as text, "" where it is missing or null. */
    static String str(JsonObject row, String field) {
        JsonElement v = row.get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    /** The rows of the table whose fields hold these values. */
    static JsonArray rows(Store store, String table, String... fieldsAndValues) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.table(table)) {
            boolean all = true;
            for (int i = 0; i < fieldsAndValues.length; i += 2) {
                all &= str(e.getAsJsonObject(), fieldsAndValues[i]).equals(fieldsAndValues[i + 1]);
            }
            if (all) {
                out.add(e);
            }
        }
        return out;
    }

    /** How many rows of the table hold these values. */
    static int count(Store store, String table, String... fieldsAndValues) {
        return rows(store, table, fieldsAndValues).size();
    }

    /** The row of the table whose fields hold these values, or null. */
    static JsonObject match(Store store, String table, String... fieldsAndValues) {
        JsonArray rows = rows(store, table, fieldsAndValues);
        return rows.size() == 0 ? null : rows.get(0).getAsJsonObject();
    }

    static void remove(Store store, String table, JsonObject row) {
        for (Iterator<JsonElement> it = store.table(table).iterator(); it.hasNext(); ) {
            if (it.next() == row) {
                it.remove();
            }
        }
    }

    /** The article (type "1") or post (type "2") that the id names, or null. */
    static JsonObject target(Store store, String type, String id) {
        return "1".equals(type) || "2".equals(type) ? store.find("1".equals(type) ? "articles" : "posts", "id", id) : null;
    }

    /** An article's title or a post's name. */
    static JsonElement title(JsonObject target) {
        return target.get(target.has("title") ? "title" : "name");
    }

    /** Whether user uid follows user yid. */
    static boolean follows(Store store, String uid, String yid) {
        return uid != null && match(store, "follows", "uid", uid, "yid", yid) != null;
    }

    private static Object relations(Request r) {
        JsonObject user = r.user();
        String yid = r.get("yid");
        if (user == null) {
            return Api.loginFirst();
        }
        if (r.backend.store.find("users", "id", yid) == null) {
            return Api.fail("用户不存在");
        }
        JsonObject row = match(r.backend.store, "follows", "uid", id(user), "yid", yid);
        if (row != null) {
            remove(r.backend.store, "follows", row);
            return Api.ok("取消关注成功");
        }
        row = new JsonObject();
        row.addProperty("uid", id(user));
        row.addProperty("yid", yid);
        r.backend.store.table("follows").add(row);
        return Api.ok("关注成功");
    }

    private static Object collect(Request r) {
        JsonObject user = r.user();
        if (user == null) {
            return Api.loginFirst();
        }
        String type = r.get("type"), aid = r.get("id");
        JsonObject row = match(r.backend.store, "collects", "uid", id(user), "type", type, "aid", aid);
        if ("0".equals(r.get("collect"))) {
            if (row == null) {
                return Api.fail("还没有收藏");
            }
            remove(r.backend.store, "collects", row);
            return Api.ok("取消收藏成功");
        }
        if (row != null) {
            return Api.fail("已经收藏过了");
        }
        row = new JsonObject();
        row.addProperty("uid", id(user));
        row.addProperty("type", type);
        row.addProperty("aid", aid);
        row.addProperty("time", System.currentTimeMillis() / 1000);
        r.backend.store.table("collects").add(row);
        return Api.ok("收藏成功");
    }

    private static Object addImage(Request r) {
        if (r.user() == null) {
            return Api.loginFirst();
        }
        byte[] file = r.files.get("file");
        if (file == null || file.length == 0) {
            return Api.fail("请选择图片");
        }
        String name = "upload" + (r.backend.store.uploads.size() + 1) + ".jpg";
        r.backend.store.uploads.put(name, file);
        JsonObject data = new JsonObject();
        data.addProperty("url", Images.url(name));
        return Api.ok(data);
    }
}
