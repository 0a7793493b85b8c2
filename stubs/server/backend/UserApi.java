/*
 * The backend replacement's accounts: register, log in (email and password, or a
 * third-party sign-in), each user known by the token that login returns.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.UUID;

class UserApi {

    static void register(Backend b) {
        b.api("user/register", UserApi::signUp);
        b.api("user/login", UserApi::login);
        b.api("user/oauth", UserApi::oauth);
    }

    /** The user as the app's User model reads it: no password. */
    static JsonObject view(JsonObject user) {
        JsonObject out = user.deepCopy();
        out.remove("password");
        out.remove("openid");
        return out;
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static JsonObject create(Store store, String email, String nickname, String password) {
        JsonObject user = new JsonObject();
        user.addProperty("id", store.nextId("users"));
        user.addProperty("email", email);
        user.addProperty("nickname", nickname);
        user.addProperty("password", password);
        user.addProperty("token", newToken());
        user.addProperty("files", "");
        user.addProperty("description", "");
        user.addProperty("jifen", 100);
        store.table("users").add(user);
        return user;
    }

    private static Object signUp(Request r) {
        String email = r.get("email");
        String nickname = r.get("username");
        String password = r.get("password");
        if (email == null || nickname == null || password == null || password.length() < 6) {
            return Api.fail("注册信息不完整");
        }
        if (r.backend.store.find("users", "email", email) != null) {
            return Api.fail("该邮箱已被注册");
        }
        return Api.ok(view(create(r.backend.store, email, nickname, password)));
    }

    private static Object login(Request r) {
        JsonObject user = r.backend.store.find("users", "email", r.get("email"));
        if (user == null) {
            return Api.fail("用户不存在");
        }
        if (!user.get("password").getAsString().equals(r.get("password"))) {
            return Api.fail("密码错误");
        }
        return Api.ok(view(user));
    }

    private static Object oauth(Request r) {
        String openid = r.get("platform") + ":" + r.get("openid");
        JsonObject user = r.backend.store.find("users", "openid", openid);
        if (user == null) {
            String nickname = r.get("nickname");
            user = create(r.backend.store, null, nickname == null ? "新用户" : nickname, null);
            user.addProperty("openid", openid);
        }
        return Api.ok(view(user));
    }
}
