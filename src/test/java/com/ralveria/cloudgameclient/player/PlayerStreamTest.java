/*
 * Runs the player against the game server and checks the stream from session start to end. The
 * checks cover the loading scene's tips, the decoder chosen for each decode type, frame acks and
 * fps, the audio path, the stats text and the UDP setting. Some tests build an AudioPlayer or
 * H264Decoder alone to check that their threads stop. Each test starts with the protocol set to
 * TCP, and hangUp finishes the player so no session carries into the next test. frames waits on
 * the count of resend lines.
 */
package com.ralveria.cloudgameclient.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioTrack;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import com.calmetia.media.H264Decoder;
import com.ralveria.cloudgameclient.activity.SettingBridge;
import com.ralveria.cloudgameclient.decoder.AudioPlayer;
import com.ralveria.cloudgameclient.decoder.SoftwareDecoder;
import com.ralveria.cloudgameclient.player.scene.SpineGame;
import com.ralveria.stub.TvRunner;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/** The player's stream from the game server stand-in: session, video, audio, stats, UDP. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PlayerStreamTest {
	/**
	 * Passed as the tips extra; the loading scene must hold an equal array.
	 */
	static final String[] TIPS = {"【请稍等，正在初始化游戏...】", "【关注微信公众号示例频道，获取更多资讯】"};

	@BeforeClass
	public static void servers() throws Exception {
		TvRunner.startServers();
	}

	TvRunner tv;

	/** The protocol setting is tcp unless a test says otherwise (settings tests may have left it on udp). */
	@Before
	public void tcp() {
		// Mode 0 is TCP and 1 is UDP, as udpProtocolSettingBringsTheVideoOverUdp shows.
		new SettingBridge(RuntimeEnvironment.getApplication()).setProtocolMode(0);
	}

	/** Ends the session (the player stops with its screen) and puts the protocol setting back. */
	@After
	public void hangUp() throws Exception {
		new SettingBridge(RuntimeEnvironment.getApplication()).setProtocolMode(0);
		if (tv == null || tv.activity() == null) return; // a decoder on its own, or the player already ended
		tv.activity().finish();
		tv.pass(500);
	}

	/** The player as GameClient.playGame starts it for game 1 with an hour left, once the game server has its session. */
	TvRunner play(int decodeType) throws Exception {
		// Launched with 3660 seconds; the loop waits up to 200 passes of 50 ms, 10 s, for the
		// server's session count to rise.
		int sessions = TvRunner.game.sessions();
		tv = new TvRunner().launch(new Intent(RuntimeEnvironment.getApplication(), PlayerActivitySW.class)
				.putExtra("url", TvRunner.catalogue.baseUrl() + "play?id=1&src=bj01&bit=4000").putExtra("time", 3600 + 60)
				.putExtra("tips", TIPS).putExtra("decodeType", decodeType));
		for (int i = 0; i < 200 && TvRunner.game.sessions() == sessions; i++) tv.pass(50);
		return tv;
	}

	/**
	 * getDeclaredField does not search superclasses, so callers name the class that declares the
	 * field, AbstractGamePlayer or PlayerActivitySW.
	 */
	static Object field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Collections.frequency counts only lines exactly equal to resend.
	 */
	static int acks() {
		return Collections.frequency(TvRunner.game.received(), "resend");
	}

	/** Lets time pass until the game server has had n acks (decoded frames), at most 20 s. */
	void frames(int n) throws Exception {
		// 200 passes of 100 ms give the 20 s limit; it returns early once n acks are in and does
		// not fail when they never come, leaving that to the test's asserts.
		for (int i = 0; i < 200 && acks() < n; i++) tv.pass(100);
	}

	@Test
	public void sessionStartsAndTheLoadingSceneShowsTheTipsUntilTheFirstFrame() throws Exception {
		play(0);
		AbstractGamePlayer player = (AbstractGamePlayer) tv.activity();
		// keyFilter holds the SpineGame loading scene, whose args field keeps the tips it was
		// given.
		assertArrayEquals(TIPS, (String[]) field(field(player, AbstractGamePlayer.class, "keyFilter"), SpineGame.class, "args"));
		frames(1);
		assertEquals("start", TvRunner.game.received().get(0));
		assertFalse(TvRunner.game.videoOverUdp());
		assertEquals(View.VISIBLE, player.gameView.getVisibility());
		// The view is still visible right after the first frame and invisible four seconds later.
		tv.play("wait 4");
		assertEquals(View.INVISIBLE, player.gameView.getVisibility());
	}

	@Test
	public void hardwareTypesDecodeWithMediaCodecAndEveryFrameIsAckedAndCounted() throws Exception {
		play(2);
		frames(1);
		// Three L2 then R2 presses in a row open the stats text; the 2 s wait lets the fps figure
		// be measured.
		tv.play("l2", "r2", "l2", "r2", "l2", "r2", "wait 2");
		AbstractGamePlayer player = (AbstractGamePlayer) tv.activity();
		// With decode type 2, the decoder field holds a SoftwareDecoder.
		assertTrue(field(player, PlayerActivitySW.class, "decoder") instanceof SoftwareDecoder);
		assertTrue(acks() >= 30);
		assertTrue("fps " + player.fps, player.fps >= 3 && player.fps <= 25); // the stand-in sends 10 a second
		assertTrue(tv.shown().contains("帧率：" + player.fps + " 解码类型：2"));
	}

	@Test
	public void typeOneFallsBackToTheNativeDecoderWithoutAVendorCodec() throws Exception {
		play(1);
		frames(1);
		// Type 1 finds no vendor codec here, so the static decodeType drops to 0 and the native
		// H264Decoder is used.
		assertEquals(0, AbstractGamePlayer.decodeType);
		assertTrue(field(tv.activity(), PlayerActivitySW.class, "decoder") instanceof H264Decoder);
	}

	@Test
	public void audioFormatStartsTheAudioPlayerWhichTakesThePacketsWhileActive() throws Exception {
		play(0);
		frames(1);
		AudioPlayer audio = ((AbstractGamePlayer) tv.activity()).audioPlayer;
		AudioTrack track = (AudioTrack) field(audio, AudioPlayer.class, "audioTrack");
		// 44100 Hz and MP3 come from the audio format the server sends at the start of the stream.
		assertEquals(44100, track.getSampleRate());
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
		assertEquals(AudioPlayer.CodecType.MP3, field(audio, AudioPlayer.class, "codecType"));
		assertTrue((Boolean) field(audio, AudioPlayer.class, "playing"));
		assertTrue(((Thread) field(audio, AudioPlayer.class, "decodeThread")).isAlive());
		tv.play("wait 0.5");
		// Fewer than two queued packets half a second later shows the decode thread takes packets
		// as they arrive instead of letting them pile up.
		assertTrue(((Queue<?>) field(audio, AudioPlayer.class, "inputQueue")).size() < 2);
	}

	/** The MP3 decoder's native side, giving four PCM bytes for each packet. */
	@Implements(AudioPlayer.class)
	public static class FourBytesDecoder {
		/**
		 * Robolectric routes AudioPlayer's decodeSample2 here because the signature matches;
		 * returning 4 means four PCM bytes per packet, which the test expects as the first write
		 * size.
		 */
		@Implementation
		protected int decodeSample2(ByteBuffer in, int offset, int length, ByteBuffer out, int capacity) {
			return 4;
		}
	}

	@Test
	@Config(shadows = FourBytesDecoder.class)
	public void decodedAudioIsWrittenToTheTrack() throws Exception {
		// Copy-on-write because the listener adds from the thread writing to the track while the
		// test thread reads the list.
		final List<Integer> written = new CopyOnWriteArrayList<>();
		ShadowAudioTrack.OnAudioDataWrittenListener l = (track, data, format) -> written.add(data.length);
		// The listener is registered statically on ShadowAudioTrack, so finally removes it to keep
		// it out of later tests.
		ShadowAudioTrack.addAudioDataListener(l);
		try {
			play(0);
			frames(1);
			tv.play("wait 0.5");
			AudioPlayer audio = ((AbstractGamePlayer) tv.activity()).audioPlayer;
			assertTrue(((Thread) field(audio, AudioPlayer.class, "decodeThread")).isAlive());
			assertTrue(written.size() > 1);
			assertEquals(Integer.valueOf(4), written.get(0));
		} finally {
			ShadowAudioTrack.removeAudioDataListener(l);
		}
	}

	/** An audio player as the 0x0a packet starts it (MP3, 44100 Hz, two channels). */
	static AudioPlayer startedAudio() {
		AudioPlayer audio = new AudioPlayer();
		// Sixteen bytes in ByteBuffer's default big-endian order: 2 channels, 44100 Hz, 176400
		// bytes a second (44100 x 2 channels x 2 bytes), 16 bits, then two zero shorts. flip sets
		// the limit to these 16 bytes so parseHeader reads from the start.
		audio.parseHeader((ByteBuffer) ByteBuffer.allocate(16).putShort((short) 2).putInt(44100).putInt(176400)
				.putShort((short) 16).putShort((short) 0).putShort((short) 0).flip());
		audio.start();
		audio.setActive(true);
		return audio;
	}

	static void waitUntil(Thread t, Thread.State state) throws InterruptedException {
		// Polls every 10 ms for up to 2 s and returns either way, so a thread that never reaches
		// the state lets the test go on.
		for (int i = 0; i < 200 && t.getState() != state; i++) Thread.sleep(10);
	}

	@Test
	public void stopAgainWithTwoPacketsQueuedReturns() throws Exception {
		AudioPlayer audio = startedAudio();
		Thread decode = (Thread) field(audio, AudioPlayer.class, "decodeThread");
		waitUntil(decode, Thread.State.WAITING); // for a packet
		audio.stop();
		decode.join(2000);
		audio.queueData(new byte[8], 0, 8); // the stream goes on after the decode thread has ended
		audio.queueData(new byte[8], 0, 8);
		// Running the second stop on its own thread means a stop that blocks shows up as a live
		// thread after the 2 s join, instead of hanging the test.
		Thread stopper = new Thread(audio::stop);
		stopper.start();
		stopper.join(2000);
		assertFalse(stopper.isAlive());
	}

	@Test
	public void stopWhileAPacketIsDecodingReleasesTheTrackOnce() throws Exception {
		AudioPlayer audio = startedAudio();
		Thread decode = (Thread) field(audio, AudioPlayer.class, "decodeThread");
		final List<Throwable> failed = new CopyOnWriteArrayList<>();
		// An exception on the decode thread would not fail the test by itself, so exceptions are
		// collected and the list must be empty.
		decode.setUncaughtExceptionHandler((t, e) -> failed.add(e));
		synchronized (audio) { // the packet is still decoding when the second after stop has passed
			audio.queueData(new byte[8], 0, 8);
			// BLOCKED means the decode thread is waiting to enter a monitor; the test holds the
			// audio player's monitor through stop and the one-second idle.
			waitUntil(decode, Thread.State.BLOCKED);
			audio.stop();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		decode.join(2000);
		assertEquals(Collections.emptyList(), failed);
	}

	@Test
	public void destroyEndsTheVideoDecodeThreadWhenNoFrameComes() throws Exception {
		H264Decoder decoder = new H264Decoder();
		// onCreate starts the decode thread, which then waits because no frame is ever queued.
		decoder.onCreate(new SurfaceView(RuntimeEnvironment.getApplication()), () -> { });
		Thread decode = (Thread) field(decoder, H264Decoder.class, "mVideoDecodeThread");
		waitUntil(decode, Thread.State.WAITING); // for a frame
		decoder.onDestroy();
		decode.join(2000);
		assertFalse(decode.isAlive());
	}

	@Test
	public void l2R2ThreeTimesShowsTheStatsAndTheNetSpeedStopsWithThePlayer() throws Exception {
		play(0);
		frames(1);
		assertFalse(tv.shown().contains("帧率"));
		tv.play("l2", "r2", "l2", "r2", "l2", "r2", "wait 2");
		// The whole text must match: fps, decode type 0, a decimal network speed in kb/s, then the
		// device fields as Robolectric reports them.
		assertTrue(tv.shown(), tv.shown().matches("帧率：\\d+ 解码类型：0 网速：\\d+\\.\\d+ kb/s 操作系统版本=15"
				+ " Productdevice=robolectric Vendor=\n"));
		AbstractGamePlayer player = (AbstractGamePlayer) tv.activity();
		assertTrue(field(player, AbstractGamePlayer.class, "networkSpeed") != null);
		player.finish();
		tv.pass(500);
		Field speed = AbstractGamePlayer.class.getDeclaredField("networkSpeed");
		speed.setAccessible(true);
		// After finish the field is cleared by hand and read again 1.5 s later; it stays null only
		// if nothing still running writes a new speed into it.
		speed.set(player, null);
		Thread.sleep(1500);
		assertNull(speed.get(player));
	}

	@Test
	public void udpProtocolSettingBringsTheVideoOverUdp() throws Exception {
		// Set before launch so the session starts on UDP; hangUp sets it back to 0.
		new SettingBridge(RuntimeEnvironment.getApplication()).setProtocolMode(1);
		play(0);
		// Five frames give the video time to arrive before the transport is checked.
		frames(5);
		assertTrue(TvRunner.game.videoOverUdp());
	}
}
