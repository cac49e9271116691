package com.valdario;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import android.media.MediaPlayer;

import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does for the wallpapers what the wallpaper picker does on a device: starts a service and its
 * engine, lets frames run, and hands the engine's own draw method a canvas over a bitmap.
 */
final class WallpaperHost {

	static final int WIDTH = 320, HEIGHT = 480;

	private WallpaperHost() {
	}

	/**
	 * The host's audio (every sound plays for a second) and no engines left from an earlier test;
	 * returns the preferences file that the services open and the settings screen writes.
	 */
	static SharedPreferences setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		UIApplication.engines.clear();
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static WallpaperService.Engine start(Class<? extends WallpaperService> type) {
		return start(Robolectric.setupService(type));
	}

	/** Another engine of a running service, as for the picker's preview beside the home screen. */
	static WallpaperService.Engine start(WallpaperService service) {
		WallpaperService.Engine engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		engine.onVisibilityChanged(true);
		return engine;
	}

	static void runFrames(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static Bitmap paint(WallpaperService.Engine engine) {
		Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(frame);
		if (engine instanceof GifDropsSoundWallpaperActivity.GifDropsEngine) {
			((GifDropsSoundWallpaperActivity.GifDropsEngine) engine).drawFrame(canvas);
		} else if (engine instanceof GifDropsWallpaperActivity.GifDropsEngine) {
			((GifDropsWallpaperActivity.GifDropsEngine) engine).drawScene(canvas);
		} else if (engine instanceof GIFCleanSoundWallpaperActivity.GifEngine) {
			((GIFCleanSoundWallpaperActivity.GifEngine) engine).drawFrame(canvas);
		} else {
			((GIFCleanWallpaperActivity.GifEngine) engine).drawScene(canvas);
		}
		return frame;
	}

	static WallpaperService service(WallpaperService.Engine engine) {
		return ReflectionHelpers.getField(engine, "this$0");
	}

	/** The player a sound wallpaper's engines share. */
	static MediaPlayer player(WallpaperService.Engine engine) {
		return ReflectionHelpers.getField(service(engine), "mediaPlayer");
	}

	@SuppressWarnings("unchecked")
	static List<RainDrop> drops(WallpaperService.Engine engine) {
		for (String name : new String[] {"drops", "elements", "sprites"}) {
			try {
				return (List<RainDrop>) engine.getClass().getField(name).get(engine);
			} catch (ReflectiveOperationException e) {
				// the next name
			}
		}
		throw new AssertionError("no drop list in " + engine);
	}

	/** One 20 ms step of the engine's own update loop. */
	static void step(WallpaperService.Engine engine) {
		if (engine instanceof GifDropsSoundWallpaperActivity.GifDropsEngine) {
			((GifDropsSoundWallpaperActivity.GifDropsEngine) engine).updateDrops(null);
		} else if (engine instanceof GifDropsWallpaperActivity.GifDropsEngine) {
			((GifDropsWallpaperActivity.GifDropsEngine) engine).updateDrops(null);
		} else if (engine instanceof GIFCleanSoundWallpaperActivity.GifEngine) {
			((GIFCleanSoundWallpaperActivity.GifEngine) engine).updateElements(null);
		} else {
			((GIFCleanWallpaperActivity.GifEngine) engine).updateSprites(null);
		}
	}

	static int count(Bitmap frame, int color) {
		int n = 0;
		for (int x = 0; x < frame.getWidth(); x++) {
			for (int y = 0; y < frame.getHeight(); y++) {
				if (frame.getPixel(x, y) == color) {
					n++;
				}
			}
		}
		return n;
	}
}
