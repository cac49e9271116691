/*
 * Runs a live wallpaper that loops a GIF background, draws animated bitmap elements over it and
 * loops a sound chosen in shared preferences. The service's onCreate reads sound and display
 * settings into fields that every engine it creates also reads and overwrites: preferences,
 * mediaPlayer, volume, surfaceVisible and the surface size. Each GifEngine reads the preferences,
 * decodes the chosen GIF from a raw resource, prepares a MediaPlayer and rebuilds its element
 * list. Drawing is a self-rescheduling loop: scheduleDraw advances the GIF time, paints one frame,
 * updates the elements and posts drawTask again. Visibility and surface callbacks start or stop
 * that loop and the sound, and any preference change rebuilds the GIF, sound and elements.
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

public class GIFCleanSoundWallpaperActivity extends WallpaperService {
	/**
	 * One handler for the whole service; every engine posts its own drawTask here, and
	 * removeCallbacks with an engine's drawTask cancels only that engine's pending frame.
	 */
	private final Handler handler = new Handler();
	public static boolean running = false;
	
	
	/**
	 * Both scale values start at the display density; on screens over 9 inches onCreate doubles
	 * scaleLarge and cuts scaleSmall to 60%, so density 2 gives 4 and 1.2.
	 */
	public float scaleSmall;
	public float scaleLarge;
    
    Random random;
    
    //bitmap decode options
    BitmapFactory.Options decodeOptions;
    
    //screen dimensions
    int screenHeight;
    int screenWidth;
    
    /**
     * Name of the shared preferences file used by the service and by every engine; this class only
     * reads it.
     */
    public static String preferencesName;
	/**
	 * Service-level handle; each GifEngine constructor reassigns it to the same file and registers
	 * itself as a change listener on it.
	 */
	private SharedPreferences preferences;
	
	//whether the wallpaper surface is currently visible
	private boolean surfaceVisible;
	
	//this is the size of the wallpaper surface, rather than the screen
	int surfaceWidth;
	int surfaceHeight;
	

	//the sound
    private MediaPlayer mediaPlayer;
    /**
     * Volume in the 0..1 range from the "volume" preference, applied to both channels; as a
     * service field it is overwritten by whichever engine reads the preference last.
     */
    float volume;
    
    /**
     * Service copy of the "soundEnabled" flag; GifEngine declares its own field of the same name,
     * which shadows this one inside the engine.
     */
    boolean soundEnabled;
    String soundName;
    int soundResId;
    
	public float density;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		preferences = getSharedPreferences(preferencesName, MODE_PRIVATE);
		// The default is a string resource parsed with Boolean.parseBoolean, so any text other
		// than "true" (ignoring case) means sound off.
		soundEnabled = preferences.getBoolean("soundEnabled", Boolean.parseBoolean(getString(R.string.firstSoundEnabled)));
		if (soundEnabled){
			volume = preferences.getFloat("volume", 1f);
			soundName = preferences.getString("optionSound", getString(R.string.firstSound));
			
			soundResId = UIApplication.soundResources.get(soundName);
			
			// MediaPlayer.create returns a player that is already prepared, so the service can
			// start looping playback at once, before any engine is shown.
			mediaPlayer = MediaPlayer.create(getApplicationContext(), soundResId);
			
			mediaPlayer.setVolume(volume, volume);
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
			
		} else {
			 // With sound off, an existing player is only paused when it is playing, so a stopped
			 // or paused player is left as it is.
			 if (mediaPlayer != null) {
			        if (mediaPlayer.isPlaying()){
			        	try{
			        		
			        	mediaPlayer.pause();
			            
			        	}catch (Exception e){
			        		e.printStackTrace();
			       
			        	}
			        }
			    }
			
		}
		scaleLarge = getResources().getDisplayMetrics().density; 
		scaleSmall = getResources().getDisplayMetrics().density;
		random = new Random();
		
		
        decodeOptions = new BitmapFactory.Options();
        // ARGB_4444 stores 2 bytes per pixel instead of 4, and the purgeable and shareable flags
        // let the decoder drop and re-decode pixel data under memory pressure on platform versions
        // that honour them.
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
		
		
		density = getResources().getDisplayMetrics().density;
		screenHeight =  getResources().getDisplayMetrics().heightPixels;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		
		

		
	//check if tablet -- 9 inches screen diag or up
		DisplayMetrics dm = getBaseContext().getResources().getDisplayMetrics();

		// Pixel diagonal divided by densityDpi gives an approximate size in inches; 1200x1920 at
		// 240 dpi gives about 2264 / 240 ≈ 9.4, so that screen takes the tablet branch.
		double screenDiagonalInches = Math.sqrt(
		        (dm.widthPixels * dm.widthPixels) +
		        (dm.heightPixels * dm.heightPixels)
		    ) / (dm.densityDpi);
		
		if(screenDiagonalInches > 9){
			
			density = density*2;
			scaleLarge = scaleLarge*2;
			scaleSmall = (float) (scaleSmall*(.6));
			
			
		}

	}

	/**
	 * Frees nothing itself; each engine releases the shared player and its bitmaps in its own
	 * onDestroy.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
			
		}
	
	/**
	 * Each call builds a new engine, and the system can keep more than one alive at once, such as
	 * a preview next to the active wallpaper.
	 */
	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new GifEngine();
	}
	class GifEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
		private Movie movie;
		/**
		 * GIF length in ms, forced to at least 1 so the modulo in updateFrameTime never divides by
		 * zero.
		 */
		private int movieDuration;
		
		/**
		 * Drawn over the GIF in list order; each rebuild starts it empty and adds only the
		 * settings icon when that option is on.
		 */
		public ArrayList<RainDrop> elements = new ArrayList<RainDrop>();
		/**
		 * True while startX values hold the doubled landscape positions; it goes back to false
		 * whenever the list is rebuilt, because new elements start with unscaled positions.
		 */
		boolean scaled = false;
		//fall speed taken from the speed option
		public float speed;
		
		private final Paint drawPaint = new Paint();
		private final Paint bitmapPaint = new Paint();
		/**
		 * Running it draws one frame and posts the task again, so removing it from the handler is
		 * what stops the loop.
		 */
		private final Runnable drawTask = new Runnable() {
			
			public void run() {
				scheduleDraw();
				
			}
			
			
			
		};
		
		public String backgroundOption;
		public String densityOption;
		public String speedOption;
		
		public boolean rainEnabled;
		public boolean raindropsEnabled;
		
		//start time of the GIF playback
		long frameStart;
		/**
		 * -1 means the GIF has not started; the next updateFrameTime records the start time
		 * instead of computing an offset.
		 */
		int frameTime;
		public InputStream movieStream;
		Canvas canvas;
		/**
		 * Surface size divided by GIF size, set separately for each axis, so the GIF fills the
		 * surface without keeping its aspect ratio.
		 */
		float scaleX;
		float scaleY;
		SurfaceHolder holder;
		public boolean soundEnabled;

		public String soundOption;

		public boolean settingsShortcut;
		
		public float touchX;

		public float touchY;
		
		
		GifEngine() {
			//set up the drawPaint object with default settings
			drawPaint.setTextSize(72);
			drawPaint.setAntiAlias(true);
			drawPaint.setFilterBitmap(true);
			drawPaint.setDither(false);
			
			bitmapPaint.setAntiAlias(true);
			bitmapPaint.setFilterBitmap(true);
			bitmapPaint.setDither(true);
			//get prefs for the first time
			preferences = GIFCleanSoundWallpaperActivity.this.getSharedPreferences(preferencesName,
					MODE_PRIVATE);
			
			//register as a listener for changes to the prefs while the wallpaper is active
			preferences.registerOnSharedPreferenceChangeListener(this);
			
			// Runs the full preference load once. This opens the GIF, prepares the sound and
			// builds the element list. surfaceWidth and surfaceHeight may still be 0 here, so
			// scaleX/scaleY stay 0 until onSurfaceChanged sets them.
			onSharedPreferenceChanged(preferences, null);
			
			
			backgroundOption = preferences.getString("optionBackground", getString(R.string.firstPicture));
			densityOption = preferences.getString("optionFour", getString(R.string.firstRainDropsDensity));
			speedOption = preferences.getString("optionFive", getString(R.string.firstRainDropsSpeed));
			settingsShortcut = preferences.getBoolean("optionSettings", Boolean.parseBoolean((getString(R.string.firstSettingsShortcut))));
			
			rainEnabled = preferences.getBoolean("Rain", true);
			raindropsEnabled = preferences.getBoolean("Raindrops", true);
			
			screenHeight = getResources().getDisplayMetrics().heightPixels;
			screenWidth = getResources().getDisplayMetrics().widthPixels;
			
	
			
			// The background option's text from index 2 on is parsed as an integer to pick raw
			// resource "s<number>", so a value ending in "3" after two leading characters selects
			// raw/s3. Text there that is not a number throws NumberFormatException, and a name
			// with no matching resource gives id 0, which openRawResource rejects with an
			// exception.
			movieStream = getResources().openRawResource(getResources().getIdentifier("raw/s"+Integer.parseInt(backgroundOption.substring(2)), "raw", getPackageName()));
			
			if(movieStream != null) {
                movie = Movie.decodeStream(movieStream);
                movieDuration = movie.duration() > 0 ? movie.duration() : 1;
                try {
                    movieStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                movieStream = null;
			}
			
			// Resetting to -1 restarts the GIF from its first frame on the next draw.
			frameTime = -1;
			soundEnabled = preferences.getBoolean("soundEnabled", Boolean.parseBoolean(getString(R.string.firstSoundEnabled)));
			if (soundEnabled){
				volume = preferences.getFloat("volume", 1f);
				soundOption = preferences.getString("optionSound", getString(R.string.firstSound));
				
				soundResId = UIApplication.soundResources.get(soundOption);
				
				// The player field belongs to the service, so the player released here may be one
				// that another engine created.
				if(mediaPlayer != null){
					
					mediaPlayer.reset();
					mediaPlayer.release();
				}
				// Unlike the service's onCreate, the player is not started here;
				// onVisibilityChanged starts it once the wallpaper is shown.
				mediaPlayer = MediaPlayer.create(getApplicationContext(), soundResId);
				
				mediaPlayer.setVolume(volume, volume);
				
				mediaPlayer.setLooping(true);
				
				
				
			} else {
				 if (mediaPlayer != null) {
				        if (mediaPlayer.isPlaying()){
				        	try{
				        		
				        	mediaPlayer.pause();
				            
				        	}catch (Exception e){
				        		e.printStackTrace();
				       
				        	}
				        }
				    }
				
			}


			// Text other than these three leaves speed at its earlier value, which is 0 on the
			// first run.
			if(speedOption.equals("normal"))
			{
				speed = 2f;
			}
			else if(speedOption.equals("slow"))
			{
				//Slow please --> 0.0f speed
				speed = 0f;
			}
			else if (speedOption.equals("fast"))
			{
				//Fast please
				speed = 4f;
			}
			//elements is the ArrayList the engine will use to store all the different elements to animate
			elements = new ArrayList<RainDrop>();
			
			
			
			// Starts the frame loop straight from the constructor; scheduleDraw paints only when
			// lockCanvas returns a canvas, but it posts drawTask either way.
			addSettingsIcon();
			
			scheduleDraw();
		}
		/**
		 * When the shortcut option is on, decodes the settings icon and appends it as one element
		 * with random placement turned off.
		 */
		void addSettingsIcon(){
			if (settingsShortcut){
				Bitmap settingsBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.settings_icon);
   			   RainDrop settings = new RainDrop(settingsBitmap);
   	   			settings.setRandomPosition(false);
   	   			settings.setMovement(false, 0, 0, 5f, 55f, true);
   	   			settings.setFading(false, 5000, 180, 1);
	   			settings.setScaling(false, 5000, 1f, 0);
	   			settings.setRotation(false, 2000f, 0f, false);
   	   			elements.add(settings);
   		   
			}
		}
		
		@Override
		public void onTouchEvent(MotionEvent event) {
			// Only ACTION_UP acts. It rereads the shortcut option, so a change applies without a
			// rebuild, and a release inside the 155 x 155 px square at the top left opens
			// WallpaperSettings; touches at (120, 40) open it, while (200, 40) does not. The
			// bounds are raw pixels and are not scaled by density.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				settingsShortcut = preferences.getBoolean("optionSettings", Boolean.parseBoolean((getString(R.string.firstSettingsShortcut))));
				touchX = event.getX();
				touchY = event.getY();
				//the settings icon sits in the top left corner
				if (touchX <= (50+105) && touchY <= (50+105) && settingsShortcut){
				
					final Intent intent = new Intent(GIFCleanSoundWallpaperActivity.this, WallpaperSettings.class);
					// A service has no activity task of its own, so starting an activity from it
					// needs FLAG_ACTIVITY_NEW_TASK.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					startActivity(intent);

				}
				break;
			}
	
		}
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);

			// Wallpaper engines get no touch events by default, so without this call onTouchEvent
			// would never run.
			setTouchEventsEnabled(true);
			
			// Registering in UIApplication.engines lets onVisibilityChanged check sibling engines
			// when this one is hidden.
			UIApplication.engines.add(this);
			
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Unregistering first stops a destroyed engine from reloading the GIF and sound when
			// preferences change.
			preferences.unregisterOnSharedPreferenceChangeListener(this);
		
			handler.removeCallbacks(drawTask);
			
			// drawFrame and updateElements read bitmap without null checks, so recycling must come
			// after the draw loop is cancelled above.
			for (int i = 0; i < elements.size(); i++){
				if(elements.get(i).bitmap != null){
					elements.get(i).bitmap.recycle();
					elements.get(i).bitmap = null;
					
				}
				
				
				
			}
			
			// This releases and clears the one player that all engines share; a remaining engine's
			// scheduleDraw creates and starts a new one if its sound is on.
			if (mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}

			if(UIApplication.engines != null){
				UIApplication.engines.remove(this);
			}
		}
	
		

		@Override
		public void onVisibilityChanged(final boolean visible) {
			
			surfaceVisible = visible;
			if (visible) {

				scheduleDraw();
				// The player is started only if this engine's own soundEnabled flag is true.
				if (mediaPlayer != null && !mediaPlayer.isPlaying() && soundEnabled) {
					mediaPlayer.start();
				}
			} else {
				// When hidden, the engine stops its draw loop and pauses the shared player. If
				// more than one engine is registered and any of them is still visible, the player
				// is started again, so hiding a preview does not silence the wallpaper on the home
				// screen.
				handler.removeCallbacks(drawTask);
				if(mediaPlayer != null && mediaPlayer.isPlaying()){
					mediaPlayer.pause();
				}
				if(UIApplication.engines != null){
					if(UIApplication.engines.size() > 1){
						for (int i = 0; i < UIApplication.engines.size(); i++){
							if(UIApplication.engines.get(i).isVisible() && mediaPlayer != null && !mediaPlayer.isPlaying() && soundEnabled){
								mediaPlayer.start();
							}
						}
					}
				}
			}

		}

		@Override
		public void onSurfaceChanged(final SurfaceHolder holder,
				final int format, final int width, final int height) {
			super.onSurfaceChanged(holder, format, width, height);
			
			// Options are read again here, so a surface change also picks up preference values
			// without a full rebuild.
			backgroundOption = preferences.getString("optionBackground", getString(R.string.firstPicture));
			densityOption = preferences.getString("optionFour", getString(R.string.firstRainDropsDensity));
			speedOption = preferences.getString("optionFive", getString(R.string.firstRainDropsSpeed));
			settingsShortcut = preferences.getBoolean("optionSettings", Boolean.parseBoolean((getString(R.string.firstSettingsShortcut))));
			
			rainEnabled = preferences.getBoolean("Rain", true);
			raindropsEnabled = preferences.getBoolean("Raindrops", true);
			
			screenHeight =  getResources().getDisplayMetrics().heightPixels;
			screenWidth = getResources().getDisplayMetrics().widthPixels;
			
			
			if(speedOption.equals("normal"))
			{
				speed = 2f;
			}
			else if(speedOption.equals("slow"))
			{
				//Slow please --> 0.0f speed
				speed = 0f;
			}
			else if (speedOption.equals("fast"))
			{
				//Fast please
				speed = 4f;
			}
			
			// Landscape doubles each element's startX once and portrait halves it back; scaled
			// records which applies, so two landscape calls in a row leave 100 at 200.
			if(width>height){
				densityOption = preferences.getString("optionFour", getString(R.string.firstRainDropsDensity));
				speedOption = preferences.getString("optionFive", getString(R.string.firstRainDropsSpeed));
				settingsShortcut = preferences.getBoolean("optionSettings", Boolean.parseBoolean((getString(R.string.firstSettingsShortcut))));
				
				rainEnabled = preferences.getBoolean("Rain", true);
				raindropsEnabled = preferences.getBoolean("Raindrops", true);
				
				
				// startX is already doubled, so only x is reset, which moves each element back to
				// its landscape start.
				if(scaled){
					
				
					for (int i = 0; i < elements.size(); i++){
				
						elements.get(i).x = elements.get(i).startX;
						
					}

				} else {
					
					for (int i = 0; i < elements.size(); i++){
					
						elements.get(i).startX = elements.get(i).startX*2;
						elements.get(i).x = elements.get(i).startX;
								
					}
					scaled = true;
				}
				
				
			} else {
				densityOption = preferences.getString("optionFour", getString(R.string.firstRainDropsDensity));
				speedOption = preferences.getString("optionFive", getString(R.string.firstRainDropsSpeed));
				settingsShortcut = preferences.getBoolean("optionSettings", Boolean.parseBoolean((getString(R.string.firstSettingsShortcut))));
				
				rainEnabled = preferences.getBoolean("Rain", true);
				raindropsEnabled = preferences.getBoolean("Raindrops", true);
				
				
				if(scaled){
					
				
					// Halving undoes the earlier doubling, so 200 goes back to 100, and every x
					// restarts at startX, which makes moving elements jump back to their start on
					// each rotation.
					for (int i = 0; i < elements.size(); i++){
				
						elements.get(i).startX = elements.get(i).startX/2;
						elements.get(i).x = elements.get(i).startX;
						
					}
					scaled = false;

				} else {
					
					for (int i = 0; i < elements.size(); i++){
					
						elements.get(i).x = elements.get(i).startX;
								
					}
				}
				
				
				
				
			}
			
			// store the full surface size
			
			surfaceHeight = height;
			
			surfaceWidth = width;
			
			getSurfaceHolder();
			
			canvas = null;
			
			// movie must already be decoded, which the constructor ensures through
			// onSharedPreferenceChanged; a 400x300 GIF on a 1080x1920 surface gives scaleX 2.7 and
			// scaleY 6.4.
			scaleX = 1f * surfaceWidth / movie.width();
			scaleY = 1f * surfaceHeight / movie.height();

		}

		@Override
		public void onSurfaceCreated(final SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			
		}

		@Override
		public void onSurfaceDestroyed(final SurfaceHolder holder) {
			// Cancelling the loop keeps frames from locking a surface that no longer exists;
			// clearing surfaceVisible lets onOffsetsChanged restart drawing.
			super.onSurfaceDestroyed(holder);
			
			surfaceVisible = false;
			handler.removeCallbacks(drawTask);
			
		}

		@Override
		public void onOffsetsChanged(final float xOffset, final float yOffset,
				final float xOffsetStep, final float yOffsetStep,
				final int xPixelOffset, final int yPixelOffset) {
			// Only the first offset change after the surface was marked not visible restarts
			// drawing; later ones do nothing. The offsets themselves are never read, so the GIF
			// does not scroll with home screen pages.
			if (!surfaceVisible) {
				surfaceVisible = true;
				scheduleDraw();
				
			}

		}
		void updateFrameTime(){
			//advance the GIF playback position, looping over the movie duration
				if(frameTime == -1) {
					frameTime = 0;
					frameStart = SystemClock.uptimeMillis(); 
				} else {
					long now = SystemClock.uptimeMillis();
					long deltaTime = now - frameStart;
					if (movieDuration > 0) {
						frameTime = (int)(deltaTime % movieDuration);
					} else {
						frameTime = 0;
					}

			
			}
		}
		void drawFrame(Canvas canvas){

			//Elements bitmap drawer
			//General GIF Movie
			
			canvas.save();
			
			// A solid colour is painted first, so transparent GIF pixels show this colour and not
			// the previous frame.
			canvas.drawColor(Color.parseColor("#F772A7"));
			
			// The stretch sits between save and restore, so only the GIF is scaled and the
			// elements are drawn afterwards in plain surface pixels.
			canvas.scale(scaleX, scaleY);
			
				movie.setTime(frameTime);
			
				
				movie.draw(canvas, 0, 0);
			
			
			
			canvas.restore();

			
				if(elements != null){
				
					
					
					for (int i=0; i<elements.size();i++){
						
						// A fresh matrix per element scales, then rotates, both about the bitmap
						// centre, then moves the result so that x and y place the bitmap's
						// unscaled top-left corner. The centre uses integer division, so a 51 px
						// wide bitmap pivots at 25.
						Matrix matrix = new Matrix();
						
						matrix.postScale(elements.get(i).scale, elements.get(i).scale, elements.get(i).bitmap.getWidth()/2, elements.get(i).bitmap.getHeight()/2);
						matrix.postRotate(elements.get(i).rotation, elements.get(i).bitmap.getWidth()/2, elements.get(i).bitmap.getHeight()/2); // anchor point
						
						//Position
						matrix.postTranslate(elements.get(i).x,elements.get(i).y);
						//Do the transformation and draw
						
						drawPaint.setAlpha(elements.get(i).alpha);
		
						canvas.drawBitmap(elements.get(i).bitmap, matrix, drawPaint); 
					 
					}
					
					
				}else{
	
					Toast.makeText(GIFCleanSoundWallpaperActivity.this, "error: no elements", Toast.LENGTH_SHORT).show();
				}
			
			
		}

		void drawOverlay(Canvas canvas) {


			
			
		}
		
		/**
		 * Advances every element by one step; scheduleDraw calls it after posting the current
		 * frame, so the changes appear in the next one.
		 */
		public void updateElements(Canvas canvas) {

		
			//Elements updater
			if (surfaceWidth == 0){
				// Before onSurfaceChanged has set a size, the display's pixel size is used for
				// placement bounds.
				surfaceWidth = getResources().getDisplayMetrics().widthPixels;
			}
			
			if (surfaceHeight == 0){
				surfaceHeight = getResources().getDisplayMetrics().heightPixels;
			}
			
			for(int i=0;i<elements.size();i++)
			{
	
				// Blinking elements only jump: the timer drops by FRAME_MILLIS each frame, and
				// once it reaches 0 or less the element moves to a random spot inside the surface
				// and the timer reloads. The bound is the surface size minus the scaled bitmap
				// size, so a 1080 px surface with a 100 px bitmap at scale 1.5 gives x from 0 to
				// 929. A bitmap wider than the surface makes the bound 0 or less, and nextInt then
				// throws IllegalArgumentException.
				if(elements.get(i).blinking)
				{
					//When the delay has run out, the element jumps to a random place
					if(elements.get(i).blinkTimer <= 0)
					{
						elements.get(i).x = random.nextInt((int) (surfaceWidth-elements.get(i).scale*elements.get(i).bitmap.getWidth()));
						elements.get(i).y = random.nextInt((int) (surfaceHeight-elements.get(i).scale*elements.get(i).bitmap.getHeight()));
						//We reload the delay
						elements.get(i).blinkTimer = elements.get(i).blinkInterval;
					}
			
					elements.get(i).blinkTimer -= RainDrop.FRAME_MILLIS;
			
					//we go to next object in the list
					continue;
				}
				
					// direction is in degrees, with 0 pointing right and 90 pointing down, because
					// screen y grows downward; direction 90 at speed 3 moves the element 3 px down
					// per frame.
					if(elements.get(i).moving){
						//Move along the element's angle
						float stepX = (float) Math.cos(elements.get(i).direction*(Math.PI/180))*elements.get(i).speed;
						float stepY = (float) Math.sin(elements.get(i).direction*(Math.PI/180))*elements.get(i).speed;
						elements.get(i).x+= stepX;
						elements.get(i).y+= stepY;
						//If we should reposition some element
						if(elements.get(i).x >= surfaceWidth+elements.get(i).bitmap.getWidth() || elements.get(i).y >= surfaceHeight+elements.get(i).bitmap.getHeight() || elements.get(i).x < 0-elements.get(i).bitmap.getWidth() || elements.get(i).y < 0-elements.get(i).bitmap.getHeight()){
							if(elements.get(i).onScreen){
								
								if(elements.get(i).randomPosition){
									elements.get(i).x = random.nextInt((int) (surfaceWidth-elements.get(i).scale*elements.get(i).bitmap.getWidth()));
									elements.get(i).y = random.nextInt((int) (surfaceHeight-elements.get(i).scale*elements.get(i).bitmap.getHeight()));
									elements.get(i).onScreen = true;
								}else
								{
									//We reset to the start position
									elements.get(i).x = elements.get(i).startX;
									elements.get(i).y = elements.get(i).startY;
									//Checks again if not valid..
									if(elements.get(i).x >= surfaceWidth+elements.get(i).bitmap.getWidth() || elements.get(i).y >= surfaceHeight+elements.get(i).bitmap.getHeight() || elements.get(i).x < 0-elements.get(i).bitmap.getWidth() || elements.get(i).y < 0-elements.get(i).bitmap.getHeight())
									{
										elements.get(i).onScreen = false;
									} else {
										elements.get(i).onScreen = true;
									}
								}
							}
							//Back to the start values
							elements.get(i).rotation = elements.get(i).initialRotation;
							elements.get(i).scale = elements.get(i).initialScale;
							elements.get(i).alpha = elements.get(i).initialAlpha;
							elements.get(i).onScreen = elements.get(i).initialOnScreen;
						}else
						{
							//This object is still fine
							//It remains valid
							elements.get(i).onScreen = true;
							
						}
					}
					if(elements.get(i).rotating){
						//Rotation
						if(elements.get(i).clockwise){
							// Rotation keeps growing or shrinking without wrapping at 360.
							elements.get(i).rotation+= elements.get(i).rotationStep;
						}else
						{
							elements.get(i).rotation-= elements.get(i).rotationStep;
						}
					}
					if(elements.get(i).scaling){
						//Scale
						//SCALE GOES FROM 0 -> 1
						if (elements.get(i).scale <= 0){
							if(elements.get(i).randomPosition){
							//Randomize positions
									elements.get(i).x = random.nextInt((int) (surfaceWidth-elements.get(i).scale*elements.get(i).bitmap.getWidth()));
									elements.get(i).y = random.nextInt((int) (surfaceHeight-elements.get(i).scale*elements.get(i).bitmap.getHeight()));
							}
								    elements.get(i).growing = true; 
									if(elements.get(i).scaleMode == 1){
										//Restart the animation
										elements.get(i).growing = false; elements.get(i).scale = 1;
									}
						} else if(elements.get(i).scale >= 1){
									elements.get(i).growing = false;
									if(elements.get(i).scaleMode == 2){
										//Start the animation again
										elements.get(i).growing = true; elements.get(i).scale = 0;
							}
						} 
						
						if(elements.get(i).growing){
							//Update
							elements.get(i).scale+= elements.get(i).scaleStep;
						} else
						{
		
							elements.get(i).scale-= elements.get(i).scaleStep;
							
						}
					}if(elements.get(i).fading){
						
						
							// Turning one step early keeps alpha within 0..initialAlpha. With initialAlpha
							// 255 and speed 10, fading turns around at 245 or above. alphaMode 1
							// and 2 restart the same way scaleMode does.
							if (elements.get(i).alpha <= elements.get(i).alphaStep){
								if(elements.get(i).randomPosition){
								//Randomize positions
									elements.get(i).x = random.nextInt((int) (surfaceWidth-elements.get(i).scale*elements.get(i).bitmap.getWidth()));
									elements.get(i).y = random.nextInt((int) (surfaceHeight-elements.get(i).scale*elements.get(i).bitmap.getHeight()));
								}						
									    elements.get(i).fadingIn = true; 
										if(elements.get(i).alphaMode == 1){
											//Restart the animation
											elements.get(i).fadingIn = false; elements.get(i).alpha = elements.get(i).initialAlpha;
										}
							} else if(elements.get(i).alpha >= (elements.get(i).initialAlpha-elements.get(i).alphaStep)){
										elements.get(i).fadingIn = false;
										if(elements.get(i).alphaMode == 2){
											//Start the animation again
											elements.get(i).fadingIn = true; elements.get(i).alpha = 0;
								}
							}
							if(elements.get(i).fadingIn){
								//Update
								elements.get(i).alpha+= elements.get(i).alphaStep;
							} else{
								elements.get(i).alpha-= elements.get(i).alphaStep;
								
							}
						}
				}
				
			}
		

		void scheduleDraw()
		{
		
		updateFrameTime();
		holder = getSurfaceHolder();
		
		// Recreates and starts the shared player when sound is on but another engine's onDestroy
		// has released it.
		if (soundEnabled && mediaPlayer == null){
			volume = preferences.getFloat("volume", 1f);
			soundOption = preferences.getString("optionSound", getString(R.string.firstSound));
			
			soundResId = UIApplication.soundResources.get(soundOption);
			
			mediaPlayer = MediaPlayer.create(getApplicationContext(), soundResId);
			
			mediaPlayer.setVolume(volume, volume);
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
			
		}
		
		
		
		canvas = null;
		// Once the canvas is locked, it is posted in the finally block even if drawing throws,
		// because a locked surface cannot be drawn again until unlockCanvasAndPost runs.
		try {
			canvas = holder.lockCanvas();
			
			if (canvas != null) {
		
				
				drawFrame(canvas);
				
				drawOverlay(canvas);
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null)
				try {
					holder.unlockCanvasAndPost(canvas);
			
				} catch (IllegalArgumentException e) {
				}
		}
		// Clearing pending callbacks before posting keeps at most one drawTask queued, so calls
		// from the constructor, visibility and offset paths never pile up into parallel loops.
		handler.removeCallbacks(drawTask);
		
		//update element positions, then schedule the next frame
		updateElements(canvas);

		// The delay is counted from after this frame's work, so each cycle takes FRAME_MILLIS plus
		// the drawing time.
		handler.postDelayed(drawTask, RainDrop.FRAME_MILLIS);

	}
		
		/**
		 * Runs on every key change, and once from the constructor with a null key; it reloads
		 * everything no matter which key changed.
		 */
		@Override
		public void onSharedPreferenceChanged(
				final SharedPreferences preferences, final String key) {
			
			backgroundOption = preferences.getString("optionBackground", getString(R.string.firstPicture));
			// The parameter shadows the service field, but both point to the same registered
			// preferences file, so either one returns the same values.
			densityOption = GIFCleanSoundWallpaperActivity.this.preferences.getString("optionFour", getString(R.string.firstRainDropsDensity));
			speedOption = GIFCleanSoundWallpaperActivity.this.preferences.getString("optionFive", getString(R.string.firstRainDropsSpeed));
			settingsShortcut = GIFCleanSoundWallpaperActivity.this.preferences.getBoolean("optionSettings", Boolean.parseBoolean((getString(R.string.firstSettingsShortcut))));
			
			rainEnabled = GIFCleanSoundWallpaperActivity.this.preferences.getBoolean("Rain", true);
			raindropsEnabled = GIFCleanSoundWallpaperActivity.this.preferences.getBoolean("Raindrops", true);
			
			screenHeight =  getResources().getDisplayMetrics().heightPixels;
			screenWidth = getResources().getDisplayMetrics().widthPixels;
			
			
		
				
				movieStream = getResources().openRawResource(getResources().getIdentifier("raw/s"+Integer.parseInt(backgroundOption.substring(2)), "raw", getPackageName()));
				
				if(movieStream != null) {
	                movie = Movie.decodeStream(movieStream);
	                movieDuration = movie.duration() > 0 ? movie.duration() : 1;
	                try {
	                    movieStream.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	                movieStream = null;
	                
				}
				
				scaleX = 1f * surfaceWidth / movie.width();
				scaleY = 1f * surfaceHeight / movie.height();
			
				// Resetting frameTime restarts the newly chosen GIF from its first frame.
				frameTime = -1;
				soundEnabled = preferences.getBoolean("soundEnabled", Boolean.parseBoolean(getString(R.string.firstSoundEnabled)));
				if (soundEnabled){
					volume = GIFCleanSoundWallpaperActivity.this.preferences.getFloat("volume", 1f);
					soundOption = preferences.getString("optionSound", getString(R.string.firstSound));
					
					soundResId = UIApplication.soundResources.get(soundOption);
					
					if(mediaPlayer != null){
						
						mediaPlayer.reset();
						mediaPlayer.release();
					}
					// The new player is prepared but not started; playback begins on the next
					// onVisibilityChanged(true), or in scheduleDraw only when the field is null.
					mediaPlayer = MediaPlayer.create(getApplicationContext(), soundResId);
					
					mediaPlayer.setVolume(volume, volume);
					
					mediaPlayer.setLooping(true);
					
					
				} else {
					 if (mediaPlayer != null) {
					        if (mediaPlayer.isPlaying()){
					        	try{
					        		
					            mediaPlayer.pause();
					            
					        	}catch (Exception e){
					        		e.printStackTrace();
					       
					        	}
					        }
					    }
					
				}
				
				if(speedOption.equals("normal"))
				{
					speed = 2f;
				}
				else if(speedOption.equals("slow"))
				{
					//Slow please --> 0.0f speed
					speed = 0f;
				}
				else if (speedOption.equals("fast"))
				{
					//Fast please
					speed = 4f;
				}
				//elements is the ArrayList the engine will use to store all the different elements to animate
				elements = new ArrayList<RainDrop>();
				// The fresh list has unscaled start positions, so scaled must match it, or the
				// next landscape change would skip the doubling.
				scaled = false;
				
				
				
				addSettingsIcon();
			
		}
			
			}
		
	
}
