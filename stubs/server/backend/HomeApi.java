/*
 * The backend replacement's home feed: the category tabs (and a category's child categories),
 * the choice page, a category's articles with its head pictures, the hot keywords and the
 * article search. Tables: categories {id, name, pid (the parent, for child categories), bgcolor,
 * img}, choice (Choice rows), headPics {id, type, title, bigThumb, adIo, adUrl, category_id},
 * keywords (strings); articles are shared.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class HomeApi {

    static void register(Backend b) {
        b.api("category/categorys", HomeApi::categories);
        b.api("category/choice", r -> Api.ok(Api.page(r.backend.store.table("choice"), r)));
        b.api("category/listArticle", HomeApi::listArticle);
        b.api("category/keywords", r -> Api.ok(r.backend.store.table("keywords")));
        b.api("article/search", HomeApi::search);
    }

    private static String str(JsonObject row, String field) {
        JsonElement v = row.get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    /** Without an id the home tabs, with one the categories under it. */
    private static Object categories(Request r) {
        String id = r.get("id");
        JsonArray out = new JsonArray();
        for (JsonElement e : r.backend.store.table("categories")) {
            if (str(e.getAsJsonObject(), "pid").equals(id == null ? "" : id)) {
                out.add(e);
            }
        }
        return Api.ok(out);
    }

    /** The article as the News model reads it: its author's nickname as name. */
    private static JsonObject news(Store store, JsonObject article) {
        JsonObject out = article.deepCopy();
        JsonObject author = store.find("users", "id", str(article, "uid"));
        out.addProperty("name", author == null ? "" : str(author, "nickname"));
        return out;
    }

    private static Object listArticle(Request r) {
        Store store = r.backend.store;
        String category = r.get("type_id");
        JsonArray rows = new JsonArray(), pics = new JsonArray();
        for (JsonElement e : store.table("articles")) {
            if (str(e.getAsJsonObject(), "category_id").equals(category)) {
                rows.add(news(store, e.getAsJsonObject()));
            }
        }
        for (JsonElement e : store.table("headPics")) {
            if (str(e.getAsJsonObject(), "category_id").equals(category) && r.getInt("page", 1) == 1) {
                pics.add(e);
            }
        }
        JsonObject data = Api.page(rows, r);
        data.add("headPic", pics);
        return Api.ok(data);
    }

    /** Articles whose title, description or keywords hold the keyword, as SearchResult rows. */
    private static Object search(Request r) {
        Store store = r.backend.store;
        String keyword = r.get("keywords");
        JsonArray rows = new JsonArray();
        for (JsonElement e : store.table("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (keyword == null || !(str(a, "title") + str(a, "description") + a.get("keywords")).contains(keyword)) {
                continue;
            }
            int comments = 0;
            for (JsonElement c : store.table("comments")) {
                comments += "1".equals(str(c.getAsJsonObject(), "type")) && str(a, "id").equals(str(c.getAsJsonObject(), "aid")) ? 1 : 0;
            }
            JsonObject category = store.find("categories", "id", str(a, "category_id"));
            JsonObject row = news(store, a);
            row.addProperty("hot", 0);
            row.addProperty("bgcolor", category == null ? "" : str(category, "bgcolor"));
            row.addProperty("otherInfo", str(row, "name"));
            row.addProperty("comment", comments);
            row.addProperty("big_thumb", str(a, "bigThumb"));
            rows.add(row);
        }
        return Api.ok(Api.page(rows, r));
    }
}
