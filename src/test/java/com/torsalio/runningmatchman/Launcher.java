package com.torsalio.runningmatchman;

import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Starts the game with Robolectric standing in for the device, as `mvn test -Dtest=Launcher`:
 * the launcher activity on a landscape 1920x1080 screen, its surface created as the window would,
 * then a few seconds of running. Robolectric plays no sound and hands out no canvas, so nothing is
 * heard or drawn; the distance and the best are printed instead. Not a test: its name keeps it out
 * of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land")
public class Launcher {
	@Test
	public void play() throws InterruptedException {
		// Without media info Robolectric's MediaPlayer.create returns null.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Ground ground = (Ground) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(ground)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Thread.sleep(3000);
		System.out.println("Distance: " + ground.getResult() + "m");
		System.out.println("Best: " + activity.getSharedPreferences("best", 0).getInt("best", 0) + "m");
	}
}
