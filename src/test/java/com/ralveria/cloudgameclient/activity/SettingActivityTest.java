/*
 * Robolectric tests for the settings screen, driven by remote keys through TvRunner. A left column
 * of tabs is focused with up and down, and each tab shows only its own pane. Right enters a pane,
 * OK checks an option, and back leaves. Choices are checked by reading SettingBridge after closing
 * and by reopening the screen to see the radio button checked again. The last tab clears the
 * image-loader memory cache and the app's cache directory.
 */
package com.ralveria.cloudgameclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RadioButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralveria.cloudgameclientAs.R;
import com.ralveria.stub.TvRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SettingActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        TvRunner.startServers();
    }

    /**
     * Opens a fresh SettingActivity each time, so the test sees it rebuilt from the saved values.
     */
    private static TvRunner open() throws Exception {
        return new TvRunner().launch(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
    }

    private static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Reads the checked state straight from the RadioButton of the activity now in front.
     */
    private static boolean checked(TvRunner tv, int id) {
        return ((RadioButton) tv.activity().findViewById(id)).isChecked();
    }

    @Test
    public void focusOnATabShowsItsPaneAndMovesTheMarker() throws Exception {
        // The video tab has focus on opening, so its decode options are shown at once.
        TvRunner tv = open();
        assertTrue(tv.shown().contains("自动解码"));
        assertTrue(visible(tv.activity(), R.id.line_video));
        tv.play("down");
        assertTrue(tv.shown().contains("UDP"));
        assertFalse(tv.shown().contains("自动解码"));
        assertTrue(visible(tv.activity(), R.id.line_protocol));
        assertFalse(visible(tv.activity(), R.id.line_video));
        tv.play("down");
        assertTrue(tv.shown().contains("480P"));
        assertTrue(visible(tv.activity(), R.id.line_size));
        tv.play("down");
        assertTrue(tv.shown().contains("清除应用的缓存数据"));
        assertFalse(tv.shown().contains("480P"));
        assertTrue(visible(tv.activity(), R.id.line_clear));
        // Three ups walk back over the size and protocol tabs to the video tab, whose pane shows
        // again.
        tv.play("up", "up", "up");
        assertTrue(tv.shown().contains("自动解码"));
        assertTrue(visible(tv.activity(), R.id.line_video));
    }

    @Test
    public void decodeModeIsSavedAndShownCheckedAgain() throws Exception {
        // Right enters the video pane, two downs reach the software option, and OK saves it as 0.
        TvRunner tv = open().play("right", "down", "down", "ok", "back");
        assertEquals(0, new SettingBridge(RuntimeEnvironment.getApplication()).getDecodeMode());
        tv = open();
        assertTrue(checked(tv, R.id.select_decode_soft));
        assertFalse(checked(tv, R.id.select_decode_auto));
        // Right lands on the auto option, which is saved as 2.
        tv.play("right", "ok", "back");
        assertEquals(2, new SettingBridge(RuntimeEnvironment.getApplication()).getDecodeMode());
    }

    @Test
    public void protocolAndSizeAreSavedAndShownCheckedAgain() throws Exception {
        // Protocol tab, then the second option, UDP, saved as 1; the next line picks 480P in the
        // size tab, saved as 2.
        open().play("down", "right", "down", "ok", "back");
        open().play("down", "down", "right", "down", "ok", "back");
        SettingBridge settings = new SettingBridge(RuntimeEnvironment.getApplication());
        assertEquals(1, settings.getProtocolMode());
        assertEquals(2, settings.getImageSize());
        TvRunner tv = open().play("down");
        assertTrue(checked(tv, R.id.select_protocol_udp));
        assertFalse(checked(tv, R.id.select_protocol_tcp));
        tv.play("down");
        assertTrue(checked(tv, R.id.select_size_480));
        assertFalse(checked(tv, R.id.select_size_720));
    }

    @Test
    public void clearCacheEmptiesTheImageCachesAndTheCacheDirectory() throws Exception {
        TvRunner tv = open();
        // The file sits in a subdirectory, so the check below also covers nested contents being
        // removed.
        File cached = new File(tv.activity().getCacheDir(), "pictures/a.png");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        // A 4x4 bitmap is put straight into the image loader's memory cache so that its removal
        // can be seen.
        ImageLoader.getInstance().getMemoryCache().put("a", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        tv.play("down", "down", "down", "right", "ok", "wait 1");
        assertTrue(ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
        assertFalse(cached.exists());
        // The cache directory itself is kept but left with no entries.
        assertEquals(0, tv.activity().getCacheDir().list().length);
    }
}
