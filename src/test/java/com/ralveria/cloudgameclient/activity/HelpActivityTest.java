/*
 * Tests the help screen with TvRunner. The screen opens on the contact pane, and down moves to the
 * instruction list. Each of the six instructions opens GameInstructActivity with its index as the
 * "flag" extra and a matching picture. A second test checks that a closed help screen no longer
 * reacts to a network loss.
 */
package com.ralveria.cloudgameclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralveria.cloudgameclientAs.R;
import com.ralveria.stub.TvRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class HelpActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        TvRunner.startServers();
    }

    private static int picture(TvRunner tv) {
        // Reads the resource id Robolectric recorded when the background drawable was made, so
        // pictures are compared by id and not by pixels.
        return shadowOf(tv.activity().findViewById(R.id.game_instruct_mian_detail_img).getBackground()).getCreatedFromResId();
    }

    @Test
    public void tabsShowTheirPanesAndEachInstructionOpensItsPicture() throws Exception {
        TvRunner tv = new TvRunner().launch(new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class));
        String contact = RuntimeEnvironment.getApplication().getString(R.string.contact_text);
        assertTrue(tv.shown().contains(contact));
        tv.play("down");
        assertTrue(tv.shown().contains("什么是云游戏"));
        assertFalse(tv.shown().contains(contact));
        // Indexed by flag: entry n is the first picture instruction n opens.
        int[] pictures = {R.drawable.game_yun, R.drawable.yanchi1, R.drawable.kadun, R.drawable.startgame_fail,
                R.drawable.game_off, R.drawable.joy_connetc};
        tv.play("right");
        // After each instruction, back then down returns to the help screen with the next
        // instruction focused, so the loop walks flags 0 to 5 in order.
        for (int flag = 0; flag < 6; flag++) {
            tv.play("ok");
            assertTrue(tv.activity() instanceof GameInstructActivity);
            assertEquals(flag, tv.activity().getIntent().getIntExtra("flag", -1));
            assertEquals(pictures[flag], picture(tv));
            // Only instruction 1 has a second picture: right shows it and left returns to the
            // first.
            if (flag == 1) {
                assertEquals(R.drawable.yanchi2, picture(tv.play("right")));
                assertEquals(R.drawable.yanchi1, picture(tv.play("left")));
            }
            tv.play("back", "down");
            assertTrue(tv.activity() instanceof HelpActivity);
        }
    }

    /** A closed help screen no longer answers network changes: its network listener went with it. */
    @Test
    public void aClosedHelpScreenShowsNoNetworkDialog() throws Exception {
        TvRunner tv = new TvRunner().launch(new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class));
        tv.play("back");
        // After BACK on the only screen, the runner has no activity left.
        assertNull(tv.activity());
        tv.play("network off");
        assertNull(ShadowDialog.getLatestDialog());
    }
}
