/*
 * Plays the game through Robolectric as a player would. Each test starts MainActivity via
 * Launcher, then reads and writes Ground's private fields by reflection and sends touches at fixed
 * points on the 1920x1080 screen. The game thread starts only when Launcher.createSurface fires
 * the surface callbacks, so a test sets counters or places obstacles first and then polls with
 * waitUntil for the thread to change state. Records live in the SharedPreferences file "best":
 * tests seed it before launch and read it after a run ends. stopRun pauses Ground after each test
 * that got as far as launching it.
 */
package com.torsalio.runningmatchman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;

import com.torsalio.runningmatchman.trap.Ghost;
import com.torsalio.runningmatchman.trap.GhostBoss;
import com.torsalio.runningmatchman.trap.Pit;
import com.torsalio.runningmatchman.trap.Railing;
import com.torsalio.runningmatchman.trap.Trap;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * What a player does in the game: MainActivity started as Launcher starts it, touches sent to
 * Ground where the game draws its buttons on a 1920x1080 screen. A run is set up by placing
 * obstacles in the game's own lists before the game thread starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-large-land")
public class GameJobsTest {
	private static final int FEET = 832; // the runner's bottom: 1080 / 2 + 1080 / 49 + 270
	/**
	 * These three are filled by launch and stay null until it runs.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private Ground ground;

	private void launch() {
		controller = Launcher.launch();
		activity = controller.get();
		ground = Launcher.ground(activity);
	}

	@After
	public void stopRun() {
		// ground is still null if launch threw, and then there is nothing to pause.
		if (ground != null) {
			ground.setPause();
		}
	}

	/**
	 * Reads a field declared on owner's own class only, since getDeclaredField skips superclasses;
	 * the unchecked cast lets the caller pick T, so a wrong guess fails as a ClassCastException
	 * where the result is used.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			// A missing or inaccessible field becomes an AssertionError, so helpers need no throws
			// clause.
			throw new AssertionError(e);
		}
	}

	private static void setField(Object owner, String name, Object value) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}

	/**
	 * Polls every 2 ms for up to 3 s of wall-clock time and fails with the message what once the
	 * deadline passes; the game thread changes the state, so a main-looper idle would not help
	 * here.
	 */
	private static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 3000;
		while (!condition.getAsBoolean()) {
			assertTrue(what, System.currentTimeMillis() < deadline);
			Thread.sleep(2);
		}
	}

	/**
	 * Only an ACTION_DOWN with event time 0 is dispatched, straight to ground and not through the
	 * window, with no matching ACTION_UP.
	 */
	private void touch(float x, float y) {
		ground.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/**
	 * Every play of the raw resource that Robolectric's shadow recorded on Ground's SoundPool, so
	 * the list size counts how often an action fired.
	 */
	private List<Playback> plays(int sound) {
		return shadowOf((SoundPool) field(ground, "soundPool")).getResourcePlaybacks(sound);
	}

	/**
	 * Mode 0 is MODE_PRIVATE.
	 */
	private static SharedPreferences stored() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("best", 0);
	}

	/** Runs until the obstacle, placed at the runner, ends the run at the given distance. */
	private void endRunAt(int distance, Trap obstacle) throws Exception {
		// Both distance counters are seeded before the thread starts, so the run ends at exactly
		// distance and the stored record can be checked against it.
		setField(ground, "result", distance);
		setField(ground, "countResult", distance + 0.5);
		// Ghosts go in the ghosts list and every other obstacle in traps; the explicit type
		// argument is needed because T cannot be inferred when the result is used for a call.
		this.<List<Trap>>field(ground, obstacle instanceof Ghost ? "ghosts" : "traps").add(obstacle);
		// The thread starts only now, with the obstacle already in place.
		Launcher.createSurface(ground);
		waitUntil("the run ends", () -> field(ground, "isEnd"));
		Thread.sleep(50); // isEnd is set just before end() saves the record
	}

	private static Railing railingAtTheRunner() {
		return new Railing(new Point(200, 810), 36, 135);
	}

	@Test
	public void startPlaysMusicRunsAndShowsTheStoredBest() throws InterruptedException {
		// commit writes synchronously, so the seed is stored before launch reads it.
		stored().edit().putInt("best", 42).commit();
		launch();
		MediaPlayer music = field(activity, "mediaPlayer");
		// The music is started and looping right after setup, before any surface exists.
		assertEquals(State.STARTED, shadowOf(music).getState());
		assertTrue(music.isLooping());
		Launcher.createSurface(ground);
		// A rising distance shows that the thread runs, and best must still be the seeded 42.
		waitUntil("the distance rises", () -> ground.getResult() > 0);
		assertEquals(42, (int) field(ground, "best"));
	}

	@Test
	public void jumpRisesHoversAndComesDownOnce() throws InterruptedException {
		launch();
		Launcher.createSurface(ground);
		RectF runner = field(ground, "rectF");
		// Two touches in the middle of the screen give one jump sound: the second touch lands
		// while the first jump is in the air.
		touch(960, 500);
		touch(960, 500);
		assertEquals(1, plays(R.raw.jump).size());
		// peak starts at the standing feet; a smaller y is higher on the screen.
		float peak = FEET;
		long peakSince = 0, peakUntil = 0;
		long deadline = System.currentTimeMillis() + 3000;
		// Samples the feet about every millisecond while isOnJump holds: peakSince is when the
		// lowest y first appeared and peakUntil the last sample still at it, so their difference
		// is the hover time.
		while ((boolean) field(ground, "isOnJump")) {
			assertTrue("the jump ends", System.currentTimeMillis() < deadline);
			float feet = runner.bottom;
			if (feet < peak) {
				peak = feet;
				peakSince = System.currentTimeMillis();
			}
			if (feet == peak) {
				peakUntil = System.currentTimeMillis();
			}
			Thread.sleep(1);
		}
		// The top is 0.2 of the 1080 px height above the feet: 832 - 216 = 616, within 1 px.
		assertEquals(FEET - 0.2 * 1080, peak, 1);
		assertTrue("hovers " + (peakUntil - peakSince) + " ms", peakUntil - peakSince >= 100);
		// The jump ends back on the ground.
		assertEquals(FEET, runner.bottom, 1);
	}

	@Test
	public void dartRemovesTheFrontGhostAndABossTakesThree() throws InterruptedException {
		launch();
		// (154, 927) is the throw button; the second touch falls inside the cooldown and throws
		// nothing.
		touch(154, 927);
		touch(154, 927);
		List<Fly> flies = field(ground, "flies");
		List<Ghost> ghosts = field(ground, "ghosts");
		assertEquals(1, flies.size());
		assertEquals(1, plays(R.raw.fly).size());
		Fly dart = flies.get(0);
		RectF runner = field(ground, "rectF");
		// The dart starts within the runner's horizontal span.
		assertTrue(dart.getX() > runner.left && dart.getX() < runner.right);
		// The ghost stands at the dart's own x.
		Ghost ghost = new Ghost(new Point(dart.getX(), 783), 120, 120);
		ghosts.add(ghost);
		Launcher.createSurface(ground);
		waitUntil("the dart removes the ghost", () -> !ghosts.contains(ghost));
		// The hit used up the dart, and the run did not end.
		assertTrue(flies.isEmpty());
		assertFalse(field(ground, "isEnd"));

		// The run is paused and given 50 ms before the lists are edited, so the thread is not
		// stepping them in between.
		ground.setPause();
		Thread.sleep(50);
		GhostBoss boss = new GhostBoss(new Point(1200, 783), 240, 240);
		// Index 0 makes the boss the front ghost.
		ghosts.add(0, boss);
		flies.add(new Fly(1200, dart.getY()));
		flies.add(new Fly(1200, dart.getY()));
		// (1840, 40) is the pause button; this second press continues the run.
		touch(1840, 40);
		waitUntil("two darts hit the boss", flies::isEmpty);
		// Two darts are gone and the boss is still alive.
		assertTrue(ghosts.contains(boss));
		ground.setPause();
		Thread.sleep(50);
		// The third dart starts at the boss's current x.
		flies.add(new Fly(boss.getPosition().x, dart.getY()));
		touch(1840, 40);
		waitUntil("the third dart kills the boss", () -> !ghosts.contains(boss));

		// Only after isThrowing clears does the throw button give a second fly sound.
		waitUntil("the cooldown ends", () -> !(boolean) field(ground, "isThrowing"));
		touch(154, 927);
		assertEquals("a dart again once the cooldown is over", 2, plays(R.raw.fly).size());
	}

	@Test
	public void obstaclesSpawnAtTheRightScrollLeftAndDropWhileThePaceQuickens() throws Exception {
		launch();
		List<Trap> traps = field(ground, "traps");
		List<Ghost> ghosts = field(ground, "ghosts");
		// A pit already past the left edge; when it is gone, passed obstacles have been dropped.
		Pit passed = new Pit(new Point(-300, 810), 270);
		traps.add(passed);
		// One step short of 10000 m: a boss's turn, with many obstacles at the quickest pace.
		setField(ground, "countResult", 9999.96);
		Launcher.createSurface(ground);
		waitUntil("obstacles spawn", () -> !traps.isEmpty() && !traps.contains(passed));
		ground.setPause();
		Thread.sleep(50);
		assertTrue(ghosts.stream().anyMatch(g -> g instanceof GhostBoss));
		for (Trap trap : traps) {
			// Each new obstacle appears in the right half of the 1920 px screen.
			assertTrue(trap.getPosition().x > 960 && trap.getPosition().x < 1920);
		}
		for (Ghost each : ghosts) {
			assertTrue(each.getPosition().x > 960 && each.getPosition().x < 1920);
		}
		// At this distance sleepTime is 15.
		assertEquals(15L, (long) field(ground, "sleepTime"));
	}

	@Test
	public void anObstacleEndsTheRunAndANewRecordIsSaved() throws Exception {
		launch();
		endRunAt(7, railingAtTheRunner());
		// One die sound for one ending.
		assertEquals(1, plays(R.raw.die).size());
		// Ending the run also pauses it.
		assertTrue(field(ground, "isOnPause"));
		Thread.sleep(100);
		// After a further 100 ms the distance still reads 7, and 7 replaced the best, which was
		// absent and so read as 0.
		assertEquals(7, ground.getResult());
		assertEquals(7, stored().getInt("best", 0));
	}

	@Test
	public void theFrontGhostEndsTheRunAndAShorterRunKeepsTheBest() throws Exception {
		stored().edit().putInt("best", 100).commit();
		launch();
		// A ghost at x 300 ends the run; 7 is below the stored 100, so the best stays 100.
		endRunAt(7, new Ghost(new Point(300, 783), 120, 120));
		assertEquals(100, stored().getInt("best", 0));
	}

	@Test
	public void dialogExitEndsTheProcessAndAgainStartsANewRun() throws Exception {
		launch();
		endRunAt(7, railingAtTheRunner());
		SecurityManager previous = System.getSecurityManager();
		// Refusing exit turns System.exit into a SecurityException that carries the status, so the
		// test process lives on; checkPermission allows everything else, including the later
		// restore.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission permission) {
			}
		});
		try {
			// (676, 792) is the Exit button of the end dialog.
			touch(676, 792);
			fail("Exit did not end the process");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored so that later code can exit normally.
			System.setSecurityManager(previous);
		}
		// (1260, 792) is the Again button.
		touch(1260, 792);
		assertANewRunAfterTheRecordOf7();
	}

	@Test
	public void activityInitRestartsTheRun() throws Exception {
		launch();
		endRunAt(7, railingAtTheRunner());
		activity.init();
		assertANewRunAfterTheRecordOf7();
	}

	private void assertANewRunAfterTheRecordOf7() throws InterruptedException {
		assertFalse(field(ground, "isEnd"));
		assertEquals(7, (int) field(ground, "best"));
		// Waiting for exactly 1, not just a distance above 0, shows the count restarted, since the
		// old run was already at 7.
		waitUntil("the new run goes on from 0", () -> ground.getResult() == 1);
	}

	@Test
	public void pauseButtonPausesAndContinuesTheRun() throws InterruptedException {
		launch();
		Launcher.createSurface(ground);
		touch(1840, 40);
		assertEquals(1, plays(R.raw.pause).size());
		// 50 ms for the thread to see the pause; after that, countResult must not move over 100
		// ms.
		Thread.sleep(50);
		double paused = field(ground, "countResult");
		Thread.sleep(100);
		assertEquals(paused, field(ground, "countResult"), 0);
		touch(1840, 40);
		assertEquals(2, plays(R.raw.pause).size());
		waitUntil("the run continues", () -> (double) field(ground, "countResult") > paused);
	}

	@Test
	public void soundButtonTurnsMusicAndEffectsOffAndOn() {
		launch();
		MediaPlayer music = field(activity, "mediaPlayer");
		// (1680, 40) is the sound button; idle runs the posted main-thread work, and END means the
		// music player was released.
		touch(1680, 40);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(State.END, shadowOf(music).getState());
		// One pause sound while muted, then sound comes back on with a new MediaPlayer.
		touch(1840, 40);
		touch(1680, 40);
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer again = field(activity, "mediaPlayer");
		assertNotSame(music, again);
		assertEquals(State.STARTED, shadowOf(again).getState());
		touch(1840, 40);
		List<Playback> pauseSounds = plays(R.raw.pause);
		// The muted pause sound played at volume 0 and the later one at a positive volume.
		assertEquals(0f, pauseSounds.get(0).leftVolume, 0);
		assertTrue(pauseSounds.get(1).leftVolume > 0);
	}

	@Test
	public void leavingPausesTheRunAndComingBackPlaysTheMusicOnFromItsPosition() {
		launch();
		Launcher.createSurface(ground);
		Thread game = field(ground, "thread");
		// Idling the main looper for 1200 ms advances the shadow player's clock, so the music
		// reaches a position of at least 1200.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		MediaPlayer music = field(activity, "mediaPlayer");
		int position = music.getCurrentPosition();
		// Stopping the activity and destroying the surface, as leaving the app would.
		controller.pause().stop();
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(ground)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
		assertTrue(field(ground, "isOnPause"));
		assertEquals(State.END, shadowOf(music).getState());
		controller.restart();
		Launcher.createSurface(ground);
		shadowOf(Looper.getMainLooper()).idle();
		// After restart and a new surface the same Thread object goes on, and the run stays
		// paused.
		assertSame("the same game thread goes on", game, field(ground, "thread"));
		assertTrue(field(ground, "isOnPause"));
		MediaPlayer again = field(activity, "mediaPlayer");
		assertEquals(State.STARTED, shadowOf(again).getState());
		assertTrue(position >= 1200);
		// The new player resumes at the saved position.
		assertEquals(position, again.getCurrentPosition());

		// A dialog over the game pauses it without stopping it.
		controller.resume().pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer afterDialog = field(activity, "mediaPlayer");
		assertEquals(State.STARTED, shadowOf(afterDialog).getState());
		assertEquals(position, afterDialog.getCurrentPosition());
		// Pause alone ends the music.
		controller.pause();
		assertEquals(State.END, shadowOf(afterDialog).getState());
	}

	@Test
	public void menuKeyOpensTheMenuWithSettings() throws ReflectiveOperationException {
		launch();
		View decor = activity.getWindow().getDecorView();
		// A down and an up of the menu key open the options panel.
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		// The window's private getPanelState, found by reflection, gives the options panel's state
		// with its isOpen and menu fields.
		Method panelState = activity.getWindow().getClass().getDeclaredMethod("getPanelState", int.class, boolean.class);
		panelState.setAccessible(true);
		Object panel = panelState.invoke(activity.getWindow(), Window.FEATURE_OPTIONS_PANEL, false);
		assertTrue(field(panel, "isOpen"));
		Menu menu = field(panel, "menu");
		assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
	}
}
