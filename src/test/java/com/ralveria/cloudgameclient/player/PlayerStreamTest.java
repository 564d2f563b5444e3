package com.ralveria.cloudgameclient.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioTrack;
import android.view.View;

import com.calmetia.media.H264Decoder;
import com.ralveria.cloudgameclient.activity.SettingBridge;
import com.ralveria.cloudgameclient.decoder.AudioPlayer;
import com.ralveria.cloudgameclient.decoder.SoftwareDecoder;
import com.ralveria.cloudgameclient.player.scene.SpineGame;
import com.ralveria.stub.TvRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Queue;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The player's stream from the game server stand-in: session, video, audio, stats, UDP. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PlayerStreamTest {
	static final String[] TIPS = {"【请稍等，正在初始化游戏...】", "【关注微信公众号示例频道，获取更多资讯】"};

	@BeforeClass
	public static void servers() throws Exception {
		TvRunner.startServers();
	}

	TvRunner tv;

	/** The protocol setting is tcp unless a test says otherwise (settings tests may have left it on udp). */
	@Before
	public void tcp() {
		new SettingBridge(RuntimeEnvironment.getApplication()).setProtocolMode(0);
	}

	/** Ends the session (the player stops with its screen) and puts the protocol setting back. */
	@After
	public void hangUp() throws Exception {
		new SettingBridge(RuntimeEnvironment.getApplication()).setProtocolMode(0);
		tv.activity().finish();
		tv.pass(500);
	}

	/** The player as GameClient.playGame starts it for game 1 with an hour left, once the game server has its session. */
	TvRunner play(int decodeType) throws Exception {
		int sessions = TvRunner.game.sessions();
		tv = new TvRunner().launch(new Intent(RuntimeEnvironment.getApplication(), PlayerActivitySW.class)
				.putExtra("url", TvRunner.catalogue.baseUrl() + "play?id=1&src=bj01&bit=4000").putExtra("time", 3600 + 60)
				.putExtra("tips", TIPS).putExtra("decodeType", decodeType));
		for (int i = 0; i < 200 && TvRunner.game.sessions() == sessions; i++) tv.pass(50);
		return tv;
	}

	static Object field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static int acks() {
		return Collections.frequency(TvRunner.game.received(), "resend");
	}

	/** Lets time pass until the game server has had n acks (decoded frames), at most 20 s. */
	void frames(int n) throws Exception {
		for (int i = 0; i < 200 && acks() < n; i++) tv.pass(100);
	}

	@Test
	public void sessionStartsAndTheLoadingSceneShowsTheTipsUntilTheFirstFrame() throws Exception {
		play(0);
		AbstractGamePlayer player = (AbstractGamePlayer) tv.activity();
		assertArrayEquals(TIPS, (String[]) field(field(player, AbstractGamePlayer.class, "keyFilter"), SpineGame.class, "args"));
		frames(1);
		assertEquals("start", TvRunner.game.received().get(0));
		assertFalse(TvRunner.game.videoOverUdp());
		assertEquals(View.VISIBLE, player.gameView.getVisibility());
		tv.play("wait 4");
		assertEquals(View.INVISIBLE, player.gameView.getVisibility());
	}

	@Test
	public void hardwareTypesDecodeWithMediaCodecAndEveryFrameIsAckedAndCounted() throws Exception {
		play(2);
		frames(1);
		tv.play("l2", "r2", "l2", "r2", "l2", "r2", "wait 2");
		AbstractGamePlayer player = (AbstractGamePlayer) tv.activity();
		assertTrue(field(player, PlayerActivitySW.class, "decoder") instanceof SoftwareDecoder);
		assertTrue(acks() >= 30);
		assertTrue("fps " + player.fps, player.fps >= 3 && player.fps <= 25); // the stand-in sends 10 a second
		assertTrue(tv.shown().contains("帧率：" + player.fps + " 解码类型：2"));
	}

	@Test
	public void typeOneFallsBackToTheNativeDecoderWithoutAVendorCodec() throws Exception {
		play(1);
		frames(1);
		assertEquals(0, AbstractGamePlayer.decodeType);
		assertTrue(field(tv.activity(), PlayerActivitySW.class, "decoder") instanceof H264Decoder);
	}

	@Test
	public void audioFormatStartsTheAudioPlayerWhichTakesThePacketsWhileActive() throws Exception {
		play(0);
		frames(1);
		AudioPlayer audio = ((AbstractGamePlayer) tv.activity()).audioPlayer;
		AudioTrack track = (AudioTrack) field(audio, AudioPlayer.class, "audioTrack");
		assertEquals(44100, track.getSampleRate());
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
		assertEquals(AudioPlayer.CodecType.MP3, field(audio, AudioPlayer.class, "codecType"));
		assertTrue((Boolean) field(audio, AudioPlayer.class, "playing"));
		assertTrue(((Thread) field(audio, AudioPlayer.class, "decodeThread")).isAlive());
		tv.play("wait 0.5");
		assertTrue(((Queue<?>) field(audio, AudioPlayer.class, "inputQueue")).size() < 2);
	}

	@Test
	public void l2R2ThreeTimesShowsTheStats() throws Exception {
		play(0);
		frames(1);
		assertFalse(tv.shown().contains("帧率"));
		tv.play("l2", "r2", "l2", "r2", "l2", "r2", "wait 2");
		assertTrue(tv.shown(), tv.shown().matches("帧率：\\d+ 解码类型：0 网速：\\d+\\.\\d+ kb/s 操作系统版本=15"
				+ " Productdevice=robolectric Vendor=\n"));
	}

	@Test
	public void udpProtocolSettingBringsTheVideoOverUdp() throws Exception {
		new SettingBridge(RuntimeEnvironment.getApplication()).setProtocolMode(1);
		play(0);
		frames(5);
		assertTrue(TvRunner.game.videoOverUdp());
	}
}
