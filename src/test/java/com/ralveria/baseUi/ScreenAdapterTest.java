/*
 * Checks ScreenAdapter's conversion between design units, laid out for a 1920-wide design, and
 * pixels on a smaller screen. It covers plain values, AbsoluteLayout and RelativeLayout params
 * scaled and back, and an M view that keeps design units while laying out in pixels.
 */
package com.ralveria.baseUi;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ScreenAdapterTest {

    // The ratio is static: put it back to 1 (1920 wide) for the tests that follow
    @After
    public void tearDown() throws Exception {
        // Reflection sets the static field directly; without the reset a later test would inherit
        // the 2/3 ratio.
        java.lang.reflect.Field ratio = ScreenAdapter.class.getDeclaredField("ratio");
        ratio.setAccessible(true);
        ratio.set(null, 1d);
    }

    // A 1280-pixel-wide screen: ratio 1280/1920
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-television-xhdpi")
    public void scalesDesignUnitsToTheScreenWidth() {
        Context context = RuntimeEnvironment.getApplication();
        ScreenAdapter.init(context);
        // The ratio is 1280 / 1920 = 2/3, so 1920 scales to 1280 and unscale inverts it exactly.
        assertEquals(1280, ScreenAdapter.scale(1920));
        assertEquals(1920, ScreenAdapter.unscale(1280));

        // Sizes and positions scale by 2/3 (300 to 200, 30 to 20, 60 to 40), while the
        // MATCH_PARENT constant is left as it is.
        AbsoluteLayout.LayoutParams abs = (AbsoluteLayout.LayoutParams) ScreenAdapter.scaleLayoutParams(
                new AbsoluteLayout.LayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT, 30, 60));
        assertEquals(200, abs.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, abs.height);
        assertEquals(20, abs.x);
        assertEquals(40, abs.y);
        abs = (AbsoluteLayout.LayoutParams) ScreenAdapter.unscaleLayoutParams(abs);
        assertEquals(300, abs.width);
        assertEquals(30, abs.x);
        assertEquals(60, abs.y);

        RelativeLayout.LayoutParams design = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 90);
        design.leftMargin = 60;
        design.topMargin = 30;
        design.addRule(RelativeLayout.RIGHT_OF, 7);
        // Height and margins scale and WRAP_CONTENT stays. The RIGHT_OF rule pointing at id 7 must
        // survive both the scaled copy and the way back.
        RelativeLayout.LayoutParams rel = (RelativeLayout.LayoutParams) ScreenAdapter.scaleLayoutParams(design);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, rel.width);
        assertEquals(60, rel.height);
        assertEquals(40, rel.leftMargin);
        assertEquals(20, rel.topMargin);
        assertEquals(7, rel.getRules()[RelativeLayout.RIGHT_OF]);
        rel = (RelativeLayout.LayoutParams) ScreenAdapter.unscaleLayoutParams(rel);
        assertEquals(90, rel.height);
        assertEquals(60, rel.leftMargin);
        assertEquals(7, rel.getRules()[RelativeLayout.RIGHT_OF]);

        // An M view keeps its design-unit params and lays out with the scaled ones
        MAbsoluteLayout view = new MAbsoluteLayout(context);
        // The 300 given is kept in design units, while the params applied to the view carry 200.
        view.setMLayoutParams(new AbsoluteLayout.LayoutParams(300, 90, 30, 60));
        assertEquals(200, view.getLayoutParams().width);
        assertEquals(300, view.getMLayoutParams().width);
    }
}
