/*
 * Starts each wallpaper as the picker would, paints its frames through WallpaperHost, and checks
 * the picture, the sound and the settings shortcut against the stored preferences. raw/s1 and
 * raw/s2 have two solid-colour frames each. Counting the pixels of one colour therefore shows
 * which movie and which frame is on screen, and how much of it the drops or the icon cover. Most
 * cases write their settings before start; the reload case writes them during a run, and the
 * engine must rebuild from the change alone.
 */
package com.valdario;

import static com.valdario.WallpaperHost.HEIGHT;
import static com.valdario.WallpaperHost.WIDTH;
import static com.valdario.WallpaperHost.count;
import static com.valdario.WallpaperHost.drops;
import static com.valdario.WallpaperHost.paint;
import static com.valdario.WallpaperHost.player;
import static com.valdario.WallpaperHost.runFrames;
import static com.valdario.WallpaperHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.Christmas.Songs.Live.Wallpaper.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The four wallpapers as the picker starts them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpapersTest {

	/** The frames of raw/s1 and raw/s2, 500 ms each. */
	static final int S1_FIRST = 0xFF1B5E20, S1_SECOND = 0xFFB71C1C, S2_FIRST = 0xFF0D47A1, S2_SECOND = 0xFFF9A825;
	/**
	 * 320 * 480 = 153600 pixels; 8/10 of that is 122880.
	 */
	static final int ALL = WIDTH * HEIGHT;

	SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = WallpaperHost.setUp();
	}

	@Test
	public void gifDropsSoundShowsTheChosenGifWithDropsAndPlaysTheSound() {
		// bg2 selects raw/s2, and no sound is stored, so the default sound_1 plays.
		prefs.edit().putString("optionBackground", "bg2").putFloat("volume", 0.5f).commit();
		WallpaperService.Engine engine = start(GifDropsSoundWallpaperActivity.class);

		Bitmap first = paint(engine);
		assertTrue(count(first, S2_FIRST) > ALL * 8 / 10);
		// Below ALL because drops are painted over the movie.
		assertTrue("drops cover part of it", count(first, S2_FIRST) < ALL);
		// 600 ms is past the first frame's 500 ms, so the movie's second frame is showing.
		runFrames(600);
		assertTrue("the movie clock moved on", count(paint(engine), S2_SECOND) > ALL * 8 / 10);
		assertEquals(1 + 27, drops(engine).size());

		MediaPlayer player = player(engine);
		assertTrue(player.isPlaying());
		assertEquals(R.raw.sound_1, shadowOf(player).getSourceResId());
		assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0f);
	}

	@Test
	public void gifDropsShowsTheGifWithDrops() {
		// No background is stored, so raw/s1 shows.
		WallpaperService.Engine engine = start(GifDropsWallpaperActivity.class);

		Bitmap first = paint(engine);
		assertTrue(count(first, S1_FIRST) > ALL * 8 / 10);
		assertTrue(count(first, S1_FIRST) < ALL);
		runFrames(600);
		assertTrue(count(paint(engine), S1_SECOND) > ALL * 8 / 10);
		assertEquals(1 + 27, drops(engine).size());
	}

	@Test
	public void gifCleanSoundShowsTheGifAndSettingsIconAndPlaysTheSound() {
		prefs.edit().putString("optionSound", "sound_2").putFloat("volume", 0.25f).commit();
		WallpaperService.Engine engine = start(GIFCleanSoundWallpaperActivity.class);

		Bitmap first = paint(engine);
		// Only the icon covers the movie here, so the share must be above 90%. Pixel (45, 75) lies
		// 40 px right of and 20 px below the icon's corner at (5, 55).
		assertTrue(count(first, S1_FIRST) > ALL * 9 / 10);
		assertTrue("the settings icon, drawn at (5, 55)", first.getPixel(45, 75) != S1_FIRST);
		runFrames(600);
		assertTrue(count(paint(engine), S1_SECOND) > ALL * 9 / 10);

		MediaPlayer player = player(engine);
		assertTrue(player.isPlaying());
		assertEquals(R.raw.sound_2, shadowOf(player).getSourceResId());
		assertEquals(0.25f, shadowOf(player).getLeftVolume(), 0f);
	}

	@Test
	public void gifCleanShowsTheChosenGifAlone() {
		prefs.edit().putString("optionBackground", "bg2").commit();
		WallpaperService.Engine engine = start(GIFCleanWallpaperActivity.class);

		// Every pixel matches, because nothing is drawn over the movie.
		assertEquals(ALL, count(paint(engine), S2_FIRST));
		runFrames(600);
		assertEquals(ALL, count(paint(engine), S2_SECOND));
		// 1100 ms in total is past the 1000 ms movie, so the first frame is showing again.
		runFrames(500);
		assertEquals("the movie loops", ALL, count(paint(engine), S2_FIRST));
	}

	@Test
	public void aTapInTheTopLeftCornerOpensTheSettingsWhileTheShortcutIsOn() {
		// GIFCleanWallpaperActivity is left out of this test.
		for (Class<? extends WallpaperService> type : List.of(GifDropsSoundWallpaperActivity.class,
				GifDropsWallpaperActivity.class, GIFCleanSoundWallpaperActivity.class)) {
			// With the store cleared, optionSettings is unset, and the tap below shows that unset
			// counts as on.
			prefs.edit().clear().commit();
			WallpaperService.Engine engine = start(type);
			engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40, 70, 0));
			assertEquals(type + ": nothing stored yet", WallpaperSettings.class.getName(),
					nextStartedActivity().getComponent().getClassName());
			prefs.edit().putBoolean("optionSettings", true).commit();

			// Only ACTION_UP opens the screen; a press by itself starts nothing.
			engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 60, 0));
			assertNull(type + ": a press alone", nextStartedActivity());
			engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 60, 0));
			Intent started = nextStartedActivity();
			assertEquals(type.getName(), WallpaperSettings.class.getName(), started.getComponent().getClassName());
			// The flag is needed to start an activity from a service's context.
			assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

			// (200, 300) lies outside the top-left corner.
			engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 300, 0));
			assertNull(type + ": elsewhere", nextStartedActivity());

			prefs.edit().putBoolean("optionSettings", false).commit();
			engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 60, 0));
			assertNull(type + ": shortcut off", nextStartedActivity());
		}
	}

	@Test
	public void aSettingChangedWhileRunningReloadsTheWallpaper() {
		WallpaperService.Engine engine = start(GifDropsSoundWallpaperActivity.class);
		MediaPlayer first = player(engine);

		prefs.edit().putString("optionBackground", "bg2").commit();
		// The change reaches the engine on commit: the frame is painted with no restart.
		assertTrue(count(paint(engine), S2_FIRST) > ALL * 8 / 10);

		prefs.edit().putString("optionRainDropsDensity", "low").commit();
		assertEquals(1 + 7, drops(engine).size());

		prefs.edit().putBoolean("soundEnabled", false).commit();
		// Turning sound off stops the player.
		assertFalse(player(engine).isPlaying());

		prefs.edit().putBoolean("soundEnabled", true).putString("optionSound", "sound_2").commit();
		// Changing the sound builds a new player for sound_2. The test makes the engine visible
		// again before checking that it plays.
		MediaPlayer second = player(engine);
		assertNotSame(first, second);
		assertEquals(R.raw.sound_2, shadowOf(second).getSourceResId());
		engine.onVisibilityChanged(true);
		assertTrue(second.isPlaying());

		for (Class<? extends WallpaperService> type : WallpaperRulesTest.FOUR) {
			WallpaperService.Engine closed = start(type);
			List<RainDrop> built = drops(closed);
			closed.onDestroy();
			// The class name makes the stored value different on each loop, so every commit is a
			// real change.
			prefs.edit().putString("optionRainDropsSpeed", type.getName()).commit();
			// The list is the same object, so the destroyed engine did not rebuild its drops.
			assertSame(type + ": a closed engine stops listening", built, drops(closed));
		}
	}

	/**
	 * Each call takes the next recorded start off the queue, or null if none is left, so a check
	 * never sees an earlier start.
	 */
	private static Intent nextStartedActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
