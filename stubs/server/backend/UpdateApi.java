/*
 * The backend replacement's app update and shell switch: sys/appVersion answers the
 * current version (settings "version", "description") when it is newer than the app's,
 * its file focus.apk beside this file is served at /app/focus.apk, and /api/switch is
 * the stand-in of the second start shell's switch server (settings "switch_code",
 * "switch_url"; a "switch_error" message makes it refuse).
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.util.Map;

class UpdateApi {

    static void register(Backend b) {
        b.api("sys/appVersion", UpdateApi::appVersion);
        b.path("/app/focus.apk", r -> new Backend.Raw("application/vnd.android.package-archive",
                Backend.read(new File(Backend.HOME, "focus.apk"))));
        b.path("/api/switch", UpdateApi::switchAnswer);
    }

    private static Object appVersion(Request r) {
        Map<String, String> s = r.backend.settings;
        int version = Integer.parseInt(s.get("version"));
        if (version <= r.getInt("version", 0)) {
            return Api.reply(0, new JsonPrimitive(""));
        }
        JsonObject data = new JsonObject();
        data.addProperty("version", version);
        data.addProperty("description", s.get("description"));
        data.addProperty("path", "http://www.focus-api.example/app/focus.apk");
        return Api.ok(data);
    }

    private static Object switchAnswer(Request r) {
        Map<String, String> s = r.backend.settings;
        String error = s.get("switch_error");
        JsonObject head = new JsonObject();
        head.addProperty("Code", error == null ? "0" : "1");
        head.addProperty("Message", error == null ? "成功" : error);
        JsonObject content = new JsonObject();
        content.addProperty("Code", s.get("switch_code"));
        content.addProperty("Url", s.get("switch_url"));
        JsonObject reply = new JsonObject();
        reply.add("ReturnCode", head);
        reply.add("Content", content);
        return reply;
    }
}
