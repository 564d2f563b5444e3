package com.ralveria.cloudgameclient.player;

import android.content.Intent;

import com.ralveria.stub.TvRunner;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The input tests' session: the player as GameClient.playGame starts it, streaming from the game server stand-in. */
class InputSession {
	/**
	 * Launches the player, then waits at most 200 × 50 ms = 10 s until the game server counts a
	 * new session and has received "start".
	 */
	static TvRunner play() throws Exception {
		GamePadManager.getInstance(RuntimeEnvironment.getApplication()).reset(); // process-wide: no pads of earlier tests
		int sessions = TvRunner.game.sessions();
		TvRunner tv = new TvRunner().launch(new Intent(RuntimeEnvironment.getApplication(), PlayerActivitySW.class)
				.putExtra("url", TvRunner.catalogue.baseUrl() + "play?id=1&src=bj01&bit=4000").putExtra("time", 3660)
				.putExtra("tips", new String[] {"tip"}).putExtra("decodeType", 0));
		for (int i = 0; i < 200 && (TvRunner.game.sessions() == sessions || !TvRunner.game.received().contains("start")); i++) {
			tv.pass(50);
		}
		return tv;
	}

	/** The input packets of the session that start with one of these words, as the game server printed them. */
	static List<String> input(String... kinds) {
		List<String> r = new ArrayList<>();
		for (String line : TvRunner.game.received()) {
			for (String kind : kinds) {
				if (line.startsWith(kind + " ")) r.add(line);
			}
		}
		return r;
	}

	static void end(TvRunner tv) throws Exception {
		// The 500 ms after finish give the player time to stop before the next test starts a
		// session.
		tv.activity().finish();
		tv.pass(500);
	}
}
