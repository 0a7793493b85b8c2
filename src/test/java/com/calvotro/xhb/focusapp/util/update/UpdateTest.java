/*
 * Robolectric tests exercise the app's version check, its update dialog and the download that
 * leads to an install prompt. startOnWifi reports a connected Wi-Fi network and starts
 * MainActivity, whose startup runs the automatic check against the backend's "version" setting.
 * The check records the day in the CHECK_INTERVAL preferences, so tests clear them to simulate a
 * later day. VersionUpdate.shouldUpdate turning false is used as the sign that a check has run.
 */
package com.calvotro.xhb.focusapp.util.update;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.AppTest;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import backend.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTest {
    /**
     * The Robolectric application that shares the connectivity, package manager and started-intent
     * state the tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A start of the app on Wi-Fi (the check skips mobile data, Robolectric's default). */
    private void startOnWifi() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the active network as a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // setup runs MainActivity through create, start and resume, which starts the update check.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void newerVersionShowsItsNotesAndInstallsTheDownload() throws Exception {
        startOnWifi();
        // The dialog appears only after the asynchronous check returns.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复已知问题，提升稳定性", ((TextView) dialog.findViewById(R.id.update_content)).getText().toString());
        dialog.findViewById(R.id.update_btn).performClick();
        assertEquals("正在后台下载APP,可在通知栏查看下载进度", ShadowToast.getTextOfLatestToast());
        // The update button starts DownloadService instead of downloading in place, so the test
        // runs that service itself.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        // the file served is this app signed with its key, as the package manager reads it
        File apk = new File(app.getCacheDir(), "zdb/zdb.apk").getCanonicalFile();
        // Gives the installed package a signature and registers that same PackageInfo for the
        // archive path, so the downloaded archive's signature matches the app's.
        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        own.signatures = new Signature[] {new Signature("0a0b")};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), own);
        // Creates the service with the captured intent and delivers one start command with flags 0
        // and start id 1.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        // A one-element array lets the lambda store the started activity it finds.
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("file://" + apk, install[0].getDataString());
        // The stored APK must equal, byte for byte, the backend's focus.apk.
        assertArrayEquals(Files.readAllBytes(new File(Backend.HOME, "focus.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void staysQuietWithoutNewerVersionOrOnceSkipped() {
        // The backend offers version "1", which is not newer, so no dialog appears.
        backend.settings.put("version", "1");
        startOnWifi();
        waitFor(() -> !VersionUpdate.shouldUpdate(app));
        assertNull(ShadowDialog.getLatestDialog());
        // the next day a newer version: the user ticks 不再提示 and closes the dialog
        backend.settings.put("version", "2");
        // Clearing the preferences stands for a new day, so the check runs again.
        app.getSharedPreferences(VersionUpdate.CHECK_INTERVAL, 0).edit().clear().commit();
        startOnWifi();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Ticking the box before cancelling records that this version should not be offered again.
        dialog.findViewById(R.id.tipCheckBox).performClick();
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        // the day after, the same version stays quiet
        app.getSharedPreferences(VersionUpdate.CHECK_INTERVAL, 0).edit().clear().commit();
        startOnWifi();
        waitFor(() -> !VersionUpdate.shouldUpdate(app));
        // The third start shows nothing new: the only dialog ever shown is the one dismissed
        // above.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void manualCheckTellsItsListenerBeforeAnyAutomaticCheck() throws Exception {
        // Clears VersionUpdate's private static instance, so the manual check starts without one
        // created earlier.
        Field instance = VersionUpdate.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        boolean[] told = {false};
        VersionUpdate.checkUpdate(app, new VersionUpdate.Listener() {
            public void onSuccess() {
                told[0] = true;
            }

            public void onFailure() {
            }
        });
        waitFor(() -> told[0]);
        // A manual check also counts as the day's check, so the automatic one would not run
        // afterwards.
        assertFalse(VersionUpdate.shouldUpdate(app));
    }

    @Test
    public void forcedDownloadShowsTheErrorWhenTheFileCannotBeStored() throws Exception {
        // A plain file named "zdb" takes the place the download directory needs, so the download
        // cannot be stored.
        new File(app.getCacheDir(), "zdb").createNewFile();
        DownloadDialog dialog = new DownloadDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.show();
        // The error layout must be visible as soon as the dialog is shown.
        assertTrue(dialog.findViewById(R.id.download_error_layout).isShown());
    }
}
