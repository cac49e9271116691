package com.valdario;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app in its host: starts each wallpaper as the picker does, lets it play for a second,
 * and writes a frame of each, and the settings screen, to target/start/ as PNG files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperStart {

	/** Tall enough for the settings screen to show every entry. */
	@Test
	@Config(qualifiers = "h720dp")
	public void start() throws IOException {
		File out = new File("target/start");
		out.mkdirs();
		WallpaperHost.setUp();
		for (Class<? extends WallpaperService> type : List.of(GifDropsSoundWallpaperActivity.class,
				GifDropsWallpaperActivity.class, GIFCleanSoundWallpaperActivity.class, GIFCleanWallpaperActivity.class)) {
			WallpaperService.Engine engine = WallpaperHost.start(type);
			WallpaperHost.runFrames(1000);
			write(WallpaperHost.paint(engine), new File(out, type.getSimpleName() + ".png"));
			engine.onDestroy();
		}

		View screen = Robolectric.setupActivity(WallpaperSettings.class).getWindow().getDecorView();
		WallpaperHost.runFrames(100);
		Bitmap settings = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(settings));
		write(settings, new File(out, "WallpaperSettings.png"));
	}

	private static void write(Bitmap bitmap, File file) throws IOException {
		try (FileOutputStream stream = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("wrote " + file);
	}
}
