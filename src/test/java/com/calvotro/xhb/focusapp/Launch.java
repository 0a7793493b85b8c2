/*
 * Follows the intents from the launcher activity to the app's main screen. It opens each started
 * class with the very intent that started it, so the extras carry over. Along the way it prints
 * every non-empty visible text, then draws the final screen to a PNG.
 */
package com.calvotro.xhb.focusapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.ui.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start: the launcher, then each screen it opens up to the main screen,
 * with the texts each one shows; the main screen is saved as target/launch.png.
 * Run with: mvn -q test -Dtest=Launch
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTest {

    @Test
    public void start() throws Exception {
        Activity activity = open(com.cylavex.com.MainActivity.class, null);
        print(activity);
        // Each pass needs the current screen to start another; if one starts nothing,
        // waitForStarted throws after 20 seconds, so the loop cannot run forever.
        while (!(activity instanceof MainActivity)) {
            Intent next = waitForStarted(activity);
            // asSubclass throws ClassCastException if the started component is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            activity = open(type, next);
            // A condition that is always true still runs one 50 ms round of main-looper work, so
            // texts posted by the new screen appear before printing.
            waitFor(() -> true);
            print(activity);
        }
        View root = activity.getWindow().getDecorView();
        // The decor view must have a non-zero laid-out size here, or createBitmap throws. Drawing
        // real pixels needs the native graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/launch.png");
    }

    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getName() + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // Unlike AppTest.texts, this keeps searching inside every group, skips empty texts and
        // puts each text on its own indented line.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
