/*
 * Runs an Android live wallpaper that loops an animated GIF from a raw resource as the background,
 * draws a layer of sprite bitmaps over it that move, fade, scale or jump, and plays a looping
 * sound. The service reads the sound preferences and display size once in onCreate. Each engine it
 * creates reads the same preferences, decodes the background Movie, builds its sprite list and
 * starts a draw loop that reposts itself on the service's main-thread Handler. Every frame draws
 * the GIF stretched to the surface, paints the sprites in list order, then advances each sprite's
 * state for the next frame. Visibility, surface, touch and preference callbacks stop, restart or
 * rebuild that loop, and all engines share the service's single MediaPlayer, preferences object
 * and visible flag.
 */
package com.valdario;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.Christmas.Songs.Live.Wallpaper.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Service whose fields hold state common to every engine: the player, the volume and sound choice,
 * the preferences object and the size factors computed once in onCreate. Engines reach these
 * through the outer instance, so a change one engine makes, such as replacing the player, is seen
 * by every other engine at once.
 */
public class GifDropsSoundWallpaperActivity extends WallpaperService  {
	 
	/**
	 * Name of the preferences file opened both in onCreate and in each engine's constructor. This
	 * class only reads it, so it must hold its value before the service is created.
	 */
	public static String prefsName;
	public static boolean isStarted = false;
	
	/**
	 * Created while the service is constructed, so it posts to the thread that built the service,
	 * which for an Android service is the main thread. Every frame of every engine runs from a
	 * drawRunnable post on this one handler.
	 */
	private final Handler uiHandler = new Handler();
	
	/**
	 * The one player for the whole service. Engines reset, release and replace it when preferences
	 * change and release it in onDestroy. scheduleDraw creates a new one whenever sound is on and
	 * this is null.
	 */
	private MediaPlayer mediaPlayer;
	BitmapFactory.Options decodeOptions;
	boolean soundEnabled;
	String soundName;
	/**
	 * Applied equally to the left and right channels. It is read from the "volume" preference with
	 * 1.0 as the default, the top of MediaPlayer's 0.0 to 1.0 range.
	 */
	float volume;
	/**
	 * density starts as the display density and is doubled on large screens. buildDrops multiplies
	 * every drop position and speed base by it, so it sets how far apart and how fast the sprites
	 * are.
	 */
	public float density, sizeScale, speedScale;
	int displayWidth, displayHeight;
	int canvasWidth;
	int canvasHeight;
	/**
	 * Shared by all engines rather than kept per engine. onVisibilityChanged sets it,
	 * onSurfaceDestroyed clears it, and onOffsetsChanged sets it again to restart drawing.
	 */
	private boolean visible;
	private SharedPreferences prefs;
	int soundResId;
	/**
	 * Source of the random positions that updateDrops picks when a drop blinks, respawns, shrinks
	 * to nothing or fades out.
	 */
	Random random;
	
	@Override
	public void onCreate() {
		super.onCreate();
		prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		// The default comes from a string resource. Boolean.parseBoolean gives true only for the
		// text "true" in any letter case, so any other resource text means sound off.
		soundEnabled = prefs.getBoolean("soundEnabled", Boolean.parseBoolean(getString(R.string.firstSoundEnabled)));
	    if (soundEnabled) {
			volume = prefs.getFloat("volume", 1.0f);
			soundName = prefs.getString("optionSound", getString(R.string.firstSound));
			// Turns the chosen sound name into a raw resource id through the application's sound
			// table. The same lookup happens again in each engine, which may then replace this
			// player.
			soundResId = UIApplication.soundResources.get(soundName);
			// MediaPlayer.create returns a player that is already prepared, so start can follow at
			// once. Looping keeps the sound going until something pauses, resets or releases the
			// player.
			mediaPlayer = MediaPlayer.create(getApplicationContext(), soundResId);
			mediaPlayer.setVolume(volume, volume);
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
		} else {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				try {
		            mediaPlayer.pause();
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
			}
		}
        
        sizeScale = getResources().getDisplayMetrics().density;
        speedScale = getResources().getDisplayMetrics().density;
        
        random = new Random();
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
        
        density = getResources().getDisplayMetrics().density;
        
        displayHeight = getResources().getDisplayMetrics().heightPixels;
		displayWidth = getResources().getDisplayMetrics().widthPixels;
		
		DisplayMetrics dm = getBaseContext().getResources().getDisplayMetrics();
        // Screen diagonal in inches: the pixel diagonal divided by dots per inch. For example,
        // 1080 by 1920 at 480 dpi gives sqrt(1166400 + 3686400) = 2202.9 pixels, and 2202.9 / 480
        // is about 4.6 inches, so the branch below is skipped. 1600 by 2560 at 320 dpi gives
        // 3018.9 / 320, about 9.4 inches, so it is taken.
        double screenInches = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels) / dm.densityDpi;

		// tablets: bigger drops, slower movement
		if(screenInches > 9) {
			// Doubling density doubles every position and speed base computed in buildDrops. At
			// density 2 a drop placed at 50 * density moves from 100 px to 200 px, and a speed
			// base of 0.25 * density adds 1 px per frame instead of 0.5.
			density = density * 2;
			sizeScale = sizeScale * 2;
			speedScale = (float) (speedScale * 0.6);
		}
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
 
	@Override
	public Engine onCreateEngine() {
		return new GifDropsEngine();
	}
 
	/**
	 * One wallpaper instance. It listens for changes on the shared preferences, and each change
	 * rebuilds its background movie, its sound player and its whole drop list. Drawing, touch and
	 * visibility handling all run on the main thread through the callbacks and uiHandler.
	 */
	class GifDropsEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
		
		public boolean rainEnabled;
		public boolean raindropsEnabled;
		public String densityOption;
		public String speedOption;
		public float speedFactor;
		public boolean settingsShortcut;
		/**
		 * Sprites are drawn in list order, so later entries paint over earlier ones. The list is
		 * replaced with a new one whenever preferences change, never edited in place.
		 */
		public ArrayList<RainDrop> drops = new ArrayList<RainDrop>();
		/**
		 * Position of the last finger lift in surface pixels, as MotionEvent reports it. It is
		 * kept only for the settings-corner test in onTouchEvent.
		 */
		public float touchX, touchY;
		public InputStream gifStream;
		/**
		 * Factors that stretch the GIF to fill the surface. They are set in onSurfaceChanged and
		 * in onSharedPreferenceChanged from the canvas size and the movie size.
		 */
		float scaleX, scaleY;
		public String backgroundName;
		
		private Movie movie;
		/**
		 * Length of one GIF loop in milliseconds. It is always at least 1, so the modulo in
		 * updateTime never divides by zero.
		 */
		private int movieDuration;
		/**
		 * Playback position in milliseconds passed to Movie.setTime. The value -1 means the clock
		 * restarts at 0 on the next updateTime call.
		 */
		int movieTime;
		/**
		 * Uptime in milliseconds at which the current GIF clock began. updateTime measures elapsed
		 * time from this value and never moves it forward.
		 */
		long lastTime;
		SurfaceHolder surfaceHolder;
		Canvas drawCanvas;
		private final Paint dropPaint = new Paint();
		private final Paint backgroundPaint = new Paint();
		public boolean soundOn;
		public String soundOption;
		/**
		 * True while every drop's startX holds the doubled landscape value. onSurfaceChanged
		 * checks it, so the doubling or halving happens once per change of orientation rather than
		 * on every surface change.
		 */
		boolean rainScaled = false;
		
		/**
		 * Posted to the shared handler after each frame. It calls scheduleDraw, which removes and
		 * reposts it, so this one runnable forms the whole draw loop.
		 */
		private final Runnable drawRunnable = new Runnable() {
			@Override
			public void run() {
				scheduleDraw();
			}
		};
		
		/**
		 * Sets up the paints, registers for preference changes, then loads the background, the
		 * sound and the drops, and draws the first frame. The call to onSharedPreferenceChanged
		 * with a null key already loads all of these. The lines after it read the same preferences
		 * again, and the drop list built here replaces the list that call built.
		 */
		GifDropsEngine() {
			dropPaint.setTextSize(72);
			dropPaint.setAntiAlias(true);
			// Bitmap filtering smooths the sprites when the per-drop matrix in drawFrame scales or
			// rotates them. Dithering is left off for sprites and turned on only for the
			// background paint.
			dropPaint.setFilterBitmap(true);
			dropPaint.setDither(false);
			
			backgroundPaint.setAntiAlias(true);
			backgroundPaint.setFilterBitmap(true);
			backgroundPaint.setDither(true);
			
			prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
			// Registration happens before the first load, so a preference written while the engine
			// is alive reaches onSharedPreferenceChanged on this engine. onDestroy undoes it.
			prefs.registerOnSharedPreferenceChangeListener(this);
			// The key is null because the listener never reads it and reloads everything. This
			// call is also the first place the engine decodes its movie and fills its drop list.
			onSharedPreferenceChanged(prefs, null);
			backgroundName = prefs.getString("optionBackground", getString(R.string.firstPicture));
			densityOption = prefs.getString("optionRainDropsDensity", getString(R.string.firstRainDropsDensity));
			speedOption = prefs.getString("optionRainDropsSpeed", getString(R.string.firstRainDropsSpeed));
			settingsShortcut = prefs.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
			rainEnabled = prefs.getBoolean("Rain", true);
			raindropsEnabled = prefs.getBoolean("Raindrops", Boolean.parseBoolean(getString(R.string.firstRainDropsEnabled)));
			displayHeight = getResources().getDisplayMetrics().heightPixels;
			displayWidth = getResources().getDisplayMetrics().widthPixels;
			
			// Builds the raw resource name from the background name's characters after index 2,
			// parsed as a decimal integer. For example, a suffix of "07" parses to 7 and looks up
			// raw/s7, because leading zeros are dropped. A non-numeric suffix makes parseInt throw
			// NumberFormatException. An unknown name makes getIdentifier return 0, and
			// openRawResource then throws Resources.NotFoundException.
			int resId = getResources().getIdentifier("raw/s" + Integer.parseInt(backgroundName.substring(2)), "raw", getPackageName());
			gifStream = GifDropsSoundWallpaperActivity.this.getResources().openRawResource(resId);
			if (gifStream != null) {
	            // Only the decoded Movie is used afterwards, so the stream is closed and the field
	            // cleared right after decoding.
	            movie = Movie.decodeStream(gifStream);
	            movieDuration = movie.duration();

	            // A zero duration is raised to 1 so the modulo in updateTime cannot throw
	            // ArithmeticException. With 1 ms, every movieTime is 0 and the first GIF frame
	            // stays on screen.
	            if (movieDuration == 0) {
	                movieDuration = 1;
	            }

	            try {
	                gifStream.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            gifStream = null;
	        }
			// Makes the next updateTime call start the GIF from time 0 with a fresh lastTime, so a
			// newly decoded movie starts from its first frame.
			movieTime = -1;
			
			
			soundOn = prefs.getBoolean("soundEnabled", Boolean.parseBoolean(getString(R.string.firstSoundEnabled)));
	        // With sound on, any existing shared player is reset and released before a player for
	        // the current choice is created. This player is not started here. Playback begins when
	        // a visibility change or a finger lift starts it.
	        if (soundOn) {
	        	volume = prefs.getFloat("volume", 1.0f);
				soundOption = prefs.getString("optionSound", getString(R.string.firstSound));
				soundResId = UIApplication.soundResources.get(soundOption);
				if (mediaPlayer != null) {
					mediaPlayer.reset();
					mediaPlayer.release();
				}
				mediaPlayer = MediaPlayer.create(getApplicationContext(), soundResId);
				mediaPlayer.setVolume(volume, volume);
				mediaPlayer.setLooping(true);
			} else {
				// With sound off, a playing shared player is only paused and is kept. It is
				// replaced if sound is switched back on.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					try {
			            mediaPlayer.pause();
			        } catch (Exception e) {
			            e.printStackTrace();
			        }
				}
			}
			
			// speedFactor adds 0, 2 or 4 to every drop's speed base in buildDrops. Any other
			// option string leaves the previous value, which is 0 for a new engine.
			if (speedOption.equals("normal")) {
				speedFactor = 2;
			} else if (speedOption.equals("slow")) {
				speedFactor = 0;
			} else if (speedOption.equals("fast")) {
				speedFactor = 4;
			}
			
			// buildDrops only appends, so it needs a fresh, empty list here.
			drops = new ArrayList<RainDrop>();
			
			buildDrops();		
			
			// Draws the first frame and posts the next one. From then on drawRunnable keeps the
			// loop going until a callback removes it.
			scheduleDraw();
		}
		
		/**
		 * Appends sprites to drops according to settingsShortcut, raindropsEnabled and
		 * densityOption. Each call decodes every bitmap again. Speed bases are rounded as (int)(k
		 * * density + speedFactor + 0.5): with k = 0.25, density 3 and speedFactor 2 that is 0.75
		 * + 2 + 0.5 = 3.25, giving 3. Positions round the same way, so 50 * density at density 3
		 * gives 150. The setters receive the integers as they are at build time, so later changes
		 * to density or speedFactor reach only drops built afterwards.
		 */
		void buildDrops() {
			if (settingsShortcut) {
				// Added before every drop, so the drops are drawn over the icon. A finger lift
				// inside the top-left 155 by 155 pixels opens the settings, as onTouchEvent
				// checks.
				RainDrop settingsIcon = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.settings_icon));
	        	settingsIcon.setRandomPosition(false);
	        	settingsIcon.setMovement(false, 0, 0, 5, 55, true);
	        	settingsIcon.setFading(false, 5000, 180, 1);
	        	settingsIcon.setScaling(false, 5000, 1.0f, 0);
	        	settingsIcon.setRotation(false, 2000, 0.0f, false);
	        	
	        	drops.add(settingsIcon);
			}
			
			if (raindropsEnabled) {
				// The three recognised values are "low", "normal" and "high". Any other value adds
				// no drops, and only the settings icon, if enabled, is drawn.
				if (densityOption.equals("low")) {
					RainDrop d0 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e14));
					d0.setRandomPosition(false);
					// d0 keeps a fixed position and gets a direction of 45 instead of the 90 the
					// others use. Its speed base is 0 * density plus speedFactor rounded, which is
					// 2 on the normal speed setting. Its two position arguments come to 100 and
					// 200 at density 2.
					d0.setMovement(false, 45, (int) (0 * density + speedFactor + 0.5f), (int) (50 * density + 0.5f), (int) (100 * density + 0.5f), true);
					d0.setFading(false, 5000, 180, 1);
					d0.setScaling(false, 5000, 1.0f, 0);
					d0.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d1 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e3));
					d1.setRandomPosition(true);
					// With density 2 and normal speed, 0.25 * 2 + 2 + 0.5 = 3.0, so this speed
					// base is 3. On the slow setting the same expression gives (int) 1.0 = 1.
					d1.setMovement(true, 90, (int) (0.25 * density + speedFactor + 0.5), (int) (50 * density + 0.5f), (int) (50 * density + 0.5f), true);
					d1.setFading(true, 1000, 255, 1);
					d1.setScaling(false, 2000, 1.0f, 0);
					d1.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d2 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e3));
					d2.setRandomPosition(true);
					d2.setMovement(false, 90, (int) (0.25 * density + speedFactor + 0.5), (int) (250 * density + 0.5f), (int) (250 * density + 0.5f), false);
					d2.setFading(true, 2500, 200, 1);
					d2.setScaling(false, 5000, 0.9f, 0);
					d2.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d3 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e4));
					d3.setRandomPosition(true);
					// A larger speed factor of 0.45 makes this one of the faster sprites. At
					// density 3 and fast speed, 1.35 + 4 + 0.5 = 5.85 truncates to 5.
					d3.setMovement(true, 90, (int) (0.45 * density + speedFactor + 0.5), (int) (300 * density + 0.5f), (int) (470 * density + 0.5f), true);
					d3.setFading(true, 3000, 200, 1);
					d3.setScaling(false, 5000, 1.0f, 0);
					d3.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d4 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e4));
					d4.setRandomPosition(true);
					d4.setMovement(false, 90, (int) (0.25 * density + speedFactor + 0.5), (int) (120 * density + 0.5f), (int) (440 * density + 0.5f), false);
					d4.setFading(true, 2000, 200, 1);
					d4.setScaling(false, 5000, 0.9f, 0);
					d4.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d5 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e5));
					d5.setRandomPosition(true);
					d5.setMovement(true, 90, (int) (0.35 * density + speedFactor + 0.5), (int) (200 * density + 0.5f), (int) (320 * density + 0.5f), true);
					d5.setFading(true, 1500, 200, 1);
					d5.setScaling(false, 5000, 1.0f, 0);
					d5.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d6 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e5));
					d6.setRandomPosition(true);
					d6.setMovement(false, 90, (int) (0.25 * density + speedFactor + 0.5), (int) (120 * density + 0.5f), (int) (440 * density + 0.5f), false);
					d6.setFading(true, 2300, 200, 1);
					d6.setScaling(false, 5000, 0.9f, 0);
					d6.setRotation(false, 2000, 0.0f, false);				
					
					RainDrop d7 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e6));
					d7.setRandomPosition(true);
					d7.setMovement(true, 90, (int) (0.2 * density + speedFactor + 0.5), (int) (180 * density + 0.5f), (int) (260 * density + 0.5f), true);
					d7.setFading(true, 1100, 255, 1);
					d7.setScaling(false, 5000, 1.0f, 0);
					d7.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d8 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e6));
					d8.setRandomPosition(true);
					d8.setMovement(false, 90, (int) (0.25 * density + speedFactor + 0.5), (int) (20 * density + 0.5f), (int) (390 * density + 0.5f), false);
					d8.setFading(true, 1800, 200, 1);
					d8.setScaling(false, 5000, 0.9f, 0);
					d8.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d9 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e7));
					d9.setRandomPosition(true);
					d9.setMovement(true, 90, (int) (0.5 * density + speedFactor + 0.5), (int) (90 * density + 0.5f), (int) (30 * density + 0.5f), true);
					d9.setFading(true, 1700, 255, 1);
					d9.setScaling(false, 5000, 1.0f, 0);
					d9.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d10 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e8));
					d10.setRandomPosition(true);
					d10.setMovement(false, 90, (int) (0.25 * density + speedFactor + 0.5), (int) (310 * density + 0.5f), (int) (320 * density + 0.5f), false);
					d10.setFading(true, 1300, 200, 1);
					d10.setScaling(false, 5000, 0.9f, 0);
					d10.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d11 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e9));
					d11.setRandomPosition(true);
					d11.setMovement(true, 90, (int) (0.5 * density + speedFactor + 0.5), (int) (120 * density + 0.5f), (int) (80 * density + 0.5f), true);
					d11.setFading(true, 2400, 205, 1);
					d11.setScaling(false, 5000, 1.0f, 0);
					d11.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d12 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e21));
					d12.setRandomPosition(true);
					d12.setMovement(false, 90, (int) (0.15 * density + speedFactor + 0.5), (int) (20 * density + 0.5f), (int) (100 * density + 0.5f), false);
					d12.setFading(true, 1800, 200, 1);
					d12.setScaling(false, 5000, 0.9f, 0);
					d12.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d13 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e10));
					d13.setRandomPosition(true);
					d13.setMovement(false, 90, (int) (0.25 * density + speedFactor + 0.5), (int) (240 * density + 0.5f), (int) (170 * density + 0.5f), false);
					d13.setFading(true, 2100, 255, 1);
					d13.setScaling(false, 5000, 0.9f, 0);
					d13.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d14 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e11));
					d14.setRandomPosition(true);
					d14.setMovement(true, 90, (int) (0.2 * density + speedFactor + 0.5), (int) (140 * density + 0.5f), (int) (40 * density + 0.5f), true);
					d14.setFading(true, 1800, 205, 1);
					d14.setScaling(false, 5000, 1.0f, 0);
					d14.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d15 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e12));
					d15.setRandomPosition(true);
					d15.setMovement(false, 90, (int) (0.25 * density + speedFactor + 0.5), (int) (20 * density + 0.5f), (int) (170 * density + 0.5f), false);
					d15.setFading(true, 1200, 255, 1);
					d15.setScaling(false, 5000, 0.9f, 0);
					d15.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d16 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e13));
					d16.setRandomPosition(true);
					d16.setMovement(false, 90, (int) (0.25 * density + speedFactor + 0.5), (int) (270 * density + 0.5f), (int) (170 * density + 0.5f), false);
					d16.setFading(true, 800, 255, 1);
					d16.setScaling(false, 5000, 0.9f, 0);
					d16.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d17 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e14));
					d17.setRandomPosition(true);
					d17.setMovement(false, 90, (int) (0.25 * density + speedFactor + 0.5), (int) (250 * density + 0.5f), (int) (280 * density + 0.5f), false);
					d17.setFading(true, 900, 255, 1);
					d17.setScaling(false, 5000, 0.9f, 0);
					d17.setRotation(false, 2000, 0.0f, false);
					
					// The low setting adds d0 through d6, seven sprites, in creation order, so d6
					// is drawn on top.
					drops.add(d0);
					drops.add(d1);
					drops.add(d2);
					drops.add(d3);
					drops.add(d4);
					drops.add(d5);
					drops.add(d6);
				}
				else if (densityOption.equals("normal")) {
					RainDrop d0 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e14));
					d0.setRandomPosition(false);
					// Both position arguments here are 0 at any density, because 0 * density + 0.5
					// truncates to 0.
					d0.setMovement(false, 45, (int) (0 * density + speedFactor + 0.5f), (int) (0 * density + 0.5f), (int) (0 * density + 0.5f), true);
					d0.setFading(false, 5000, 180, 1);
					d0.setScaling(false, 5000, 1.0f, 0);
					d0.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d1 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e3));
					d1.setRandomPosition(true);
					d1.setMovement(true, 90, (int) (0.25 * density + speedFactor + 0.5), (int) (50 * density + 0.5f), (int) (50 * density + 0.5f), true);
					d1.setFading(true, 1000, 255, 1);
					d1.setScaling(false, 2000, 1.0f, 0);
					d1.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d2 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e3));
					d2.setRandomPosition(true);
					d2.setMovement(false, 90, (int) (0.25 * density + speedFactor + 0.5), (int) (250 * density + 0.5f), (int) (250 * density + 0.5f), false);
					d2.setFading(true, 2500, 200, 1);
					d2.setScaling(false, 5000, 0.9f, 0);
					d2.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d3 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e4));
					d3.setRandomPosition(true);
					d3.setMovement(true, 90, (int) (0.45 * density + speedFactor + 0.5), (int) (300 * density + 0.5f), (int) (470 * density + 0.5f), true);
					d3.setFading(true, 3000, 200, 1);
					d3.setScaling(false, 5000, 1.0f, 0);
					d3.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d4 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e4));
					d4.setRandomPosition(true);
					d4.setMovement(false, 90, (int) (0.25 * density + speedFactor + 0.5), (int) (120 * density + 0.5f), (int) (440 * density + 0.5f), false);
					d4.setFading(true, 2000, 200, 1);
					d4.setScaling(false, 5000, 0.9f, 0);
					d4.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d5 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e5));
					d5.setRandomPosition(true);
					d5.setMovement(true, 90, (int) (0.35 * density + speedFactor + 0.5), (int) (200 * density + 0.5f), (int) (320 * density + 0.5f), true);
					d5.setFading(true, 1500, 200, 1);
					d5.setScaling(false, 5000, 1.0f, 0);
					d5.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d6 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e5));
					d6.setRandomPosition(true);
					d6.setMovement(false, 90, (int) (0.25 * density + speedFactor + 0.5), (int) (120 * density + 0.5f), (int) (440 * density + 0.5f), false);
					d6.setFading(true, 2300, 200, 1);
					d6.setScaling(false, 5000, 0.9f, 0);
					d6.setRotation(false, 2000, 0.0f, false);				
					
					RainDrop d7 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e6));
					d7.setRandomPosition(true);
					d7.setMovement(true, 90, (int) (0.2 * density + speedFactor + 0.5), (int) (180 * density + 0.5f), (int) (260 * density + 0.5f), true);
					d7.setFading(true, 1100, 255, 1);
					d7.setScaling(false, 5000, 1.0f, 0);
					d7.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d8 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e6));
					d8.setRandomPosition(true);
					d8.setMovement(false, 90, (int) (0.25 * density + speedFactor + 0.5), (int) (20 * density + 0.5f), (int) (390 * density + 0.5f), false);
					d8.setFading(true, 1800, 200, 1);
					d8.setScaling(false, 5000, 0.9f, 0);
					d8.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d9 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e7));
					d9.setRandomPosition(true);
					d9.setMovement(true, 90, (int) (0.5 * density + speedFactor + 0.5), (int) (90 * density + 0.5f), (int) (30 * density + 0.5f), true);
					d9.setFading(true, 1700, 255, 1);
					d9.setScaling(false, 5000, 1.0f, 0);
					d9.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d10 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e8));
					d10.setRandomPosition(true);
					d10.setMovement(false, 90, (int) (0.25 * density + speedFactor + 0.5), (int) (310 * density + 0.5f), (int) (320 * density + 0.5f), false);
					d10.setFading(true, 1300, 200, 1);
					d10.setScaling(false, 5000, 0.9f, 0);
					d10.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d11 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e9));
					d11.setRandomPosition(true);
					d11.setMovement(true, 90, (int) (0.5 * density + speedFactor + 0.5), (int) (120 * density + 0.5f), (int) (80 * density + 0.5f), true);
					d11.setFading(true, 2400, 205, 1);
					d11.setScaling(false, 5000, 1.0f, 0);
					d11.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d12 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e21));
					d12.setRandomPosition(true);
					d12.setMovement(false, 90, (int) (0.15 * density + speedFactor + 0.5), (int) (20 * density + 0.5f), (int) (100 * density + 0.5f), false);
					d12.setFading(true, 1800, 200, 1);
					d12.setScaling(false, 5000, 0.9f, 0);
					d12.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d13 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e10));
					d13.setRandomPosition(true);
					d13.setMovement(false, 90, (int) (0.25 * density + speedFactor + 0.5), (int) (240 * density + 0.5f), (int) (170 * density + 0.5f), false);
					d13.setFading(true, 2100, 255, 1);
					d13.setScaling(false, 5000, 0.9f, 0);
					d13.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d14 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e11));
					d14.setRandomPosition(true);
					d14.setMovement(true, 90, (int) (0.2 * density + speedFactor + 0.5), (int) (140 * density + 0.5f), (int) (40 * density + 0.5f), true);
					d14.setFading(true, 1800, 205, 1);
					d14.setScaling(false, 5000, 1.0f, 0);
					d14.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d15 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e12));
					d15.setRandomPosition(true);
					d15.setMovement(false, 90, (int) (0.25 * density + speedFactor + 0.5), (int) (20 * density + 0.5f), (int) (170 * density + 0.5f), false);
					d15.setFading(true, 1200, 255, 1);
					d15.setScaling(false, 5000, 0.9f, 0);
					d15.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d16 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e13));
					d16.setRandomPosition(true);
					d16.setMovement(false, 90, (int) (0.25 * density + speedFactor + 0.5), (int) (270 * density + 0.5f), (int) (170 * density + 0.5f), false);
					d16.setFading(true, 800, 255, 1);
					d16.setScaling(false, 5000, 0.9f, 0);
					d16.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d17 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e14));
					d17.setRandomPosition(true);
					d17.setMovement(false, 90, (int) (0.25 * density + speedFactor + 0.5), (int) (250 * density + 0.5f), (int) (280 * density + 0.5f), false);
					d17.setFading(true, 900, 255, 1);
					d17.setScaling(false, 5000, 0.9f, 0);
					d17.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d18 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e15));
					d18.setRandomPosition(true);
					d18.setMovement(false, 90, (int) (0.25 * density + speedFactor + 0.5), (int) (190 * density + 0.5f), (int) (310 * density + 0.5f), false);
					d18.setFading(true, 1000, 255, 1);
					d18.setScaling(false, 5000, 0.9f, 0);
					d18.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d19 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e16));
					d19.setRandomPosition(true);
					d19.setMovement(false, 90, (int) (0.25 * density + speedFactor + 0.5), (int) (190 * density + 0.5f), (int) (40 * density + 0.5f), false);
					d19.setFading(true, 1100, 255, 1);
					d19.setScaling(false, 5000, 0.9f, 0);
					d19.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d20 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e17));
					d20.setRandomPosition(true);
					d20.setMovement(true, 90, (int) (0.15 * density + speedFactor + 0.5), (int) (50 * density + 0.5f), (int) (460 * density + 0.5f), true);
					d20.setFading(true, 1000, 255, 1);
					d20.setScaling(false, 2000, 1.0f, 0);
					d20.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d21 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e17));
					d21.setRandomPosition(true);
					d21.setMovement(false, 90, (int) (0.15 * density + speedFactor + 0.5), (int) (30 * density + 0.5f), (int) (270 * density + 0.5f), false);
					d21.setFading(true, 2500, 200, 1);
					d21.setScaling(false, 5000, 0.9f, 0);
					d21.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d22 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e19));
					d22.setRandomPosition(true);
					d22.setMovement(true, 90, (int) (0.35 * density + speedFactor + 0.5), (int) (270 * density + 0.5f), (int) (300 * density + 0.5f), true);
					d22.setFading(true, 3000, 200, 1);
					d22.setScaling(false, 5000, 1.0f, 0);
					d22.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d23 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e19));
					d23.setRandomPosition(true);
					d23.setMovement(false, 90, (int) (0.15 * density + speedFactor + 0.5), (int) (190 * density + 0.5f), (int) (430 * density + 0.5f), false);
					d23.setFading(true, 2000, 200, 1);
					d23.setScaling(false, 5000, 0.9f, 0);
					d23.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d24 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e20));
					d24.setRandomPosition(true);
					d24.setMovement(true, 90, (int) (0.25 * density + speedFactor + 0.5), (int) (320 * density + 0.5f), (int) (40 * density + 0.5f), true);
					d24.setFading(true, 1500, 200, 1);
					d24.setScaling(false, 5000, 1.0f, 0);
					d24.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d25 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e20));
					d25.setRandomPosition(true);
					d25.setMovement(false, 90, (int) (0.15 * density + speedFactor + 0.5), (int) (170 * density + 0.5f), (int) (440 * density + 0.5f), false);
					d25.setFading(true, 2300, 200, 1);
					d25.setScaling(false, 5000, 0.9f, 0);
					d25.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d26 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e21));
					d26.setRandomPosition(true);
					d26.setMovement(true, 90, (int) (0.1 * density + speedFactor + 0.5), (int) (220 * density + 0.5f), (int) (50 * density + 0.5f), true);
					d26.setFading(true, 1100, 255, 1);
					d26.setScaling(false, 5000, 1.0f, 0);
					d26.setRotation(false, 2000, 0.0f, false);

					// The normal setting adds all twenty-seven sprites, d0 through d26, in
					// creation order, so d26 is drawn over all the others.
					drops.add(d0);
					drops.add(d1);
					drops.add(d2);
					drops.add(d3);
					drops.add(d4);
					drops.add(d5);
					drops.add(d6);
					drops.add(d7);
					drops.add(d8);
					drops.add(d9);
					drops.add(d10);
					drops.add(d11);
					drops.add(d12);
					drops.add(d13);
					drops.add(d14);
					drops.add(d15);
					drops.add(d16);
					drops.add(d17);
					drops.add(d18);
					drops.add(d19);
					drops.add(d20);
					drops.add(d21);
					drops.add(d22);
					drops.add(d23);
					drops.add(d24);
					drops.add(d25);
					drops.add(d26);
				}
				else if (densityOption.equals("high")) {
					RainDrop d0 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e14));
					d0.setRandomPosition(false);
					// The first position argument uses 115 * density, which at density 2 is 230.5
					// truncated to 230. The second is 100 * density, which gives 200.
					d0.setMovement(false, 45, (int) (0 * density + speedFactor + 0.5f), (int) (115 * density + 0.5f), (int) (100 * density + 0.5f), true);
					d0.setFading(false, 5000, 180, 1);
					d0.setScaling(false, 5000, 1.0f, 0);
					d0.setRotation(false, 2000, 0.0f, false);

					RainDrop d1 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e12));
					d1.setRandomPosition(true);
					d1.setMovement(false, 90, (int) (0.14 * density + speedFactor + 0.5), (int) (120 * density + 0.5f), (int) (170 * density + 0.5f), false);
					d1.setFading(true, 1200, 255, 1);
					d1.setScaling(false, 5000, 0.9f, 0);
					d1.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d2 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e12));
					d2.setRandomPosition(true);
					d2.setMovement(false, 90, (int) (0.06 * density + speedFactor + 0.5), (int) (30 * density + 0.5f), (int) (250 * density + 0.5f), false);
					d2.setFading(true, 1200, 255, 1);
					d2.setScaling(false, 5000, 0.9f, 0);
					d2.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d3 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e6));
					d3.setRandomPosition(true);
					d3.setMovement(false, 90, (int) (0.27 * density + speedFactor + 0.5), (int) (120 * density + 0.5f), (int) (390 * density + 0.5f), false);
					d3.setFading(true, 1800, 200, 1);
					d3.setScaling(false, 5000, 0.9f, 0);
					d3.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d4 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e21));
					d4.setRandomPosition(true);
					d4.setMovement(false, 90, (int) (0.06 * density + speedFactor + 0.5), (int) (220 * density + 0.5f), (int) (80 * density + 0.5f), false);
					d4.setFading(true, 1800, 200, 1);
					d4.setScaling(false, 5000, 0.9f, 0);
					d4.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d5 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e17));
					d5.setRandomPosition(true);
					// The factor 0.0 leaves only speedFactor, so this speed base is 0 on the slow
					// setting, 2 on normal and 4 on fast.
					d5.setMovement(false, 90, (int) (0.0 * density + speedFactor + 0.5), (int) (230 * density + 0.5f), (int) (270 * density + 0.5f), false);
					d5.setFading(true, 2500, 200, 1);
					d5.setScaling(false, 5000, 0.9f, 0);
					d5.setRotation(false, 2000, 0.0f, false);

					RainDrop d6 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e17));
					d6.setRandomPosition(true);
					d6.setMovement(true, 90, (int) (0.09 * density + speedFactor + 0.5), (int) (50 * density + 0.5f), (int) (460 * density + 0.5f), true);
					d6.setFading(true, 1000, 255, 1);
					d6.setScaling(false, 2000, 1.0f, 0);
					d6.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d7 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e3));
					d7.setRandomPosition(true);
					d7.setMovement(true, 90, (int) (0.25 * density + speedFactor + 0.5), (int) (280 * density + 0.5f), (int) (50 * density + 0.5f), true);
					d7.setFading(true, 1000, 255, 1);
					d7.setScaling(false, 2000, 1.0f, 0);
					d7.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d8 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e21));
					d8.setRandomPosition(true);
					d8.setMovement(false, 90, (int) (0.27 * density + speedFactor + 0.5), (int) (50 * density + 0.5f), (int) (200 * density + 0.5f), false);
					d8.setFading(true, 1800, 200, 1);
					d8.setScaling(false, 5000, 0.9f, 0);
					d8.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d9 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e13));
					d9.setRandomPosition(true);
					d9.setMovement(false, 90, (int) (0.12 * density + speedFactor + 0.5), (int) (80 * density + 0.5f), (int) (130 * density + 0.5f), false);
					d9.setFading(true, 800, 255, 1);
					d9.setScaling(false, 5000, 0.9f, 0);
					d9.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d10 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e7));
					d10.setRandomPosition(true);
					d10.setMovement(true, 90, (int) (0.5 * density + speedFactor + 0.5), (int) (90 * density + 0.5f), (int) (230 * density + 0.5f), true);
					d10.setFading(true, 1700, 255, 1);
					d10.setScaling(false, 5000, 1.0f, 0);
					d10.setRotation(false, 2000, 0.0f, false);
					
					// A second fixed-position sprite with direction 45 in the high set, alongside
					// d0. Its position arguments are 100 * density and 40 * density.
					RainDrop d11 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e14));
					d11.setRandomPosition(false);
					d11.setMovement(false, 45, (int) (0 * density + speedFactor + 0.5f), (int) (100 * density + 0.5f), (int) (40 * density + 0.5f), true);
					d11.setFading(false, 5000, 180, 1);
					d11.setScaling(false, 5000, 1.0f, 0);
					d11.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d12 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e4));
					d12.setRandomPosition(true);
					d12.setMovement(false, 90, (int) (0.13 * density + speedFactor + 0.5), (int) (120 * density + 0.5f), (int) (440 * density + 0.5f), false);
					d12.setFading(true, 2000, 200, 1);
					d12.setScaling(false, 5000, 0.9f, 0);
					d12.setRotation(false, 2000, 0.0f, false);

					RainDrop d13 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e3));
					d13.setRandomPosition(true);
					d13.setMovement(false, 90, (int) (0.3 * density + speedFactor + 0.5), (int) (120 * density + 0.5f), (int) (120 * density + 0.5f), false);
					d13.setFading(true, 2500, 200, 1);
					d13.setScaling(false, 5000, 0.9f, 0);
					d13.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d14 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e3));
					d14.setRandomPosition(true);
					d14.setMovement(false, 90, (int) (0.25 * density + speedFactor + 0.5), (int) (120 * density + 0.5f), (int) (270 * density + 0.5f), false);
					d14.setFading(true, 2000, 200, 1);
					d14.setScaling(false, 5000, 0.9f, 0);
					d14.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d15 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e12));
					d15.setRandomPosition(true);
					d15.setMovement(false, 90, (int) (0.3 * density + speedFactor + 0.5), (int) (320 * density + 0.5f), (int) (70 * density + 0.5f), false);
					d15.setFading(true, 1200, 255, 1);
					d15.setScaling(false, 5000, 0.9f, 0);
					d15.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d16 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e5));
					d16.setRandomPosition(true);
					d16.setMovement(false, 90, (int) (0.22 * density + speedFactor + 0.5), (int) (20 * density + 0.5f), (int) (170 * density + 0.5f), false);
					d16.setFading(true, 2300, 200, 1);
					d16.setScaling(false, 5000, 0.9f, 0);
					d16.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d17 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e16));
					d17.setRandomPosition(true);
					d17.setMovement(false, 90, (int) (0.19 * density + speedFactor + 0.5), (int) (220 * density + 0.5f), (int) (40 * density + 0.5f), false);
					d17.setFading(true, 1100, 255, 1);
					d17.setScaling(false, 5000, 0.9f, 0);
					d17.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d18 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e5));
					d18.setRandomPosition(true);
					d18.setMovement(false, 90, (int) (0.16 * density + speedFactor + 0.5), (int) (173 * density + 0.5f), (int) (240 * density + 0.5f), false);
					d18.setFading(true, 2300, 200, 1);
					d18.setScaling(false, 5000, 0.9f, 0);
					d18.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d19 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e6));
					d19.setRandomPosition(true);
					d19.setMovement(false, 90, (int) (0 * density + speedFactor + 0.5f), (int) (370 * density + 0.5f), (int) (390 * density + 0.5f), false);
					d19.setFading(true, 1800, 200, 1);
					d19.setScaling(false, 5000, 0.9f, 0);
					d19.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d20 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e9));
					d20.setRandomPosition(true);
					d20.setMovement(true, 90, (int) (0 * density + speedFactor + 0.5f), (int) (70 * density + 0.5f), (int) (80 * density + 0.5f), true);
					d20.setFading(true, 2400, 205, 1);
					d20.setScaling(false, 5000, 1.0f, 0);
					d20.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d21 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e14));
					d21.setRandomPosition(true);
					d21.setMovement(false, 90, (int) (0.27 * density + speedFactor + 0.5), (int) (281 * density + 0.5f), (int) (300 * density + 0.5f), false);
					d21.setFading(true, 900, 255, 1);
					d21.setScaling(false, 5000, 0.9f, 0);
					d21.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d22 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e11));
					d22.setRandomPosition(true);
					d22.setMovement(true, 90, (int) (0.09 * density + speedFactor + 0.5), (int) (140 * density + 0.5f), (int) (40 * density + 0.5f), true);
					d22.setFading(true, 1800, 205, 1);
					d22.setScaling(false, 5000, 1.0f, 0);
					d22.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d23 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e10));
					d23.setRandomPosition(true);
					d23.setMovement(false, 90, (int) (0.18 * density + speedFactor + 0.5), (int) (140 * density + 0.5f), (int) (235 * density + 0.5f), false);
					d23.setFading(true, 2100, 255, 1);
					d23.setScaling(false, 5000, 0.9f, 0);
					d23.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d24 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e21));
					d24.setRandomPosition(true);
					d24.setMovement(true, 90, (int) (0.16 * density + speedFactor + 0.5), (int) (150 * density + 0.5f), (int) (250 * density + 0.5f), true);
					d24.setFading(true, 1100, 255, 1);
					d24.setScaling(false, 5000, 1.0f, 0);
					d24.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d25 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e4));
					d25.setRandomPosition(true);
					d25.setMovement(true, 90, (int) (0.45 * density + speedFactor + 0.5), (int) (160 * density + 0.5f), (int) (470 * density + 0.5f), true);
					d25.setFading(true, 3000, 200, 1);
					d25.setScaling(false, 5000, 1.0f, 0);
					d25.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d26 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e20));
					d26.setRandomPosition(true);
					d26.setMovement(false, 90, (int) (0 * density + speedFactor + 0.5f), (int) (170 * density + 0.5f), (int) (440 * density + 0.5f), false);
					d26.setFading(true, 2300, 200, 1);
					d26.setScaling(false, 5000, 0.9f, 0);
					d26.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d27 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e6));
					d27.setRandomPosition(true);
					d27.setMovement(true, 90, (int) (0.3 * density + speedFactor + 0.5), (int) (180 * density + 0.5f), (int) (80 * density + 0.5f), true);
					d27.setFading(true, 1100, 255, 1);
					d27.setScaling(false, 5000, 1.0f, 0);
					d27.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d28 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e6));
					d28.setRandomPosition(true);
					d28.setMovement(true, 90, (int) (0.18 * density + speedFactor + 0.5), (int) (180 * density + 0.5f), (int) (260 * density + 0.5f), true);
					d28.setFading(true, 1100, 255, 1);
					d28.setScaling(false, 5000, 1.0f, 0);
					d28.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d29 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e19));
					d29.setRandomPosition(true);
					d29.setMovement(false, 90, (int) (0.21 * density + speedFactor + 0.5), (int) (190 * density + 0.5f), (int) (430 * density + 0.5f), false);
					d29.setFading(true, 2000, 200, 1);
					d29.setScaling(false, 5000, 0.9f, 0);
					d29.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d30 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e7));
					d30.setRandomPosition(true);
					d30.setMovement(true, 90, (int) (0.5 * density + speedFactor + 0.5), (int) (190 * density + 0.5f), (int) (30 * density + 0.5f), true);
					d30.setFading(true, 1700, 255, 1);
					d30.setScaling(false, 5000, 1.0f, 0);
					d30.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d31 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e9));
					d31.setRandomPosition(true);
					d31.setMovement(true, 90, (int) (0.13 * density + speedFactor + 0.5), (int) (190 * density + 0.5f), (int) (180 * density + 0.5f), true);
					d31.setFading(true, 2400, 205, 1);
					d31.setScaling(false, 5000, 1.0f, 0);
					d31.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d32 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e15));
					d32.setRandomPosition(true);
					d32.setMovement(false, 90, (int) (0.13 * density + speedFactor + 0.5), (int) (190 * density + 0.5f), (int) (310 * density + 0.5f), false);
					d32.setFading(true, 1000, 255, 1);
					d32.setScaling(false, 5000, 0.9f, 0);
					d32.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d33 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e5));
					d33.setRandomPosition(true);
					d33.setMovement(true, 90, (int) (0.35 * density + speedFactor + 0.5), (int) (200 * density + 0.5f), (int) (320 * density + 0.5f), true);
					d33.setFading(true, 1500, 200, 1);
					d33.setScaling(false, 5000, 1.0f, 0);
					d33.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d34 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e5));
					d34.setRandomPosition(true);
					d34.setMovement(true, 90, (int) (0 * density + speedFactor + 0.5f), (int) (200 * density + 0.5f), (int) (120 * density + 0.5f), true);
					d34.setFading(true, 1500, 200, 1);
					d34.setScaling(false, 5000, 1.0f, 0);
					d34.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d35 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e8));
					d35.setRandomPosition(true);
					d35.setMovement(false, 90, (int) (0.16 * density + speedFactor + 0.5), (int) (210 * density + 0.5f), (int) (334 * density + 0.5f), false);
					d35.setFading(true, 1300, 200, 1);
					d35.setScaling(false, 5000, 0.9f, 0);
					d35.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d36 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e9));
					d36.setRandomPosition(true);
					d36.setMovement(true, 90, (int) (0.06 * density + speedFactor + 0.5), (int) (220 * density + 0.5f), (int) (80 * density + 0.5f), true);
					d36.setFading(true, 2400, 205, 1);
					d36.setScaling(false, 5000, 1.0f, 0);
					d36.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d37 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e11));
					d37.setRandomPosition(true);
					d37.setMovement(true, 90, (int) (0.1 * density + speedFactor + 0.5), (int) (220 * density + 0.5f), (int) (240 * density + 0.5f), true);
					d37.setFading(true, 1800, 205, 1);
					d37.setScaling(false, 5000, 1.0f, 0);
					d37.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d38 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e10));
					d38.setRandomPosition(true);
					d38.setMovement(false, 90, (int) (0.11 * density + speedFactor + 0.5), (int) (240 * density + 0.5f), (int) (170 * density + 0.5f), false);
					d38.setFading(true, 2100, 255, 1);
					d38.setScaling(false, 5000, 0.9f, 0);
					d38.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d39 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e11));
					d39.setRandomPosition(true);
					d39.setMovement(true, 90, (int) (0.2 * density + speedFactor + 0.5), (int) (240 * density + 0.5f), (int) (40 * density + 0.5f), true);
					d39.setFading(true, 1800, 205, 1);
					d39.setScaling(false, 5000, 1.0f, 0);
					d39.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d40 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e10));
					d40.setRandomPosition(true);
					d40.setMovement(false, 90, (int) (0.13 * density + speedFactor + 0.5), (int) (240 * density + 0.5f), (int) (320 * density + 0.5f), false);
					d40.setFading(true, 2100, 255, 1);
					d40.setScaling(false, 5000, 0.9f, 0);
					d40.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d41 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e3));
					d41.setRandomPosition(true);
					d41.setMovement(true, 90, (int) (0.17 * density + speedFactor + 0.5), (int) (250 * density + 0.5f), (int) (50 * density + 0.5f), true);
					d41.setFading(true, 1000, 255, 1);
					d41.setScaling(false, 2000, 1.0f, 0);
					d41.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d42 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e3));
					d42.setRandomPosition(true);
					d42.setMovement(false, 90, (int) (0.14 * density + speedFactor + 0.5), (int) (250 * density + 0.5f), (int) (180 * density + 0.5f), false);
					d42.setFading(true, 2500, 200, 1);
					d42.setScaling(false, 5000, 0.9f, 0);
					d42.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d43 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e14));
					d43.setRandomPosition(true);
					d43.setMovement(false, 90, (int) (0.08 * density + speedFactor + 0.5), (int) (250 * density + 0.5f), (int) (280 * density + 0.5f), false);
					d43.setFading(true, 900, 255, 1);
					d43.setScaling(false, 5000, 0.9f, 0);
					d43.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d44 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e14));
					d44.setRandomPosition(true);
					d44.setMovement(false, 90, (int) (0.12 * density + speedFactor + 0.5), (int) (50 * density + 0.5f), (int) (280 * density + 0.5f), false);
					d44.setFading(true, 900, 255, 1);
					d44.setScaling(false, 5000, 0.9f, 0);
					d44.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d45 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e13));
					d45.setRandomPosition(true);
					d45.setMovement(false, 90, (int) (0.07 * density + speedFactor + 0.5), (int) (270 * density + 0.5f), (int) (170 * density + 0.5f), false);
					d45.setFading(true, 800, 255, 1);
					d45.setScaling(false, 5000, 0.9f, 0);
					d45.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d46 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e19));
					d46.setRandomPosition(true);
					d46.setMovement(true, 90, (int) (0.35 * density + speedFactor + 0.5), (int) (270 * density + 0.5f), (int) (300 * density + 0.5f), true);
					d46.setFading(true, 3000, 200, 1);
					d46.setScaling(false, 5000, 1.0f, 0);
					d46.setRotation(false, 2000, 0.0f, false);

					RainDrop d47 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e13));
					d47.setRandomPosition(true);
					d47.setMovement(false, 90, (int) (0.29 * density + speedFactor + 0.5), (int) (170 * density + 0.5f), (int) (170 * density + 0.5f), false);
					d47.setFading(true, 800, 255, 1);
					d47.setScaling(false, 5000, 0.9f, 0);
					d47.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d48 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e7));
					d48.setRandomPosition(true);
					d48.setMovement(true, 90, (int) (0.2 * density + speedFactor + 0.5), (int) (290 * density + 0.5f), (int) (30 * density + 0.5f), true);
					d48.setFading(true, 1700, 255, 1);
					d48.setScaling(false, 5000, 1.0f, 0);
					d48.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d49 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e4));
					d49.setRandomPosition(true);
					d49.setMovement(true, 90, (int) (0.45 * density + speedFactor + 0.5), (int) (300 * density + 0.5f), (int) (470 * density + 0.5f), true);
					d49.setFading(true, 3000, 200, 1);
					d49.setScaling(false, 5000, 1.0f, 0);
					d49.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d50 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e8));
					d50.setRandomPosition(true);
					d50.setMovement(false, 90, (int) (0.29 * density + speedFactor + 0.5), (int) (310 * density + 0.5f), (int) (320 * density + 0.5f), false);
					d50.setFading(true, 1300, 200, 1);
					d50.setScaling(false, 5000, 0.9f, 0);
					d50.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d51 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e8));
					d51.setRandomPosition(true);
					// The factor 0.01 barely changes the speed base. At density 3 and normal
					// speed, 0.03 + 2 + 0.5 = 2.53 truncates to 2, the same as the factor 0 would
					// give.
					d51.setMovement(false, 90, (int) (0.01 * density + speedFactor + 0.5), (int) (110 * density + 0.5f), (int) (320 * density + 0.5f), false);
					d51.setFading(true, 1300, 200, 1);
					d51.setScaling(false, 5000, 0.9f, 0);
					d51.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d52 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e21));
					d52.setRandomPosition(true);
					d52.setMovement(false, 90, (int) (0.27 * density + speedFactor + 0.5), (int) (300 * density + 0.5f), (int) (100 * density + 0.5f), false);
					d52.setFading(true, 1800, 200, 1);
					d52.setScaling(false, 5000, 0.9f, 0);
					d52.setRotation(false, 2000, 0.0f, false);
					
					RainDrop d53 = new RainDrop(BitmapFactory.decodeResource(GifDropsSoundWallpaperActivity.this.getResources(), R.drawable.e20));
					d53.setRandomPosition(true);
					d53.setMovement(true, 90, (int) (0.2 * density + speedFactor + 0.5), (int) (320 * density + 0.5f), (int) (40 * density + 0.5f), true);
					d53.setFading(true, 1500, 200, 1);
					d53.setScaling(false, 5000, 1.0f, 0);
					d53.setRotation(false, 2000, 0.0f, false);

					// The high setting adds all fifty-four sprites, but in a mixed order. Since
					// drawFrame paints in list order, d0 ends up beneath the others and d21, added
					// last, is drawn on top.
					drops.add(d0);
					drops.add(d7);
					drops.add(d13);
					drops.add(d25);
					drops.add(d14);
					drops.add(d33);
					drops.add(d16);
					drops.add(d28);
					drops.add(d3);
					drops.add(d30);
					drops.add(d51);
					drops.add(d36);
					drops.add(d4);
					drops.add(d40);
					drops.add(d22);
					drops.add(d2);
					drops.add(d45);
					drops.add(d43);
					drops.add(d32);
					drops.add(d17);
					drops.add(d6);
					drops.add(d5);
					drops.add(d46);
					drops.add(d29);
					drops.add(d53);
					drops.add(d26);
					drops.add(d24);
					drops.add(d11);
					drops.add(d41);
					drops.add(d42);
					drops.add(d49);
					drops.add(d12);
					drops.add(d34);
					drops.add(d18);
					drops.add(d27);
					drops.add(d19);
					drops.add(d48);
					drops.add(d50);
					drops.add(d20);
					drops.add(d52);
					drops.add(d38);
					drops.add(d39);
					drops.add(d1);
					drops.add(d47);
					drops.add(d44);
					drops.add(d10);
					drops.add(d35);
					drops.add(d31);
					drops.add(d8);
					drops.add(d23);
					drops.add(d37);
					drops.add(d15);
					drops.add(d9);
					drops.add(d21);
				}
			}
		}

		@Override
        public void onTouchEvent(MotionEvent event) {
            switch(event.getAction()) {
	            case MotionEvent.ACTION_UP: {
	            	
	            	if (soundOn) {
	            		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
	            			mediaPlayer.start();
	            		}
	            	}
				
	            	settingsShortcut = prefs.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
	                touchX = event.getX();
	                touchY = event.getY();
	            	
	                // a tap in the top left corner opens the settings
	                if (touchX <= 155 && touchY <= 155 && settingsShortcut) {
			    		Intent settings = new Intent(GifDropsSoundWallpaperActivity.this, WallpaperSettings.class);
			    		// Starting an activity from a service context needs
			    		// FLAG_ACTIVITY_NEW_TASK. Without it startActivity throws
			    		// AndroidRuntimeException.
			    		settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        	startActivity(settings);
	                }
	                break;
	            }
	            default:
	            	break;
            }
        }
    	
    	@Override
    	public void onCreate(SurfaceHolder surfaceHolder) {
    		super.onCreate(surfaceHolder);
    		setTouchEventsEnabled(true);
    		UIApplication.engines.add(this);
    	}
    	
    	@Override
    	public void onDestroy() {        
    		super.onDestroy();        
    		prefs.unregisterOnSharedPreferenceChangeListener(this);
    		uiHandler.removeCallbacks(drawRunnable);
    		for (int i = 0; i < drops.size(); i++) {
    			if (drops.get(i).bitmap != null) {
    				drops.get(i).bitmap.recycle();
    				drops.get(i).bitmap = null;
    			}
    		}
    		if (mediaPlayer != null) {
    			mediaPlayer.reset();
    			mediaPlayer.release();
				mediaPlayer = null;
    		}
    		if (UIApplication.engines != null) {
	    		UIApplication.engines.remove(this);
    		}
    	}
    	
    	@Override
        public void onVisibilityChanged(boolean visible) {
    		GifDropsSoundWallpaperActivity.this.visible = visible;
    		if (visible) {
	    		scheduleDraw();
	    		if (mediaPlayer != null && !mediaPlayer.isPlaying() && soundOn) {
					mediaPlayer.start();
	    		}
    		} else {
    			uiHandler.removeCallbacks(drawRunnable);
    			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
	    		}
    			// keep playing while another engine (e.g. the preview) is still visible
    			if (UIApplication.engines != null && UIApplication.engines.size() > 1) {
    				for (int i = 0; i < UIApplication.engines.size(); i++) {
    					if (UIApplication.engines.get(i).isVisible()) {
    						if (mediaPlayer != null && !mediaPlayer.isPlaying() && soundOn) {
    							mediaPlayer.start();
    			    		}
    					}
    				}
    			}
    		}
    	}
    	
    	@Override
    	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	    super.onSurfaceChanged(holder, format, width, height);
    	    backgroundName = prefs.getString("optionBackground", getString(R.string.firstPicture));
			densityOption = prefs.getString("optionRainDropsDensity", getString(R.string.firstRainDropsDensity));
			speedOption = prefs.getString("optionRainDropsSpeed", getString(R.string.firstRainDropsSpeed));
			settingsShortcut = prefs.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
			rainEnabled = prefs.getBoolean("Rain", true);
			raindropsEnabled = prefs.getBoolean("Raindrops", Boolean.parseBoolean(getString(R.string.firstRainDropsEnabled)));
			displayHeight = getResources().getDisplayMetrics().heightPixels;
			displayWidth = getResources().getDisplayMetrics().widthPixels;
			
			if (speedOption.equals("normal")) {
				speedFactor = 2;
			} else if (speedOption.equals("slow")) {
				speedFactor = 0;
			} else if (speedOption.equals("fast")) {
				speedFactor = 4;
			}
			
    	    // In landscape every drop's start x is doubled once, and in portrait it is halved back;
    	    // rainScaled records which one applies. Each call moves every drop to its start x.
    	    if (width > height) {
    	    	densityOption = prefs.getString("optionRainDropsDensity", getString(R.string.firstRainDropsDensity));
				speedOption = prefs.getString("optionRainDropsSpeed", getString(R.string.firstRainDropsSpeed));
				settingsShortcut = prefs.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
				rainEnabled = prefs.getBoolean("Rain", true);
				raindropsEnabled = prefs.getBoolean("Raindrops", Boolean.parseBoolean(getString(R.string.firstRainDropsEnabled)));
				
				if (rainScaled) {
	    	    	for (int i = 0; i < drops.size(); i++) {
						drops.get(i).x = drops.get(i).startX;
					}
				} else {
					for (int i = 0; i < drops.size(); i++) {
						// For example, a startX of 150 becomes 300 on entering landscape, and x
						// jumps there too. A later portrait change halves it back to 150.
						drops.get(i).startX = drops.get(i).startX * 2;
						drops.get(i).x = drops.get(i).startX;
					}
					
					rainScaled = true;
				}
			} else {
				densityOption = prefs.getString("optionRainDropsDensity", getString(R.string.firstRainDropsDensity));
				speedOption = prefs.getString("optionRainDropsSpeed", getString(R.string.firstRainDropsSpeed));
				settingsShortcut = prefs.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
				rainEnabled = prefs.getBoolean("Rain", true);
				raindropsEnabled = prefs.getBoolean("Raindrops", Boolean.parseBoolean(getString(R.string.firstRainDropsEnabled)));
				
				if (rainScaled) {
	    	    	for (int i = 0; i < drops.size(); i++) {
						drops.get(i).startX = drops.get(i).startX / 2;
						drops.get(i).x = drops.get(i).startX;
					}
					rainScaled = false;
				} else {
					for (int i = 0; i < drops.size(); i++) {
						drops.get(i).x = drops.get(i).startX;
					}
				}
			}

    	    // The background scale and the respawn area follow the surface's current height.
    	    canvasHeight = height;

    	    canvasWidth = width;
    	    getSurfaceHolder();
    	    drawCanvas = null;
    	    
    	    // The 1f factor forces float division. With a 1920 by 1080 surface and a 360 by 640
    	    // movie, the scales are 5.33 and 1.6875, so the GIF is stretched unevenly to fill the
    	    // surface. Integer division would give 5 and leave a strip uncovered.
    	    scaleX = canvasWidth / (1f * movie.width());
			scaleY = canvasHeight / (1f * movie.height());
    	}
    	
    	@Override
    	public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
    	    super.onSurfaceCreated(surfaceHolder);
    	}
    	
    	@Override
    	public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
    	    super.onSurfaceDestroyed(surfaceHolder);
    	    visible = false;
    	    uiHandler.removeCallbacks(drawRunnable);
    	}
    	
    	@Override
    	public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixel, int yPixel) {
    		if (!visible) {
    			visible = true;
    	        scheduleDraw();
    		}
    	}
    	
    	/**
    	 * The first call after a reset starts the clock. Later calls wrap elapsed time into the
    	 * loop: with a 1200 ms GIF and 2500 ms elapsed, 2500 % 1200 gives 100. The cast to int
    	 * comes after the modulo, so it cannot overflow.
    	 */
    	void updateTime() {
	        if (movieTime == -1L) {
	            movieTime = 0;
	            lastTime = SystemClock.uptimeMillis();
	        } else {
	        	movieTime = (int) ((SystemClock.uptimeMillis() - lastTime) % movieDuration);
	        }
	    }
    	
    	/**
    	 * One frame of the loop: advance the GIF clock, make sure a player exists, draw under a
    	 * locked canvas, advance the drops, then post the next frame. Drops are moved after
    	 * drawing, so each frame shows the state left by the previous update.
    	 */
    	void scheduleDraw() {
    		updateTime();
    		surfaceHolder = this.getSurfaceHolder();
    		
			// Recreates the shared player when sound is on but the player is null, as after
			// another engine's onDestroy released it. This is the one place the player is created
			// and started in the same step.
			if (soundOn && mediaPlayer == null) {
				volume = prefs.getFloat("volume", 1.0f);
				soundOption = prefs.getString("optionSound", getString(R.string.firstSound));
				soundResId = UIApplication.soundResources.get(soundOption);
				mediaPlayer = MediaPlayer.create(getApplicationContext(), soundResId);
				mediaPlayer.setVolume(volume, volume);
				mediaPlayer.setLooping(true);
				mediaPlayer.start();
			}
    		
    		drawCanvas = null;
    		
    		try {
    			// lockCanvas returns null while the surface is not ready. Nothing is drawn then,
    			// but the loop still reposts itself. Any exception thrown while drawing is
    			// printed, and the finally block still posts the canvas.
    			drawCanvas = surfaceHolder.lockCanvas();
    			if (drawCanvas != null) {
    				drawFrame(drawCanvas);
    				drawOverlay(drawCanvas);
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
			} finally {
    			if (drawCanvas != null) {
    				try { 
    					// An IllegalArgumentException here is ignored. It is thrown when the
    					// canvas cannot be posted, for example after the surface has gone away.
    					surfaceHolder.unlockCanvasAndPost(drawCanvas);
    				} catch (IllegalArgumentException e) {
    				}
    			}
    		}
    		
    		// Removing before posting keeps at most one pending drawRunnable, even though
    		// scheduleDraw is called from callbacks as well as from the loop itself. Otherwise
    		// each extra call would add a second loop and speed up the animation.
    		uiHandler.removeCallbacks(drawRunnable);
    		updateDrops(drawCanvas);
    		uiHandler.postDelayed(drawRunnable, RainDrop.FRAME_MILLIS);
    	}
    	
    	void drawFrame(final Canvas canvas) {
	        // save and restore confine the GIF scale to the background. The drops are then drawn
	        // in unscaled surface pixels. The solid fill shows through any transparent GIF pixels
	        // and through any part of the surface the GIF does not cover.
	        canvas.save();
	        canvas.drawColor(Color.parseColor("#F772A7"));
	        canvas.scale(scaleX, scaleY);
	        movie.setTime(movieTime);
	        movie.draw(canvas, 0, 0);
	        canvas.restore();
	        
	        if (drops != null) {
		    	for (int i = 0; i < drops.size(); i++) {
		    		// A new matrix per drop scales and rotates around the bitmap's centre, then
		    		// moves it to x and y. For example, a 40 by 60 bitmap at scale 0.9 and x 100,
		    		// y 200 scales around (20, 30) and covers x 102 to 138 and y 203 to 257. The
		    		// centre uses integer division, so a 41 px width gives 20.
		    		Matrix matrix = new Matrix();
		    		matrix.postScale(drops.get(i).scale, drops.get(i).scale, drops.get(i).bitmap.getWidth() / 2, drops.get(i).bitmap.getHeight() / 2);
		    		matrix.postRotate(drops.get(i).rotation, drops.get(i).bitmap.getWidth() / 2, drops.get(i).bitmap.getHeight() / 2);
		    		matrix.postTranslate(drops.get(i).x, drops.get(i).y);
		    		// The drop's alpha, 0 to 255, is applied through the shared paint just before
		    		// each bitmap. The value is set per drop, so one drop's fade never carries
		    		// over to the next.
		    		dropPaint.setAlpha(drops.get(i).alpha);
		    		canvas.drawBitmap(drops.get(i).bitmap, matrix, dropPaint);
		    	}
	        } else {
	        	Toast.makeText(GifDropsSoundWallpaperActivity.this, "error: no elements", Toast.LENGTH_SHORT).show();
	        }
	    }
    	
    	/**
    	 * Advances every drop by one frame. A blinking drop only jumps. Any other drop moves,
    	 * rotates, scales and fades, in that order. Before onSurfaceChanged has run, the canvas
    	 * size falls back to the display size, so the random bounds below are never taken from
    	 * zero.
    	 */
    	public void updateDrops(Canvas c) {
    		if (canvasWidth == 0) {
    			canvasWidth = getResources().getDisplayMetrics().widthPixels;
    		}
			if (canvasHeight == 0) {
				canvasHeight = getResources().getDisplayMetrics().heightPixels;
    		}

			for (int i = 0; i < drops.size(); i++) {
				if (drops.get(i).blinking) {
					if (drops.get(i).blinkTimer <= 0) {
						// nextInt needs a positive bound, so the drop's scaled width and height
						// must be smaller than the canvas, or it throws IllegalArgumentException.
						// For example, a 100 px bitmap at scale 0.9 on a 1080 px canvas gives a
						// bound of 990, so x falls in 0 to 989.
						drops.get(i).x = random.nextInt((int)(canvasWidth - (drops.get(i).scale * drops.get(i).bitmap.getWidth())));
						drops.get(i).y = random.nextInt((int)(canvasHeight - (drops.get(i).scale * drops.get(i).bitmap.getHeight())));
						drops.get(i).blinkTimer = drops.get(i).blinkInterval;
					}
					// The timer counts down by FRAME_MILLIS each frame, so blinkInterval is
					// measured in frames of FRAME_MILLIS each. If real frames take longer, the
					// blinks come less often.
					drops.get(i).blinkTimer -= RainDrop.FRAME_MILLIS;
				} else {
				
	    			//update movement - direction, speed
	    			if (drops.get(i).moving) {
						// Direction is in degrees and speed is in pixels per frame. Canvas y grows
						// downward, so 90 degrees moves straight down: cos gives about 0 and sin
						// gives 1. A direction of 45 adds about 0.707 times the speed to both x
						// and y.
						float stepX = (float) Math.cos(drops.get(i).direction * (Math.PI / 180)) * drops.get(i).speed;
			    		float stepY = (float) Math.sin(drops.get(i).direction * (Math.PI / 180)) * drops.get(i).speed;
			    		drops.get(i).x += stepX;
			    		drops.get(i).y += stepY;
			    		// A drop counts as off screen only after its whole unscaled bitmap size
			    		// has passed an edge. This margin lets it leave fully before it is moved
			    		// back.
			    		if (drops.get(i).x >= canvasWidth + drops.get(i).bitmap.getWidth() || drops.get(i).y >= canvasHeight + drops.get(i).bitmap.getHeight() || 
			    				drops.get(i).x < (0 - drops.get(i).bitmap.getWidth()) || drops.get(i).y < (0 - drops.get(i).bitmap.getHeight())) {
			    			// left the screen: respawn and restore the initial state
			    			if (drops.get(i).onScreen) {
				    			// The drop is repositioned only if it had been inside the bounds
				    			// when it left. A random drop gets a random point, and a fixed one
				    			// returns to its start. If the start point itself lies outside the
				    			// bounds, onScreen is set false.
				    			if (drops.get(i).randomPosition) {
				    				drops.get(i).x = random.nextInt((int)(canvasWidth - (drops.get(i).scale * drops.get(i).bitmap.getWidth())));
				    				drops.get(i).y = random.nextInt((int)(canvasHeight - (drops.get(i).scale * drops.get(i).bitmap.getHeight())));
				    				drops.get(i).onScreen = true;
				    			} else {
				    				drops.get(i).x = drops.get(i).startX;
				    				drops.get(i).y = drops.get(i).startY;
				    				if (drops.get(i).x >= canvasWidth + drops.get(i).bitmap.getWidth() || drops.get(i).y >= canvasHeight + drops.get(i).bitmap.getHeight() || 
								    		drops.get(i).x < (0 - drops.get(i).bitmap.getWidth()) || drops.get(i).y < (0 - drops.get(i).bitmap.getHeight())) {
						    			drops.get(i).onScreen = false;
						    		} else {
						    			drops.get(i).onScreen = true;
						    		}
				    			}
			    			}
				    		// After the exit test, rotation, scale, alpha and onScreen all return
				    		// to their initial values. The initial onScreen overrides whatever the
				    		// respawn branch just set.
				    		drops.get(i).rotation = drops.get(i).initialRotation;
				    		drops.get(i).scale = drops.get(i).initialScale;
				    		drops.get(i).alpha = drops.get(i).initialAlpha;
				    		drops.get(i).onScreen = drops.get(i).initialOnScreen;
			    		} else {
			    			// Being inside the bounds marks the drop as on screen, so the next
			    			// time it leaves it will be respawned.
			    			drops.get(i).onScreen = true;
			    		}
			    	}
			    	
			    	//update rotation
			    	if (drops.get(i).rotating) {
			    		// The angle grows or shrinks by rotationStep every frame without limit.
			    		// drawFrame passes it to postRotate, which treats it as degrees.
			    		if (drops.get(i).clockwise) {
			    			drops.get(i).rotation += drops.get(i).rotationStep;
			    		} else {
			    			drops.get(i).rotation -= drops.get(i).rotationStep;
			    		}
			    	}
			    	
			    	//update scaling
			    	if (drops.get(i).scaling) {
			    		// Scale bounces between 0 and 1 by scaleStep per frame. scaleMode 1 jumps
			    		// back to 1 at the bottom, so the drop only shrinks. scaleMode 2 jumps
			    		// back to 0 at the top, so it only grows. Any other mode goes back and
			    		// forth. A random drop gets a new place each time it reaches 0.
			    		if (drops.get(i).scale <= 0.0f) {
			    			if (drops.get(i).randomPosition) {
		    					drops.get(i).x = random.nextInt((int)(canvasWidth - (drops.get(i).scale * drops.get(i).bitmap.getWidth())));
			    				drops.get(i).y = random.nextInt((int)(canvasHeight - (drops.get(i).scale * drops.get(i).bitmap.getHeight())));
		    				}
			    			drops.get(i).growing = true;
			    			if (drops.get(i).scaleMode == 1) {
			    				drops.get(i).growing = false;
			    				drops.get(i).scale = 1.0f;
			    			}
			    		} else if (drops.get(i).scale >= 1.0f) {
			    			drops.get(i).growing = false;
			    			if (drops.get(i).scaleMode == 2) {
			    				drops.get(i).growing = true;
			    				drops.get(i).scale = 0.0f;
			    			}
			    		}
			    		if (drops.get(i).growing) {
			    			drops.get(i).scale += drops.get(i).scaleStep;
			    		} else {
			    			drops.get(i).scale -= drops.get(i).scaleStep;
			    		}
			    	}
			    	
			    	//update transparency
			    	if (drops.get(i).fading) {
			    		// Alpha runs between alphaStep and initialAlpha - alphaStep. For example,
			    		// with initialAlpha 200 and a step of 10, it falls to 10, turns, climbs to
			    		// 190 and turns again. alphaMode 1 jumps to full at the bottom, so the
			    		// drop only fades out. Mode 2 jumps to 0 at the top, so it only fades in.
			    		// A random drop moves each time it reaches the bottom.
			    		if (drops.get(i).alpha <= drops.get(i).alphaStep) {
			    			if (drops.get(i).randomPosition) {
			    				drops.get(i).x = random.nextInt((int)(canvasWidth - (drops.get(i).scale * drops.get(i).bitmap.getWidth())));
			    				drops.get(i).y = random.nextInt((int)(canvasHeight - (drops.get(i).scale * drops.get(i).bitmap.getHeight())));
		    				}
			    			drops.get(i).fadingIn = true;
			    			if (drops.get(i).alphaMode == 1) {
			    				drops.get(i).fadingIn = false;
			    				drops.get(i).alpha = drops.get(i).initialAlpha;
			    			}
			    		} else if (drops.get(i).alpha >= drops.get(i).initialAlpha - drops.get(i).alphaStep) {
			    			drops.get(i).fadingIn = false;
			    			if (drops.get(i).alphaMode == 2) {
			    				drops.get(i).fadingIn = true;
			    				drops.get(i).alpha = 0;
			    			}
			    		}
			    		if (drops.get(i).fadingIn) {
			    			drops.get(i).alpha += drops.get(i).alphaStep;
			    		} else {
			    			drops.get(i).alpha -= drops.get(i).alphaStep;
			    		}
			    	}
				
				}
			}
    	}
    	
    	/**
    	 * Called by scheduleDraw after drawFrame on the same locked canvas. It draws nothing, so
    	 * any overlay added here would appear above the drops.
    	 */
    	void drawOverlay(final Canvas canvas) {}
    	
		@Override
		public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
			backgroundName = preferences.getString("optionBackground", getString(R.string.firstPicture));
			densityOption = preferences.getString("optionRainDropsDensity", getString(R.string.firstRainDropsDensity));
			speedOption = preferences.getString("optionRainDropsSpeed", getString(R.string.firstRainDropsSpeed));
			settingsShortcut = preferences.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
			rainEnabled = prefs.getBoolean("Rain", true);
			raindropsEnabled = prefs.getBoolean("Raindrops", Boolean.parseBoolean(getString(R.string.firstRainDropsEnabled)));
			displayHeight = getResources().getDisplayMetrics().heightPixels;
			displayWidth = getResources().getDisplayMetrics().widthPixels;
			
			int resId = getResources().getIdentifier("raw/s" + Integer.parseInt(backgroundName.substring(2)), "raw", getPackageName());
			gifStream = GifDropsSoundWallpaperActivity.this.getResources().openRawResource(resId);
			if (gifStream != null) {
	            movie = Movie.decodeStream(gifStream);
	            // The same guard as in the constructor: a zero duration becomes 1 so the modulo in
	            // updateTime stays valid.
	            movieDuration = movie.duration() > 0 ? movie.duration() : 1;
	            try {
	                gifStream.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            gifStream = null;
	        }
			// Uses the current canvas size, so the scale stays right when only the background
			// changes while the surface keeps its size.
			scaleX = canvasWidth / (movie.width() * 1f);
			scaleY = canvasHeight / (movie.height() * 1f);
			movieTime = -1;
	    	
			soundOn = preferences.getBoolean("soundEnabled", Boolean.parseBoolean(getString(R.string.firstSoundEnabled)));
	        // The player is recreated but not started. After a settings change, sound resumes only
	        // on the next visibility change or finger lift.
	        if (soundOn) {
	        	volume = prefs.getFloat("volume", 1.0f);
				soundOption = preferences.getString("optionSound", getString(R.string.firstSound));
				soundResId = UIApplication.soundResources.get(soundOption);
				if (mediaPlayer != null) {
					mediaPlayer.reset();
					mediaPlayer.release();
				}
				mediaPlayer = MediaPlayer.create(getApplicationContext(), soundResId);
				mediaPlayer.setVolume(volume, volume);
				mediaPlayer.setLooping(true);
			} else {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					try {
			            mediaPlayer.pause();
			        } catch (Exception e) {
			            e.printStackTrace();
			        }
				}
			}
			
			if (speedOption.equals("normal")) {
				speedFactor = 2;
			} else if (speedOption.equals("slow")) {
				speedFactor = 0;
			} else if (speedOption.equals("fast")) {
				speedFactor = 4;
			}
			
			// The old list is dropped and a new one built. The new drops carry unscaled start x
			// values, which is why rainScaled is reset next: the next landscape onSurfaceChanged
			// then doubles them once.
			drops = new ArrayList<RainDrop>();
			rainScaled = false;
			
			buildDrops();			
		}
	}
}
