/*
 * The backend replacement's private messages: conversations (message/noRead), a chat's history
 * (message/message, which reads what it shows), new messages (message/noReadList), sending
 * (message/sendMessage), and my comments (user/myComment). Table messages {id, uid (sender),
 * yid (receiver), content, contentType "1" text / "2" picture URL, time, read "0"/"1"}.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import static backend.SharedApi.str;

class MessageApi {

    static void register(Backend b) {
        b.api("message/noRead", MessageApi::conversations);
        b.api("message/message", MessageApi::history);
        b.api("message/noReadList", MessageApi::unreadList);
        b.api("message/sendMessage", MessageApi::send);
        b.api("user/myComment", MessageApi::comments);
    }

    /** How many messages to the user are still unread. */
    static int unread(Store store, String uid) {
        return SharedApi.count(store, "messages", "yid", uid, "read", "0");
    }

    /** The messages between the user and yid, oldest first. */
    private static JsonArray between(Store store, String me, String yid) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.table("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "uid").equals(me) && str(m, "yid").equals(yid) || str(m, "uid").equals(yid) && str(m, "yid").equals(me)) {
                out.add(m);
            }
        }
        return out;
    }

    /** A message as the ChatMsg model reads it: type 1 when the user sent it. */
    private static JsonObject chatMsg(JsonObject m, String me) {
        JsonObject out = new JsonObject();
        out.addProperty("id", m.get("id").getAsInt());
        out.addProperty("content", str(m, "content"));
        out.addProperty("contentType", m.get("contentType").getAsInt());
        out.addProperty("type", str(m, "uid").equals(me) ? 1 : 2);
        out.addProperty("time", str(m, "time"));
        return out;
    }

    private static JsonObject info(int type, JsonObject user) {
        JsonObject out = new JsonObject();
        out.addProperty("type", type);
        out.add("files", user.get("files"));
        return out;
    }

    /** Each partner once, the latest conversation first, with the last message and the unread count. */
    private static Object conversations(Request r) {
        JsonObject user = r.user();
        if (user == null) {
            return Api.loginFirst();
        }
        String me = SharedApi.id(user);
        Map<String, JsonObject> byPartner = new LinkedHashMap<>();
        JsonArray messages = r.backend.store.table("messages");
        for (int i = messages.size() - 1; i >= 0; i--) {
            JsonObject m = messages.get(i).getAsJsonObject();
            String partner = str(m, "uid").equals(me) ? str(m, "yid") : str(m, "yid").equals(me) ? str(m, "uid") : null;
            JsonObject other = r.backend.store.find("users", "id", partner);
            if (other == null || byPartner.containsKey(partner)) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("uid", partner);
            row.add("nickname", other.get("nickname"));
            row.add("files", other.get("files"));
            row.addProperty("content", "1".equals(str(m, "contentType")) ? str(m, "content") : "[图片]");
            row.addProperty("count", SharedApi.count(r.backend.store, "messages", "uid", partner, "yid", me, "read", "0"));
            row.addProperty("time", str(m, "time"));
            byPartner.put(partner, row);
        }
        JsonArray rows = new JsonArray();
        byPartner.values().forEach(rows::add);
        return Api.ok(Api.page(rows, r));
    }

    /** One page of the chat, newest first; the partner's messages count as read from now on. */
    private static Object history(Request r) {
        JsonObject user = r.user();
        JsonObject other = r.backend.store.find("users", "id", r.get("yid"));
        if (user == null || other == null) {
            return Api.fail(user == null ? "请先登录" : "用户不存在");
        }
        String me = SharedApi.id(user);
        JsonArray rows = new JsonArray();
        for (JsonElement e : Api.reverse(between(r.backend.store, me, r.get("yid")))) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "yid").equals(me)) {
                m.addProperty("read", "1");
            }
            rows.add(chatMsg(m, me));
        }
        JsonObject data = Api.page(rows, r);
        JsonArray info = new JsonArray();
        info.add(info(1, user));
        info.add(info(2, other));
        data.add("info", info);
        return Api.ok(data);
    }

    /** The partner's unread messages, oldest first, read from now on. */
    private static Object unreadList(Request r) {
        JsonObject user = r.user();
        if (user == null) {
            return Api.loginFirst();
        }
        String me = SharedApi.id(user);
        JsonArray list = new JsonArray();
        for (JsonElement e : between(r.backend.store, me, r.get("yid"))) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "yid").equals(me) && "0".equals(str(m, "read"))) {
                m.addProperty("read", "1");
                list.add(chatMsg(m, me));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", list.size());
        data.add("list", list);
        return Api.ok(data);
    }

    private static Object send(Request r) {
        JsonObject user = r.user();
        if (user == null) {
            return Api.loginFirst();
        }
        if (r.backend.store.find("users", "id", r.get("yid")) == null) {
            return Api.fail("用户不存在");
        }
        String content = r.get("content");
        if (content == null || content.trim().isEmpty()) {
            return Api.fail("消息不能为空");
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", r.backend.store.nextId("messages"));
        m.addProperty("uid", SharedApi.id(user));
        m.addProperty("yid", r.get("yid"));
        m.addProperty("content", content);
        m.addProperty("contentType", "2".equals(r.get("contentType")) ? "2" : "1");
        m.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        m.addProperty("read", "0");
        r.backend.store.table("messages").add(m);
        return Api.ok("发送成功");
    }

    /**
     * With type: the comments others made on my articles (the message centre's list); without:
     * the comments I made. Newest first; id and type are the article's (1) or post's (2), as the list opens it.
     */
    private static Object comments(Request r) {
        JsonObject user = r.user();
        if (user == null) {
            return Api.loginFirst();
        }
        String me = SharedApi.id(user);
        JsonArray rows = new JsonArray();
        for (JsonElement e : Api.reverse(r.backend.store.table("comments"))) {
            JsonObject c = e.getAsJsonObject();
            String type = str(c, "type");
            JsonObject article = SharedApi.target(r.backend.store, type, str(c, "aid"));
            boolean mine = str(c, "uid").equals(me);
            if (article == null || (r.get("type") == null ? !mine : mine || !str(article, "uid").equals(me))) {
                continue;
            }
            JsonObject author = r.backend.store.find("users", "id", str(c, "uid"));
            JsonObject row = new JsonObject();
            row.add("id", c.get("aid"));
            row.addProperty("type", Integer.parseInt(type));
            row.add("files", author == null ? null : author.get("files"));
            row.addProperty("nickname", author == null ? "匿名用户" : str(author, "nickname"));
            row.add("title", SharedApi.title(article));
            row.add("time", c.get("time"));
            row.add("content", c.get("contents"));
            rows.add(row);
        }
        return Api.ok(Api.page(rows, r));
    }
}
