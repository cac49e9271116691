package com.valdario;

import android.app.Application;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import com.Christmas.Songs.Live.Wallpaper.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds what the wallpapers and the settings screen share: the sounds by name, the engines that are
 * alive, and the one preferences file that every service opens and the settings screen writes.
 */
public class UIApplication extends Application {

	/**
	 * Keys are "sound_" plus a 1-based index, the tags SoundDialogPreference gives its buttons.
	 */
	public static HashMap<String, Integer> soundResources = new HashMap<String, Integer>();

	/**
	 * Engines add themselves in onCreate and leave in onDestroy.
	 */
	public static ArrayList<WallpaperService.Engine> engines = new ArrayList<WallpaperService.Engine>();

	@Override
	public void onCreate() {
		super.onCreate();

		soundResources.put("sound_1", R.raw.sound_1);
		soundResources.put("sound_2", R.raw.sound_2);

		// WallpaperSettings writes the default preferences file, so the services open that one.
		String preferencesFile = PreferenceManager.getDefaultSharedPreferencesName(this);
		GifDropsSoundWallpaperActivity.prefsName = preferencesFile;
		GifDropsWallpaperActivity.preferencesName = preferencesFile;
		GIFCleanSoundWallpaperActivity.preferencesName = preferencesFile;
		GIFCleanWallpaperActivity.sharedPrefsName = preferencesFile;
	}
}
