/*
 * The backend replacement's circles: the circle list (group/list), a circle's posts, a user's
 * posts and the post search (post/list), a post (post/detail), writing and deleting posts
 * (post/add; post/delete, by the author only), a circle's experts (group/master: its posters,
 * their level the number of their posts), the alumni circles by pinyin (group/listByPinyin)
 * and applications for an alumni circle (group/schoolApply). Tables: groups {id, pid (56: the
 * circle list; 1: alumni circles), name, pic, description, pinyin}, posts {id, group_id, uid,
 * name, description, content, pics, time, click, good}, schoolApplies {uid, realname, mobil,
 * school, school2, pic}; comments of type "2" belong to ArticleApi.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.SharedApi.str;

class CircleApi {

    static void register(Backend b) {
        b.api("group/list", r -> Api.ok(SharedApi.rows(r.backend.store, "groups", "pid", r.get("pid"))));
        b.api("group/listByPinyin", CircleApi::byPinyin);
        b.api("group/master", CircleApi::masters);
        b.api("group/schoolApply", CircleApi::apply);
        b.api("post/list", CircleApi::list);
        b.api("post/detail", CircleApi::detail);
        b.api("post/add", CircleApi::add);
        b.api("post/delete", CircleApi::delete);
    }

    /** A post as the BanKuai model reads it: its author's name and avatar, its counts. */
    private static JsonObject row(Store store, JsonObject p) {
        JsonObject author = store.find("users", "id", str(p, "uid"));
        JsonObject out = new JsonObject();
        for (String field : new String[] {"id", "name", "description", "time", "pics"}) {
            out.add(field, p.get(field));
        }
        out.add("author", p.get("uid"));
        out.add("author_name", author.get("nickname"));
        out.add("pic", author.get("files"));
        out.add("count_click", p.get("click"));
        out.addProperty("count_comment", SharedApi.count(store, "comments", "type", "2", "aid", str(p, "id")));
        return out;
    }

    /** A circle's posts (group_id), a user's (uid), those whose title or text hold a name, or my own; newest first. */
    private static Object list(Request r) {
        Store store = r.backend.store;
        String group = r.get("group_id"), uid = r.get("uid"), name = r.get("name");
        if (group == null && uid == null && name == null) {
            if (r.user() == null) {
                return Api.loginFirst();
            }
            uid = SharedApi.id(r.user());
        }
        JsonArray posts = store.table("posts"), rows = new JsonArray();
        for (int i = posts.size() - 1; i >= 0; i--) {
            JsonObject p = posts.get(i).getAsJsonObject();
            if ((group == null || group.equals(str(p, "group_id"))) && (uid == null || uid.equals(str(p, "uid")))
                    && (name == null || (str(p, "name") + str(p, "description")).contains(name))) {
                rows.add(row(store, p));
            }
        }
        JsonObject data = Api.pages(rows, r);
        if (group != null) {
            JsonObject circle = store.find("groups", "id", group);
            if (circle == null) {
                return Api.fail("圈子不存在");
            }
            data.add("group_data", circle);
        }
        return Api.ok(data);
    }

    private static Object detail(Request r) {
        JsonObject p = r.backend.store.find("posts", "id", r.get("post_id"));
        if (p == null) {
            return Api.missing("帖子不存在");
        }
        p.addProperty("click", p.get("click").getAsInt() + 1);
        JsonObject d = row(r.backend.store, p);
        JsonArray comments = ArticleApi.comments(r, "2", str(p, "id"));
        d.add("content", p.get("content"));
        d.add("count_good", p.get("good"));
        d.add("comment_list", Api.slice(comments, r));
        JsonObject user = r.user();
        d.addProperty("can_delete", user != null && SharedApi.id(user).equals(str(p, "uid")));
        if (p.getAsJsonArray("pics").size() > 0) {
            d.add("content_first_pic", p.getAsJsonArray("pics").get(0));
        }
        return Api.ok(d);
    }

    private static Object add(Request r) {
        Store store = r.backend.store;
        JsonObject user = r.user();
        String title = r.get("title"), content = r.get("content");
        if (user == null) {
            return Api.loginFirst();
        }
        if (title == null || title.trim().isEmpty() || content == null || content.trim().isEmpty()) {
            return Api.fail(title == null || title.trim().isEmpty() ? "请输入标题" : "请输入内容");
        }
        if (store.find("groups", "id", r.get("group_id")) == null) {
            return Api.fail("圈子不存在");
        }
        JsonArray pics = new JsonArray();
        Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(content);
        while (img.find()) {
            pics.add(img.group(1));
        }
        JsonObject p = new JsonObject();
        p.addProperty("id", store.nextId("posts"));
        p.addProperty("group_id", r.get("group_id"));
        p.addProperty("uid", SharedApi.id(user));
        p.addProperty("name", title.trim());
        p.addProperty("description", content.replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim());
        p.addProperty("content", content);
        p.add("pics", pics);
        p.addProperty("time", ArticleApi.now());
        p.addProperty("click", 0);
        p.addProperty("good", 0);
        store.table("posts").add(p);
        return Api.ok("发帖成功");
    }

    private static Object delete(Request r) {
        JsonObject user = r.user();
        JsonObject p = r.backend.store.find("posts", "id", r.get("post_id"));
        if (user == null || p == null) {
            return Api.fail(user == null ? "请先登录" : "帖子不存在");
        }
        if (!SharedApi.id(user).equals(str(p, "uid"))) {
            return Api.fail("只能删除自己的帖子");
        }
        SharedApi.remove(r.backend.store, "posts", p);
        return Api.ok("删除成功");
    }

    /** Who posted in the circle (or anywhere), as the Master model reads them. */
    private static Object masters(Request r) {
        Store store = r.backend.store;
        String group = r.get("group_id");
        Map<String, Integer> posts = new LinkedHashMap<>();
        for (JsonElement e : store.table("posts")) {
            if (group == null || group.equals(str(e.getAsJsonObject(), "group_id"))) {
                posts.merge(str(e.getAsJsonObject(), "uid"), 1, Integer::sum);
            }
        }
        JsonObject user = r.user();
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, Integer> e : posts.entrySet()) {
            JsonObject u = store.find("users", "id", e.getKey());
            JsonObject m = new JsonObject();
            for (String field : new String[] {"id", "files", "nickname", "description"}) {
                m.add(field, u.get(field));
            }
            m.addProperty("author_dengji", e.getValue());
            m.addProperty("is_guanzhu", user != null && SharedApi.follows(store, SharedApi.id(user), e.getKey()));
            rows.add(m);
        }
        return Api.ok(Api.pages(rows, r));
    }

    /** The circles under group_id (the alumni circles without one), by the first letter of their pinyin. */
    private static Object byPinyin(Request r) {
        TreeMap<String, JsonArray> letters = new TreeMap<>();
        for (JsonElement e : SharedApi.rows(r.backend.store, "groups", "pid", r.get("group_id") == null ? "1" : r.get("group_id"))) {
            letters.computeIfAbsent(str(e.getAsJsonObject(), "pinyin").substring(0, 1).toUpperCase(), k -> new JsonArray()).add(e);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> e : letters.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("key", e.getKey());
            row.add("value", e.getValue());
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Api.ok(data);
    }

    private static Object apply(Request r) {
        JsonObject user = r.user();
        if (user == null) {
            return Api.loginFirst();
        }
        if (r.get("realname") == null || r.get("mobil") == null || r.get("school") == null) {
            return Api.fail("请填写姓名、手机号和学校");
        }
        JsonObject row = new JsonObject();
        row.addProperty("uid", SharedApi.id(user));
        for (String field : new String[] {"realname", "mobil", "school", "school2", "pic"}) {
            row.addProperty(field, r.get(field));
        }
        r.backend.store.table("schoolApplies").add(row);
        return Api.ok("创建成功");
    }
}
