/*
 * Robolectric tests of PlayerActivity. The first test checks that the manifest's launcher opens
 * it, and that setup both registers the activity as the instance and hands its application context
 * to FileManager. The second shows that a child activity's result reaches its listener only for a
 * registered request code and RESULT_OK. The third shows that UnityCallback moves work from
 * another thread onto the main looper.
 */
package com.quadania.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
	@Test
	public void launcherStartsPlayerActivityAndFileManagerContext(){
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest's launcher entry.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(PlayerActivity.class.getName(), launch.getComponent().getClassName());

		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, launch).setup().get();

		assertSame(activity, PlayerActivity.GetInstance());
		// FileManager keeps the application context, not the activity itself.
		assertSame(activity.getApplicationContext(), FileManager.GetInstance()._context);
	}

	@Test
	public void childActivityResultReachesListenerOnlyWhenOk(){
		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		List<Intent> results = new ArrayList<Intent>();
		Intent pick = new Intent(Intent.ACTION_PICK);
		Intent data = new Intent("picked");

		// Registers the listener under request code 7 and starts the pick activity for a result.
		activity.StartChildActivity(results::add, 7, pick);
		assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		// A cancelled result for code 7 is dropped, and so is code 8, which has no listener, so
		// only the OK result carrying data is recorded.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, new Intent("cancelled"));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, data);
		activity.onActivityResult(8, Activity.RESULT_OK, new Intent("not registered"));
		shadowOf(getMainLooper()).idle();

		assertEquals(Arrays.asList(data), results);
	}

	@Test
	public void unityCallbackRunsOnMainThread() throws InterruptedException{
		Robolectric.buildActivity(PlayerActivity.class).setup();
		final Thread[] ranOn = new Thread[1];
		// The callback is handed over from a background thread; it runs only once the main looper
		// is idled after join, and so it runs on that looper's thread.
		Thread game = new Thread(() -> PlayerActivity.UnityCallback(() -> ranOn[0] = Thread.currentThread()));
		game.start();
		game.join();
		shadowOf(getMainLooper()).idle();

		assertSame(getMainLooper().getThread(), ranOn[0]);
	}
}
