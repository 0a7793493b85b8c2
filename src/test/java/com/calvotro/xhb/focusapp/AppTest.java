/*
 * Every test class here extends this base. Tests open screens with open, fill fields with type,
 * and wait for asynchronous results with waitFor. waitFor drives the main looper in small steps
 * while real threads run. The other helpers read what a screen shows: visible texts joined with
 * bars, list rows without headers and footers, and article rows of an XRecyclerView.
 */
package com.calvotro.xhb.focusapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.MainActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the backend replacement running and reset, the app's static state cleared. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        backend.reset();
        // The field is private, so it is set by reflection. After this, MyApplication.getInstance
        // returns the application Robolectric made for this test.
        Field instance = MyApplication.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, RuntimeEnvironment.getApplication());
        // hasStart is static, so a value left by an earlier test in the same run could otherwise
        // carry over into this one.
        MainActivity.hasStart = false;
    }

    /**
     * Runs the main looper until the condition holds, for twenty seconds at most; its clock moves
     * on 50 ms a round, so delayed posts come due.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The 20-second limit is real time, while idleFor advances only the looper's clock. Each
        // round moves looper time on by 50 ms and then sleeps 20 ms of real time so background
        // threads can post their results. A post delayed by 300 ms runs in the sixth round.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one, and returns that intent. */
    public static Intent waitForStarted(Activity activity) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the array keeps the first one
        // seen. Calling waitForStarted again returns the next launch, not the same one.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Logs the seeded user 1 in. */
    protected void login() {
        // Takes the users row with id 1 from the backend store and converts its JSON to the app's
        // User, without going through the login screen.
        MyApplication.getInstance().setUser(JsonUtil.toBean(backend.store.find("users", "id", "1").toString(), User.class));
    }

    /** Logs in the user whose token this is. */
    protected void login(String token) {
        MyApplication.getInstance().setUser(JsonUtil.toBean(backend.store.userByToken(token).toString(), User.class));
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The texts the view shows. */
    protected static String texts(View view) {
        if (!view.isShown()) {
            return "";
        }
        if (view instanceof TextView) {
            // A TextView adds its text and a bar and is not searched further. Tabs showing A and B
            // give "A|B|", which lets tests match whole entries with contains.
            return ((TextView) view).getText() + "|";
        }
        StringBuilder texts = new StringBuilder();
        // A hidden view adds nothing, and neither do its children. For a view that is neither a
        // TextView nor a group, the loop never runs and the result is empty.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the toast with this text. */
    protected static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static ListView list(Activity activity) {
        return activity.findViewById(R.id.xListView1);
    }

    protected static int rows(ListView list) {
        // Counts data rows only: an adapter with 12 entries, one header and one footer gives 10.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    protected static int rows(Activity activity) {
        return rows(list(activity));
    }

    protected static View row(ListView list, int position) {
        // position counts from the first data row, so with one header, -1 returns that header.
        // null is passed as the view to reuse, so the result is bound for this call and is not a
        // view attached to the list.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    protected static View row(Activity activity, int position) {
        return row(list(activity), position);
    }

    /** The article rows the list shows. */
    protected static int rows(XRecyclerView list) {
        // Counts only item views currently attached under the first child. An item counts when it
        // contains normalLayout, so rows without it, such as a footer, are left out.
        ViewGroup items = (ViewGroup) list.getChildAt(0);
        int n = 0;
        for (int i = 0; i < items.getChildCount(); i++) {
            n += items.getChildAt(i).findViewById(R.id.normalLayout) != null ? 1 : 0;
        }
        return n;
    }

    /** Scrolls the list to its end, as the user does, and waits for the load it starts. */
    protected static void loadMore(XRecyclerView list) {
        ViewGroup items = (ViewGroup) list.getChildAt(0);
        // Scrolling by the full content height reaches the end. The last attached child is taken
        // as the load footer, and the wait ends once that footer is GONE after loading.
        list.scrollTo(0, items.getHeight());
        View footer = items.getChildAt(items.getChildCount() - 1);
        waitFor(() -> footer.getVisibility() == View.GONE);
    }
}
