/*
 * Robolectric tests of SoundsManager, with shadow media players that last one second and prepare
 * in 10 ms. Setup creates two pools, fx with one source and music with two, and collects every
 * callback message in events. Each test sends JSON commands keyed by request id, moves the
 * main-looper clock with run, and then inspects the pooled MediaPlayer or the events. The order
 * matters because players start only after the clock passes the prepare delay.
 */
package com.quadania.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class SoundsManagerTest {
	/**
	 * Callback messages in the order they were sent.
	 */
	List<String> events = new ArrayList<String>();
	ActivityController<PlayerActivity> activity;

	@Before
	public void launch(){
		// The audio device: every sound lasts one second and prepares in 10 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 10));
		activity = Robolectric.buildActivity(PlayerActivity.class).setup();
		SoundsManager.InitOptions("{\"srcAmounts\":{\"fx\":1,\"music\":2}}");
		SoundsManager.RegisterCallback(events::add);
		// Flushes the tasks that setup and init posted before each test begins.
		run(0);
	}

	/**
	 * Builds one play command for beep.wav at volume 0.5; loop is the string "YES" or "NO", not a
	 * boolean.
	 */
	static String play(String uuid, String pool, String loop){
		return "{\"" + uuid + "\":{\"play\":{\"fileName\":\"beep.wav\",\"playerName\":\"" + pool
				+ "\",\"volume\":0.5,\"loop\":\"" + loop + "\"}}}";
	}

	static MediaPlayer player(String pool, String uuid){
		// Finds the player by pool and request id; it is null once the sound is removed.
		return SoundsManager.GetInstance()._controller.PlayerForName(pool)._mediaPlayers.get(uuid);
	}

	/**
	 * Moves the fake main-looper clock, which drives both the prepare and the completion of the
	 * shadow players.
	 */
	static void run(long millis){
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void initOptionsReplacesPoolsAndStopsPlayingSounds(){
		SoundsManager.ProcessCommands(play("u4", "music", "YES"));
		// 20 ms is past the 10 ms prepare delay, so the player has started.
		run(20);
		MediaPlayer playing = player("music", "u4");
		assertEquals(State.STARTED, shadowOf(playing).getState());

		// Re-initialising releases the playing sound (END) and rebuilds the pools from the new map
		// only, so music no longer exists.
		SoundsManager.InitOptions("{\"srcAmounts\":{\"fx\":2}}");

		assertEquals(State.END, shadowOf(playing).getState());
		assertEquals(2, SoundsManager.GetInstance()._controller.PlayerForName("fx")._maxSources);
		assertNull(SoundsManager.GetInstance()._controller.PlayerForName("music"));

		// Malformed options are logged under the SoundsManager tag instead of thrown.
		SoundsManager.InitOptions("{\"srcAmounts\":");
		assertFalse(ShadowLog.getLogsForTag("SoundsManager").isEmpty());
	}

	@Test
	public void playedSoundStartsThenEndsWithStopEvent(){
		SoundsManager.ProcessCommands(play("u1", "fx", "NO"));
		run(20);
		assertEquals(State.STARTED, shadowOf(player("fx", "u1")).getState());

		// After 1000 ms the one-second sound completes, sends a stop event and leaves the pool.
		run(1000);
		assertEquals(Arrays.asList("{\"stop\":\"u1\"}"), events);
		assertNull(player("fx", "u1"));
	}

	@Test
	public void fullOrUnknownPoolGivesStopThenError(){
		// fx holds one source, so u1 takes it and u2 is refused as busy; voice is no pool;
		// missing.wav cannot be opened. Each failure sends a stop for its id and then an error.
		SoundsManager.ProcessCommands(play("u1", "fx", "NO"));
		SoundsManager.ProcessCommands(play("u2", "fx", "NO"));
		SoundsManager.ProcessCommands(play("u3", "voice", "NO"));
		SoundsManager.ProcessCommands(play("u5", "music", "NO").replace("beep.wav", "missing.wav"));

		assertEquals(Arrays.asList("{\"stop\":\"u2\"}", "{\"error\":\"requestUID [u2] is busy\"}",
				"{\"stop\":\"u3\"}", "{\"error\":\"player not initialize\"}", "{\"stop\":\"u5\"}"), events.subList(0, 5));
		assertTrue(events.get(5), events.get(5).startsWith("{\"error\":\"can't create source for uid [u5]"));
	}

	@Test
	public void updatePauseAndStopCommandsReachThePlayer(){
		SoundsManager.ProcessCommands(play("u1", "music", "YES"));
		run(20);
		MediaPlayer mp = player("music", "u1");

		// Update sets both channels from one volume, so the left channel reads 0.25.
		SoundsManager.ProcessCommands("{\"u1\":{\"update\":{\"volume\":0.25,\"loop\":\"YES\"},\"listener\":{}}}");
		assertEquals(0.25f, shadowOf(mp).getLeftVolume(), 0f);
		SoundsManager.ProcessCommands("{\"u1\":{\"pause\":{\"pause\":true}}}");
		assertEquals(State.PAUSED, shadowOf(mp).getState());
		SoundsManager.ProcessCommands("{\"u1\":{\"pause\":{\"pause\":false}}}");
		assertEquals(State.STARTED, shadowOf(mp).getState());
		SoundsManager.ProcessCommands("{\"u1\":{\"stop\":{}}}");
		assertEquals(State.END, shadowOf(mp).getState());
	}

	@Test
	public void appPauseAndResumePauseAndResumeSounds(){
		SoundsManager.ProcessCommands(play("u1", "music", "YES"));
		run(20);

		MediaPlayer mp = player("music", "u1");

		// Pausing the activity pauses the playing sound, and resuming the activity restarts it.
		activity.pause();
		assertEquals(State.PAUSED, shadowOf(mp).getState());
		activity.resume();
		assertEquals(State.STARTED, shadowOf(mp).getState());
	}
}
