/*
 * Works the settings screen as a user does, through Robolectric, and checks what reaches the
 * preferences file and a running wallpaper. open finds an entry by key in the root adapter, clicks
 * it and returns its dialog. press clicks a dialog button. Both call settle, so the main looper
 * runs the posted window and dismissal work before any assertion. Tests that need a starting value
 * write it before building the screen, so the dialog reads that value when it opens.
 */
package com.valdario;

import static com.valdario.WallpaperHost.drops;
import static com.valdario.WallpaperHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.Christmas.Songs.Live.Wallpaper.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen and its two dialogs, as a user works them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The default preferences file from WallpaperHost, which the screen writes and the services
	 * read.
	 */
	SharedPreferences prefs;
	/**
	 * Each test assigns this before calling open, which reads it.
	 */
	WallpaperSettings screen;

	@Before
	public void setUp() {
		prefs = WallpaperHost.setUp();
	}

	/** Taps the entry of this key on the screen and returns the dialog it opens. */
	AlertDialog open(String key) {
		PreferenceScreen root = screen.getPreferenceScreen();
		// The adapter lists the entries in display order, so index i is also the position that
		// onItemClick expects.
		ListAdapter entries = root.getRootAdapter();
		for (int i = 0; i < entries.getCount(); i++) {
			if (key.equals(((Preference) entries.getItem(i)).getKey())) {
				root.onItemClick(null, null, i, 0);
				settle();
				// The cast throws for an entry that is not a DialogPreference, so open only suits
				// dialog entries.
				return (AlertDialog) ((DialogPreference) entries.getItem(i)).getDialog();
			}
		}
		throw new AssertionError("no entry " + key);
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		settle();
	}

	/** Lets the dialog's window come up, or run the dismissal it posted. */
	static void settle() {
		// Runs every main-looper task that falls due within the next 100 ms of fake time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void theScreenHasEveryEngineSettingAndAChoiceReachesARunningWallpaper() {
		screen = Robolectric.setupActivity(WallpaperSettings.class);
		for (String key : new String[] {"optionBackground", "optionRainDropsDensity", "optionRainDropsSpeed", "Raindrops",
				"optionSettings", "soundEnabled", "optionSound", "volume"}) {
			assertNotNull(key, screen.findPreference(key));
		}
		WallpaperService.Engine engine = start(GifDropsSoundWallpaperActivity.class);
		// The settings icon plus the drops for the default density, since no density is stored
		// yet.
		assertEquals(1 + 27, drops(engine).size());

		// The third item stores "high", and the running engine rebuilds with 54 drops without
		// being restarted.
		shadowOf(open("optionRainDropsDensity")).clickOnItem(2);
		settle();
		assertEquals("high", prefs.getString("optionRainDropsDensity", null));
		assertEquals(1 + 54, drops(engine).size());
	}

	@Test
	public void theSoundPickerPreviewsEachSoundAndSavesOnOkOnly() {
		prefs.edit().putString("optionSound", "sound_2").commit();
		screen = Robolectric.setupActivity(WallpaperSettings.class);
		SoundDialogPreference picker = (SoundDialogPreference) screen.findPreference("optionSound");

		AlertDialog dialog = open("optionSound");
		RadioGroup sounds = dialog.findViewById(R.id.radio_sound_selection);
		assertEquals(UIApplication.soundResources.size(), sounds.getChildCount());
		// Child 1 is the second button, the one for sound_2.
		assertEquals("the stored sound is checked", sounds.getChildAt(1).getId(), sounds.getCheckedRadioButtonId());
		sounds.getChildAt(0).performClick();
		// Clicking a button fills picker.player with a preview of that sound, so it is read after
		// the click.
		MediaPlayer preview = picker.player;
		assertTrue(preview.isPlaying());
		assertEquals(R.raw.sound_1, shadowOf(preview).getSourceResId());
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("cancel keeps the old one", "sound_2", prefs.getString("optionSound", null));
		// Cancel releases the preview, which puts it in the END state, and clears the field.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
		assertNull(picker.player);

		dialog = open("optionSound");
		sounds = dialog.findViewById(R.id.radio_sound_selection);
		sounds.getChildAt(0).performClick();
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("sound_1", prefs.getString("optionSound", null));
	}

	@Test
	public void theVolumeDialogPreviewsLiveAndSavesOnOkOnly() {
		prefs.edit().putFloat("volume", 0.5f).commit();
		screen = Robolectric.setupActivity(WallpaperSettings.class);
		VolumeDialogPreference volume = (VolumeDialogPreference) screen.findPreference("volume");

		AlertDialog dialog = open("volume");
		SeekBar bar = dialog.findViewById(R.id.volumeSeekBar);
		// The volume is stored as 0.0 to 1.0 and shown as progress in hundredths, so 0.5 shows as
		// 50.
		assertEquals(50, bar.getProgress());
		MediaPlayer preview = ReflectionHelpers.getField(volume, "previewPlayer");
		assertTrue(preview.isPlaying());
		assertTrue(preview.isLooping());
		bar.setProgress(25);
		// Moving the bar sets the preview's volume at once, 25 giving 0.25, before any button is
		// pressed.
		assertEquals(0.25f, shadowOf(preview).getLeftVolume(), 0f);
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0.5f, prefs.getFloat("volume", -1), 0f);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());

		dialog = open("volume");
		bar = dialog.findViewById(R.id.volumeSeekBar);
		assertEquals(50, bar.getProgress());
		// Read again because the check below applies to the player of this opening.
		preview = ReflectionHelpers.getField(volume, "previewPlayer");
		bar.setProgress(80);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// OK stores 80 hundredths as 0.8 and also releases the preview.
		assertEquals(0.8f, prefs.getFloat("volume", -1), 0f);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
	}
}
