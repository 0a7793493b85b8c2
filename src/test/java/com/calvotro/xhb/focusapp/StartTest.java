/*
 * Checks where the launcher activity sends the user, depending on the backend's settings and
 * whether the backend answers. Each test reads the first intent the launcher starts. That intent
 * goes to the app's main screen by default, and to the web screen with the configured address when
 * show_url is set. With the backend unreachable, a welcome toast shows and the user still reaches
 * main.
 */
package com.calvotro.xhb.focusapp;

import android.content.Intent;

import com.calvotro.xhb.focusapp.ui.MainActivity;
import com.cylavex.com.WebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

    private Intent launch() {
        com.cylavex.com.MainActivity splash =
                open(com.cylavex.com.MainActivity.class, null);
        return waitForStarted(splash);
    }

    @Test
    public void launcherHandsOverToMain() {
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void initServerOpensItsPage() {
        // Both settings are put in before the launcher opens, because it reads them as it starts.
        backend.settings.put("show_url", "1");
        backend.settings.put("url", "http://www.init-server.example/promo.html");
        Intent next = launch();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://www.init-server.example/promo.html", next.getStringExtra("url"));
    }

    @Test
    public void noServerWelcomesAndGoesToMain() {
        // The HTTPS proxy port is set to 1 before launch, and the test then expects the no-server
        // path: the welcome toast and main.
        System.setProperty("https.proxyPort", "1");
        Intent next = launch();
        assertEquals("欢迎使用", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
