/*
 * Robolectric tests of the app update flow from end to end. A local CatalogueServer serves an
 * upgrade record, the home screen's UpdateManager fetches it, and AppUpdateManager turns it into
 * dialogs, which the tests find by their text and drive with D-pad keys. They cover offering only
 * newer, not-ignored versions, comparing versions part by part, downloading with progress and
 * starting the package installer, and forced upgrades that close the app when refused or report a
 * failed download. Each test starts from cleared singletons and a freshly initialised app, and the
 * shared server URL is restored afterwards.
 */
package com.ralveria.c.update.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralveria.R;
import com.ralveria.cloudgameclient.activity.MainActivity;
import com.ralveria.cloudgameclient.manager.ServerConfig;
import com.ralveria.core.common.AppRegistry;
import com.ralveria.core.config.ConfigLoader;
import com.ralveria.init.AppInitializer;
import com.ralveria.sdk.update.app.core.CheckMessage;
import com.ralveria.sdk.update.app.core.UpdateInfo;
import com.ralveria.sdk.update.app.core.UpdateManager;
import com.ralveria.stub.CatalogueServer;
import com.ralveria.util.DeviceInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class AppUpdateManagerTest {

    private Application app;
    private Activity activity;
    private CatalogueServer server;
    /**
     * Saved before any test changes it, so tearDown can put back the URL that later tests read.
     */
    private final String serverUrl = ServerConfig.serverUrl;

    @Before
    public void setUp() throws Exception {
        // the engine, the prefs and the device info are singletons holding the previous test's application
        for (Class<?> c : new Class<?>[] {UpdateManager.class, ConfigLoader.class, DeviceInfo.class}) {
            // Each class keeps its singleton in a static field named instance; nulling it makes
            // the next getInstance build one for this test's application.
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        AppInitializer.init(app, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppRegistry.setActivity(activity);
    }

    @After
    public void tearDown() {
        server.stop();
        ServerConfig.serverUrl = serverUrl; // the home screen of later tests asks the shared catalogue again
    }

    /** Serves an upgrade, asks through the home screen's manager.UpdateManager.checkUpgrade, hands the answer on as MainActivity.checkUpdate does. */
    private UpdateInfo check(int code, String ver, int force) throws Exception {
        // A test may call check several times; the old server is stopped before a new one binds a
        // free port (port 0).
        if (server != null) {
            server.stop();
        }
        JSONObject data = CatalogueServer.data();
        // Sets the offered version code and name; is_force 1 makes the offer a forced one, as the
        // last test drives.
        data.getJSONObject("upgrade").put("code", code).put("ver", ver).put("is_force", force);
        server = new CatalogueServer(0, data);
        server.start();
        ServerConfig.serverUrl = server.baseUrl();
        UpdateInfo updateInfo = new com.ralveria.cloudgameclient.manager.UpdateManager(
                Robolectric.buildActivity(MainActivity.class).get()).checkUpgrade();
        new AppUpdateManager(activity.getBaseContext()).applyUpdateInfo(updateInfo);
        return updateInfo;
    }

    /** Idles until a dialog other than old shows the text. */
    private static Dialog awaitDialog(Dialog old, String text) throws Exception {
        // Up to 500 rounds of 10 ms, about 5 seconds. The dialog can appear only after work off
        // the main thread, so the main looper is idled and polled until it shows.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            // Requiring d != old lets a test wait for a fresh dialog even when an earlier one with
            // the same text is still the latest.
            if (d != null && d != old && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
                return d;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog with " + text);
    }

    private static String texts(View v) {
        // Collects every TextView text in tree order, each followed by '|', so a test can match a
        // run of texts such as a version followed by button labels.
        String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    private static void press(Dialog d, int... keys) {
        for (int key : keys) {
            // Only ACTION_DOWN is sent; the dialogs are expected to act on the press itself.
            d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
    }

    @Test
    public void offersOnlyNewerVersionsNotIgnored() throws Exception {
        // Version code 1 is expected to give no update info and no dialog at all.
        assertNull(check(1, "1.0", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        check(2, "1.1", 0);
        Dialog offer = awaitDialog(null, "1.1|立即升级|不再提醒|修复已知问题");
        // RIGHT moves focus to the second button and CENTER presses it; the next check expects
        // that to mean do not remind again.
        press(offer, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(offer.isShowing());

        check(2, "1.1", 0);
        UpdateManager updater = UpdateManager.getInstance(app);
        // The ignore result is set asynchronously, so it is polled for up to about 5 seconds.
        for (int i = 0; i < 500 && updater.getCheckResult() != CheckMessage.MSG_CHECK_RESULT_NO_MORE_REMIND_UPDATE; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CheckMessage.MSG_CHECK_RESULT_NO_MORE_REMIND_UPDATE, updater.getCheckResult());
        // No new dialog appeared: the latest is still the one dismissed before.
        assertEquals(offer, ShadowDialog.getLatestDialog());

        check(3, "1.2", 0);
        // A newer version code is offered again despite the earlier ignore.
        awaitDialog(offer, "1.2|");
    }

    @Test
    public void comparesVersionsPartByPart() throws Exception {
        // The parts must compare as numbers: 10 > 9 in the second part, where a plain string
        // comparison would rank 1.10.0 below 1.9.0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9.0";
        check(2, "1.10.0", 0);
        awaitDialog(null, "1.10.0|立即升级|不再提醒|");
    }

    @Test
    public void upgradeNowDownloadsWithProgressAndInstalls() throws Exception {
        check(2, "1.1", 0);
        press(awaitDialog(null, "立即升级|不再提醒|"), KeyEvent.KEYCODE_DPAD_CENTER);
        // Runs only the task the button posted, leaving the progress updates queued behind it to
        // be replayed one at a time below.
        shadowOf(Looper.getMainLooper()).runOneTask(); // starts the download thread
        for (int i = 0; i < 500 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10); // the thread ends by starting the installer
        }
        // queued meanwhile: the progress dialog, then each step as the bytes came
        ArrayList<Integer> steps = new ArrayList<>();
        Dialog progress = null;
        // Replays the queued main-thread tasks one at a time and records each new progress value,
        // so no step is lost to batching.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            progress = ShadowDialog.getLatestDialog();
            ProgressBar bar = progress.findViewById(R.id.view_dialog_progress_progress);
            // The Integer from the list is unboxed against the int, so values are compared, not
            // references.
            if (bar != null && (steps.isEmpty() || steps.get(steps.size() - 1) != bar.getProgress())) {
                steps.add(bar.getProgress());
            }
        }
        // A TreeSet sorts and drops duplicates; an equal list shows that progress only rose, since
        // only changes were recorded.
        assertEquals(new ArrayList<>(new TreeSet<>(steps)), steps);
        // More than 5 distinct steps that start at 0 and end at 100.
        assertTrue(steps.toString(), steps.size() > 5 && steps.get(0) == 0 && steps.get(steps.size() - 1) == 100);
        assertFalse(progress.isShowing());
        File apk = new File(app.getFilesDir(), "Client.apk");
        // The whole package is expected on disk as Client.apk in the app's files directory.
        assertEquals(20480, apk.length());

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer must be opened on a file URI with the package-archive MIME type.
        assertEquals("file://" + apk, install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void forcedVersionClosesTheAppAndFailedDownloadShowsError() throws Exception {
        check(2, "1.1", 1);
        Dialog offer = awaitDialog(null, "立即升级|退出游戏|");
        // For a forced offer, BACK is expected to finish the activity rather than merely close the
        // dialog.
        press(offer, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());

        // The finished activity is replaced and registered, so later dialogs have a live activity
        // to show over.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppRegistry.setActivity(activity);
        check(2, "1.1", 1);
        offer = awaitDialog(offer, "退出游戏");
        // RIGHT then CENTER presses the second button, here the exit button.
        press(offer, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.isFinishing());

        check(2, "1.1", 1);
        offer = awaitDialog(offer, "退出游戏");
        // With the catalogue server stopped, the download URL cannot be reached.
        server.stop(); // the download cannot connect
        press(offer, KeyEvent.KEYCODE_DPAD_CENTER);
        awaitDialog(offer, "下载失败");
        assertNull(shadowOf(app).getNextStartedActivity());

        // the connection breaks after part of the package: a failure, and no part left to install next time
        check(2, "1.1", 1);
        offer = awaitDialog(offer, "退出游戏");
        // A raw socket server gives full control of the reply: it announces 20480 bytes, sends
        // 1000 and then breaks the connection.
        final ServerSocket apkServer = new ServerSocket(0);
        // Points the download at that socket instead of the catalogue server.
        UpdateInfo.getInstance().setDownloadUrl("http://127.0.0.1:" + apkServer.getLocalPort() + "/apk/client-1.1.apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket s = apkServer.accept()) {
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 20480\r\n\r\n".getBytes("UTF-8"));
                    s.getOutputStream().write(new byte[1000]);
                    s.getOutputStream().flush();
                    Thread.sleep(200);
                    // Linger enabled with timeout 0 makes the close send a TCP reset instead of a
                    // normal end, so the client sees a broken stream rather than a short body.
                    s.setSoLinger(true, 0); // resets the connection
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        press(offer, KeyEvent.KEYCODE_DPAD_CENTER);
        awaitDialog(offer, "下载失败");
        apkServer.close();
        // The partial file is expected to be deleted once the download fails.
        assertFalse(new File(app.getFilesDir(), "Client.apk").exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
