/*
 * Starts the player for game 1 and checks each way it ends: the exit dialog, the play time running
 * out, and the idle timeout. play waits for the game server to count a new session. later advances
 * the main looper's clock so timers fire without real waiting, and tv.pass then lets the screens
 * and other threads catch up.
 */
package com.ralveria.cloudgameclient.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ralveria.stub.TvRunner;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** How a game ends: the exit dialog, the play time running out, no input for three minutes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PlayerEndTest {
	TvRunner tv;
	Activity player;

	@BeforeClass
	public static void servers() throws Exception {
		TvRunner.startServers();
	}

	/** The player as GameClient.playGame starts it for game 1 with the seconds left, once its session is open. */
	void play(int time) throws Exception {
		// Taken before launch; the loop waits up to 200 passes of 50 ms for this count to rise.
		int sessions = TvRunner.game.sessions();
		// The extra is the seconds left plus 60, so play(60) launches with 120, the value behind
		// the last-minutes notice.
		tv = new TvRunner().launch(new Intent(RuntimeEnvironment.getApplication(), PlayerActivitySW.class)
				.putExtra("url", TvRunner.catalogue.baseUrl() + "play?id=1").putExtra("time", time + 60)
				.putExtra("tips", new String[] {"【请稍等，正在初始化游戏...】"}).putExtra("decodeType", 0));
		for (int i = 0; i < 200 && TvRunner.game.sessions() == sessions; i++) tv.pass(50);
		player = tv.activity();
	}

	/** Moves the app's clock on by d (its timers fire), then lets the screens follow. */
	void later(Duration d) throws Exception {
		// Only the main looper moves; work on other threads still needs tv.pass.
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	@Test
	public void backOrSelectWithR1HeldAsksAndOkEndsTheSession() throws Exception {
		play(3600);
		tv.play("back");
		assertTrue(tv.shown().contains("确定要退出游戏吗?"));
		// A second back closes the dialog, select alone does not open it, and only select with R1
		// held does.
		tv.play("back");
		assertFalse(tv.shown().contains("确定要退出游戏吗?"));
		tv.play("select");
		assertFalse(tv.shown().contains("确定要退出游戏吗?"));
		tv.play("r1+select");
		assertTrue(tv.shown().contains("确定要退出游戏吗?"));
		tv.play("ok");
		assertNull(tv.activity());
		// Ending through the dialog leaves RESULT_CANCELED, whereas running out of time sets 7.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
	}

	@Test
	public void theSendThreadEndsWithThePlayer() throws Exception {
		play(3600);
		// Read while the player is still open, since tv.activity() is null once it has finished.
		Thread send = ReflectionHelpers.getField(player, "sendThread");
		tv.play("back", "ok");
		assertNull(tv.activity());
		// The bounded join turns a thread that never stops into a failed assertion instead of a
		// hung test.
		send.join(2000);
		assertFalse(send.isAlive());
	}

	@Test
	public void theLastMinutesAreToldAndAtZeroThePlayerEndsWithResultSeven() throws Exception {
		play(60);
		tv.play("wait 1");
		assertTrue(tv.overlays(), tv.overlays().contains("当前剩余时间还剩2分钟，请及时存档以防记录丢失"));
		// A minute later the time is used up and the out-of-time notice shows; after 300 ms the
		// player has ended with result code 7.
		later(Duration.ofSeconds(60));
		assertTrue(tv.overlays().contains("游戏时间不足"));
		tv.pass(300);
		assertNull(tv.activity());
		assertEquals(7, shadowOf(player).getResultCode());
	}

	@Test
	public void threeMinutesWithoutInputShowTheTimeoutDialogAndTheGameEndsWhenItRunsOut() throws Exception {
		play(3600);
		// Three idle minutes open the timeout dialog, and 30 more seconds end the game with no key
		// pressed.
		later(Duration.ofMinutes(3));
		tv.pass(100);
		assertTrue(tv.shown().contains("您长时间没有操作，游戏即将退出"));
		later(Duration.ofSeconds(30));
		tv.pass(300);
		assertNull(tv.activity());
	}
}
