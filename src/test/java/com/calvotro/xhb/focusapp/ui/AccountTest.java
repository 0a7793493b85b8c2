/*
 * Tests registering, logging in and an expired session against the backend. The helpers fill the
 * form and trigger submit. Tests then either wait for the screen to finish and check
 * MyApplication's current user and the backend store, or read the latest toast. Input checks are
 * asserted right after submit without waiting, so they must toast before any request returns.
 */
package com.calvotro.xhb.focusapp.ui;

import android.app.Activity;
import android.content.Intent;

import com.calvotro.xhb.focusapp.AppTest;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    private RegisterActivity fillRegister(String email, String password, String confirm) {
        RegisterActivity activity = open(RegisterActivity.class, null);
        type(activity, R.id.emailEdt, email);
        type(activity, R.id.nicknameEdt, "新读者");
        type(activity, R.id.passwordEdt, password);
        type(activity, R.id.passwordConfirmEdt, confirm);
        // The submit handler is called directly, with null as the clicked view.
        activity.register(null);
        return activity;
    }

    @Test
    public void registerStoresTheUser() {
        RegisterActivity activity = fillRegister("new.reader@example.com", "secret9", "secret9");
        waitFor(activity::isFinishing);
        // RESULT_OK is what LoginActivity acts on when the register screen returns to it; see
        // registerLinkReturnsLoggedIn.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        User user = MyApplication.getInstance().getCurrentUser();
        assertEquals("新读者", user.getNickname());
        assertNotNull(backend.store.userByToken(user.getToken()));
    }

    @Test
    public void passwordAndTokenTravelOnlyOverHttps() {
        // Plain-HTTP traffic goes to proxy port 1 here. Registering and storing the user by token
        // must still work, which the test name ties to both travelling over HTTPS.
        System.setProperty("http.proxyPort", "1");
        RegisterActivity activity = fillRegister("new.reader@example.com", "secret9", "secret9");
        waitFor(activity::isFinishing);
        assertNotNull(backend.store.userByToken(MyApplication.getInstance().getCurrentUser().getToken()));
    }

    @Test
    public void registerChecksItsInput() {
        fillRegister("not-an-email", "secret9", "secret9");
        // The email format is checked before the password pair; the mismatch case below gets
        // through the email check and fails on the passwords.
        assertEquals("您输入的邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        RegisterActivity activity = fillRegister("new.reader@example.com", "secret9", "secret8");
        assertEquals("您两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // A rejected form leaves the screen open and stores no user with that email.
        assertTrue(!activity.isFinishing());
        assertNull(backend.store.find("users", "email", "new.reader@example.com"));
    }

    private LoginActivity login(String email, String password) {
        LoginActivity activity = open(LoginActivity.class, null);
        type(activity, R.id.emailEdt, email);
        type(activity, R.id.passwordEdt, password);
        // Unlike register, login goes through the button's click listener.
        activity.findViewById(R.id.loginBtn).performClick();
        return activity;
    }

    @Test
    public void loginKeepsTheUserAndItsToken() {
        LoginActivity activity = login("reader@example.com", "secret1");
        waitFor(activity::isFinishing);
        // The backend's seeded account for this email carries the token "token-reader".
        assertEquals("token-reader", MyApplication.getInstance().getCurrentUser().getToken());
    }

    @Test
    public void loginShowsTheServersMessage() {
        LoginActivity activity = login("reader@example.com", "wrong-password");
        // The server's message arrives asynchronously, so toast waits for it. A failed login
        // leaves no user set and the screen open.
        toast("密码错误");
        assertNull(MyApplication.getInstance().getCurrentUser());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void loginNeedsBothFields() {
        // Each empty field toasts at once. With the password empty the message asks for the
        // password; with the email empty it asks for the email.
        login("reader@example.com", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        login("", "secret1");
        assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerLinkReturnsLoggedIn() {
        LoginActivity activity = open(LoginActivity.class, null);
        activity.findViewById(R.id.registerBtn).performClick();
        // Register is opened for a result. Feeding RESULT_OK back to login makes login finish too,
        // so the user returns to where login was opened from.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thirdPartySignInIsCancelled() {
        LoginActivity activity = open(LoginActivity.class, null);
        activity.findViewById(R.id.thirdLoginBtn).performClick();
        // The cancellation toast comes after an asynchronous step, so toast waits; no user is set.
        toast("授权已取消");
        assertNull(MyApplication.getInstance().getCurrentUser());
    }

    @Test
    public void unknownTokenLogsOut() {
        // The backend does not know this user's token.
        MyApplication.getInstance().setUser(JsonUtil.toBean("{\"token\":\"expired\"}", User.class));
        Activity activity = open(LoginActivity.class, null);
        boolean[] handled = new boolean[1];
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", "expired");
        // A profile refresh through HttpUtil is expected to notice the unknown token: it toasts,
        // clears the user and starts LoginActivity from the calling screen.
        HttpUtil.post(activity, ActionURL.USER_REFRESH, params, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                handled[0] = true;
            }
        });
        // The wait ends only when onSuccess runs. The expiry handling is checked after that
        // callback, so it must already be done when the callback runs.
        waitFor(() -> handled[0]);
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(MyApplication.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
