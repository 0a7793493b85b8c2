/*
 * The backend replacement's personal pages: the own profile (refresh, edit, avatar, log out),
 * feedback, favourites, following and fans, another user's page and articles, and the points
 * history (table scores {uid, score, description, time}; feedback goes to feedbacks). Logging out
 * gives the user a new token, so the old one names no one; fans are seen once listed.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class ProfileApi {

    static void register(Backend b) {
        b.api("user/afterLogin", ProfileApi::afterLogin);
        b.api("user/alterUserInfo", ProfileApi::alter);
        b.api("user/ChangeUserInfo", ProfileApi::avatar);
        b.api("user/loginout", ProfileApi::logout);
        b.api("question/recommend", ProfileApi::feedback);
        b.api("user/myCollect", ProfileApi::collects);
        b.api("user/myfriend", ProfileApi::friends);
        b.api("user/othercenter", ProfileApi::other);
        b.api("user/myArticle", ProfileApi::articles);
        b.api("user/scoreDetail", ProfileApi::scores);
    }

    /** The user with its following and fan counts. */
    static JsonObject withCounts(Store store, JsonObject user) {
        JsonObject out = UserApi.view(user);
        out.addProperty("guanzhu", SharedApi.count(store, "follows", "uid", SharedApi.id(user)));
        out.addProperty("fensi", SharedApi.count(store, "follows", "yid", SharedApi.id(user)));
        return out;
    }

    private static Object afterLogin(Request r) {
        JsonObject user = r.user();
        if (user == null) {
            return Api.loginFirst();
        }
        JsonObject out = withCounts(r.backend.store, user);
        out.addProperty("noReadxiaoxi", MessageApi.unread(r.backend.store, SharedApi.id(user)));
        out.addProperty("noReadFensi", out.get("fensi").getAsInt()
                - SharedApi.count(r.backend.store, "follows", "yid", SharedApi.id(user), "read", "1"));
        return Api.ok(out);
    }

    private static Object logout(Request r) {
        JsonObject user = r.user();
        if (user != null) {
            user.addProperty("token", UserApi.newToken());
        }
        return Api.ok("退出成功");
    }

    private static Object alter(Request r) {
        JsonObject user = r.user();
        if (user == null) {
            return Api.loginFirst();
        }
        String nickname = r.get("nickname");
        if (nickname == null || nickname.trim().isEmpty()) {
            return Api.fail("请输入昵称");
        }
        for (String field : new String[]{"nickname", "xuexiao", "dizhi", "zhuanye", "description"}) {
            if (r.get(field) != null) {
                user.addProperty(field, r.get(field));
            }
        }
        if (r.get("sex") != null) {
            user.addProperty("sex", "1".equals(r.get("sex")) ? "男" : "女");
        }
        if (r.get("age") != null) {
            user.addProperty("age", r.getInt("age", 0));
        }
        return Api.ok("修改成功");
    }

    private static Object avatar(Request r) {
        JsonObject user = r.user();
        byte[] file = r.files.get("file");
        if (user == null || file == null || file.length == 0) {
            return Api.fail(user == null ? "请先登录" : "请选择图片");
        }
        String name = "avatar" + (r.backend.store.uploads.size() + 1) + ".jpg";
        r.backend.store.uploads.put(name, file);
        user.addProperty("files", Images.url(name));
        JsonObject data = new JsonObject();
        data.addProperty("url", Images.url(name));
        return Api.ok(data);
    }

    private static Object feedback(Request r) {
        String contents = r.get("contents");
        if (contents == null || contents.trim().isEmpty()) {
            return Api.fail("提交的内容不能为空！");
        }
        JsonObject row = new JsonObject();
        row.addProperty("contact", r.get("contact"));
        row.addProperty("contents", contents);
        r.backend.store.table("feedbacks").add(row);
        return Api.ok("提交成功");
    }

    /** My collects, newest first, with the article's (or post's) title and picture and its author. */
    private static Object collects(Request r) {
        JsonObject user = r.user();
        if (user == null) {
            return Api.loginFirst();
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : r.backend.store.table("collects")) {
            JsonObject c = e.getAsJsonObject();
            String type = c.get("type").getAsString();
            JsonObject article = SharedApi.target(r.backend.store, type, c.get("aid").getAsString());
            if (!c.get("uid").getAsString().equals(SharedApi.id(user)) || article == null) {
                continue;
            }
            JsonObject author = r.backend.store.find("users", "id", article.get("uid").getAsString());
            JsonObject row = new JsonObject();
            row.add("aid", c.get("aid"));
            row.addProperty("type", c.get("type").getAsInt());
            row.add("title", SharedApi.title(article));
            row.add("thumb", article.get("thumb"));
            row.add("files", author == null ? null : author.get("files"));
            row.add("nickname", author == null ? null : author.get("nickname"));
            row.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm")
                    .format(new Date(c.get("time").getAsLong() * 1000)));
            rows.add(row);
        }
        return Api.ok(Api.page(Api.reverse(rows), r));
    }

    /** type 1: the users I follow; type 2: my fans, who count as seen once listed; status 1 where I follow them. */
    private static Object friends(Request r) {
        JsonObject user = r.user();
        if (user == null) {
            return Api.loginFirst();
        }
        boolean fans = r.getInt("type", 1) == 2;
        JsonArray rows = new JsonArray(), follows = SharedApi.rows(r.backend.store, "follows", fans ? "yid" : "uid", SharedApi.id(user));
        for (JsonElement e : follows) {
            JsonObject other = r.backend.store.find("users", "id", e.getAsJsonObject().get(fans ? "uid" : "yid").getAsString());
            JsonObject row = new JsonObject();
            row.add("yid", other.get("id"));
            row.add("files", other.get("files"));
            row.add("nickname", other.get("nickname"));
            row.add("description", other.get("description"));
            row.addProperty("status", SharedApi.follows(r.backend.store, SharedApi.id(user), SharedApi.id(other)) ? 1 : 0);
            rows.add(row);
        }
        if (fans) {
            for (JsonElement e : Api.slice(follows, r)) {
                e.getAsJsonObject().addProperty("read", "1");
            }
        }
        return Api.ok(Api.page(rows, r));
    }

    private static Object other(Request r) {
        JsonObject other = r.backend.store.find("users", "id", r.get("yid"));
        if (other == null) {
            return Api.fail("用户不存在");
        }
        JsonObject data = withCounts(r.backend.store, other);
        data.remove("token");
        data.remove("email");
        JsonObject user = r.user();
        data.addProperty("isGuanzhu", user != null && SharedApi.follows(r.backend.store, SharedApi.id(user), SharedApi.id(other)) ? 1 : -1);
        return Api.ok(data);
    }

    /** Published articles of yid, or of the token's user (status 1) or its pending submissions (status 0). */
    private static Object articles(Request r) {
        JsonObject user = r.user();
        String uid = r.get("yid") != null ? r.get("yid") : user == null ? null : SharedApi.id(user);
        if (uid == null) {
            return Api.loginFirst();
        }
        String table = r.get("yid") != null || r.getInt("status", 1) == 1 ? "articles" : "submissions";
        JsonObject data = Api.page(Api.reverse(SharedApi.rows(r.backend.store, table, "uid", uid)), r);
        data.add("List", data.remove("list"));
        return Api.ok(data);
    }

    private static Object scores(Request r) {
        JsonObject user = r.user();
        if (user == null) {
            return Api.loginFirst();
        }
        JsonObject data = Api.page(Api.reverse(SharedApi.rows(r.backend.store, "scores", "uid", SharedApi.id(user))), r);
        data.add("myScore", user.get("jifen"));
        return Api.ok(data);
    }
}
