/*
 * Runs a live wallpaper in which each engine plays a looping movie from a raw resource, stretched
 * to fill the surface, and draws a list of bitmap sprites over it. Preferences choose the movie,
 * the sprite set and a speed offset. The engine constructor and every preference change load the
 * movie and rebuild the sprite list. A handler loop drives each frame: drawFrame advances the
 * movie clock, draws the movie and then the sprites, and posts the canvas. updateDrops then moves,
 * spins, scales, fades or relocates each sprite, and the loop reposts itself. Surface size,
 * preferences, the random source and the visible flag belong to the service, so all of its engines
 * share them.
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

/*
 * Live wallpaper that plays an animated background movie with animated drop images drawn on top.
 */
public class GifDropsWallpaperActivity extends WallpaperService {
	/**
	 * The size last reported by onSurfaceChanged. Both sizes stay 0 until the first
	 * onSurfaceChanged call.
	 */
	int surfaceHeight;
	/**
	 * These size fields belong to the service, not the engine. When a preview engine and a running
	 * wallpaper engine exist at the same time, whichever one last gets onSurfaceChanged sets the
	 * size that both use for scaling and bounds checks.
	 */
	int surfaceWidth;
	
	/**
	 * Multiplies the base numbers in populateDrops, so sprite values grow with screen density. It
	 * is read only while drops are built, so changing it afterwards leaves existing drops as they
	 * are.
	 */
	public float density;
	public float wideDensity;
	public float smallDensity;
	
	/**
	 * One generator for the whole service. updateDrops takes every random respawn spot from it,
	 * for all engines.
	 */
	Random random;
	
	BitmapFactory.Options decodeOptions;
	
	/**
	 * Static, so every engine of every instance of this service opens the preferences file of this
	 * name with MODE_PRIVATE.
	 */
	public static String preferencesName;
	
	/**
	 * Refreshed from display metrics in onCreate, in the engine constructor, in onSurfaceChanged
	 * and on each preference change. Drawing and drop updates in this class use surfaceWidth and
	 * surfaceHeight instead.
	 */
	int displayHeight;
	int displayWidth;
	
	/**
	 * Created together with the service object, so it posts to the looper of the thread that
	 * creates the service, which for Android services is the main thread. drawFrameRunnable runs
	 * there once per frame.
	 */
	private final Handler handler = new Handler();

	/**
	 * Static flag that is switched on just before a corner tap starts the settings screen. This
	 * class only ever sets it to true.
	 */
	public static boolean settingsOpened = false;
	
	/**
	 * Held by the service, not the engine. Each engine's constructor reassigns it to the same
	 * named file, registers itself as a listener on it, and unregisters in its own onDestroy.
	 */
	private SharedPreferences preferences;
	
	/**
	 * Also shared by the whole service. It turns false after onSurfaceDestroyed or a hidden
	 * onVisibilityChanged, and onOffsetsChanged takes false as its cue to restart the frame loop.
	 */
	private boolean surfaceVisible;

	/**
	 * Works out the density values when the service starts, before it creates any engine, so
	 * populateDrops always sees the final, possibly doubled, density.
	 */
	public void onCreate() {
		super.onCreate();
		// wideDensity, smallDensity and density all start from the same display density. They
		// differ only after the large-screen check below.
		wideDensity = getResources().getDisplayMetrics().density;
		smallDensity = getResources().getDisplayMetrics().density;
		random = new Random();
        decodeOptions = new BitmapFactory.Options();
        // ARGB_4444 stores each pixel in two bytes instead of the four used by ARGB_8888.
        // inPurgeable and inInputShareable take effect only on older platform versions.
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
        density = getResources().getDisplayMetrics().density;
		displayHeight = getResources().getDisplayMetrics().heightPixels;
		displayWidth = getResources().getDisplayMetrics().widthPixels;
		
        // The squares of width and height are summed as ints before Math.sqrt turns the sum into a
        // double, so the division by densityDpi is done in floating point.
        DisplayMetrics dm = getBaseContext().getResources().getDisplayMetrics();
        // screen diagonal in inches; large screens get bigger drops
		double screenInches = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels) / dm.densityDpi;		
		// For example, 1080x1920 at 480 dpi gives about 4.6
		// and is unchanged, while 1600x2560 at 320 dpi gives about 9.4. Above 9, density and
		// wideDensity double and smallDensity drops to 60%.
		if (screenInches > 9) {
			density *= 2;
			wideDensity *= 2;
			smallDensity *= 0.6;
		}
	}
	
	public void onDestroy() {
		super.onDestroy();
	}
	
        /**
         * Called once for each engine the system asks for, such as a preview next to the running
         * wallpaper. Each new engine reloads the movie and decodes its own sprite bitmaps, but
         * shares the service fields above.
         */
        public Engine onCreateEngine() {
	    return new GifDropsEngine();
    }
    
    /**
     * One wallpaper instance. It owns its movie, its clock, its sprite list and its paints,
     * listens for preference changes, and runs its frame loop by posting drawFrameRunnable to the
     * service's handler.
     */
    class GifDropsEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
    	/**
    	 * Chooses which sprite set populateDrops builds: low, normal or high. Any other text
    	 * builds no sprites, leaving only the optional settings icon.
    	 */
    	public String densityOption;
    	public String speedOption;
    	public String backgroundName;
    	public boolean settingsShortcut;
    	public boolean rainEnabled;
    	public boolean raindropsEnabled;
		/**
		 * Decoded from the raw resource chosen by optionBackground. drawScene, onSurfaceChanged
		 * and the preference listener all read it, so it has to be loaded before any of them runs.
		 */
		private Movie movie;
		
		/**
		 * Stretch factors from movie pixels to surface pixels, one for each axis, so the movie
		 * fills the surface without keeping its aspect ratio. While the shared surface size is
		 * still 0, both are 0 and the movie draws at zero size.
		 */
		float scaleX;
		float scaleY;
		
		/**
		 * Offset added to one argument of each drop's six-argument configure call in
		 * populateDrops. It is 0 for slow, 2 for normal and 4 for fast, and it keeps its previous
		 * value for any other option text.
		 */
		public float speedFactor;
		
		/**
		 * Open only while a movie is being decoded. It is closed and set back to null right
		 * afterwards.
		 */
		public InputStream movieStream;
		/**
		 * Movie length in milliseconds, forced to at least 1 so the modulo in updateFrameTime
		 * never divides by zero. A movie that reports a length of 0 therefore always shows its
		 * first frame.
		 */
		private int movieDuration;
		
		/**
		 * Position of the last ACTION_UP, in surface pixels.
		 */
		public float touchX;
		public float touchY;
		
		/**
		 * Playback position in milliseconds. The value -1 means the clock restarts on the next
		 * updateFrameTime call.
		 */
		int elapsedTime;
		
		/**
		 * Uptime at which the clock was last restarted. elapsedTime is measured from this point.
		 */
		long frameStartTime;
    	
		/**
		 * Sprites in draw order. drawScene paints them from index 0 upward, so later entries cover
		 * earlier ones. Whenever preferences change, the list is replaced by a new one rather than
		 * cleared.
		 */
		public ArrayList<RainDrop> drops = new ArrayList<RainDrop>();
		/**
		 * True while every drop's startX has been doubled for a landscape surface.
		 * onSurfaceChanged uses it so the doubling is applied or undone at most once for each
		 * orientation change.
		 */
		boolean sizesScaled = false;
    	
		/**
		 * Used to draw every sprite. drawScene sets its alpha for each drop just before that
		 * drop's drawBitmap call.
		 */
		private final Paint bitmapPaint = new Paint();
		private final Paint ditherPaint = new Paint();
    	
    	SurfaceHolder surfaceHolder;
    	Canvas frameCanvas;
    	
    	/**
    	 * A single shared instance, so handler.removeCallbacks can find and remove any pending
    	 * frame before a new one is posted.
    	 */
    	private final Runnable drawFrameRunnable = new Runnable() {
		    public void run() { drawFrame(); }
	    };

        GifDropsEngine() {
        	
        	bitmapPaint.setTextSize(72);
    		// Anti-aliasing and bitmap filtering smooth the sprites after they are rotated and
    		// scaled. Dithering stays off for this paint.
    		bitmapPaint.setAntiAlias(true); 
    		bitmapPaint.setFilterBitmap(true); 
    		bitmapPaint.setDither(false);
        	
            ditherPaint.setAntiAlias(true);
    		ditherPaint.setFilterBitmap(true);
    		ditherPaint.setDither(true);
    		
    		// Registering here means any settings change made after construction rebuilds this
    		// engine's movie and drops.
    		preferences = getSharedPreferences(preferencesName, MODE_PRIVATE);
    		preferences.registerOnSharedPreferenceChangeListener(this);
    		// A null key runs the full preference reload once during construction. The steps that
    		// follow load the movie and build the drop list again, and the list built last is the
    		// one that stays.
    		onSharedPreferenceChanged(preferences, null);
    		
    		// Each default comes from a string resource. The boolean defaults are parsed from
    		// those strings, and any text other than true, ignoring case, gives false.
    		backgroundName = preferences.getString("optionBackground", getString(R.string.firstPicture));
    		densityOption = preferences.getString("optionRainDropsDensity", getString(R.string.firstRainDropsDensity));
    		speedOption = preferences.getString("optionRainDropsSpeed", getString(R.string.firstRainDropsSpeed));
    		settingsShortcut = preferences.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
    		rainEnabled = preferences.getBoolean("Rain", true);
    		raindropsEnabled = preferences.getBoolean("Raindrops", Boolean.parseBoolean(getString(R.string.firstRainDropsEnabled)));
    			
    		displayHeight = getResources().getDisplayMetrics().heightPixels;
    		displayWidth = getResources().getDisplayMetrics().widthPixels;
    		
    		// Builds a resource name from the characters after the first two of backgroundName. A
    		// value whose tail is 07 yields raw/s7, because parseInt drops the leading zero. A
    		// tail that is not an integer throws NumberFormatException, and a name with no
    		// matching raw resource makes getIdentifier return 0, on which openRawResource throws.
    		movieStream = getResources().openRawResource(getResources().getIdentifier("raw/s" + Integer.parseInt(backgroundName.substring(2)), "raw", getPackageName()));
    		if (movieStream != null) {
    			movie = Movie.decodeStream(movieStream);
    			movieDuration = movie.duration();
    			if (movieDuration <= 0) movieDuration = 1;
    			
    			try {
    				movieStream.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    			movieStream = null;
    		}
    		
    		// Makes updateFrameTime restart the clock, so playback begins at time 0 on the first
    		// frame.
    		elapsedTime = -1;
    		
    		// For example, with density 2 and a factor of 0.25, the configure argument is
    		// (int)(0.5 + 2 + 0.5) = 3 for normal, 1 for slow and 5 for fast.
    		if (speedOption.equals("normal")) {
    			speedFactor = 2;
    		} else if (speedOption.equals("slow")) {
    			speedFactor = 0;
    		} else if (speedOption.equals("fast")) {
    			speedFactor = 4;
    		}
    		
    		drops = new ArrayList<RainDrop>();
    		populateDrops();
    		
    		// Starts the frame loop during construction. If no canvas can be locked yet, that
    		// frame is not drawn, but the next one is still posted.
    		drawFrame();
        }
        
        /**
         * Appends sprites to drops using the current settingsShortcut, raindropsEnabled,
         * densityOption, density and speedFactor. When enabled, the settings icon is added first
         * and is therefore drawn beneath everything else. The low, normal and high settings append
         * 7, 27 and 54 drops. Each drop decodes its own bitmap, even when several use the same
         * drawable, so onDestroy can recycle each one separately.
         */
        void populateDrops() {
			if (settingsShortcut) {
				// Every sprite here gets the same five configure calls in the same order: a
				// one-argument call, a six-argument call, and then three four-argument calls that
				// differ in their argument types.
				RainDrop settingsIcon = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.settings_icon));
				settingsIcon.configure(false);
				settingsIcon.configure(false, 0, 0, 5, 55, true);
				settingsIcon.configure(false, 5000, 180, 1);
				// The 1.0f literal gives this call a float third argument, unlike the all-int call
				// just above, so Java picks the overload by that type when both exist.
				settingsIcon.configure(false, 5000, 1.0f, 0);
				settingsIcon.configure(false, 2000, 0, false);
				drops.add(settingsIcon);
			}
			if (raindropsEnabled) {
				if (densityOption.equals("low")) {
					RainDrop rs = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e14));
					rs.configure(false);
					// With no density term, the third argument is speedFactor plus 0.5, cast down:
					// (int)2.5 = 2 for normal, 0 for slow and 4 for fast. The last two follow
					// (int)(n * density + 0.5), so with density 2 the values 50 and 100 become 100
					// and 200.
					rs.configure(false, 45, (int)(0 * density + speedFactor + 0.5), (int)(50 * density + 0.5), (int)(100 * density + 0.5), true);
					rs.configure(false, 5000, 180, 1);
					rs.configure(false, 5000, 1.0f, 0);
					rs.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs2 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e3));
	    			rs2.configure(true);
	    			// Adding 0.5 before the int cast rounds to the nearest whole number for these
	    			// non-negative values. With density 3 on normal speed, 0.25 * 3 + 2 + 0.5 =
	    			// 3.25 gives 3, and 50 * 3 + 0.5 gives 150.
	    			rs2.configure(true, 90, (int)(0.25 * density + speedFactor + 0.5), (int)(50 * density + 0.5), (int)(50 * density + 0.5), true);
					rs2.configure(true, 1000, 255, 1);
					rs2.configure(false, 2000, 1.0f, 0);
	    			rs2.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs3 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e3));
	    			rs3.configure(true);
	    			rs3.configure(false, 90, (int)(0.25 * density + speedFactor + 0.5), (int)(250 * density + 0.5), (int)(250 * density + 0.5), false);
					rs3.configure(true, 2500, 200, 1);
					rs3.configure(false, 5000, 0.9f, 0);
	    			rs3.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs4 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e4));
	    			rs4.configure(true);
	    			// With density 2.625 on normal speed, 0.45 * 2.625 + 2 + 0.5 is about 3.68,
	    			// which casts to 3. The same formula on fast gives 5.
	    			rs4.configure(true, 90, (int)(0.45 * density + speedFactor + 0.5), (int)(300 * density + 0.5), (int)(470 * density + 0.5), true);
	    			rs4.configure(true, 3000, 200, 1);
	    			rs4.configure(false, 5000, 1.0f, 0);
	    			rs4.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs5 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e4));
	    			rs5.configure(true);
	    			rs5.configure(false, 90, (int)(0.25 * density + speedFactor + 0.5), (int)(120 * density + 0.5), (int)(440 * density + 0.5), false);
	    			rs5.configure(true, 2000, 200, 1);
	    			rs5.configure(false, 5000, 0.9f, 0);
	    			rs5.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs6 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e5));
	    			rs6.configure(true);
	    			rs6.configure(true, 90, (int)(0.35 * density + speedFactor + 0.5), (int)(200 * density + 0.5), (int)(320 * density + 0.5), true);
	    			rs6.configure(true, 1500, 200, 1);
	    			rs6.configure(false, 5000, 1.0f, 0);
	    			rs6.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs7 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e5));
	    			rs7.configure(true);
	    			rs7.configure(false, 90, (int)(0.25 * density + speedFactor + 0.5), (int)(120 * density + 0.5), (int)(440 * density + 0.5), false);
					rs7.configure(true, 2300, 200, 1);
	    			rs7.configure(false, 5000, 0.9f, 0);
	    			rs7.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs8 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e6));
	    			rs8.configure(true);
	    			rs8.configure(true, 90, (int)(0.2 * density + speedFactor + 0.5), (int)(180 * density + 0.5), (int)(260 * density + 0.5), true);
					rs8.configure(true, 1100, 255, 1);
	    			rs8.configure(false, 5000, 1.0f, 0);
	    			rs8.configure(false, 2000, 0, false);

	    			RainDrop rs9 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e6));
	    			rs9.configure(true);
	    			rs9.configure(false, 90, (int)(0.25 * density + speedFactor + 0.5), (int)(20 * density + 0.5), (int)(390 * density + 0.5), false);
					rs9.configure(true, 1800, 200, 1);
	    			rs9.configure(false, 5000, 0.9f, 0);
	    			rs9.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs10 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e7));
	    			rs10.configure(true);
	    			// On a large screen where onCreate doubled a density of 2 to 4, this gives
	    			// (int)(2 + speedFactor + 0.5): 4 on normal and 6 on fast. The last two
	    			// arguments become 360 and 120.
	    			rs10.configure(true, 90, (int)(0.5 * density + speedFactor + 0.5), (int)(90 * density + 0.5), (int)(30 * density + 0.5), true);
	    			rs10.configure(true, 1700, 255, 1);
	    			rs10.configure(false, 5000, 1.0f, 0);
	    			rs10.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs11 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e8));
	    			rs11.configure(true);
	    			rs11.configure(false, 90, (int)(0.25 * density + speedFactor + 0.5), (int)(310 * density + 0.5), (int)(320 * density + 0.5), false);
	    			rs11.configure(true, 1300, 200, 1);
	    			rs11.configure(false, 5000, 0.9f, 0);
	    			rs11.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs12 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e9));
	    			rs12.configure(true);
	    			rs12.configure(true, 90, (int)(0.5 * density + speedFactor + 0.5), (int)(120 * density + 0.5), (int)(80 * density + 0.5), true);
	    			rs12.configure(true, 2400, 205, 1);
	    			rs12.configure(false, 5000, 1.0f, 0);
	    			rs12.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs13 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e21));
	    			rs13.configure(true);
	    			rs13.configure(false, 90, (int)(0.15 * density + speedFactor + 0.5), (int)(20 * density + 0.5), (int)(100 * density + 0.5), false);
	    			rs13.configure(true, 1800, 200, 1);
	    			rs13.configure(false, 5000, 0.9f, 0);
	    			rs13.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs14 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e10));
	    			rs14.configure(true);
	    			rs14.configure(false, 90, (int)(0.25 * density + speedFactor + 0.5), (int)(240 * density + 0.5), (int)(170 * density + 0.5), false);
	    			rs14.configure(true, 2100, 255, 1);
	    			rs14.configure(false, 5000, 0.9f, 0);
	    			rs14.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs15 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e11));
	    			rs15.configure(true);
	    			rs15.configure(true, 90, (int)(0.2 * density + speedFactor + 0.5), (int)(140 * density + 0.5), (int)(40 * density + 0.5), true);
	    			rs15.configure(true, 1800, 205, 1);
	    			rs15.configure(false, 5000, 1.0f, 0);
	    			rs15.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs16 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e12));
	    			rs16.configure(true);
	    			rs16.configure(false, 90, (int)(0.25 * density + speedFactor + 0.5), (int)(20 * density + 0.5), (int)(170 * density + 0.5), false);
	    			rs16.configure(true, 1200, 255, 1);
	    			rs16.configure(false, 5000, 0.9f, 0);
	    			rs16.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs17 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e13));
	    			rs17.configure(true);
	    			rs17.configure(false, 90, (int)(0.25 * density + speedFactor + 0.5), (int)(270 * density + 0.5), (int)(170 * density + 0.5), false);
	    			rs17.configure(true, 800, 255, 1);
	    			rs17.configure(false, 5000, 0.9f, 0);
	    			rs17.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs18 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e14));
	    			rs18.configure(true);
	    			rs18.configure(false, 90, (int)(0.25 * density + speedFactor + 0.5), (int)(250 * density + 0.5), (int)(280 * density + 0.5), false);
	    			rs18.configure(true, 900, 255, 1);
	    			rs18.configure(false, 5000, 0.9f, 0);
	    			rs18.configure(false, 2000, 0, false);
	    			
	    			// The append order sets the draw order, so rs is drawn first and rs7 last, on
	    			// top of the others.
	    			drops.add(rs);
	    			drops.add(rs2);
	    			drops.add(rs3);
					drops.add(rs4);
					drops.add(rs5);
					drops.add(rs6);
					drops.add(rs7);
				} else if (densityOption.equals("normal")) {
					RainDrop rs = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e14));
					rs.configure(false);
					// Every density term here is multiplied by 0, so the last two arguments are
					// (int)0.5 = 0 on any screen.
					rs.configure(false, 45, (int)(0 * density + speedFactor + 0.5), (int)(0 * density + 0.5), (int)(0 * density + 0.5), true);
					rs.configure(false, 5000, 180, 1);
					rs.configure(false, 5000, 1.0f, 0);
					rs.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs2 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e3));
	    			rs2.configure(true);
	    			rs2.configure(true, 90, (int)(0.25 * density + speedFactor + 0.5), (int)(50 * density + 0.5), (int)(50 * density + 0.5), true);
					rs2.configure(true, 1000, 255, 1);
					rs2.configure(false, 2000, 1.0f, 0);
	    			rs2.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs3 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e3));
	    			rs3.configure(true);
	    			rs3.configure(false, 90, (int)(0.25 * density + speedFactor + 0.5), (int)(250 * density + 0.5), (int)(250 * density + 0.5), false);
					rs3.configure(true, 2500, 200, 1);
					rs3.configure(false, 5000, 0.9f, 0);
	    			rs3.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs4 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e4));
	    			rs4.configure(true);
	    			rs4.configure(true, 90, (int)(0.45 * density + speedFactor + 0.5), (int)(300 * density + 0.5), (int)(470 * density + 0.5), true);
	    			rs4.configure(true, 3000, 200, 1);
	    			rs4.configure(false, 5000, 1.0f, 0);
	    			rs4.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs5 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e4));
	    			rs5.configure(true);
	    			rs5.configure(false, 90, (int)(0.25 * density + speedFactor + 0.5), (int)(120 * density + 0.5), (int)(440 * density + 0.5), false);
	    			rs5.configure(true, 2000, 200, 1);
	    			rs5.configure(false, 5000, 0.9f, 0);
	    			rs5.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs6 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e5));
	    			rs6.configure(true);
	    			rs6.configure(true, 90, (int)(0.35 * density + speedFactor + 0.5), (int)(200 * density + 0.5), (int)(320 * density + 0.5), true);
	    			rs6.configure(true, 1500, 200, 1);
	    			rs6.configure(false, 5000, 1.0f, 0);
	    			rs6.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs7 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e5));
	    			rs7.configure(true);
	    			rs7.configure(false, 90, (int)(0.25 * density + speedFactor + 0.5), (int)(120 * density + 0.5), (int)(440 * density + 0.5), false);
					rs7.configure(true, 2300, 200, 1);
	    			rs7.configure(false, 5000, 0.9f, 0);
	    			rs7.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs8 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e6));
	    			rs8.configure(true);
	    			rs8.configure(true, 90, (int)(0.2 * density + speedFactor + 0.5), (int)(180 * density + 0.5), (int)(260 * density + 0.5), true);
					rs8.configure(true, 1100, 255, 1);
	    			rs8.configure(false, 5000, 1.0f, 0);
	    			rs8.configure(false, 2000, 0, false);

	    			RainDrop rs9 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e6));
	    			rs9.configure(true);
	    			rs9.configure(false, 90, (int)(0.25 * density + speedFactor + 0.5), (int)(20 * density + 0.5), (int)(390 * density + 0.5), false);
					rs9.configure(true, 1800, 200, 1);
	    			rs9.configure(false, 5000, 0.9f, 0);
	    			rs9.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs10 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e7));
	    			rs10.configure(true);
	    			rs10.configure(true, 90, (int)(0.5 * density + speedFactor + 0.5), (int)(90 * density + 0.5), (int)(30 * density + 0.5), true);
	    			rs10.configure(true, 1700, 255, 1);
	    			rs10.configure(false, 5000, 1.0f, 0);
	    			rs10.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs11 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e8));
	    			rs11.configure(true);
	    			rs11.configure(false, 90, (int)(0.25 * density + speedFactor + 0.5), (int)(310 * density + 0.5), (int)(320 * density + 0.5), false);
	    			rs11.configure(true, 1300, 200, 1);
	    			rs11.configure(false, 5000, 0.9f, 0);
	    			rs11.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs12 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e9));
	    			rs12.configure(true);
	    			rs12.configure(true, 90, (int)(0.5 * density + speedFactor + 0.5), (int)(120 * density + 0.5), (int)(80 * density + 0.5), true);
	    			rs12.configure(true, 2400, 205, 1);
	    			rs12.configure(false, 5000, 1.0f, 0);
	    			rs12.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs13 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e21));
	    			rs13.configure(true);
	    			rs13.configure(false, 90, (int)(0.15 * density + speedFactor + 0.5), (int)(20 * density + 0.5), (int)(100 * density + 0.5), false);
	    			rs13.configure(true, 1800, 200, 1);
	    			rs13.configure(false, 5000, 0.9f, 0);
	    			rs13.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs14 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e10));
	    			rs14.configure(true);
	    			rs14.configure(false, 90, (int)(0.25 * density + speedFactor + 0.5), (int)(240 * density + 0.5), (int)(170 * density + 0.5), false);
	    			rs14.configure(true, 2100, 255, 1);
	    			rs14.configure(false, 5000, 0.9f, 0);
	    			rs14.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs15 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e11));
	    			rs15.configure(true);
	    			rs15.configure(true, 90, (int)(0.2 * density + speedFactor + 0.5), (int)(140 * density + 0.5), (int)(40 * density + 0.5), true);
	    			rs15.configure(true, 1800, 205, 1);
	    			rs15.configure(false, 5000, 1.0f, 0);
	    			rs15.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs16 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e12));
	    			rs16.configure(true);
	    			rs16.configure(false, 90, (int)(0.25 * density + speedFactor + 0.5), (int)(20 * density + 0.5), (int)(170 * density + 0.5), false);
	    			rs16.configure(true, 1200, 255, 1);
	    			rs16.configure(false, 5000, 0.9f, 0);
	    			rs16.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs17 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e13));
	    			rs17.configure(true);
	    			rs17.configure(false, 90, (int)(0.25 * density + speedFactor + 0.5), (int)(270 * density + 0.5), (int)(170 * density + 0.5), false);
	    			rs17.configure(true, 800, 255, 1);
	    			rs17.configure(false, 5000, 0.9f, 0);
	    			rs17.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs18 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e14));
	    			rs18.configure(true);
	    			rs18.configure(false, 90, (int)(0.25 * density + speedFactor + 0.5), (int)(250 * density + 0.5), (int)(280 * density + 0.5), false);
	    			rs18.configure(true, 900, 255, 1);
	    			rs18.configure(false, 5000, 0.9f, 0);
	    			rs18.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs19 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e15));
	    			rs19.configure(true);
	    			rs19.configure(false, 90, (int)(0.25 * density + speedFactor + 0.5), (int)(190 * density + 0.5), (int)(310 * density + 0.5), false);
	    			rs19.configure(true, 1000, 255, 1);
	    			rs19.configure(false, 5000, 0.9f, 0);
	    			rs19.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs20 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e16));
	    			rs20.configure(true);
	    			rs20.configure(false, 90, (int)(0.25 * density + speedFactor + 0.5), (int)(190 * density + 0.5), (int)(40 * density + 0.5), false);
	    			rs20.configure(true, 1100, 255, 1);
	    			rs20.configure(false, 5000, 0.9f, 0);
	    			rs20.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs21 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e17));
	    			rs21.configure(true);
	    			rs21.configure(true, 90, (int)(0.15 * density + speedFactor + 0.5), (int)(50 * density + 0.5), (int)(460 * density + 0.5), true);
	    			rs21.configure(true, 1000, 255, 1);
	    			rs21.configure(false, 2000, 1.0f, 0);
	    			rs21.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs22 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e17));
	    			rs22.configure(true);
	    			rs22.configure(false, 90, (int)(0.15 * density + speedFactor + 0.5), (int)(30 * density + 0.5), (int)(270 * density + 0.5), false);
	    			rs22.configure(true, 2500, 200, 1);
	    			rs22.configure(false, 5000, 0.9f, 0);
	    			rs22.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs23 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e19));
	    			rs23.configure(true);
	    			rs23.configure(true, 90, (int)(0.35 * density + speedFactor + 0.5), (int)(270 * density + 0.5), (int)(300 * density + 0.5), true);
	    			rs23.configure(true, 3000, 200, 1);
	    			rs23.configure(false, 5000, 1.0f, 0);
	    			rs23.configure(false, 2000, 0, false);

	    			RainDrop rs24 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e19));
	    			rs24.configure(true);
	    			rs24.configure(false, 90, (int)(0.15 * density + speedFactor + 0.5), (int)(190 * density + 0.5), (int)(430 * density + 0.5), false);
					rs24.configure(true, 2000, 200, 1);
	    			rs24.configure(false, 5000, 0.9f, 0);
	    			rs24.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs25 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e20));
	    			rs25.configure(true);
	    			rs25.configure(true, 90, (int)(0.25 * density + speedFactor + 0.5), (int)(320 * density + 0.5), (int)(40 * density + 0.5), true);
	    			rs25.configure(true, 1500, 200, 1);
	    			rs25.configure(false, 5000, 1.0f, 0);
	    			rs25.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs26 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e20));
	    			rs26.configure(true);
	    			rs26.configure(false, 90, (int)(0.15 * density + speedFactor + 0.5), (int)(170 * density + 0.5), (int)(440 * density + 0.5), false);
					rs26.configure(true, 2300, 200, 1);
	    			rs26.configure(false, 5000, 0.9f, 0);
	    			rs26.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs27 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e21));
	    			rs27.configure(true);
	    			rs27.configure(true, 90, (int)(0.1 * density + speedFactor + 0.5), (int)(220 * density + 0.5), (int)(50 * density + 0.5), true);
	    			rs27.configure(true, 1100, 255, 1);
	    			rs27.configure(false, 5000, 1.0f, 0);
	    			rs27.configure(false, 2000, 0, false);
	    			
	    			// The 27 sprites of this branch are appended in the order they were created,
	    			// so rs27 is drawn on top.
	    			drops.add(rs);
	    			drops.add(rs2);
	    			drops.add(rs3);
					drops.add(rs4);
					drops.add(rs5);
					drops.add(rs6);
					drops.add(rs7);
					drops.add(rs8);
					drops.add(rs9);
					drops.add(rs10);
					drops.add(rs11);
					drops.add(rs12);
					drops.add(rs13);
					drops.add(rs14);
					drops.add(rs15);
					drops.add(rs16);
					drops.add(rs17);
					drops.add(rs18);
					drops.add(rs19);
					drops.add(rs20);
					drops.add(rs21);
					drops.add(rs22);
					drops.add(rs23);
					drops.add(rs24);
					drops.add(rs25);
					drops.add(rs26);
					drops.add(rs27);
	    			
				} else if (densityOption.equals("high")) {
					RainDrop rs = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e14));
					rs.configure(false);
					rs.configure(false, 45, (int)(0 * density + speedFactor + 0.5), (int)(115 * density + 0.5), (int)(100 * density + 0.5), true);
					rs.configure(false, 5000, 180, 1);
					rs.configure(false, 5000, 1.0f, 0);
					rs.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs2 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e12));
	    			rs2.configure(true);
	    			rs2.configure(false, 90, (int)(0.14 * density + speedFactor + 0.5), (int)(120 * density + 0.5), (int)(170 * density + 0.5), false);
					rs2.configure(true, 1200, 255, 1);
	    			rs2.configure(false, 5000, 0.9f, 0);
	    			rs2.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs3 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e12));
	    			rs3.configure(true);
	    			rs3.configure(false, 90, (int)(0.06 * density + speedFactor + 0.5), (int)(30 * density + 0.5), (int)(250 * density + 0.5), false);
					rs3.configure(true, 1200, 255, 1);
	    			rs3.configure(false, 5000, 0.9f, 0);
	    			rs3.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs4 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e6));
	    			rs4.configure(true);
	    			rs4.configure(false, 90, (int)(0.27 * density + speedFactor + 0.5), (int)(120 * density + 0.5), (int)(390 * density + 0.5), false);
					rs4.configure(true, 1800, 200, 1);
	    			rs4.configure(false, 5000, 0.9f, 0);
	    			rs4.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs5 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e21));
	    			rs5.configure(true);
	    			rs5.configure(false, 90, (int)(0.06 * density + speedFactor + 0.5), (int)(220 * density + 0.5), (int)(80 * density + 0.5), false);
					rs5.configure(true, 1800, 200, 1);
	    			rs5.configure(false, 5000, 0.9f, 0);
	    			rs5.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs6 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e17));
	    			rs6.configure(true);
	    			// With 0 * density only speedFactor is left, so on the slow setting this
	    			// argument is 0.
	    			rs6.configure(false, 90, (int)(0 * density + speedFactor + 0.5), (int)(230 * density + 0.5), (int)(270 * density + 0.5), false);
					rs6.configure(true, 2500, 200, 1);
	    			rs6.configure(false, 5000, 0.9f, 0);
	    			rs6.configure(false, 2000, 0, false);		
	    			
	    			RainDrop rs7 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e17));
	    			rs7.configure(true);
	    			rs7.configure(true, 90, (int)(0.09 * density + speedFactor + 0.5), (int)(50 * density + 0.5), (int)(460 * density + 0.5), true);
	    			rs7.configure(true, 1000, 255, 1);
	    			rs7.configure(false, 2000, 1.0f, 0);
	    			rs7.configure(false, 2000, 0, false);
					
					RainDrop rs8 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e3));
					rs8.configure(true);
					rs8.configure(true, 90, (int)(0.25 * density + speedFactor + 0.5), (int)(280 * density + 0.5), (int)(50 * density + 0.5), true);
					rs8.configure(true, 1000, 255, 1);
					rs8.configure(false, 2000, 1.0f, 0);
					rs8.configure(false, 2000, 0, false);
					
					RainDrop rs9 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e21));
					rs9.configure(true);
					rs9.configure(false, 90, (int)(0.27 * density + speedFactor + 0.5), (int)(50 * density + 0.5), (int)(200 * density + 0.5), false);
					rs9.configure(true, 1800, 200, 1);
					rs9.configure(false, 5000, 0.9f, 0);
					rs9.configure(false, 2000, 0, false);
					
					RainDrop rs10 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e13));
					rs10.configure(true);
					rs10.configure(false, 90, (int)(0.12 * density + speedFactor + 0.5), (int)(80 * density + 0.5), (int)(130 * density + 0.5), false);
					rs10.configure(true, 800, 255, 1);
					rs10.configure(false, 5000, 0.9f, 0);
					rs10.configure(false, 2000, 0, false);
					
					RainDrop rs11 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e7));
					rs11.configure(true);
					rs11.configure(true, 90, (int)(0.5 * density + speedFactor + 0.5), (int)(90 * density + 0.5), (int)(230 * density + 0.5), true);
					rs11.configure(true, 1700, 255, 1);
					rs11.configure(false, 5000, 1.0f, 0);
					rs11.configure(false, 2000, 0, false);
					
					RainDrop rs12 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e14));
					rs12.configure(false);
					rs12.configure(false, 45, (int)(0 * density + speedFactor + 0.5), (int)(100 * density + 0.5), (int)(40 * density + 0.5), true);
					rs12.configure(false, 5000, 180, 1);
					rs12.configure(false, 5000, 1.0f, 0);
					rs12.configure(false, 2000, 0, false);
					
					RainDrop rs13 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e4));
					rs13.configure(true);
					rs13.configure(false, 90, (int)(0.13 * density + speedFactor + 0.5), (int)(120 * density + 0.5), (int)(440 * density + 0.5), false);
					rs13.configure(true, 2000, 200, 1);
	    			rs13.configure(false, 5000, 0.9f, 0);
	    			rs13.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs14 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e3));
	    			rs14.configure(true);
					rs14.configure(false, 90, (int)(0.3 * density + speedFactor + 0.5), (int)(120 * density + 0.5), (int)(120 * density + 0.5), false);
					rs14.configure(true, 2500, 200, 1);
	    			rs14.configure(false, 5000, 0.9f, 0);
	    			rs14.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs15 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e3));
	    			rs15.configure(true);
	    			rs15.configure(false, 90, (int)(0.25 * density + speedFactor + 0.5), (int)(120 * density + 0.5), (int)(270 * density + 0.5), false);
					rs15.configure(true, 2000, 200, 1);
	    			rs15.configure(false, 5000, 0.9f, 0);
	    			rs15.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs16 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e12));
	    			rs16.configure(true);
	    			rs16.configure(false, 90, (int)(0.3 * density + speedFactor + 0.5), (int)(320 * density + 0.5), (int)(70 * density + 0.5), false);
					rs16.configure(true, 1200, 255, 1);
	    			rs16.configure(false, 5000, 0.9f, 0);
	    			rs16.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs17 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e5));
	    			rs17.configure(true);
					rs17.configure(false, 90, (int)(0.22 * density + speedFactor + 0.5), (int)(20 * density + 0.5), (int)(170 * density + 0.5), false);
					rs17.configure(true, 2300, 200, 1);
	    			rs17.configure(false, 5000, 0.9f, 0);
	    			rs17.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs18 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e16));
	    			rs18.configure(true);
					rs18.configure(false, 90, (int)(0.19 * density + speedFactor + 0.5), (int)(220 * density + 0.5), (int)(40 * density + 0.5), false);
					rs18.configure(true, 1100, 255, 1);
	    			rs18.configure(false, 5000, 0.9f, 0);
	    			rs18.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs19 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e5));
	    			rs19.configure(true);
					rs19.configure(false, 90, (int)(0.16 * density + speedFactor + 0.5), (int)(173 * density + 0.5), (int)(240 * density + 0.5), false);
					rs19.configure(true, 2300, 200, 1);
	    			rs19.configure(false, 5000, 0.9f, 0);
	    			rs19.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs20 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e6));
	    			rs20.configure(true);
					rs20.configure(false, 90, (int)(0 * density + speedFactor + 0.5), (int)(370 * density + 0.5), (int)(390 * density + 0.5), false);
					rs20.configure(true, 1800, 200, 1);
	    			rs20.configure(false, 5000, 0.9f, 0);
	    			rs20.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs21 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e9));
	    			rs21.configure(true);
					rs21.configure(true, 90, (int)(0 * density + speedFactor + 0.5), (int)(70 * density + 0.5), (int)(80 * density + 0.5), true);
					rs21.configure(true, 2400, 205, 1);
	    			rs21.configure(false, 5000, 1.0f, 0);
	    			rs21.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs22 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e14));
	    			rs22.configure(true);
					rs22.configure(false, 90, (int)(0.27 * density + speedFactor + 0.5), (int)(281 * density + 0.5), (int)(300 * density + 0.5), false);
					rs22.configure(true, 900, 255, 1);
	    			rs22.configure(false, 5000, 0.9f, 0);
	    			rs22.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs23 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e11));
	    			rs23.configure(true);
					rs23.configure(true, 90, (int)(0.09 * density + speedFactor + 0.5), (int)(140 * density + 0.5), (int)(40 * density + 0.5), true);
					rs23.configure(true, 1800, 205, 1);
	    			rs23.configure(false, 5000, 1.0f, 0);
	    			rs23.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs24 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e10));
	    			rs24.configure(true);
					rs24.configure(false, 90, (int)(0.18 * density + speedFactor + 0.5), (int)(140 * density + 0.5), (int)(235 * density + 0.5), false);
					rs24.configure(true, 2100, 255, 1);
	    			rs24.configure(false, 5000, 0.9f, 0);
	    			rs24.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs25 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e21));
	    			rs25.configure(true);
					rs25.configure(true, 90, (int)(0.16 * density + speedFactor + 0.5), (int)(150 * density + 0.5), (int)(250 * density + 0.5), true);
					rs25.configure(true, 1100, 255, 1);
	    			rs25.configure(false, 5000, 1.0f, 0);
	    			rs25.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs26 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e4));
	    			rs26.configure(true);
					rs26.configure(true, 90, (int)(0.45 * density + speedFactor + 0.5), (int)(160 * density + 0.5), (int)(470 * density + 0.5), true);
					rs26.configure(true, 3000, 200, 1);
	    			rs26.configure(false, 5000, 1.0f, 0);
	    			rs26.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs27 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e20));
	    			rs27.configure(true);
					rs27.configure(false, 90, (int)(0 * density + speedFactor + 0.5), (int)(170 * density + 0.5), (int)(440 * density + 0.5), false);
					rs27.configure(true, 2300, 200, 1);
	    			rs27.configure(false, 5000, 0.9f, 0);
	    			rs27.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs28 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e6));
	    			rs28.configure(true);
					rs28.configure(true, 90, (int)(0.3 * density + speedFactor + 0.5), (int)(180 * density + 0.5), (int)(80 * density + 0.5), true);
					rs28.configure(true, 1100, 255, 1);
	    			rs28.configure(false, 5000, 1.0f, 0);
	    			rs28.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs29 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e6));
	    			rs29.configure(true);
					rs29.configure(true, 90, (int)(0.18 * density + speedFactor + 0.5), (int)(180 * density + 0.5), (int)(260 * density + 0.5), true);
					rs29.configure(true, 1100, 255, 1);
	    			rs29.configure(false, 5000, 1.0f, 0);
	    			rs29.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs30 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e19));
	    			rs30.configure(true);
					rs30.configure(false, 90, (int)(0.21 * density + speedFactor + 0.5), (int)(190 * density + 0.5), (int)(430 * density + 0.5), false);
					rs30.configure(true, 2000, 200, 1);
	    			rs30.configure(false, 5000, 0.9f, 0);
	    			rs30.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs31 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e7));
	    			rs31.configure(true);
					rs31.configure(true, 90, (int)(0.5 * density + speedFactor + 0.5), (int)(190 * density + 0.5), (int)(30 * density + 0.5), true);
					rs31.configure(true, 1700, 255, 1);
	    			rs31.configure(false, 5000, 1.0f, 0);
	    			rs31.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs32 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e9));
	    			rs32.configure(true);
					rs32.configure(true, 90, (int)(0.13 * density + speedFactor + 0.5), (int)(190 * density + 0.5), (int)(180 * density + 0.5), true);
					rs32.configure(true, 2400, 205, 1);
	    			rs32.configure(false, 5000, 1.0f, 0);
	    			rs32.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs33 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e15));
	    			rs33.configure(true);
					rs33.configure(false, 90, (int)(0.13 * density + speedFactor + 0.5), (int)(190 * density + 0.5), (int)(310 * density + 0.5), false);
					rs33.configure(true, 1000, 255, 1);
	    			rs33.configure(false, 5000, 0.9f, 0);
	    			rs33.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs34 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e5));
	    			rs34.configure(true);
					rs34.configure(true, 90, (int)(0.35 * density + speedFactor + 0.5), (int)(200 * density + 0.5), (int)(320 * density + 0.5), true);
					rs34.configure(true, 1500, 200, 1);
	    			rs34.configure(false, 5000, 1.0f, 0);
	    			rs34.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs35 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e5));
	    			rs35.configure(true);
					rs35.configure(true, 90, (int)(0 * density + speedFactor + 0.5), (int)(200 * density + 0.5), (int)(120 * density + 0.5), true);
					rs35.configure(true, 1500, 200, 1);
	    			rs35.configure(false, 5000, 1.0f, 0);
	    			rs35.configure(false, 2000, 0, false);

	    			RainDrop rs36 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e8));
	    			rs36.configure(true);
					rs36.configure(false, 90, (int)(0.16 * density + speedFactor + 0.5), (int)(210 * density + 0.5), (int)(334 * density + 0.5), false);
					rs36.configure(true, 1300, 200, 1);
	    			rs36.configure(false, 5000, 0.9f, 0);
	    			rs36.configure(false, 2000, 0, false);
	    			
	    			RainDrop rs37 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e9));
	    			rs37.configure(true);
					rs37.configure(true, 90, (int)(0.06 * density + speedFactor + 0.5), (int)(220 * density + 0.5), (int)(80 * density + 0.5), true);
					rs37.configure(true, 2400, 205, 1);
	    			rs37.configure(false, 5000, 1.0f, 0);
	    			rs37.configure(false, 2000, 0, false);
					
					RainDrop rs38 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e11));
					rs38.configure(true);
					rs38.configure(true, 90, (int)(0.1 * density + speedFactor + 0.5), (int)(220 * density + 0.5), (int)(240 * density + 0.5), true);
					rs38.configure(true, 1800, 205, 1);
					rs38.configure(false, 5000, 1.0f, 0);
					rs38.configure(false, 2000, 0, false);
					
					RainDrop rs39 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e10));
					rs39.configure(true);
					rs39.configure(false, 90, (int)(0.11 * density + speedFactor + 0.5), (int)(240 * density + 0.5), (int)(170 * density + 0.5), false);
					rs39.configure(true, 2100, 255, 1);
					rs39.configure(false, 5000, 0.9f, 0);
					rs39.configure(false, 2000, 0, false);
					
					RainDrop rs40 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e11));
					rs40.configure(true);
					rs40.configure(true, 90, (int)(0.2 * density + speedFactor + 0.5), (int)(240 * density + 0.5), (int)(40 * density + 0.5), true);
					rs40.configure(true, 1800, 205, 1);
					rs40.configure(false, 5000, 1.0f, 0);
					rs40.configure(false, 2000, 0, false);
					
					RainDrop rs41 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e10));
					rs41.configure(true);
					rs41.configure(false, 90, (int)(0.13 * density + speedFactor + 0.5), (int)(240 * density + 0.5), (int)(320 * density + 0.5), false);
					rs41.configure(true, 2100, 255, 1);
					rs41.configure(false, 5000, 0.9f, 0);
					rs41.configure(false, 2000, 0, false);
					
					RainDrop rs42 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e3));
					rs42.configure(true);
					rs42.configure(true, 90, (int)(0.17 * density + speedFactor + 0.5), (int)(250 * density + 0.5), (int)(50 * density + 0.5), true);
					rs42.configure(true, 1000, 255, 1);
					rs42.configure(false, 2000, 1.0f, 0);
					rs42.configure(false, 2000, 0, false);
					
					RainDrop rs43 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e3));
					rs43.configure(true);
					rs43.configure(false, 90, (int)(0.14 * density + speedFactor + 0.5), (int)(250 * density + 0.5), (int)(180 * density + 0.5), false);
					rs43.configure(true, 2500, 200, 1);
					rs43.configure(false, 5000, 0.9f, 0);
					rs43.configure(false, 2000, 0, false);
					
					RainDrop rs44 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e14));
					rs44.configure(true);
					rs44.configure(false, 90, (int)(0.08 * density + speedFactor + 0.5), (int)(250 * density + 0.5), (int)(280 * density + 0.5), false);
					rs44.configure(true, 900, 255, 1);
					rs44.configure(false, 5000, 0.9f, 0);
					rs44.configure(false, 2000, 0, false);
					
					RainDrop rs45 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e14));
					rs45.configure(true);
					rs45.configure(false, 90, (int)(0.12 * density + speedFactor + 0.5), (int)(50 * density + 0.5), (int)(280 * density + 0.5), false);
					rs45.configure(true, 900, 255, 1);
					rs45.configure(false, 5000, 0.9f, 0);
					rs45.configure(false, 2000, 0, false);
					
					RainDrop rs46 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e13));
					rs46.configure(true);
					rs46.configure(false, 90, (int)(0.07 * density + speedFactor + 0.5), (int)(270 * density + 0.5), (int)(170 * density + 0.5), false);
					rs46.configure(true, 800, 255, 1);
					rs46.configure(false, 5000, 0.9f, 0);
					rs46.configure(false, 2000, 0, false);
					
					RainDrop rs47 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e19));
					rs47.configure(true);
					rs47.configure(true, 90, (int)(0.35 * density + speedFactor + 0.5), (int)(270 * density + 0.5), (int)(300 * density + 0.5), true);
					rs47.configure(true, 3000, 200, 1);
					rs47.configure(false, 5000, 1.0f, 0);
					rs47.configure(false, 2000, 0, false);
					
					RainDrop rs48 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e13));
					rs48.configure(true);
					rs48.configure(false, 90, (int)(0.29 * density + speedFactor + 0.5), (int)(170 * density + 0.5), (int)(170 * density + 0.5), false);
					rs48.configure(true, 800, 255, 1);
					rs48.configure(false, 5000, 0.9f, 0);
					rs48.configure(false, 2000, 0, false);
					
					RainDrop rs49 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e7));
					rs49.configure(true);
					rs49.configure(true, 90, (int)(0.2 * density + speedFactor + 0.5), (int)(290 * density + 0.5), (int)(30 * density + 0.5), true);
					rs49.configure(true, 1700, 255, 1);
					rs49.configure(false, 5000, 1.0f, 0);
					rs49.configure(false, 2000, 0, false);
					
					RainDrop rs50 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e4));
					rs50.configure(true);
					rs50.configure(true, 90, (int)(0.45 * density + speedFactor + 0.5), (int)(300 * density + 0.5), (int)(470 * density + 0.5), true);
					rs50.configure(true, 3000, 200, 1);
					rs50.configure(false, 5000, 1.0f, 0);
					rs50.configure(false, 2000, 0, false);
					
					RainDrop rs51 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e8));
					rs51.configure(true);
					rs51.configure(false, 90, (int)(0.29 * density + speedFactor + 0.5), (int)(310 * density + 0.5), (int)(320 * density + 0.5), false);
					rs51.configure(true, 1300, 200, 1);
					rs51.configure(false, 5000, 0.9f, 0);
					rs51.configure(false, 2000, 0, false);
					
					RainDrop rs52 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e8));
					rs52.configure(true);
					// 0.01 * density stays below 0.5 for any density under 50, so this argument
					// always rounds to plain speedFactor. With density 4 on normal, 2.54 casts to
					// 2.
					rs52.configure(false, 90, (int)(0.01 * density + speedFactor + 0.5), (int)(110 * density + 0.5), (int)(320 * density + 0.5), false);
					rs52.configure(true, 1300, 200, 1);
					rs52.configure(false, 5000, 0.9f, 0);
					rs52.configure(false, 2000, 0, false);
					
					RainDrop rs53 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e21));
					rs53.configure(true);
					rs53.configure(false, 90, (int)(0.27 * density + speedFactor + 0.5), (int)(300 * density + 0.5), (int)(100 * density + 0.5), false);
					rs53.configure(true, 1800, 200, 1);
					rs53.configure(false, 5000, 0.9f, 0);
					rs53.configure(false, 2000, 0, false);
					
					RainDrop rs54 = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.e20));
					rs54.configure(true);
					rs54.configure(true, 90, (int)(0.2 * density + speedFactor + 0.5), (int)(320 * density + 0.5), (int)(40 * density + 0.5), true);
					rs54.configure(true, 1500, 200, 1);
					rs54.configure(false, 5000, 1.0f, 0);
					rs54.configure(false, 2000, 0, false);
	    			
	    			// The high set is appended in a mixed order rather than by variable number,
	    			// and layering follows this list. rs is drawn first and rs22 last, on top of
	    			// everything else.
	    			drops.add(rs);
	    			drops.add(rs8);
	    			drops.add(rs14);
					drops.add(rs26);
					drops.add(rs15);
					drops.add(rs34);
					drops.add(rs17);
					drops.add(rs29);
					drops.add(rs4);
					drops.add(rs31);
					drops.add(rs52);
					drops.add(rs37);
					drops.add(rs5);
					drops.add(rs41);
					drops.add(rs23);
					drops.add(rs3);
					drops.add(rs46);
					drops.add(rs44);
					drops.add(rs33);
					drops.add(rs18);
					drops.add(rs7);
					drops.add(rs6);
					drops.add(rs47);
					drops.add(rs30);
					drops.add(rs54);
					drops.add(rs27);
					drops.add(rs25);
					drops.add(rs12);
					drops.add(rs42);
					drops.add(rs43);		
					drops.add(rs50);
					drops.add(rs13);
					drops.add(rs35);
					drops.add(rs19);
					drops.add(rs28);
					drops.add(rs20);
					drops.add(rs49);
					drops.add(rs51);
					drops.add(rs21);
					drops.add(rs53);
					drops.add(rs39);
					drops.add(rs40);
					drops.add(rs2);
					drops.add(rs48);
					drops.add(rs45);
					drops.add(rs11);
					drops.add(rs36);
					drops.add(rs32);
					drops.add(rs9);
					drops.add(rs24);
					drops.add(rs38);
					drops.add(rs16);
					drops.add(rs10);
					drops.add(rs22);
				}
			}

        }
        
        /**
         * Handles only ACTION_UP, that is, the end of a tap. The shortcut flag is read again from
         * preferences on every release, before the corner test uses it.
         */
        @Override
        public void onTouchEvent(MotionEvent event) {
  		  switch (event.getAction()) {
			  case MotionEvent.ACTION_UP:
				  settingsShortcut = preferences.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
				  
				  // These are raw surface pixels, so the 155 by 155 corner test below covers a
				  // fixed pixel square whatever the density. On a 480 dpi screen that is about a
				  // third of an inch on each side.
				  touchX = event.getX();
				  touchY = event.getY();
				  // a tap in the top-left corner opens the settings
				  if (touchX <= 155 && touchY <= 155) {
					  if (settingsShortcut) {
						  GifDropsWallpaperActivity.settingsOpened = true;
						  Intent s = new Intent(GifDropsWallpaperActivity.this, WallpaperSettings.class);
						  // An activity started from a service context has no calling task to
						  // join, so FLAG_ACTIVITY_NEW_TASK is needed for startActivity to
						  // succeed.
						  s.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						  startActivity(s);
					  }
				  }
		      break;
			  default:
				  break;
     		}
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
        	super.onCreate(surfaceHolder);
        	// Without this call the engine receives no onTouchEvent calls, and the corner tap
        	// would do nothing.
        	setTouchEventsEnabled(true);
        }

        @Override
        public void onDestroy() {
       	super.onDestroy();
       	// The listener is removed and the pending frame cancelled before any bitmap is recycled,
       	// so no later rebuild or draw touches a recycled bitmap.
       	preferences.unregisterOnSharedPreferenceChangeListener(this);
            handler.removeCallbacks(drawFrameRunnable);
            for (int i = 0; i < drops.size(); i++) {
            	// Setting each bitmap to null after recycling means a second pass over the same
            	// list skips it.
            	if (drops.get(i).bitmap != null) {
            		drops.get(i).bitmap.recycle();
            		drops.get(i).bitmap = null;
            	}
            }
        }
        
        @Override
        public void onVisibilityChanged(boolean visible) {
        	// Stored in the shared flag that onOffsetsChanged reads.
        	surfaceVisible = visible;
            if (visible) {
                // drawFrame reschedules itself, so one call here restarts the continuous loop. Its
                // removeCallbacks call stops a second loop from starting if a frame is already
                // pending.
                drawFrame();
            } else {
                // After this no frame runs until a visible call arrives, or until an offset change
                // finds the flag false.
                handler.removeCallbacks(drawFrameRunnable);
            }
        }
        
        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        	super.onSurfaceChanged(holder, format, width, height);
        	backgroundName = preferences.getString("optionBackground", getString(R.string.firstPicture));
    		densityOption = preferences.getString("optionRainDropsDensity", getString(R.string.firstRainDropsDensity));
    		speedOption = preferences.getString("optionRainDropsSpeed", getString(R.string.firstRainDropsSpeed));
    		settingsShortcut = preferences.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
    		rainEnabled = preferences.getBoolean("Rain", true);
    		raindropsEnabled = preferences.getBoolean("Raindrops", Boolean.parseBoolean(getString(R.string.firstRainDropsEnabled)));
			
    		displayHeight = getResources().getDisplayMetrics().heightPixels;
    		displayWidth = getResources().getDisplayMetrics().widthPixels;
    		
    		if (speedOption.equals("normal")) {
    			speedFactor = 2;
    		} else if (speedOption.equals("slow")) {
    			speedFactor = 0;
    		} else if (speedOption.equals("fast")) {
    			speedFactor = 4;
    		}
    		
    		// Landscape surfaces double each drop's startX once, and portrait ones halve it back;
    		// sizesScaled records which applies. Each drop's x is also moved to its startX. For
    		// example, a startX of 120 becomes 240 in landscape and 120 again in portrait.
    		if (width > height) {
            	densityOption = preferences.getString("optionRainDropsDensity", getString(R.string.firstRainDropsDensity));
        		speedOption = preferences.getString("optionRainDropsSpeed", getString(R.string.firstRainDropsSpeed));
        		settingsShortcut = preferences.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
        		rainEnabled = preferences.getBoolean("Rain", true);
        		raindropsEnabled = preferences.getBoolean("Raindrops", Boolean.parseBoolean(getString(R.string.firstRainDropsEnabled)));
    			
    			if (sizesScaled) {
    				for (int i = 0; i < drops.size(); i++) {
    					drops.get(i).x = drops.get(i).startX;
    				}
    			} else {
    				for (int i = 0; i < drops.size(); i++) {
    					drops.get(i).startX *= 2;
    					drops.get(i).x = drops.get(i).startX;
    				}
    				sizesScaled = true;
    			}
            } else {
            	densityOption = preferences.getString("optionRainDropsDensity", getString(R.string.firstRainDropsDensity));
        		speedOption = preferences.getString("optionRainDropsSpeed", getString(R.string.firstRainDropsSpeed));
        		settingsShortcut = preferences.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
        		rainEnabled = preferences.getBoolean("Rain", true);
        		raindropsEnabled = preferences.getBoolean("Raindrops", Boolean.parseBoolean(getString(R.string.firstRainDropsEnabled)));
    			
    			if (sizesScaled) {
    				for (int i = 0; i < drops.size(); i++) {
    					drops.get(i).startX /= 2;
    					drops.get(i).x = drops.get(i).startX;
    				}
    				sizesScaled = false;
    			} else {
    				for (int i = 0; i < drops.size(); i++) {
    					drops.get(i).x = drops.get(i).startX;
    				}
    			}
            }
    		
    		// Both sizes take the latest values, so a rotation rescales the movie to the new surface.
    		surfaceHeight = height;
    		surfaceWidth = width;
    		
            getSurfaceHolder();
            
        	frameCanvas = null;
        	
        	// The stretch is not uniform. A 540 by 960 movie on a 1080 by 2340 surface gets scaleX
        	// 2 and scaleY about 2.44, so it fills the surface and looks stretched vertically.
        	scaleX = surfaceWidth / (1.0f * movie.width());
        	scaleY = surfaceHeight / (1.0f * movie.height());
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // Clearing the shared flag lets a later onOffsetsChanged restart drawing.
            super.onSurfaceDestroyed(holder);
            surfaceVisible = false;
            handler.removeCallbacks(drawFrameRunnable);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            if (!surfaceVisible) {
            	surfaceVisible = true;
            	drawFrame();
            }
        }
        
        void updateFrameTime() {
        	// The first call after a reset fixes the start time and shows time 0.
        	if (elapsedTime == -1) {
	            elapsedTime = 0;
	            frameStartTime = SystemClock.uptimeMillis();
            } else {
	            long timeNow = SystemClock.uptimeMillis();
	            // With movieDuration 3000 and 7500 ms since the restart, elapsedTime is 1500. The
	            // modulo is taken on the long before the int cast, so the value stays below
	            // movieDuration however long the device has been up.
	            elapsedTime = (int)((timeNow - frameStartTime) % movieDuration);
            }
        }

        /**
         * One tick: advance the movie clock, draw and post a frame if a canvas can be locked,
         * advance the drops, then post the next tick. Drops move by fixed amounts per tick rather
         * than per millisecond, so their speed on screen follows how often ticks actually run.
         */
        void drawFrame() {
        	updateFrameTime();
            surfaceHolder = getSurfaceHolder();
            frameCanvas = null;
            try {
            	// When no canvas can be locked, drawing is skipped, but the tick still advances
            	// the drops and reschedules itself. Any exception from drawing is printed and the
            	// tick goes on in the same way.
            	frameCanvas = surfaceHolder.lockCanvas();
            	if (frameCanvas != null) {
            		drawScene(frameCanvas);
                    drawOverlay(frameCanvas);
                }
            } catch (Exception e) {
            	e.printStackTrace();
            } finally {
            	// Only a canvas that was actually locked is unlocked. An IllegalArgumentException
            	// from posting it is ignored, so the tick still reschedules.
            	if (frameCanvas != null) {
            		try {
                        surfaceHolder.unlockCanvasAndPost(frameCanvas);
            		} catch (IllegalArgumentException ex) {
            		}
                }
            }
            // Removing first keeps at most one tick pending, even when drawFrame is also called
            // directly from the constructor, from visibility changes or from offset changes.
            handler.removeCallbacks(drawFrameRunnable);
            // Runs after posting, so the frame just shown used the drop state from the previous
            // tick, and the next frame shows these updates.
            updateDrops(frameCanvas);
            // Schedules the next frame in FRAME_MILLIS = 20 ms, which gives at most 50 frames per
            // second. The loop keeps itself going until onVisibilityChanged(false),
            // onSurfaceDestroyed or onDestroy removes the callback.
            handler.postDelayed(drawFrameRunnable, RainDrop.FRAME_MILLIS);
        }
        
        /**
         * Fills the canvas, draws the movie frame at elapsedTime scaled to the surface, and then
         * draws each drop with its own transform. save and restore keep the movie scale from
         * applying to the drops, which are positioned in surface pixels.
         */
        void drawScene(Canvas c) {
        	c.save();
        	
            // The solid fill comes first, so any transparent part of the movie frame shows this
            // color and not pixels left from the previous frame.
            c.drawColor(Color.parseColor("#F772A7"));
        	c.scale(scaleX, scaleY);
        	// setTime takes milliseconds within the movie's length. elapsedTime already wraps at
        	// movieDuration.
        	movie.setTime(elapsedTime);
        	movie.draw(c, 0, 0);

        	c.restore();
        	
        	if (drops != null) {
        		for (int i = 0; i < drops.size(); i++) {
    	    		// A fresh matrix is built for each drop on each frame. Scale and rotation
    	    		// pivot on the bitmap's centre in its own coordinates, and the translation is
    	    		// applied last, so x and y place the bitmap's untransformed top-left corner. A
    	    		// 40 by 40 bitmap at scale 0.5 shrinks around (20, 20) and is then shifted by
    	    		// (x, y).
    	    		Matrix dropMatrix = new Matrix();
    	    		dropMatrix.postScale(drops.get(i).scale, drops.get(i).scale, drops.get(i).bitmap.getWidth() / 2, drops.get(i).bitmap.getHeight() / 2);
    	    		dropMatrix.postRotate(drops.get(i).rotation, drops.get(i).bitmap.getWidth() / 2, drops.get(i).bitmap.getHeight() / 2);
    	    		dropMatrix.postTranslate(drops.get(i).x, drops.get(i).y);
    	    		// Each drop's alpha is applied to the shared paint just before its bitmap is
    	    		// drawn, so no alpha carries over from one drop to the next.
    	    		bitmapPaint.setAlpha(drops.get(i).alpha);
    	    		c.drawBitmap(drops.get(i).bitmap, dropMatrix, bitmapPaint);
    	    	}
        	} else {
        		Toast.makeText(GifDropsWallpaperActivity.this, "error: no elements", Toast.LENGTH_SHORT).show();
        	}
        }
        
        /**
         * Advances every drop by one tick. A non-blinking drop may move, rotate, scale and fade,
         * in that order, each controlled by its own flag. A blinking drop skips all of these and
         * only jumps on a timer.
         */
        public void updateDrops(Canvas c) {
        	// If no size has been recorded yet, the display size is written into the shared
        	// fields, so the bounds checks and random ranges below use it.
        	if (surfaceWidth == 0) surfaceWidth = getResources().getDisplayMetrics().widthPixels;
        	if (surfaceHeight == 0) surfaceHeight = getResources().getDisplayMetrics().heightPixels;
        	
        	for (int i = 0; i < drops.size(); i++) {
        		if (!drops.get(i).blinking) {
	        		if (drops.get(i).moving) {
	        			// direction is in degrees and y grows downward on a canvas, so 90 moves
	        			// straight down and 45 moves down and to the right. With speed 3 at 45
	        			// degrees, each axis steps about 2.12. At 90 degrees the x step is a tiny
	        			// float rather than exactly 0.
	        			float stepX = (float)(Math.cos(drops.get(i).direction * (Math.PI / 180))) * drops.get(i).speed;  
		    	        float stepY = (float)(Math.sin(drops.get(i).direction * (Math.PI / 180))) * drops.get(i).speed;
		    	        
		    	        drops.get(i).x += stepX;
		    	        drops.get(i).y += stepY;
		    	        
		    	        // the drop has left the visible area
		    	        if (drops.get(i).x >= surfaceWidth + drops.get(i).bitmap.getWidth() || drops.get(i).y >= surfaceHeight + drops.get(i).bitmap.getHeight() || drops.get(i).x < 0 - drops.get(i).bitmap.getWidth() || drops.get(i).y < 0 - drops.get(i).bitmap.getHeight()) {
		    	        	// Leaving the area is tested with the unscaled bitmap size as a margin
		    	        	// on each side. Only a drop flagged onScreen is brought back in. A
		    	        	// drop flagged off-screen keeps its course for this tick and then
		    	        	// takes its initialOnScreen flag.
		    	        	if (drops.get(i).onScreen) {
			    	        	if (drops.get(i).randomPosition) {
			    	        		// nextInt needs a positive bound, so this requires the scaled
			    	        		// bitmap to be narrower and shorter than the surface. The cast
			    	        		// truncates, so a bound of 99.8 becomes 99 and allows
			    	        		// positions 0 to 98.
			    	        		drops.get(i).x = random.nextInt((int)(surfaceWidth - (drops.get(i).scale * drops.get(i).bitmap.getWidth())));
					    	        drops.get(i).y = random.nextInt((int)(surfaceHeight - (drops.get(i).scale * drops.get(i).bitmap.getHeight())));
					    	        drops.get(i).onScreen = true;
			    	        	} else {
			    	        		drops.get(i).x = drops.get(i).startX;
							        drops.get(i).y = drops.get(i).startY;
								    if (drops.get(i).x >= surfaceWidth + drops.get(i).bitmap.getWidth() || drops.get(i).y >= surfaceHeight + drops.get(i).bitmap.getHeight() || drops.get(i).x < 0 - drops.get(i).bitmap.getWidth() || drops.get(i).y < 0 - drops.get(i).bitmap.getHeight()) {
									        drops.get(i).onScreen = false;
								        } else {
									        drops.get(i).onScreen = true;
								        }
			    	        	}
		    	        	}
		    	        	
		    	        	// Whatever branch ran above, every exit also copies in the drop's
		    	        	// initial rotation, scale, alpha and onScreen values.
		    	        	drops.get(i).rotation = drops.get(i).initialRotation;
		    	        	drops.get(i).scale = drops.get(i).initialScale;
		    	        	drops.get(i).alpha = drops.get(i).initialAlpha;
		    	        	drops.get(i).onScreen = drops.get(i).initialOnScreen;
		    	        } else {
				            // Any tick spent inside the area marks the drop on-screen, so a drop
				            // that entered from outside will be brought back in once it leaves
				            // again.
				            drops.get(i).onScreen = true;
			            }
	        		}
	    			
	    			// rotationStep is added or subtracted once per frame, in degrees, because the
	    			// value goes straight to Matrix.postRotate.
	    			if (drops.get(i).rotating) {
		        		if (drops.get(i).clockwise) drops.get(i).rotation += drops.get(i).rotationStep; else drops.get(i).rotation -= drops.get(i).rotationStep;
		    		}
	    			
	    			if (drops.get(i).scaling) {
		    			// The scale moves between 0 and 1 by scaleStep each frame. With the
		    			// default mode it grows and shrinks back and forth. A respawning drop gets
		    			// a new random spot each time it shrinks to 0 or below.
		    			if (drops.get(i).scale <= 0) {
		    				if (drops.get(i).randomPosition) {
				    	        // scale is at most 0 here, so the bound is at least the full
				    	        // surface size.
				    	        drops.get(i).x = random.nextInt((int)(surfaceWidth - (drops.get(i).scale * drops.get(i).bitmap.getWidth())));
				    	        drops.get(i).y = random.nextInt((int)(surfaceHeight - (drops.get(i).scale * drops.get(i).bitmap.getHeight())));
		    				}
				    	    drops.get(i).growing = true;
				    	    // Mode 1 only shrinks. With scaleStep 0.25 starting from 1, the values
				    	    // after each tick are 0.75, 0.5, 0.25, 0, and then 0.75 again, because
				    	    // the jump back to 1 happens in the same tick as the next subtraction.
				    	    if (drops.get(i).scaleMode == 1) {
				    	    	drops.get(i).growing = false;
				    	    	drops.get(i).scale = 1;
				    	    }
		    			} else if (drops.get(i).scale >= 1) {
		    				drops.get(i).growing = false;
		    				// Mode 2 only grows. On reaching 1 the scale restarts at 0, so the
		    				// value after that tick is scaleStep.
		    				if (drops.get(i).scaleMode == 2) {
		    					drops.get(i).growing = true;
				    	    	drops.get(i).scale = 0;
				    	    }
		    			}
		    			
		        		if (drops.get(i).growing) drops.get(i).scale += drops.get(i).scaleStep; else drops.get(i).scale -= drops.get(i).scaleStep;
		    		}
	    			
	    			if (drops.get(i).fading) {
		    			// Alpha moves between about alphaStep and initialAlpha by alphaStep each frame,
		    			// so initialAlpha acts as the upper limit. For example, with initialAlpha 200
		    			// and alphaStep 5 the drop turns back down once alpha reaches 195 or more.
		    			// A respawning drop gets a new random spot each time it nearly vanishes.
		    			if (drops.get(i).alpha <= drops.get(i).alphaStep) {
		    	        	if (drops.get(i).randomPosition) {
			    	        	// Here scale is whatever the scaling step left, so a drop at full
			    	        	// size lands anywhere within the surface minus its scaled size.
			    	        	drops.get(i).x = random.nextInt((int)(surfaceWidth - (drops.get(i).scale * drops.get(i).bitmap.getWidth())));
				    	        drops.get(i).y = random.nextInt((int)(surfaceHeight - (drops.get(i).scale * drops.get(i).bitmap.getHeight())));
		    	        	}
				    	    drops.get(i).fadingIn = true;
				    	    // Mode 1 only fades out: when alpha nearly reaches 0 it is reset to
				    	    // initialAlpha.
				    	    if (drops.get(i).alphaMode == 1) {
				    	    	drops.get(i).fadingIn = false;
				    	    	drops.get(i).alpha = drops.get(i).initialAlpha;
				    	    }
		    			} else if (drops.get(i).alpha >= drops.get(i).initialAlpha - drops.get(i).alphaStep) {
		    				drops.get(i).fadingIn = false;
		    				// Mode 2 only fades in. Near the top, alpha drops to 0 and climbs
		    				// again from there.
		    				if (drops.get(i).alphaMode == 2) {
		    					drops.get(i).fadingIn = true;
				    	    	drops.get(i).alpha = 0;
				    	    }
		    			}
		    			
		        		if (drops.get(i).fadingIn) drops.get(i).alpha += drops.get(i).alphaStep; else drops.get(i).alpha -= drops.get(i).alphaStep;
		    		}
        		} else {
        			// A blinking drop stays where it is. Once blinkTimer reaches 0 or less, it jumps
        			// to a random spot inside the surface and its countdown restarts from blinkInterval.
        			if (drops.get(i).blinkTimer <= 0) {
        				drops.get(i).x = random.nextInt((int)(surfaceWidth - (drops.get(i).scale * drops.get(i).bitmap.getWidth())));
        				drops.get(i).y = random.nextInt((int)(surfaceHeight - (drops.get(i).scale * drops.get(i).bitmap.getHeight())));
        				drops.get(i).blinkTimer = drops.get(i).blinkInterval;
        			}
        			// Counts down by the 20 ms frame period, so a blinkInterval of 2000 moves the drop
        			// every 100 frames.
        			drops.get(i).blinkTimer -= RainDrop.FRAME_MILLIS;
        		}
	        }
        }

        void drawOverlay(Canvas c) {

        }

		/**
		 * Any key change, including the null key passed by the constructor, reloads every setting,
		 * the movie and the drop list from scratch. The key itself is never examined. The movie
		 * restarts from time 0 because elapsedTime is set to -1.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
			// Here preferences is the parameter, which hides the service field of the same name.
			// The Rain and Raindrops lines name the field explicitly. Both refer to the same named
			// preferences file.
			backgroundName = preferences.getString("optionBackground", getString(R.string.firstPicture));
    		densityOption = preferences.getString("optionRainDropsDensity", getString(R.string.firstRainDropsDensity));
    		speedOption = preferences.getString("optionRainDropsSpeed", getString(R.string.firstRainDropsSpeed));
    		settingsShortcut = preferences.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
    		rainEnabled = GifDropsWallpaperActivity.this.preferences.getBoolean("Rain", true);
    		raindropsEnabled = GifDropsWallpaperActivity.this.preferences.getBoolean("Raindrops", Boolean.parseBoolean(getString(R.string.firstRainDropsEnabled)));
			
    		displayHeight = getResources().getDisplayMetrics().heightPixels;
    		displayWidth = getResources().getDisplayMetrics().widthPixels;
    				
    		movieStream = getResources().openRawResource(getResources().getIdentifier("raw/s" + Integer.parseInt(backgroundName.substring(2)), "raw", getPackageName()));
    		if (movieStream != null) {
    			movie = Movie.decodeStream(movieStream);
    			movieDuration = movie.duration();
    			if (movieDuration <= 0) movieDuration = 1;
    			
    			try {
    				movieStream.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    			movieStream = null;
    		}
    		
			// Uses the shared surface size, so the scale fits the new movie's dimensions right
			// away. If no surface size is known yet, both factors become 0.
			scaleX = surfaceWidth / (1.0f * movie.width());
        	scaleY = surfaceHeight / (1.0f * movie.height());
        	
    		elapsedTime = -1;
    		
    		if (speedOption.equals("normal")) {
    			speedFactor = 2;
    		} else if (speedOption.equals("slow")) {
    			speedFactor = 0;
    		} else if (speedOption.equals("fast")) {
    			speedFactor = 4;
    		}
    		
    		drops = new ArrayList<RainDrop>();
    		// Reset together with the new list, because freshly configured drops carry unscaled
    		// startX values. On a landscape surface they are doubled only at the next
    		// onSurfaceChanged.
    		sizesScaled = false;
    		populateDrops();
		}
    }
	
    
}
