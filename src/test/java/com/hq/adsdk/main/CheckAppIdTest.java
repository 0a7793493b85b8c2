/*
 * Tests the splash launcher that waits 1.1 s, asks the backend's /api/switch, and opens a screen
 * chosen by the switch code. Code "0", the backend's default, opens MainActivity, "1" opens
 * HqLoginWebActivity and "2" opens HqMWeb, which loads switch_url. A switch error is toasted and
 * the splash stays open, while an unreachable server falls back to MainActivity.
 */
package com.hq.adsdk.main;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calvotro.xhb.focusapp.AppTest;
import com.calvotro.xhb.focusapp.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CheckAppIdTest extends AppTest {

    /** The second launcher after its 1.1 s splash. */
    private CheckAppIdActivity launch() {
        // Counted first so the wait reacts only to a toast shown by this launch.
        int toasts = ShadowToast.shownToastCount();
        CheckAppIdActivity splash = Robolectric.buildActivity(CheckAppIdActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // The launch ends by finishing after starting the next screen, or by showing a toast.
        waitFor(() -> splash.isFinishing() || ShadowToast.shownToastCount() > toasts);
        return splash;
    }

    private Intent next() {
        return shadowOf(launch()).getNextStartedActivity();
    }

    @Test
    public void switchOpensMainLoginOrWebPage() throws Exception {
        // the splash doesn't hold the main thread while the switch server answers
        CountDownLatch answer = new CountDownLatch(1);
        // Holds the real handler, which path() returns on replacement, so the wrapper can block on
        // the latch and then delegate to it.
        Backend.Endpoint[] real = new Backend.Endpoint[1];
        real[0] = backend.path("/api/switch", r -> {
            answer.await(10, TimeUnit.SECONDS);
            return real[0].handle(r);
        });
        CheckAppIdActivity splash = Robolectric.buildActivity(CheckAppIdActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // Reaching this line while the reply is held shows the splash returned the main looper
        // instead of waiting on the request.
        assertFalse(splash.isFinishing());
        answer.countDown();
        assertEquals(MainActivity.class.getName(), waitForStarted(splash).getComponent().getClassName());
        backend.path("/api/switch", real[0]);
        backend.settings.put("switch_code", "1");
        assertEquals(HqLoginWebActivity.class.getName(), next().getComponent().getClassName());
        backend.settings.put("switch_code", "2");
        Intent web = next();
        HqMWeb page = Robolectric.buildActivity(HqMWeb.class, web).setup().get();
        // The WebView is the only child placed in the content frame.
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://www.switch-server.example/index.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void failingSwitchToastsAndStaysButNoServerOpensMain() {
        backend.settings.put("switch_error", "应用未通过审核");
        CheckAppIdActivity splash = launch();
        assertEquals("应用未通过审核", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        // With no proxy reachable the switch request fails, and MainActivity opens.
        System.setProperty("https.proxyPort", "1");
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }
}
