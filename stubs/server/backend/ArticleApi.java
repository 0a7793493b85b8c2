/*
 * The backend replacement's article page: the detail (author card, hot comments, related
 * news, vote), likes (article/zan, once per user), comments (add, list, praise), rewards
 * (user/dashang), reports (user/jubao), votes (user/userVote) and the splash ad (ad/startad).
 * Tables: articles, comments {id, type, aid, uid, contents, pid, time, good}, likes {uid, type, id},
 * votes {uid, aid, vid}, reports {uid, type, yid, content}, splashAds {bigThumb}; a reward writes
 * a row of scores for the giver and one for the receiver.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

class ArticleApi {

    static void register(Backend b) {
        b.api("article/articleDetail", ArticleApi::detail);
        b.api("article/zan", ArticleApi::zan);
        b.api("article/addComment", ArticleApi::addComment);
        b.api("article/commentList", ArticleApi::commentList);
        b.api("article/commentGood", ArticleApi::commentGood);
        b.api("user/dashang", ArticleApi::reward);
        b.api("user/jubao", ArticleApi::report);
        b.api("user/userVote", ArticleApi::vote);
        b.api("ad/startad", r -> {
            JsonArray ads = r.backend.store.table("splashAds");
            return ads.size() == 0 ? Api.fail("暂无广告") : Api.ok(ads.get(ads.size() - 1));
        });
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static int count(JsonObject row, String field) {
        return row.has(field) ? row.get(field).getAsInt() : 0;
    }

    private static void add(JsonObject row, String field, int n) {
        row.addProperty(field, count(row, field) + n);
    }

    /** The comments of one article (type "1"), post or event, newest first. */
    static JsonArray comments(Request r, String type, String aid) {
        JsonArray out = new JsonArray();
        for (JsonElement e : Api.reverse(SharedApi.rows(r.backend.store, "comments", "type", type, "aid", aid))) {
            out.add(comment(r, e.getAsJsonObject()));
        }
        return out;
    }

    /** A comment as the Comment model reads it: its author's name and avatar, praised by the caller. */
    static JsonObject comment(Request r, JsonObject c) {
        JsonObject out = c.deepCopy();
        JsonObject author = r.backend.store.find("users", "id", c.get("uid").getAsString());
        out.addProperty("nickname", author == null ? "匿名用户" : author.get("nickname").getAsString());
        out.addProperty("files", author == null ? "" : author.get("files").getAsString());
        JsonObject user = r.user();
        out.addProperty("praised", user != null
                && SharedApi.match(r.backend.store, "likes", "uid", SharedApi.id(user), "type", "4", "id", SharedApi.id(c)) != null);
        return out;
    }

    private static Object detail(Request r) {
        Store store = r.backend.store;
        JsonObject article = store.find("articles", "id", r.get("article_id"));
        if (article == null) {
            return Api.missing("文章不存在");
        }
        add(article, "click", 1);
        JsonObject d = article.deepCopy();
        d.add("category_name", d.remove("categoryName"));
        if (!d.has("keywords")) {
            d.add("keywords", new JsonArray());
        }
        JsonObject author = store.find("users", "id", article.get("uid").getAsString());
        JsonObject head = new JsonObject();
        head.addProperty("id", SharedApi.id(author));
        head.addProperty("type", author.has("source") ? "source" : "writer");
        head.addProperty("name", author.get("nickname").getAsString());
        head.add("description", author.get("description"));
        head.add("icon", author.get("files"));
        head.addProperty("shouquan", count(author, "shouquan"));
        d.add("head", head);
        d.add("author", author.get("nickname"));
        JsonArray comments = comments(r, "1", SharedApi.id(article));
        d.addProperty("commets", comments.size());
        JsonArray hot = new JsonArray();
        for (int i = 0; i < comments.size() && i < 5; i++) {
            hot.add(comments.get(i));
        }
        d.add("hotComment", hot);
        JsonArray related = new JsonArray();
        for (JsonElement e : store.table("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (a != article && a.get("category_id").equals(article.get("category_id"))) {
                JsonObject n = new JsonObject();
                n.add("id", a.get("id"));
                n.add("title", a.get("title"));
                n.add("thumb", a.get("thumb"));
                n.addProperty("type", "article");
                related.add(n);
            }
        }
        d.add("relativeNews", related);
        if (article.has("child")) {
            d.add("child", options(article));
        }
        return Api.ok(d);
    }

    /** The vote options with each one's share of the tickets, "35%". */
    private static JsonArray options(JsonObject article) {
        JsonArray child = article.getAsJsonArray("child").deepCopy();
        int total = 0;
        for (JsonElement e : child) {
            total += count(e.getAsJsonObject(), "tickets");
        }
        for (JsonElement e : child) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("bili", (total == 0 ? 0 : count(o, "tickets") * 100 / total) + "%");
        }
        return child;
    }

    // type 1 文章，2 帖子，4 评论
    private static Object zan(Request r) {
        JsonObject user = r.user();
        if (user == null) {
            return Api.loginFirst();
        }
        String type = r.get("type"), id = r.get("id");
        JsonObject target = "4".equals(type) ? r.backend.store.find("comments", "id", id)
                : r.backend.store.find("2".equals(type) ? "posts" : "articles", "id", id);
        if (target == null) {
            return Api.fail("内容不存在");
        }
        if (SharedApi.match(r.backend.store, "likes", "uid", SharedApi.id(user), "type", type, "id", id) != null) {
            return Api.fail("您已经点过赞了");
        }
        JsonObject like = new JsonObject();
        like.addProperty("uid", SharedApi.id(user));
        like.addProperty("type", type);
        like.addProperty("id", id);
        r.backend.store.table("likes").add(like);
        add(target, "good", 1);
        return Api.ok("点赞成功");
    }

    private static Object addComment(Request r) throws Exception {
        String contents = r.get("contents");
        if (contents == null || contents.trim().isEmpty()) {
            return Api.fail("请先输入内容");
        }
        JsonObject user = r.user();
        JsonObject c = new JsonObject();
        c.addProperty("id", r.backend.store.nextId("comments"));
        c.addProperty("type", r.get("type") == null ? "1" : r.get("type"));
        c.addProperty("aid", r.get("article_id"));
        c.addProperty("uid", user == null ? "0" : SharedApi.id(user));
        // 应用把内容 URL 编码后再作为表单参数发送
        c.addProperty("contents", URLDecoder.decode(contents, "UTF-8"));
        c.addProperty("pid", r.get("pid") == null ? "0" : r.get("pid"));
        c.addProperty("time", now());
        c.addProperty("good", 0);
        r.backend.store.table("comments").add(c);
        return Api.ok(comment(r, c));
    }

    private static Object commentList(Request r) {
        String type = r.get("type") == null ? "1" : r.get("type");
        JsonArray rows = comments(r, type, r.get("article_id"));
        JsonObject post = "1".equals(r.get("louzhu")) ? r.backend.store.find("posts", "id", r.get("article_id")) : null;
        if (post != null) { // 只看楼主：帖子作者的评论
            JsonArray all = rows;
            rows = new JsonArray();
            for (JsonElement c : all) {
                if (c.getAsJsonObject().get("uid").equals(post.get("uid"))) {
                    rows.add(c);
                }
            }
        }
        return Api.ok(Api.page(rows, r));
    }

    private static Object commentGood(Request r) {
        JsonObject c = r.backend.store.find("comments", "id", r.get("comment_id"));
        if (c == null) {
            return Api.fail("评论不存在");
        }
        add(c, "good", 1);
        return Api.ok("点赞成功");
    }

    private static Object reward(Request r) {
        JsonObject user = r.user();
        if (user == null) {
            return Api.loginFirst();
        }
        int score = r.getInt("score", 0);
        JsonObject target = r.backend.store.find("2".equals(r.get("type")) ? "posts" : "articles", "id", r.get("aid"));
        if (target == null) {
            return Api.fail("内容不存在");
        }
        if (score <= 0 || score > count(user, "jifen")) {
            return Api.fail("积分不足");
        }
        JsonObject author = r.backend.store.find("users", "id", target.get("uid").getAsString());
        add(user, "jifen", -score);
        add(author, "jifen", score);
        String what = "2".equals(r.get("type")) ? "帖子" : "文章";
        score(r.backend.store, SharedApi.id(user), -score, "打赏" + what);
        score(r.backend.store, SharedApi.id(author), score, what + "被打赏");
        return Api.ok("打赏成功");
    }

    /** A row of the points history (table scores). */
    private static void score(Store store, String uid, int score, String description) {
        JsonObject row = new JsonObject();
        row.addProperty("uid", uid);
        row.addProperty("score", score);
        row.addProperty("description", description);
        row.addProperty("time", now());
        store.table("scores").add(row);
    }

    private static Object report(Request r) {
        JsonObject user = r.user();
        if (user == null) {
            return Api.loginFirst();
        }
        int type = r.getInt("type", 0);
        if (type < 1 || type > 5) {
            return Api.fail("请选择举报理由");
        }
        JsonObject row = new JsonObject();
        row.addProperty("uid", SharedApi.id(user));
        row.addProperty("type", type);
        row.addProperty("yid", r.get("yid"));
        row.addProperty("content", r.get("content"));
        r.backend.store.table("reports").add(row);
        return Api.ok("举报成功");
    }

    private static Object vote(Request r) {
        JsonObject user = r.user();
        if (user == null) {
            return Api.loginFirst();
        }
        JsonObject article = r.backend.store.find("articles", "id", r.get("id"));
        JsonObject option = null;
        if (article != null && article.has("child")) {
            for (JsonElement e : article.getAsJsonArray("child")) {
                if (SharedApi.id(e.getAsJsonObject()).equals(r.get("vid"))) {
                    option = e.getAsJsonObject();
                }
            }
        }
        if (option == null) {
            return Api.fail("投票选项不存在");
        }
        if (SharedApi.match(r.backend.store, "votes", "uid", SharedApi.id(user), "aid", r.get("id")) != null) {
            return Api.fail("您已经投过票了");
        }
        JsonObject row = new JsonObject();
        row.addProperty("uid", SharedApi.id(user));
        row.addProperty("aid", r.get("id"));
        row.addProperty("vid", r.get("vid"));
        r.backend.store.table("votes").add(row);
        add(option, "tickets", 1);
        return Api.ok(options(article));
    }
}
