/*
 * Drives one whole session and prints each result, taking its inputs from system properties. It
 * sets up the activity and prints sound events, then loads the text and the texture and deletes
 * that texture. It then applies the sound options and commands and moves the fake clock through a
 * pause, a resume and a full shutdown.
 */
package com.quadania.android;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: does the game's part under Robolectric, with input from system properties (text,
 * texture, options, commands). Run it with -Dtest=GameStart, as the README shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void run() throws Exception{
		// The audio device: every sound lasts one second and prepares in 10 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 10));
		ActivityController<PlayerActivity> activity = Robolectric.buildActivity(PlayerActivity.class).setup();
		SoundsManager.RegisterCallback(message -> System.out.println("event: " + message));
		// Runs the tasks that setup posted to the main looper before any assets are read.
		shadowOf(getMainLooper()).idle();

		System.out.println("text: " + FileManager.GetTextFromStreamingAssets(System.getProperty("text")));
		String texture = FileManager.GetTexturePointer(System.getProperty("texture"));
		System.out.println("texture: " + texture);
		// The GL id is the last space-separated field in both result forms, so "4 2 7" and "7"
		// both give 7.
		String[] parts = texture.split(" ");
		FileManager.DeleteTexture(Integer.parseInt(parts[parts.length - 1]));
		System.out.println("deleted texture " + parts[parts.length - 1]);

		SoundsManager.InitOptions(System.getProperty("options"));
		SoundsManager.ProcessCommands(System.getProperty("commands"));
		// 500 ms covers the 10 ms prepare, so the sounds are playing when the pause comes.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		activity.pause();
		System.out.println("paused");
		activity.resume();
		System.out.println("resumed");
		// Two seconds outlast the one-second sounds, so sounds that don't loop finish and send
		// their events before shutdown.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		activity.pause().stop().destroy();
		System.out.println("stopped");
	}
}
