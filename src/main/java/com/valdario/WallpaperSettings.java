package com.valdario;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.Christmas.Songs.Live.Wallpaper.R;

/**
 * The settings screen of every wallpaper. It writes the default preferences file, which
 * UIApplication hands to the services.
 */
public class WallpaperSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
