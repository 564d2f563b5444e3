package com.ralveria.cloudgameclient.joystick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralveria.GameClient;
import com.ralveria.cloudgameclient.activity.HelpActivity;
import com.ralveria.cloudgameclient.activity.MainActivity;
import com.ralveria.cloudgameclient.activity.SettingActivity;
import com.ralveria.cloudgameclientAs.R;
import com.ralveria.stub.TvRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PhoneLinkTest {

    @BeforeClass
    public static void servers() throws Exception {
        TvRunner.startServers();
    }

    /** Boots to the home screen (splash, login, update offer and banner closed); MainActivity starts SocketService. */
    private static TvRunner home() throws Exception {
        TvRunner tv = new TvRunner().launch(null).play("wait 4", "wait 3", "back", "back");
        assertTrue(tv.activity() instanceof MainActivity);
        return tv;
    }

    private static int focus(TvRunner tv) {
        return tv.activity().getWindow().getDecorView().findFocus().getId();
    }

    @Test
    public void aHelperJoiningIsCountedAsAGamepadUntilItLeaves() throws Exception {
        TvRunner tv = home();
        GameClient client = new GameClient(tv.activity());
        int before = client.getPlayerVersion();
        tv.play("phone join");
        assertEquals(before + 1, client.getPlayerVersion());
        tv.play("phone leave");
        assertEquals(before, client.getPlayerVersion());
    }

    @Test
    public void phoneKeysMoveTheFocusAndPressOkOnTheScreenInFront() throws Exception {
        TvRunner tv = home().play("phone key 19", "phone key 22");
        assertEquals(R.id.main_top_help, focus(tv));
        tv.play("phone key 96");
        assertTrue(tv.activity() instanceof HelpActivity);
        tv.play("phone key 20");
        assertEquals(R.id.help_instruct, focus(tv));
        tv.play("phone key 97", "phone key 22", "phone key 96");
        assertTrue(tv.activity() instanceof SettingActivity);
        tv.play("phone key 20");
        assertEquals(R.id.setting_protocol, focus(tv));
        tv.play("phone key 97");
        assertTrue(tv.activity() instanceof MainActivity);
    }
}
