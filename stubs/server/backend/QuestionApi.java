/*
 * The backend replacement's questions and answers: hot and newest questions, asking, a question
 * with its answers, answering and replying to an answer, praising an answer, my questions, my
 * answers, the answers and replies to me, and the member centre's counts. Tables questions
 * {id, uid, contents, time} and answers {id, qid, uid, aid ("0" an answer, else the answer
 * replied to), nickname (the name replied to), contents, time, good}. The lists send their
 * texts URL-encoded, as the app decodes them.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import static backend.SharedApi.str;

class QuestionApi {

    static void register(Backend b) {
        b.api("question/getHotQuestion", r -> questions(r, true));
        b.api("question/getQuestions", r -> questions(r, false));
        b.api("question/getMyQuestions", QuestionApi::myQuestions);
        b.api("question/question", QuestionApi::ask);
        b.api("question/QuestionInfo", QuestionApi::info);
        b.api("question/QuestionComment", QuestionApi::answers);
        b.api("question/doAnswer", QuestionApi::answer);
        b.api("question/goodAnswer", QuestionApi::praise);
        b.api("question/getMyAnswer", QuestionApi::myAnswers);
        b.api("question/GetCommentsByUser", QuestionApi::toMe);
        b.api("question/GetMyComment", QuestionApi::toMeCount);
        b.api("question/countUserInfo", QuestionApi::counts);
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    /** The rows of the table that pass the test, newest first, each in the given view. */
    private static List<JsonObject> rows(Store store, String table, Predicate<JsonObject> test, Function<JsonObject, JsonObject> view) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : Api.reverse(store.table(table))) {
            if (test.test(e.getAsJsonObject())) {
                out.add(view.apply(e.getAsJsonObject()));
            }
        }
        return out;
    }

    private static JsonObject page(List<JsonObject> rows, Request r, String key) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        JsonObject data = Api.page(array, r);
        data.add(key, data.remove("list"));
        return data;
    }

    /** A question as the Question model reads it: its asker and its number of answers. */
    private static JsonObject question(Store store, JsonObject q) {
        JsonObject asker = store.find("users", "id", str(q, "uid"));
        JsonObject out = new JsonObject();
        out.add("id", q.get("id"));
        out.add("uid", q.get("uid"));
        out.add("nickname", asker.get("nickname"));
        out.add("files", asker.get("files"));
        out.addProperty("contents", encode(str(q, "contents")));
        out.add("time", q.get("time"));
        out.addProperty("total", SharedApi.count(store, "answers", "qid", str(q, "id"), "aid", "0"));
        return out;
    }

    /** An answer as the Comment model reads it; a reply names whom it answers. */
    private static JsonObject comment(Store store, JsonObject a) {
        JsonObject out = a.deepCopy();
        JsonObject author = store.find("users", "id", str(a, "uid"));
        out.add("nickname", author.get("nickname"));
        out.add("files", author.get("files"));
        String text = "0".equals(str(a, "aid")) ? str(a, "contents") : "回复 " + str(a, "nickname") + "：" + str(a, "contents");
        out.addProperty("contents", encode(text));
        return out;
    }

    private static Object questions(Request r, boolean hot) {
        Store store = r.backend.store;
        List<JsonObject> rows = rows(store, "questions", q -> true, q -> question(store, q));
        if (hot) {
            rows.sort(Comparator.comparingInt(q -> -q.get("total").getAsInt()));
        }
        return Api.ok(page(rows, r, "list"));
    }

    private static Object myQuestions(Request r) {
        JsonObject user = r.user();
        if (user == null) {
            return Api.loginFirst();
        }
        Store store = r.backend.store;
        return Api.ok(page(rows(store, "questions", q -> str(q, "uid").equals(SharedApi.id(user)), q -> question(store, q)), r, "list"));
    }

    private static Object ask(Request r) {
        JsonObject user = r.user();
        if (user == null) {
            return Api.loginFirst();
        }
        String contents = r.get("contents");
        if (contents == null || contents.trim().isEmpty()) {
            return Api.fail("请输入提问内容");
        }
        JsonObject q = new JsonObject();
        q.addProperty("id", r.backend.store.nextId("questions"));
        q.addProperty("uid", SharedApi.id(user));
        q.addProperty("contents", contents);
        q.addProperty("time", ArticleApi.now());
        r.backend.store.table("questions").add(q);
        return Api.ok("提交成功");
    }

    private static Object info(Request r) {
        JsonObject q = r.backend.store.find("questions", "id", r.get("qid"));
        if (q == null) {
            return Api.missing("问题不存在");
        }
        JsonObject out = question(r.backend.store, q);
        out.add("contents", q.get("contents"));
        return Api.ok(out);
    }

    private static Object answers(Request r) {
        Store store = r.backend.store;
        return Api.ok(page(rows(store, "answers", a -> str(a, "qid").equals(r.get("qid")), a -> comment(store, a)), r, "answerList"));
    }

    private static Object answer(Request r) {
        JsonObject user = r.user();
        if (user == null) {
            return Api.loginFirst();
        }
        if (r.backend.store.find("questions", "id", r.get("qid")) == null) {
            return Api.fail("问题不存在");
        }
        String contents = r.get("contents");
        if (contents == null || contents.trim().isEmpty()) {
            return Api.fail("请输入评论内容");
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", r.backend.store.nextId("answers"));
        a.addProperty("qid", r.get("qid"));
        a.addProperty("uid", SharedApi.id(user));
        a.addProperty("aid", r.get("aid") == null ? "0" : r.get("aid"));
        a.addProperty("nickname", r.get("nickname"));
        a.addProperty("contents", contents);
        a.addProperty("time", ArticleApi.now());
        a.addProperty("good", 0);
        r.backend.store.table("answers").add(a);
        return Api.ok("评论发表成功");
    }

    // qid 是回答的 id
    private static Object praise(Request r) {
        JsonObject a = r.backend.store.find("answers", "id", r.get("qid"));
        if (a == null) {
            return Api.fail("回答不存在");
        }
        a.addProperty("good", a.get("good").getAsInt() + 1);
        return Api.ok("点赞成功");
    }

    /** My answers as the MyQuestion model reads them: the question's asker and text, my answer. */
    private static Object myAnswers(Request r) {
        JsonObject user = r.user();
        if (user == null) {
            return Api.loginFirst();
        }
        Store store = r.backend.store;
        return Api.ok(page(rows(store, "answers", a -> str(a, "uid").equals(SharedApi.id(user)), a -> {
            JsonObject q = store.find("questions", "id", str(a, "qid"));
            JsonObject out = question(store, q);
            out.add("myContents", q.get("contents"));
            out.add("time", a.get("time"));
            out.addProperty("contents", encode(str(a, "contents")));
            return out;
        }), r, "list"));
    }

    /** The answers to my questions and the replies to my answers, by others. */
    private static List<JsonObject> toMe(Store store, String me) {
        return rows(store, "answers", a -> {
            JsonObject to = "0".equals(str(a, "aid")) ? store.find("questions", "id", str(a, "qid")) : store.find("answers", "id", str(a, "aid"));
            return !str(a, "uid").equals(me) && to != null && str(to, "uid").equals(me);
        }, a -> {
            JsonObject out = comment(store, a);
            out.add("id", a.get("qid"));
            out.add("myContents", store.find("questions", "id", str(a, "qid")).get("contents"));
            return out;
        });
    }

    private static Object toMe(Request r) {
        JsonObject user = r.user();
        if (user == null) {
            return Api.loginFirst();
        }
        return Api.ok(page(toMe(r.backend.store, SharedApi.id(user)), r, "answerList"));
    }

    private static Object toMeCount(Request r) {
        JsonObject user = r.user();
        if (user == null) {
            return Api.loginFirst();
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", toMe(r.backend.store, SharedApi.id(user)).size());
        return Api.ok(data);
    }

    private static Object counts(Request r) {
        JsonObject user = r.user();
        if (user == null) {
            return Api.loginFirst();
        }
        Store store = r.backend.store;
        String me = SharedApi.id(user);
        JsonObject data = new JsonObject();
        data.addProperty("myQuestionTotal", SharedApi.count(store, "questions", "uid", me));
        data.addProperty("myCommentTotal", rows(store, "comments", c -> str(c, "uid").equals(me)
                && SharedApi.target(store, str(c, "type"), str(c, "aid")) != null, c -> c).size());
        data.addProperty("myAnswerTotal", SharedApi.count(store, "answers", "uid", me));
        for (String field : new String[]{"nickname", "email", "files"}) {
            data.addProperty(field, str(user, field));
        }
        return Api.ok(data);
    }
}
