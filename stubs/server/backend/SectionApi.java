/*
 * The backend replacement's sections of the columns tab and the side menu: videos and pictures
 * (category/media), the lists of category/otherAritcle by type (1 hot, 3 people, 4 media sources,
 * 5 recommended writers, 6 translators, 7 long reads, 8 ranking), columns and features
 * (special/list) and the about pages (article/aboutUs, article/SinglePage). Tables: sections
 * {type: "video" / "picture" / "3" / "7", aid}, translators {uid}, pages {id, type, title, file,
 * description, content} (page "0" is the one asked for without an id).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.SharedApi.rows;
import static backend.SharedApi.str;

class SectionApi {

    static void register(Backend b) {
        b.api("category/media", SectionApi::media);
        b.api("category/otherAritcle", SectionApi::other);
        b.api("special/list", r -> Api.ok(Api.page(rows(r.backend.store, "specials", "type", r.get("type")), r)));
        b.api("article/aboutUs", r -> Api.ok(rows(r.backend.store, "pages", "type", r.get("type"))));
        b.api("article/SinglePage", SectionApi::page);
    }

    /** The articles filed under the section, newest first. */
    private static JsonArray section(Store store, String type) {
        JsonArray ids = new JsonArray();
        for (JsonElement e : rows(store, "sections", "type", type)) {
            ids.add(e.getAsJsonObject().get("aid"));
        }
        return ListApi.articles(store, a -> ids.contains(a.get("id")));
    }

    private static JsonObject from(Store store, JsonObject article) {
        JsonObject author = store.find("users", "id", str(article, "uid"));
        JsonObject from = new JsonObject();
        from.addProperty("author", str(article, "name"));
        from.addProperty("file", author == null ? "" : str(author, "files"));
        article.add("from", from);
        return article;
    }

    private static Object media(Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : section(r.backend.store, r.get("type"))) {
            list.add(from(r.backend.store, e.getAsJsonObject()));
        }
        return Api.ok(Api.page(list, r));
    }

    /** The user as OtherArticle reads an author: id, files, name, description. */
    private static JsonObject author(JsonObject user) {
        JsonObject out = new JsonObject();
        for (String field : new String[] {"id", "files", "description"}) {
            out.addProperty(field, str(user, field));
        }
        out.addProperty("name", str(user, "nickname"));
        return out;
    }

    /** The author's three newest articles, {id, title, thumb, files}. */
    private static JsonArray latest(Store store, String uid) {
        JsonArray out = new JsonArray();
        for (JsonElement e : ListApi.articles(store, a -> str(a, "uid").equals(uid))) {
            if (out.size() == 3) {
                break;
            }
            JsonObject a = e.getAsJsonObject(), row = new JsonObject();
            row.add("id", a.get("id"));
            row.add("title", a.get("title"));
            row.add("thumb", a.get("thumb"));
            row.add("files", a.get("thumb"));
            out.add(row);
        }
        return out;
    }

    private static Object other(Request r) {
        Store store = r.backend.store;
        String type = r.get("type");
        JsonArray list = new JsonArray();
        if ("4".equals(type) || "5".equals(type) || "6".equals(type)) {
            JsonArray updates = new JsonArray();
            JsonObject me = r.user();
            for (JsonElement e : store.table("users")) {
                JsonObject user = e.getAsJsonObject(), row = author(user);
                String id = str(user, "id");
                boolean source = "1".equals(str(user, "source"));
                if ("4".equals(type) && source) {
                    list.add(row);
                    JsonObject update = new JsonObject();
                    update.add("source", row);
                    update.add("article", latest(store, id));
                    updates.add(update);
                } else if ("5".equals(type) && !source && latest(store, id).size() > 0) {
                    row.addProperty("isnew", "1".equals(str(user, "isnew")) ? 1 : 0);
                    row.addProperty("guanzhu", me != null && SharedApi.follows(store, SharedApi.id(me), id) ? 1 : 0);
                    JsonObject recommend = new JsonObject();
                    recommend.add("author", row);
                    recommend.add("article", latest(store, id));
                    list.add(recommend);
                } else if ("6".equals(type) && SharedApi.count(store, "translators", "uid", id) > 0) {
                    list.add(row);
                }
            }
            JsonObject data = Api.page(list, r);
            data.add("recent_update", updates);
            data.add("ad", rows(store, "headPics", "category_id", "media"));
            return Api.ok(data);
        }
        List<JsonObject> found = new ArrayList<>();
        if ("1".equals(type)) {
            String newest = "";
            for (JsonElement e : store.table("articles")) {
                newest = str(e.getAsJsonObject(), "time").compareTo(newest) > 0 ? str(e.getAsJsonObject(), "time") : newest;
            }
            String since = LocalDate.parse(newest.substring(0, 10)).minusDays(r.getInt("hot", 1) == 1 ? 7 : 31).toString();
            for (JsonElement e : ListApi.articles(store, a -> str(a, "time").compareTo(since) >= 0)) {
                found.add(e.getAsJsonObject());
            }
        } else {
            for (JsonElement e : "8".equals(type) ? ListApi.articles(store, a -> true) : section(store, type)) {
                found.add(e.getAsJsonObject());
            }
        }
        if ("1".equals(type) || "8".equals(type)) {
            found.sort(Comparator.comparingInt((JsonObject a) -> a.get("click").getAsInt()).reversed());
        }
        for (JsonObject a : found) {
            list.add(from(store, a));
        }
        return Api.ok(Api.page(list, r));
    }

    private static Object page(Request r) {
        JsonObject page = r.backend.store.find("pages", "id", r.get("id") == null ? "0" : r.get("id"));
        if (page == null) {
            return Api.fail("页面不存在");
        }
        JsonObject data = page.deepCopy();
        data.add("share_file", page.get("file"));
        return Api.ok(data);
    }
}
