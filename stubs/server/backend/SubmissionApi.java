/*
 * The backend replacement's submissions: an article sent in by a user (user/saveSubmission, new
 * or edited), fetched for editing or deleted (user/OperateSubmission), listed as pending by
 * ProfileApi's user/myArticle. Table: submissions {id, uid, title, content,
 * thumb (the first picture), time}.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SubmissionApi {

    static void register(Backend b) {
        b.api("user/saveSubmission", SubmissionApi::save);
        b.api("user/OperateSubmission", SubmissionApi::operate);
    }

    private static Object save(Request r) {
        JsonObject user = r.user();
        String title = r.get("title"), content = r.get("content");
        if (user == null) {
            return Api.loginFirst();
        }
        if (title == null || title.trim().isEmpty() || content == null || content.trim().isEmpty()) {
            return Api.fail("请输入标题和内容");
        }
        JsonObject row = r.get("id") == null ? new JsonObject()
                : SharedApi.match(r.backend.store, "submissions", "id", r.get("id"), "uid", SharedApi.id(user));
        if (row == null) {
            return Api.fail("投稿不存在");
        }
        if (!row.has("id")) {
            row.addProperty("id", r.backend.store.nextId("submissions"));
            row.addProperty("uid", SharedApi.id(user));
            r.backend.store.table("submissions").add(row);
        }
        Matcher picture = Pattern.compile("<img src=\"([^\"]*)\"").matcher(content);
        row.addProperty("title", title);
        row.addProperty("content", content);
        row.addProperty("thumb", picture.find() ? picture.group(1) : null);
        row.addProperty("time", ArticleApi.now());
        return Api.ok("投稿成功");
    }

    /** type 1: delete; type 2: the submission for editing. */
    private static Object operate(Request r) {
        JsonObject user = r.user();
        if (user == null) {
            return Api.loginFirst();
        }
        JsonObject row = SharedApi.match(r.backend.store, "submissions", "id", r.get("id"), "uid", SharedApi.id(user));
        if (row == null) {
            return Api.fail("投稿不存在");
        }
        if (r.getInt("type", 0) == 1) {
            SharedApi.remove(r.backend.store, "submissions", row);
            return Api.ok("删除成功");
        }
        return Api.ok(row);
    }
}
