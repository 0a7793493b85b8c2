/*
 * The backend replacement's events: the list, an event's page with its first comments (type "3"),
 * sign-ups that fill the quota and make an order, my events and an order's details.
 * Tables: events {id, act_name, act_pic, act_time, act_time_end, act_address, act_fee,
 * act_people_nums (the quota, 0 none), act_content}, orders {id, order_no, uid, activity_id, name,
 * phone, beizhu, paid, order_time}. Payment is a billing service outside: orders stay unpaid.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class EventApi {

    static void register(Backend b) {
        b.api("activity/list", r -> Api.ok(Api.pages(r.backend.store.table("events"), r)));
        b.api("activity/detail", EventApi::detail);
        b.api("activity/join", EventApi::join);
        b.api("activity/myActivity", EventApi::mine);
        b.api("order/orderDetail", EventApi::order);
    }

    private static String text(JsonObject row, String field) {
        return row.has(field) ? row.get(field).getAsString() : "0";
    }

    /** 1 open; -1 quota filled, -2 sign-up closed (it has begun), -3 over. */
    private static int status(Store store, JsonObject event) {
        String now = ArticleApi.now();
        int quota = Integer.parseInt(text(event, "act_people_nums"));
        if (text(event, "act_time_end").compareTo(now) < 0) {
            return -3;
        }
        if (text(event, "act_time").compareTo(now) < 0) {
            return -2;
        }
        return quota > 0 && SharedApi.count(store, "orders", "activity_id", SharedApi.id(event)) >= quota ? -1 : 1;
    }

    private static Object detail(Request r) {
        JsonObject event = r.backend.store.find("events", "id", r.get("activity_id"));
        if (event == null) {
            return Api.missing("活动不存在");
        }
        JsonObject d = event.deepCopy();
        d.addProperty("status", status(r.backend.store, event));
        d.add("comment_list", Api.slice(ArticleApi.comments(r, "3", SharedApi.id(event)), r));
        return Api.ok(d);
    }

    private static Object join(Request r) {
        Store store = r.backend.store;
        JsonObject user = r.user();
        JsonObject event = store.find("events", "id", r.get("activity_id"));
        String name = r.get("name"), phone = r.get("phone");
        if (user == null) {
            return Api.loginFirst();
        }
        if (event == null) {
            return Api.fail("活动不存在");
        }
        if (name == null || name.trim().isEmpty() || phone == null || phone.trim().isEmpty()) {
            return Api.fail("请填写姓名和手机号");
        }
        int status = status(store, event);
        if (status != 1) {
            return Api.fail(status == -1 ? "名额已满" : status == -2 ? "报名已截止" : "活动已结束");
        }
        if (SharedApi.match(store, "orders", "uid", SharedApi.id(user), "activity_id", SharedApi.id(event)) != null) {
            return Api.fail("您已报名该活动");
        }
        JsonObject order = new JsonObject();
        order.addProperty("id", store.nextId("orders"));
        order.addProperty("order_no", "HD" + ArticleApi.now().replaceAll("\\D", "") + order.get("id").getAsString());
        order.addProperty("uid", SharedApi.id(user));
        order.addProperty("activity_id", SharedApi.id(event));
        order.addProperty("name", name);
        order.addProperty("phone", phone);
        order.addProperty("beizhu", r.get("beizhu"));
        order.addProperty("paid", 0);
        order.addProperty("order_time", ArticleApi.now());
        store.table("orders").add(order);
        JsonObject data = new JsonObject();
        data.add("order_id", order.get("id"));
        data.add("order_no", order.get("order_no"));
        return Api.ok(data);
    }

    private static Object mine(Request r) {
        JsonObject user = r.user();
        if (user == null) {
            return Api.loginFirst();
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : SharedApi.rows(r.backend.store, "orders", "uid", SharedApi.id(user))) {
            JsonObject o = e.getAsJsonObject();
            JsonObject event = r.backend.store.find("events", "id", o.get("activity_id").getAsString());
            if (event != null) {
                JsonObject row = event.deepCopy();
                row.add("order_id", o.get("id"));
                row.add("order_time", o.get("order_time"));
                rows.add(row);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", Api.slice(Api.reverse(rows), r));
        return Api.ok(data);
    }

    private static Object order(Request r) {
        JsonObject user = r.user();
        JsonObject o = r.backend.store.find("orders", "id", r.get("order_id"));
        if (user == null || o == null || !o.get("uid").getAsString().equals(SharedApi.id(user))) {
            return Api.fail("订单不存在");
        }
        JsonObject event = r.backend.store.find("events", "id", o.get("activity_id").getAsString());
        double fee = Double.parseDouble(text(event, "act_fee"));
        JsonObject d = new JsonObject();
        d.add("file", event.get("act_pic"));
        d.add("order_no", o.get("order_no"));
        d.add("activity_name", event.get("act_name"));
        d.add("activity_start_time", event.get("act_time"));
        d.add("activity_end_time", event.get("act_time_end"));
        d.add("activity_address", event.get("act_address"));
        d.addProperty("activity_num", "0".equals(text(event, "act_people_nums")) ? "不限" : text(event, "act_people_nums"));
        d.addProperty("activity_price", fee == 0 ? "免费" : fee + "元");
        d.add("name", o.get("name"));
        d.add("phone", o.get("phone"));
        d.add("beizhu", o.get("beizhu"));
        return Api.ok(d);
    }
}
