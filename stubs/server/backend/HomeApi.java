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

import static backend.SharedApi.str;

class HomeApi {

    static void register(Backend b) {
        b.api("category/categorys", HomeApi::categories);
        b.api("category/choice", r -> Api.ok(Api.page(r.backend.store.table("choice"), r)));
        b.api("category/listArticle", HomeApi::listArticle);
        b.api("category/keywords", r -> Api.ok(r.backend.store.table("keywords")));
        b.api("article/search", HomeApi::search);
    }

    /** Without an id the home tabs, with one the categories under it. */
    private static Object categories(Request r) {
        String id = r.get("id");
        return Api.ok(SharedApi.rows(r.backend.store, "categories", "pid", id == null ? "" : id));
    }

    private static Object listArticle(Request r) {
        Store store = r.backend.store;
        String category = r.get("type_id");
        JsonArray rows = new JsonArray();
        for (JsonElement e : SharedApi.rows(store, "articles", "category_id", category)) {
            rows.add(ListApi.news(store, e.getAsJsonObject()));
        }
        JsonArray pics = r.getInt("page", 1) == 1 ? SharedApi.rows(store, "headPics", "category_id", category) : new JsonArray();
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
            JsonObject category = store.find("categories", "id", str(a, "category_id"));
            JsonObject row = ListApi.news(store, a);
            row.addProperty("hot", 0);
            row.addProperty("bgcolor", category == null ? "" : str(category, "bgcolor"));
            row.addProperty("otherInfo", str(row, "name"));
            row.addProperty("comment", SharedApi.count(store, "comments", "type", "1", "aid", str(a, "id")));
            row.addProperty("big_thumb", str(a, "bigThumb"));
            rows.add(row);
        }
        return Api.ok(Api.page(rows, r));
    }
}
