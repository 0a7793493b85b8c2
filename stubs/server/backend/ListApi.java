/*
 * The backend replacement's article lists opened from an article: a tag's articles
 * (tags/tagsArticleList), an author's or source's (category/ArticleList2), a column's or
 * feature's (special/ArticleList, with its table specials {id, type: "1" feature / "2" column,
 * name, description, file}; articles name theirs in zhuanlan_id / special_id).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Predicate;

import static backend.SharedApi.str;

class ListApi {

    static void register(Backend b) {
        b.api("tags/tagsArticleList", ListApi::tagList);
        b.api("category/ArticleList2", ListApi::authorList);
        b.api("special/ArticleList", ListApi::specialList);
    }

    /** The article as the News model reads it: its author's nickname as name. */
    static JsonObject news(Store store, JsonObject article) {
        JsonObject out = article.deepCopy();
        JsonObject author = store.find("users", "id", str(article, "uid"));
        out.addProperty("name", author == null ? "" : str(author, "nickname"));
        return out;
    }

    /** The articles that pass the test, newest first, each as the News model reads it. */
    static JsonArray articles(Store store, Predicate<JsonObject> test) {
        JsonArray out = new JsonArray();
        for (JsonElement e : Api.reverse(store.table("articles"))) {
            if (test.test(e.getAsJsonObject())) {
                JsonObject row = news(store, e.getAsJsonObject());
                row.remove("contents");
                out.add(row);
            }
        }
        return out;
    }

    private static Object tagList(Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : articles(r.backend.store, a -> a.has("keywords")
                && a.getAsJsonArray("keywords").toString().contains("\"" + r.get("tname") + "\""))) {
            JsonObject a = e.getAsJsonObject();
            a.addProperty("hot", a.get("isBig").getAsInt());
            a.add("big_thumb", a.get("bigThumb"));
            a.addProperty("otherInfo", str(a, "name"));
            a.addProperty("comment", SharedApi.count(r.backend.store, "comments", "type", "1", "aid", str(a, "id")));
            list.add(a);
        }
        return Api.ok(Api.page(list, r));
    }

    private static Object authorList(Request r) {
        JsonObject user = r.backend.store.find("users", "id", r.get("id"));
        if (user == null) {
            return Api.fail("作者不存在");
        }
        JsonArray rows = articles(r.backend.store, a -> str(a, "uid").equals(r.get("id")));
        JsonObject data = Api.page(rows, r);
        data.addProperty("name", str(user, "nickname"));
        data.addProperty("description", str(user, "description"));
        data.addProperty("icon", str(user, "files"));
        data.addProperty("bgm", Images.url("placeholder.png"));
        data.addProperty("articleTotal", rows.size());
        return Api.ok(data);
    }

    private static Object specialList(Request r) {
        String id = r.get("id");
        JsonObject special = r.backend.store.find("specials", "id", id);
        if (special == null) {
            return Api.fail("专题不存在");
        }
        JsonArray rows = articles(r.backend.store, a -> str(a, "zhuanlan_id").equals(id) || str(a, "special_id").equals(id));
        JsonObject data = Api.page(rows, r);
        for (String field : new String[] {"name", "file", "description"}) {
            data.addProperty(field, str(special, field));
        }
        data.addProperty("count", rows.size());
        return Api.ok(data);
    }
}
