/*
 * Robolectric tests for start-up: the splash advert, device login, its stored account and token,
 * and how the server requester reports error replies. TvRunner boots the app from the launcher
 * with null, and the tests move the clock with pass or play. Work done on other threads is awaited
 * in bounded loops that check the screen or a captured value. Static state that outlives a test,
 * the server base URL and the saved server, is restored in finally blocks.
 */
package com.ralveria.cloudgameclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralveria.client.storage.LocalStorage;
import com.ralveria.cloudgameclient.server.ServerInfoStore;
import com.ralveria.cloudgameclient.server.ServerUrls;
import com.ralveria.cloudgameclient.util.ResponseHandler;
import com.ralveria.cloudgameclient.util.ServerRequester;
import com.ralveria.cloudgameclientAs.R;
import com.ralveria.stub.TvRunner;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** Issue 4 jobs 1 and 2: the splash ad, then the device login; issue 12: the login token and a server that does not answer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashLoginTest {

    @BeforeClass
    public static void servers() throws Exception {
        TvRunner.startServers();
    }

    /** Whether the middle of a view is drawn in the colour given (within 8 a channel: pictures may come as RGB 565). */
    static boolean shows(int rgb, View v) {
        Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bm));
        // Only the centre pixel is compared, so a picture scaled into the view still matches.
        // Example: 0x1f3c6b against 0x1e3a6e differs by 1, 2 and 3 per channel and passes.
        int got = bm.getPixel(v.getWidth() / 2, v.getHeight() / 2);
        // Shifts 0, 8 and 16 cover blue, green and red; alpha is never compared.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((got >> shift & 0xff) - (rgb >> shift & 0xff)) > 8) {
                return false;
            }
        }
        return true;
    }

    /** The view with focus in the activity's window. */
    static View focus(Activity a) {
        return a.getWindow().getDecorView().findFocus();
    }

    /** A remote key (down, up) straight into the activity, without the runner building what it starts. */
    static void press(Activity a, int code) {
        // Both halves of the key are sent, so handlers on key down or key up each see a full
        // press.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void adShowsThenLoginAfterThreeSeconds() throws Exception {
        // the promotion reply and the picture come on their own threads, the login 3 s after the reply:
        // wait in short steps for the picture or for the splash to go
        TvRunner tv = new TvRunner().launch(null);
        View ad = tv.activity().findViewById(R.id.iv);
        // At most 200 steps of 50 ms, about 10 s; the loop also ends early if the splash has
        // already gone.
        for (int i = 0; i < 200 && tv.activity() instanceof SplashAdActivity && !shows(0x1e3a6e, ad); i++) {
            tv.pass(50);
        }
        assertTrue(tv.activity() instanceof SplashAdActivity);
        assertTrue(shows(0x1e3a6e, ad)); // splash.png of the data
        for (int i = 0; i < 200 && tv.activity() instanceof SplashAdActivity; i++) {
            tv.pass(50);
        }
        assertFalse(tv.activity() instanceof SplashAdActivity);
    }

    @Test
    public void aKeyOnTheAdStartsLogin() throws Exception {
        // One second lets the splash come up before the key is pressed.
        Activity splash = new TvRunner().launch(null).play("wait 1").activity();
        press(splash, KeyEvent.KEYCODE_DPAD_CENTER);
        // The splash starts login for a result, so it shows in the shadow's record of activities
        // started for result.
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutNetworkToastThenLogin() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the active network makes the splash take its no-internet path before launch.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TvRunner tv = new TvRunner().launch(null);
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        tv.play("wait 1"); // login, also without network, goes on to the home screen
        assertTrue(tv.activity() instanceof MainActivity);
    }

    @Test
    public void loginAsksAgainWithAnotherIdAndStoresTheAccount() throws Exception {
        TvRunner tv = new TvRunner().launch(null).play("wait 5");
        assertTrue(tv.activity() instanceof MainActivity);
        LocalStorage store = new LocalStorage(tv.activity());
        String account = store.getString("account");
        // the box's serial "unknown" is in the data's illegal list: the 310 reply made loginAgain use another id
        assertFalse(account == null || account.isEmpty() || account.equals("unknown") || account.equals("000000FFFFFF"));
        assertFalse(store.getString("token").isEmpty());
        // The home screen shows the stored uid with a UID: prefix.
        assertEquals("UID:" + store.getString("uid"), ((TextView) tv.activity().findViewById(R.id.uuid)).getText().toString());
    }

    @Test
    public void anErrorReplyReachesOnErrorWithItsMessage() throws Exception {
        new TvRunner().launch(null);
        // A one-element array lets the anonymous handler write a result that the test can read.
        final String[] got = new String[1];
        new ServerRequester(new ResponseHandler() {
            public void onSuccess(JSONObject o) {
                got[0] = "success";
            }

            public void onError(JSONObject o, String message) {
                got[0] = message;
            }
        }).requestGameDetail(999);
        // Up to 100 steps of 20 ms; the main looper is idled each time so a reply posted back to
        // the main thread gets delivered.
        for (int i = 0; i < 100 && got[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("内容不存在", got[0]); // state 404
    }

    @Test
    public void thePlayRequestCarriesTheLoginToken() throws Exception {
        try {
            // Boots to home, closes the offer and banner, then moves into a game and through its
            // server choice to start play.
            TvRunner tv = new TvRunner().launch(null).play("wait 4", "wait 3", "back", "back", "ok", "wait 2", "ok", "right", "ok", "wait 3");
            String token = new LocalStorage(tv.activity()).getString("token");
            assertFalse(token.isEmpty());
            String url = GameDetailsActivityTest.startGame(tv).getStringExtra("url");
            assertTrue(url, url.contains("&token=" + token + "&id=1&"));
        } finally {
            ServerInfoStore.clear(); // the server picked stays saved for the tests after this one
        }
    }

    @Test
    public void aServerThatDoesNotAnswerGivesTheDisconnectMessage() throws Exception {
        String server = ServerUrls.baseUrl;
        // The socket is closed at once, so the port is free and nothing listens on it; the login
        // request to it cannot connect.
        try (ServerSocket free = new ServerSocket(0)) {
            ServerUrls.baseUrl = "http://127.0.0.1:" + free.getLocalPort() + "/mc/";
        }
        try {
            TvRunner tv = new TvRunner().launch(null).play("wait 5");
            assertTrue(ShadowToast.showedToast("无法连接服务器，请稍后重试"));
            assertTrue(tv.activity() instanceof MainActivity);
        } finally {
            ServerUrls.baseUrl = server;
        }
    }

    @Test
    public void anErrorReplyWithAStatusReachesOnErrorOfItsRequest() throws Exception {
        new TvRunner().launch(null);
        final String[] got = new String[1];
        ServerRequester requester = new ServerRequester(new ResponseHandler() {
            public void onSuccess(JSONObject o) {
                got[0] = "success";
            }

            public void onError(JSONObject o, String message) {
                // requestType belongs to the handler and tells which request the reply came from.
                got[0] = requestType + " " + message;
            }
        });
        // A status-only 404 reply on this path arrives as the generic unknown-error message,
        // unlike the detail request above, which gave the server's own text.
        requester.fetchJson(requester.getPlayUrl(999, "bj01", 4000)); // no such game: {"status":404}
        for (int i = 0; i < 100 && got[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("GET_GAME_PLAY 未知服务器错误", got[0]);
    }
}
