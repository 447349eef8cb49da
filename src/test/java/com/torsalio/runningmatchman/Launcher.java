package com.torsalio.runningmatchman;

import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Starts the game with Robolectric standing in for the device, as `mvn test -Dtest=Launcher`:
 * the launcher activity on a landscape 1920x1080 screen, its surface created as the window would,
 * then a few seconds of running. Robolectric plays no sound and hands out no canvas, so nothing is
 * heard or drawn; the distance and the best are printed instead. Not a test: its name keeps it out
 * of `mvn test`. The tests start the game through its launch and createSurface.
 */
@RunWith(RobolectricTestRunner.class)
// 1920x1080 px at mdpi, where the pictures keep their sizes; "large", as a phone's screen, since
// Android opens no options panel on an xlarge one.
@Config(qualifiers = "w1920dp-h1080dp-large-land")
public class Launcher {
	/** Starts MainActivity as the device would; its Ground has no surface yet. */
	static ActivityController<MainActivity> launch() {
		// Without media info Robolectric's MediaPlayer.create returns null.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	static Ground ground(MainActivity activity) {
		return (Ground) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Tells Ground that its surface is created, as the window would; that starts the game thread. */
	static void createSurface(Ground ground) {
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(ground)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	@Test
	public void play() throws InterruptedException {
		MainActivity activity = launch().get();
		Ground ground = ground(activity);
		createSurface(ground);
		Thread.sleep(3000);
		System.out.println("Distance: " + ground.getResult() + "m");
		System.out.println("Best: " + activity.getSharedPreferences("best", 0).getInt("best", 0) + "m");
	}
}
