/*
 * Tests the home screen's notice marquee and popup banner against the stub catalogue. As the
 * expected texts show, each notice line is followed by a tab, and a single line is doubled.
 * assertScrolls shows the marquee moves by comparing scrollX half a second apart. The popup banner
 * is a window of its own: colour() samples it, so a new picture shows as a new colour, and near()
 * matches colours channel by channel. oneNoticeLineScrolls runs its own CatalogueServer with
 * changed data and points ServerUrls.baseUrl at it for that test only.
 */
package com.ralveria.cloudgameclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.ralveria.cloudgameclient.server.ServerUrls;
import com.ralveria.cloudgameclientAs.R;
import com.ralveria.stub.CatalogueServer;
import com.ralveria.stub.TvRunner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeNoticeTest {

	@BeforeClass
	public static void servers() throws Exception {
		TvRunner.startServers();
	}

	/** msg's notice lines run in the marquee; its popup pictures show in the banner popup, which turns and closes on BACK. */
	@Test
	public void noticesScrollAndPopupBannerPlays() throws Exception {
		TvRunner tv = new TvRunner().launch(null);
		tv.play("wait 4", "wait 3", "back"); // closes the update offer; the popup banner is left
		TextView notice = (TextView) tv.activity().findViewById(R.id.main_top_notice);
		assertEquals("欢迎来到云游戏大厅，祝您游戏愉快！\t经典合集限时特惠19.9元。\t", notice.getText().toString());
		assertScrolls(tv, notice);
		// After the update offer is closed, the popup banner is the only window the runner
		// reports.
		assertEquals(1, tv.windows().size());
		int first = colour(tv.windows().get(0));
		tv.play("wait 5");
		int second = colour(tv.windows().get(0));
		// Either order passes, since which picture shows at the first sample depends on timing;
		// five seconds later the other one must show.
		assertTrue(first + " then " + second, near(first, 0xb03a2e) && near(second, 0x1a5276)
				|| near(first, 0x1a5276) && near(second, 0xb03a2e));
		tv.play("back");
		assertTrue(tv.windows().isEmpty());
	}

	/** A single notice line is doubled so that it runs through the marquee too. */
	@Test
	public void oneNoticeLineScrolls() throws Exception {
		JSONObject data = CatalogueServer.data();
		// Replaces all notices with one entry whose text is under "msg".
		data.put("notices", new JSONArray().put(new JSONObject().put("msg", "今晚维护")));
		CatalogueServer one = new CatalogueServer(0, data);
		one.start();
		// baseUrl is a static field seen by every test, so it is restored and the server stopped
		// in finally.
		String base = ServerUrls.baseUrl;
		ServerUrls.baseUrl = one.baseUrl();
		try {
			TvRunner tv = new TvRunner().launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
			tv.play("wait 2");
			TextView notice = (TextView) tv.activity().findViewById(R.id.main_top_notice);
			assertEquals("今晚维护\t今晚维护\t", notice.getText().toString());
			assertScrolls(tv, notice);
		} finally {
			ServerUrls.baseUrl = base;
			one.stop();
		}
	}

	static void assertScrolls(TvRunner tv, View v) throws Exception {
		int x = v.getScrollX();
		tv.play("wait 0.5");
		assertNotEquals(x, v.getScrollX());
	}

	/** The colour a little above the middle of the window (clear of the dots). */
	static int colour(View window) {
		Bitmap bm = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bm));
		// The returned pixel includes alpha, which near() ignores.
		return bm.getPixel(window.getWidth() / 2, window.getHeight() / 3);
	}

	static boolean near(int c, int rgb) {
		// Each channel must differ by less than 12. 0xa8352a matches 0xb03a2e, off by 8, 5 and 4.
		return Math.abs(Color.red(c) - Color.red(rgb)) < 12 && Math.abs(Color.green(c) - Color.green(rgb)) < 12
				&& Math.abs(Color.blue(c) - Color.blue(rgb)) < 12;
	}
}
