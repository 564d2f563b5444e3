/*
 * Robolectric tests that drive the game details screen with TvRunner, a key-script runner backed
 * by stub servers started once per class, and check what it shows and where OK leads. Each test
 * opens the screen with open(). The other helpers check the result: shows() samples drawn pixels,
 * dialog() reads the latest PromDialog, and startGame() presses OK and returns the intent the
 * player screen received. The gamepad helper is registered in the GamePadManager singleton, so
 * noHelper() removes it after every test. The chosen server persists through ServerInfoStore
 * across the screens of a test.
 */
package com.ralveria.cloudgameclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ralveria.c.data.UpdateModels;
import com.ralveria.cloudgameclient.player.GamePadManager;
import com.ralveria.cloudgameclient.player.PlayerActivitySW;
import com.ralveria.cloudgameclient.server.ServerInfoStore;
import com.ralveria.cloudgameclient.util.TextUtil;
import com.ralveria.cloudgameclientAs.R;
import com.ralveria.core.common.UiConstants.DialogType;
import com.ralveria.stub.TvRunner;
import com.ralveria.widget.dialog.PromDialog;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameDetailsActivityTest {
    /**
     * Registering this helper id makes OK go on to server timing; without it OK shows the
     * phone-helper prompt instead, as noGamepadOffersPhoneHelper checks.
     */
    static final int HELPER = 0x0a000002; // a phone helper at 10.0.0.2

    @BeforeClass
    public static void servers() throws Exception {
        // The catalogue server started here also supplies the base of the play URL the tests
        // expect.
        TvRunner.startServers();
    }

    @After
    public void noHelper() {
        // Runs after every test, including those that never added the helper, so a helper from one
        // test cannot reach the next.
        GamePadManager.getInstance(RuntimeEnvironment.getApplication()).removeHelper(HELPER);
    }

    static TvRunner open(int gameId) throws Exception {
        // The game id travels in the "gameid" extra, the key the home tiles and grid also put on
        // the intent they start.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GameDetailsActivity.class).putExtra("gameid", gameId);
        // The two-second wait lets the detail request answer and the views bind before any
        // assertion reads them.
        return new TvRunner().launch(i).play("wait 2");
    }

    /**
     * The screen shows the picture's colour (decoded as RGB 565) in the middle of the place of the view. Draws two
     * frames, as a screen does (a page scroll ends on the frame after its last step); the runner draws only on steps.
     */
    static boolean shows(int rgb, Activity a, int id) {
        View v = a.findViewById(id);
        // At this xhdpi 960x540 dp configuration the window is 1920x1080 px (960 dp times 2), so
        // this bitmap covers it all.
        Bitmap bm = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
        a.getWindow().getDecorView().draw(new Canvas(bm));
        a.getWindow().getDecorView().draw(new Canvas(bm));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Samples the view's centre in window coordinates; a view at (100, 50) sized 200x100 is
        // read at (200, 100).
        int p = bm.getPixel(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
        // Compares blue, green and red in turn (shifts 0, 8 and 16) and ignores alpha. A channel
        // more than 8 off fails, which leaves room for RGB 565 rounding; 0x48205a still matches
        // 0x4a235a, off by 2, 3 and 0.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((p >> shift & 0xff) - (rgb >> shift & 0xff)) > 8) return false;
        }
        return true;
    }

    /** OK that starts the game: the player's own start is another job; here the intent it gets counts. */
    static Intent startGame(TvRunner tv) throws Exception {
        try {
            // A RuntimeException from the player's own startup is swallowed; the runner has still
            // moved to the player, and only its intent is checked.
            tv.play("ok");
        } catch (RuntimeException playerOnItsOwn) {
        }
        assertTrue(tv.activity() instanceof PlayerActivitySW);
        return tv.activity().getIntent();
    }

    static DialogType dialog() {
        // Assumes at least one dialog was made and that it is a PromDialog, otherwise this throws;
        // a dialog no longer showing gives null.
        PromDialog d = (PromDialog) ShadowDialog.getLatestDialog();
        return d.isShowing() ? d.getType() : null;
    }

    @Test
    public void detailsBannerAndMorePanel() throws Exception {
        TvRunner tv = open(1);
        Activity a = tv.activity();
        // The visible texts come one per line in screen order, from the game's name down to the
        // two buttons.
        assertTrue(tv.shown(), tv.shown().contains("星际战场\n射击\n人数：2人\n剩余时间：60分钟\n开始游戏\n更多介绍\n"));
        ViewPager banner = a.findViewById(R.id.viewpager_bg);
        assertTrue(banner.isShown());
        assertEquals(0, banner.getCurrentItem());
        // With the two seconds spent opening, the first turn of the banner has come after this
        // wait. The next turn needs six more seconds because its interval counts from when the
        // scroll settles.
        tv.play("wait 4");
        assertEquals(1, banner.getCurrentItem());
        assertTrue(shows(0x4a235a, a, R.id.game_detail_right_main)); // banner1b.png
        tv.play("wait 6"); // 5 s after the page has settled
        assertEquals(2, banner.getCurrentItem());

        tv.play("right"); // start -> more: the right panel with the wrapped description
        String text = ((TextView) a.findViewById(R.id.game_descripition)).getText().toString();
        // The description is wrapped with explicit newlines. Removing them must give back the full
        // description text, as checked below.
        assertTrue(text, text.contains("\n"));
        assertTrue(tv.shown().contains(text));
        assertEquals("驾驶战机穿越星海，与好友并肩抵御外星舰队的入侵。支持双人同屏作战，手柄操作流畅。", text.replace("\n", ""));
        assertTrue(shows(0x922b21, a, R.id.game_detail_pic)); // poster1.png

        a = open(5).activity(); // one picture: the background
        assertFalse(a.findViewById(R.id.viewpager_bg).isShown());
        assertTrue(a.findViewById(R.id.main_bg).isShown());
    }

    @Test
    public void startWithGamepadPicksFastestServer() throws Exception {
        ShadowBuild.setModel("MagicBox_M13"); // its spec is decode type 2
        GamePadManager.getInstance(RuntimeEnvironment.getApplication()).addHelper(HELPER);
        // With a helper present, OK first shows the GIF dialog while the servers are timed and
        // then the vertical server list, so the first dialog shown and the latest one differ.
        TvRunner tv = open(1).play("ok", "wait 1");
        assertEquals(DialogType.TYPE_DIALOG_GIF, ((PromDialog) ShadowDialog.getShownDialogs().get(0)).getType());
        assertEquals(DialogType.TYPE_DIALOG_LIST_VERTICAL, dialog());
        String shown = tv.shown();
        // Each index must be lower than the next, so the three server names must appear in exactly
        // this order.
        assertTrue(shown, shown.indexOf("北京一区") < shown.indexOf("上海一区") && shown.indexOf("上海一区") < shown.indexOf("广州一区"));

        Intent i = startGame(tv);
        // Starting on the top server saved it, and its downloadUrl code reappears as src in the
        // play URL.
        assertEquals("bj01", ServerInfoStore.load().downloadUrl);
        // The id is the opened game's and src the saved server's code, joined to the catalogue
        // server's base URL.
        assertEquals(TvRunner.catalogue.baseUrl() + "play?ac=dangbei&token=&id=1&src=bj01&bit=4000", i.getStringExtra("url"));
        assertEquals(3660, i.getIntExtra("time", 0));
        assertEquals(3, i.getStringArrayExtra("tips").length);
        assertEquals(2, i.getIntExtra("decodeType", -1));
    }

    @Test
    public void savedServerChooserAndChange() throws Exception {
        // The server record reuses UpdateInfo's fields: updateNote holds the name shown and
        // downloadUrl the code used as src.
        UpdateModels.UpdateInfo saved = new UpdateModels.UpdateInfo();
        saved.updateNote = "上海一区";
        saved.downloadUrl = "sh01";
        saved.version = "超清";
        saved.md5 = "正常";
        saved.forceFlag = 80;
        ServerInfoStore.save(saved);
        new SettingBridge(RuntimeEnvironment.getApplication()).setDecodeMode(0); // software, as the setting screen
        GamePadManager.getInstance(RuntimeEnvironment.getApplication()).addHelper(HELPER);
        // With a saved server, OK offers it instead of timing the servers.
        TvRunner tv = open(1).play("ok");
        assertTrue(tv.shown(), tv.shown().contains("上次选择的服务器") && tv.shown().contains("上海一区"));

        tv.play("down").press("ok"); // 更换服务器: cleared, the GIF dialog stays while the servers are timed
        assertFalse(ServerInfoStore.hasSavedServer());
        assertEquals(DialogType.TYPE_DIALOG_GIF, dialog());
        tv.play("wait 1", "back");

        // Changing the server cleared the saved one, so it is saved again before OK plays on it.
        ServerInfoStore.save(saved);
        Intent i = startGame(tv.play("ok")); // OK on the saved server
        assertTrue(i.getStringExtra("url").contains("src=sh01"));
        assertEquals(0, i.getIntExtra("decodeType", -1)); // no spec for this model: the decode setting
    }

    @Test
    public void noGamepadOffersPhoneHelper() throws Exception {
        // No helper was added, so OK brings up the prompt offering the phone helper.
        TvRunner tv = open(1).play("ok");
        assertTrue(tv.shown(), tv.shown().contains("提示!") && tv.shown().contains("连助手\n继续玩"));
        tv.play("ok");
        assertTrue(tv.activity() instanceof PhoneHelperActivity);
        // Back returns to the details screen. OK brings up the prompt again, and right then OK
        // takes its second button, which goes on to the server list without a gamepad.
        tv.play("back", "ok", "right", "ok", "wait 1");
        assertTrue(tv.activity() instanceof GameDetailsActivity);
        assertEquals(DialogType.TYPE_DIALOG_LIST_VERTICAL, dialog());
        assertTrue(tv.shown().contains("北京一区"));
    }

    /** The detail request failed (no such game), so nothing was bound: start still plays on the server picked. */
    @Test
    public void startAfterTheDetailRequestFailedPlays() throws Exception {
        // The helper lets OK pass the gamepad prompt even though no details were bound.
        GamePadManager.getInstance(RuntimeEnvironment.getApplication()).addHelper(HELPER);
        try {
            // Game 99 has no details on the stub server, yet its id still reaches the play URL.
            TvRunner tv = open(99).play("ok", "wait 1");
            assertTrue(startGame(tv).getStringExtra("url").contains("&id=99&"));
        } finally {
            // Clears the server this test's start saved, so later tests do not begin with one.
            ServerInfoStore.clear();
        }
    }

    /** A character wider than the description's width takes a line of its own (it looped forever). */
    @Test
    public void aCharacterWiderThanTheDescriptionIsWrappedOnItsOwnLine() throws Exception {
        TextView d = open(1).activity().findViewById(R.id.game_descripition);
        // A text size of twice the view's width makes every character wider than a whole line.
        d.setTextSize(TypedValue.COMPLEX_UNIT_PX, d.getWidth() * 2);
        d.setText("星际");
        String[] wrapped = new String[1];
        // The wrap runs on a daemon thread joined for at most 5 s. If the wrap never ends,
        // wrapped[0] stays null and the assertion fails instead of the run hanging. The daemon
        // flag lets the JVM exit past that thread.
        Thread wrap = new Thread(() -> wrapped[0] = TextUtil.wrapText(d));
        wrap.setDaemon(true);
        wrap.start();
        wrap.join(5000);
        assertEquals("星\n际", wrapped[0]);
    }
}
