/*
 * Checks the per-frame rules of the four engines' update loops, each engine being tested
 * separately. A single hand-built RainDrop is put in an engine's drop list and stepped directly.
 * running starts a wallpaper through WallpaperHost and swaps in the drop under test. steps calls
 * the engine's update once per 20 ms frame, so each expected number follows from the step sizes
 * that RainDrop's setters compute. FOUR, WITH_DROPS and WITH_SOUND choose which wallpapers a test
 * loops over: the density, speed and shared-player tests run only over the listed two.
 */
package com.valdario;

import static com.valdario.WallpaperHost.HEIGHT;
import static com.valdario.WallpaperHost.WIDTH;
import static com.valdario.WallpaperHost.drops;
import static com.valdario.WallpaperHost.player;
import static com.valdario.WallpaperHost.runFrames;
import static com.valdario.WallpaperHost.service;
import static com.valdario.WallpaperHost.start;
import static com.valdario.WallpaperHost.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The rules the four engines' loops rest on: each engine has its own copy of the loop. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperRulesTest {

	/**
	 * WallpapersTest also loops over this list.
	 */
	static final List<Class<? extends WallpaperService>> FOUR = List.of(GifDropsSoundWallpaperActivity.class,
			GifDropsWallpaperActivity.class, GIFCleanSoundWallpaperActivity.class, GIFCleanWallpaperActivity.class);
	static final List<Class<? extends WallpaperService>> WITH_DROPS = List.of(GifDropsSoundWallpaperActivity.class,
			GifDropsWallpaperActivity.class);
	static final List<Class<? extends WallpaperService>> WITH_SOUND = List.of(GifDropsSoundWallpaperActivity.class,
			GIFCleanSoundWallpaperActivity.class);

	SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = WallpaperHost.setUp();
	}

	/** A still 10x10 drop at (100, 460), built as the engines build theirs. */
	static RainDrop drop() {
		// Fading, scaling and rotation start switched off, so only fields that a test sets change
		// over a frame. The initial alpha 180, scale 1 and rotation 0 are what a respawn restores.
		// The fade step is 180 * 20 / 5000, which is 0 in integer arithmetic.
		RainDrop drop = new RainDrop(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		drop.setRandomPosition(false);
		drop.setMovement(false, 90, 5, 100, 460, true);
		drop.setFading(false, 5000, 180, 1);
		drop.setScaling(false, 5000, 1.0f, 0);
		drop.setRotation(false, 2000, 0.0f, false);
		return drop;
	}

	/** The wallpaper running with this drop alone in its loop. */
	static WallpaperService.Engine running(Class<? extends WallpaperService> type, RainDrop drop) {
		WallpaperService.Engine engine = start(type);
		// drops returns the engine's own list, so after this the loop touches only the drop under
		// test.
		drops(engine).clear();
		drops(engine).add(drop);
		return engine;
	}

	static void steps(WallpaperService.Engine engine, int frames) {
		for (int i = 0; i < frames; i++) {
			step(engine);
		}
	}

	@Test
	public void aDropLeavingTheScreenRespawnsWithItsInitialLook() {
		for (Class<? extends WallpaperService> type : FOUR) {
			RainDrop back = drop();
			// Only the current values change; the initial rotation, scale and alpha kept from
			// drop() are 0, 1 and 180.
			back.moving = true;
			back.rotation = 45;
			back.scale = 0.5f;
			back.alpha = 20;
			WallpaperService.Engine engine = running(type, back);

			// Five frames of 5 px take y from 460 to 485, which is still within 480 plus the 10 px
			// bitmap. Rotation stays 45 because rotating is off.
			steps(engine, 5);
			assertEquals(type + ": still in, a bitmap's height past the bottom", 485, back.y, 0f);
			assertEquals(45, back.rotation, 0f);
			// This frame reaches 490, and the drop restarts at (100, 460) with its initial
			// rotation, scale and alpha.
			step(engine);
			assertEquals(type + ": back at its start", 460, back.y, 0f);
			assertEquals(100, back.x, 0f);
			assertEquals(0, back.rotation, 0f);
			assertEquals(1, back.scale, 0f);
			assertEquals(180, back.alpha);

			RainDrop random = drop();
			random.setRandomPosition(true);
			// Starting at y 1000 sends the drop off screen on the first step. With randomPosition
			// set, it lands at a random spot that leaves room for its 10 px bitmap.
			random.setMovement(true, 90, 5, 100, 1000, true);
			step(running(type, random));
			assertTrue(type + ": somewhere inside", random.x >= 0 && random.x < WIDTH - 10 && random.y >= 0 && random.y < HEIGHT - 10);
		}
	}

	@Test
	public void scaleModesSnapOrSwingBetweenZeroAndOne() {
		// A duration of 100 ms gives a step of 20 / 100 = 0.2. Mode 0 moves one step toward the
		// other end: from 1 to 0.8, and from 0 to 0.2. Mode 2 at 1 restarts from 0 and grows one
		// step. Mode 1 at 0 restarts from 1 and shrinks one step.
		float[][] cases = { // mode, scale before, scale after one frame (step 0.2)
				{0, 1, 0.8f}, {2, 1, 0.2f}, {0, 0, 0.2f}, {1, 0, 0.8f}};
		for (Class<? extends WallpaperService> type : FOUR) {
			for (float[] c : cases) {
				RainDrop drop = drop();
				drop.setScaling(true, 100, c[1], (int) c[0]);
				step(running(type, drop));
				assertEquals(type + " mode " + c[0] + " from " + c[1], c[2], drop.scale, 1e-5f);
			}
		}
	}

	@Test
	public void fadeModesSnapOrSwingBetweenZeroAndTheInitialAlpha() {
		for (Class<? extends WallpaperService> type : FOUR) {
			// 200 over 2500 ms steps 1 a frame: out over about 199 frames, then back to 200.
			RainDrop out = drop();
			// The step is 200 * 20 / 2500 = 4000 / 2500, which integer division makes 1 rather
			// than 1.6.
			out.setFading(true, 2500, 200, 1);
			WallpaperService.Engine engine = running(type, out);
			step(engine);
			assertEquals(type.getName(), 199, out.alpha);
			steps(engine, 198);
			assertEquals(1, out.alpha);
			// Mode 1 does not turn back up at the bottom: from 1, the next frame starts over from
			// the initial 200.
			step(engine);
			assertEquals(199, out.alpha);

			RainDrop in = drop();
			// Mode 2 fades in: starting at the top, it restarts from 0 and steps up once, to 1.
			in.setFading(true, 2500, 200, 2);
			step(running(type, in));
			assertEquals(type + ": mode 2 restarts from 0", 1, in.alpha);

			RainDrop swing = drop();
			swing.setFading(true, 2500, 200, 0);
			engine = running(type, swing);
			// Mode 0 reverses at the bottom instead of restarting, so after 200 frames the alpha
			// is just above 0 and climbing.
			steps(engine, 200);
			assertEquals(type + ": mode 0 turns back up", 2, swing.alpha);
		}
	}

	@Test
	public void aBlinkingDropJumpsOncePerInterval() {
		for (Class<? extends WallpaperService> type : FOUR) {
			RainDrop drop = drop();
			// The drop starts off screen and is set to move, so only a blink can bring it inside,
			// and a blinking drop must not fall.
			drop.setMovement(true, 90, 5, -1000, -1000, true);
			drop.blinking = true;
			drop.blinkInterval = 100;
			WallpaperService.Engine engine = running(type, drop);

			step(engine);
			assertTrue(type + ": jumped inside", drop.x >= 0 && drop.x < WIDTH && drop.y >= 0 && drop.y < HEIGHT);
			float x = drop.x, y = drop.y;
			steps(engine, 4);
			assertEquals(type + ": neither moves nor jumps before the interval", x, drop.x, 0f);
			assertEquals(y, drop.y, 0f);
			// blinkTimer counts down 20 a frame. The first frame's jump leaves 80, the next four
			// frames bring it to 0, and the frame after that jumps and leaves 80 again.
			assertEquals(0, drop.blinkTimer);
			// Pushing x out again means that any x of 0 or more proves a new jump.
			drop.x = -1000;
			step(engine);
			assertTrue(type + ": jumped again", drop.x >= 0);
			assertEquals(80, drop.blinkTimer);
		}
	}

	@Test
	public void turningTheScreenDoublesEachStartXOnceAndFitsTheMovieToTheNewSize() {
		for (Class<? extends WallpaperService> type : FOUR) {
			RainDrop drop = drop();
			WallpaperService.Engine engine = running(type, drop);

			// Swapping the sides to 480x320 doubles startX and x from 100 to 200. A second
			// landscape call leaves them at 200, and portrait brings them back to 100.
			engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, HEIGHT, WIDTH);
			assertEquals(type + ": landscape", 200, drop.startX, 0f);
			assertEquals(200, drop.x, 0f);
			engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, HEIGHT, WIDTH);
			assertEquals(type + ": landscape again", 200, drop.startX, 0f);
			// The movie and its vertical scale are private to the engine, so they are read by
			// reflection. Scaled, the movie's height must match the new height of 320 to within
			// half a pixel.
			Movie movie = ReflectionHelpers.getField(engine, "movie");
			float scaleY = ReflectionHelpers.getField(engine, "scaleY");
			assertEquals(type + ": the movie fits the landscape height", WIDTH, scaleY * movie.height(), 0.5f);
			engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, WIDTH, HEIGHT);
			assertEquals(type + ": portrait", 100, drop.startX, 0f);
			assertEquals(100, drop.x, 0f);
			engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, WIDTH, HEIGHT);
			assertEquals(type + ": portrait again", 100, drop.startX, 0f);
		}
	}

	@Test
	public void densityShortcutAndDropsSettingsChooseTheDrops() {
		for (Class<? extends WallpaperService> type : WITH_DROPS) {
			// clear drops keys left by the last loop, so each start sees only the values written
			// here. Low density gives 7 drops and high gives 54, each plus the settings icon.
			prefs.edit().clear().putString("optionRainDropsDensity", "low").commit();
			assertEquals(type.getName(), 1 + 7, drops(start(type)).size());
			prefs.edit().putString("optionRainDropsDensity", "high").commit();
			assertEquals(1 + 54, drops(start(type)).size());
			prefs.edit().putBoolean("optionSettings", false).commit();
			assertEquals("no settings icon", 54, drops(start(type)).size());
			// With drops off the list is empty, with no settings icon either.
			prefs.edit().putBoolean("Raindrops", false).commit();
			assertEquals("drops off", 0, drops(start(type)).size());
		}
	}

	@Test
	public void speedSettingSetsHowFarMovingDropsFallEachFrame() {
		String[] speeds = {"slow", "normal", "fast"};
		for (Class<? extends WallpaperService> type : WITH_DROPS) {
			for (int s = 0; s < speeds.length; s++) {
				prefs.edit().putString("optionRainDropsSpeed", speeds[s]).commit();
				WallpaperService.Engine engine = start(type);
				RainDrop falling = null;
				for (RainDrop drop : drops(engine)) {
					if (drop.moving) {
						// density 1: a drop's own part rounds to 0 or 1, the setting adds 0, 2 or 4
						assertTrue(type + " " + speeds[s] + ": " + drop.speed, drop.speed == 2 * s || drop.speed == 2 * s + 1);
						// Keeps the first moving drop that is still inside after one step, so that
						// the step moves it rather than respawning it.
						falling = falling == null && drop.y + drop.speed < HEIGHT ? drop : falling;
					}
				}
				float y = falling.y;
				step(engine);
				// One frame adds exactly speed to y.
				assertEquals(y + falling.speed, falling.y, 0f);
			}
		}
	}

	@Test
	public void theSharedPlayerFollowsTheVisibleEngines() {
		for (Class<? extends WallpaperService> type : WITH_SOUND) {
			WallpaperService.Engine home = start(type);
			// A second engine on the same service, sharing that service's player.
			WallpaperService.Engine preview = start(service(home));
			assertTrue(type.getName(), player(home).isPlaying());

			// the host shows the preview; hiding the home screen keeps the sound for it
			ReflectionHelpers.setField(preview, "mReportedVisible", true);
			home.onVisibilityChanged(false);
			assertTrue(type + ": the preview is still visible", player(home).isPlaying());
			ReflectionHelpers.setField(preview, "mReportedVisible", false);
			preview.onVisibilityChanged(false);
			assertFalse(type + ": nothing visible", player(home).isPlaying());
			home.onVisibilityChanged(true);
			assertTrue(type + ": resumed", player(home).isPlaying());

			// closing the preview releases the shared player; the home screen's next frame makes a new one
			preview.onDestroy();
			assertNull(player(home));
			assertFalse(UIApplication.engines.contains(preview));
			// One 20 ms frame of the home engine builds and starts a new player.
			runFrames(20);
			assertTrue(type + ": playing again", player(home).isPlaying());
		}
	}
}
