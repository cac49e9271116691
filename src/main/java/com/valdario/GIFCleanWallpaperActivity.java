/*
 * Runs an animated live wallpaper: the service derives scale factors from the display, and each
 * engine decodes a GIF movie chosen by a preference, stretches it to the surface and draws a list
 * of sprite objects on top. Frames come from a self-reposting Runnable on the shared handler:
 * drawFrame draws the current movie time and the sprites, advances every sprite, then posts itself
 * again after RainDrop.FRAME_MILLIS. Visibility and surface callbacks stop or restart that loop,
 * while preference changes reload the movie, restart its clock and replace the sprite list. The
 * visible flag and screen size live on the service, so every engine it creates shares them.
 */
package com.valdario;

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
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.Christmas.Songs.Live.Wallpaper.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class GIFCleanWallpaperActivity extends WallpaperService {

	/**
	 * Created on the thread that constructs the service, so frameRunner runs on that thread's
	 * looper; drawFrame removes its runner before reposting so only one frame is pending.
	 */
	private final Handler handler = new Handler();
	public float spriteScale;
	public float speedScale;
	public float sizeScale;
	
	public static boolean wallpaperEnabled = false;
	public static String sharedPrefsName;

	private SharedPreferences prefs;

	int displayWidth, displayHeight;
	
	/**
	 * Zero means the surface size isn't known yet; updateSprites then falls back to the display
	 * metrics, and onSurfaceChanged replaces both with the real surface size.
	 */
	int screenWidth = 0, screenHeight = 0;
	
	/**
	 * Belongs to the service, not to an engine, so onVisibilityChanged, onSurfaceDestroyed and
	 * onOffsetsChanged all read and write this one flag.
	 */
	private boolean visible;
	
	
	Random random;
	
	BitmapFactory.Options decodeOptions;
	
	@Override
	public void onCreate() {
		super.onCreate();

		spriteScale = getResources().getDisplayMetrics().density;
		speedScale = getResources().getDisplayMetrics().density;
		
		random = new Random();
		decodeOptions = new BitmapFactory.Options();
		// ARGB_4444 stores each pixel in two bytes instead of four, halving memory for bitmaps
		// decoded with these options.
		decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;

		sizeScale = getResources().getDisplayMetrics().density;
		
		displayHeight = getResources().getDisplayMetrics().heightPixels;
		displayWidth = getResources().getDisplayMetrics().widthPixels;
		
		DisplayMetrics dm = getBaseContext().getResources().getDisplayMetrics();
        // The diagonal in inches is the pixel diagonal over dots per inch: 1200x1920 at 160 dpi
        // gives about 2264 / 160 = 14.2, while 1080x1920 at 480 dpi gives about 4.6.
        double screenInches = Math.sqrt(dm.widthPixels * dm.widthPixels
                + dm.heightPixels * dm.heightPixels)
                / dm.densityDpi;
        
        // On such screens sizes are doubled and speed drops to 0.6 of the density value; with
        // density 2 that gives scale 4 and speed 1.2.
        if(screenInches > 9){
        	sizeScale = 2 * sizeScale;
        	spriteScale = 2 * spriteScale;
        	speedScale = (float) (0.6 * speedScale);
        }

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		return new GifEngine();
	}
	
	class GifEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {

		/**
		 * Holds the raw resource only while Movie decodes it; it is closed and set back to null
		 * right after.
		 */
		public InputStream movieStream;
		private Movie movie;
		/**
		 * Kept at least 1 so the modulo in updateMovieTime never divides by zero, even for a GIF
		 * reporting duration 0.
		 */
		private int movieDuration;
		/**
		 * -1 marks the clock as not started; the next updateMovieTime call starts it at 0.
		 */
		int movieTime;
		SurfaceHolder holder;
		Canvas canvas;
		
		public String backgroundOption;
		
		public String densityOption, speedOption;

		public float speedFactor;

		public boolean rainEnabled, raindropsEnabled;
		
		/**
		 * The two factors stretch the movie to the surface independently, so its aspect ratio is
		 * not kept.
		 */
		float scaleX, scaleY;
		

		GifEngine() {

			spritePaint.setTextSize(72);
			/* make sure we get good AA */
			spritePaint.setAntiAlias(true);
			spritePaint.setFilterBitmap(true);
			spritePaint.setDither(false);

			rainPaint.setAntiAlias(true);
			rainPaint.setFilterBitmap(true);
			rainPaint.setDither(true);

			prefs = getSharedPreferences(sharedPrefsName, MODE_PRIVATE);
			prefs.registerOnSharedPreferenceChangeListener(this);
				
			// Calling the listener with a null key runs the full reload once at construction;
			// scaleX and scaleY come out 0 if the screen size is still 0, until onSurfaceChanged
			// sets them.
			onSharedPreferenceChanged(prefs, null);
			
			backgroundOption = prefs.getString("optionBackground",
					getString(R.string.firstPicture));
			densityOption = prefs.getString("optionFour",
					getString(R.string.firstRainDropsDensity));
			speedOption = prefs.getString("optionFive",
					getString(R.string.firstRainDropsSpeed));

			rainEnabled = prefs.getBoolean("Rain", true);
			raindropsEnabled = prefs.getBoolean("Raindrops", true);

			displayHeight = getResources().getDisplayMetrics().heightPixels;
			displayWidth = getResources().getDisplayMetrics().widthPixels;

			// Everything from the third character on must parse as an integer, or parseInt throws
			// NumberFormatException; a value such as "ab7" selects raw resource s7. getIdentifier
			// returns 0 when no such resource exists, and openRawResource then throws
			// Resources.NotFoundException.
			int pictureInt = Integer.parseInt(backgroundOption.substring(2));

			movieStream = getResources().openRawResource(
					getResources().getIdentifier(
							"raw/s" + Integer.toString(pictureInt), "raw",
							getPackageName()));

			if (movieStream != null) {
				movie = Movie.decodeStream(movieStream);
				movieDuration = movie.duration() > 0 ? movie.duration() : 1;
				try {
					movieStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				movieStream = null;
			}
			
			movieTime = -1;
			
			// Any other string leaves speedFactor at its previous value, which is 0 for a new
			// engine.
			if(speedOption.equals("normal")){
				speedFactor = 2;
			} else if(speedOption.equals("slow")){
				speedFactor = 0;
			} else if(speedOption.equals("fast")){
				speedFactor = 4;
			}
			
			sprites = new ArrayList<RainDrop>();
			initSprites();
			
			// Draws a first frame and starts the loop; if the surface can't be locked yet,
			// lockCanvas returns null and only the sprites are advanced before the next frame is
			// posted.
			drawFrame();
			
		}

		/**
		 * Field initializers run before the constructor body, so this list and the paints below
		 * already exist when the constructor configures them.
		 */
		public ArrayList<RainDrop> sprites = new ArrayList<RainDrop>();
		/**
		 * True while every sprite's startX holds its doubled landscape value; onSurfaceChanged
		 * checks it so the doubling and the halving each happen once per orientation change.
		 */
		boolean scaled = false;
		private final Paint spritePaint = new Paint();
		private final Paint rainPaint = new Paint();
		
		/**
		 * Called each time sprites is replaced with a new list; as written it adds nothing, so the
		 * list stays empty.
		 */
		void initSprites() { }

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Callbacks are removed before the bitmaps are recycled so a pending frame can't draw
			// a recycled bitmap.
			prefs.unregisterOnSharedPreferenceChangeListener(this);
			handler.removeCallbacks(frameRunner);
			
			for(int i=0; i<sprites.size(); i++){
				if(sprites.get(i).bitmap!=null){
					sprites.get(i).bitmap.recycle();
					sprites.get(i).bitmap = null;
				}
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// Hiding only cancels the pending frame; showing again draws at once, which restarts
			// the loop.
			GIFCleanWallpaperActivity.this.visible = visible;
			if (visible) {
				drawFrame();
			} else {
				handler.removeCallbacks(frameRunner);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);

			// Re-reads the same preferences and speed mapping as the constructor, so values saved
			// while the engine ran are picked up on a surface change.
			backgroundOption = prefs.getString("optionBackground",
					getString(R.string.firstPicture));
			densityOption = prefs.getString("optionFour",
					getString(R.string.firstRainDropsDensity));
			speedOption = prefs.getString("optionFive",
					getString(R.string.firstRainDropsSpeed));

			rainEnabled = prefs.getBoolean("Rain", true);
			raindropsEnabled = prefs.getBoolean("Raindrops", true);

			displayHeight = getResources().getDisplayMetrics().heightPixels;
			displayWidth = getResources().getDisplayMetrics().widthPixels;

			if(speedOption.equals("normal")){
				speedFactor = 2;
			} else if(speedOption.equals("slow")){
				speedFactor = 0;
			} else if(speedOption.equals("fast")){
				speedFactor = 4;
			}
				
			// Landscape doubles startX once and portrait halves it back, so 300 becomes 600 in
			// landscape, stays 600 on a second landscape call and is 300 again in portrait.
			if (width > height) {
				densityOption = prefs.getString("optionFour",
						getString(R.string.firstRainDropsDensity));
				speedOption = prefs.getString("optionFive",
						getString(R.string.firstRainDropsSpeed));

				rainEnabled = prefs.getBoolean("Rain", true);
				raindropsEnabled = prefs.getBoolean("Raindrops", true);
				
				if(scaled){
					for(int i=0; i<sprites.size(); i++){
						sprites.get(i).x  = sprites.get(i).startX;
					}
				} else {
					for(int i=0; i<sprites.size(); i++){
						sprites.get(i).startX /= 0.5;
						sprites.get(i).x = sprites.get(i).startX;
					}
					scaled = true;
				}
			} else {
				densityOption = prefs.getString("optionFour",
						getString(R.string.firstRainDropsDensity));
				speedOption = prefs.getString("optionFive",
						getString(R.string.firstRainDropsSpeed));

				rainEnabled = prefs.getBoolean("Rain", true);
				raindropsEnabled = prefs.getBoolean("Raindrops", true);
				
				if(scaled){
					for(int i=0; i<sprites.size(); i++){
						sprites.get(i).startX *= 0.5;
						sprites.get(i).x = sprites.get(i).startX;
					}
					scaled = false;
				} else {
					for(int i=0; i<sprites.size(); i++){
						sprites.get(i).x = sprites.get(i).startX;
					}
				}
			}
			
			// screenHeight and screenWidth always follow the surface.
			screenHeight = height;
			screenWidth = width;

			holder = getSurfaceHolder();
			canvas = null;
			
			// A 540x960 movie on a 1080x1920 surface gets factors 2 and 2, and on a 1920x1080
			// surface about 3.56 and 1.125.
			scaleX = 1.0f * screenWidth / movie.width();
			scaleY = 1.0f * screenHeight / movie.height();

		}
		
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing the shared flag lets the next onOffsetsChanged call restart drawing.
			visible = false;
			handler.removeCallbacks(frameRunner);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			
			// Offset changes restart the loop only when the shared flag is false; a running loop
			// already redraws every frame.
			if (!visible) {
				visible = true;
				drawFrame();
			}
		}

		/**
		 * Set only when the clock starts, so the delta below is the time since the start, not
		 * since the previous frame.
		 */
		long lastFrameTime = 0;

		void updateMovieTime() {
			if (movieTime == -1) {
				movieTime = 0;
				lastFrameTime = SystemClock.uptimeMillis();
			} else {
				long now = SystemClock.uptimeMillis();

				long deltaTime = now - lastFrameTime;

				if (movieDuration > 0) {
					// Wrapping the elapsed time by the duration loops the GIF: with duration 1500
					// ms, 4000 ms after the start gives movie time 1000.
					movieTime = (int) (deltaTime % movieDuration);
				} else {
					movieTime = 0;
				}
			}
		}

		private final Runnable frameRunner = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		/**
		 * The canvas is posted in finally only when one was obtained, so an exception while
		 * drawing is printed and the frame is still posted. Sprites advance after the draw, so
		 * each frame shows the positions computed on the previous one.
		 */
		void drawFrame() {
			updateMovieTime();
			holder = getSurfaceHolder();
			canvas = null;

			try {
				canvas = holder.lockCanvas();
				if (canvas != null) {
					drawScene(canvas);
					drawOverlay(canvas);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (canvas != null) {
					try {
						holder.unlockCanvasAndPost(canvas);
					} catch (IllegalArgumentException e) {
						/* ignored */
					}
				}
			}

			handler.removeCallbacks(frameRunner);
			
			updateSprites(canvas);
			handler.postDelayed(frameRunner, RainDrop.FRAME_MILLIS);

		}

		void drawOverlay(Canvas canvas) { }

		/**
		 * save and restore confine the movie scale, so sprites are placed in surface pixels. Each
		 * sprite is scaled and rotated about its bitmap centre and then shifted by x, y, so its
		 * centre lands at x + width/2, y + height/2.
		 */
		void drawScene(Canvas canvas) {
			
			canvas.save();
			// This colour shows wherever the movie has transparent pixels.
			canvas.drawColor(Color.parseColor("#F772A7"));
			
			canvas.scale(scaleX, scaleY);
			movie.setTime(movieTime);
			movie.draw(canvas, 0, 0);

			canvas.restore();
			
			if(sprites != null){
			for(int i=0; i<sprites.size(); i++){
				Matrix matrix = new Matrix();
				matrix.postScale(sprites.get(i).scale, sprites.get(i).scale, sprites.get(i).bitmap.getWidth()/2, sprites.get(i).bitmap.getHeight()/2);
				matrix.postRotate(sprites.get(i).rotation, sprites.get(i).bitmap.getWidth()/2, sprites.get(i).bitmap.getHeight()/2);
				matrix.postTranslate(sprites.get(i).x, sprites.get(i).y);
				spritePaint.setAlpha(sprites.get(i).alpha);
				canvas.drawBitmap(sprites.get(i).bitmap, matrix, spritePaint);
			}
			} else {
				Toast.makeText(GIFCleanWallpaperActivity.this, "error: no elements", Toast.LENGTH_SHORT).show();
			}
		}
		
		/**
		 * Blinking sprites only jump between random positions; all others may move, rotate, scale
		 * and fade in the same frame. random.nextInt needs a positive bound, so a sprite's scaled
		 * bitmap must be smaller than the screen in both directions.
		 */
		public void updateSprites(Canvas canvas) {

			if(screenWidth == 0){
				screenWidth = getResources().getDisplayMetrics().widthPixels;
			} 
			if(screenHeight == 0){
				screenHeight = getResources().getDisplayMetrics().heightPixels;
			}
			
		for(int i=0; i<sprites.size(); i++){
			if(!sprites.get(i).blinking){
				if(sprites.get(i).moving){
					// direction is in degrees and speed in pixels per frame; since canvas y grows
					// downward, direction 90 with speed 3 moves the sprite 3 pixels down each
					// frame.
					float directionX = (float) Math.cos(sprites.get(i).direction * (Math.PI/180)) * sprites.get(i).speed;
					float directionY = (float) Math.sin(sprites.get(i).direction * (Math.PI/180)) * sprites.get(i).speed;
					sprites.get(i).x += directionX;
					sprites.get(i).y += directionY;

					/* once off screen, respawn and reset to the next state */
					if(sprites.get(i).x >= screenWidth + sprites.get(i).bitmap.getWidth() || sprites.get(i).y >= screenHeight + sprites.get(i).bitmap.getHeight() || sprites.get(i).x < 0 - sprites.get(i).bitmap.getWidth() || sprites.get(i).y < 0 - sprites.get(i).bitmap.getHeight()){
						// A sprite counts as off screen once it is a full unscaled bitmap width or
						// height past an edge. Only a sprite marked onScreen is repositioned,
						// either to a random spot or back to its start point, where onScreen
						// records whether that start point is itself off screen.
						if(sprites.get(i).onScreen){
							if(sprites.get(i).randomPosition){
								sprites.get(i).x = random.nextInt((int) (screenWidth - sprites.get(i).bitmap.getWidth() * sprites.get(i).scale));
								sprites.get(i).y = random.nextInt((int) (screenHeight - sprites.get(i).bitmap.getHeight() * sprites.get(i).scale));
								sprites.get(i).onScreen = true;
							} else {
								sprites.get(i).x = sprites.get(i).startX;
								sprites.get(i).y = sprites.get(i).startY;
								
								if(sprites.get(i).x >= screenWidth + sprites.get(i).bitmap.getWidth() || sprites.get(i).y >= screenHeight + sprites.get(i).bitmap.getHeight() || sprites.get(i).x < 0 - sprites.get(i).bitmap.getWidth() || sprites.get(i).y < 0 - sprites.get(i).bitmap.getHeight()){
									sprites.get(i).onScreen = false;
								} else {
									sprites.get(i).onScreen = true;
								}
							}
						}
						// These initial values apply after every exit, and initialOnScreen replaces
						// whatever visibility was set just above.
						sprites.get(i).rotation = sprites.get(i).initialRotation;
						sprites.get(i).scale = sprites.get(i).initialScale;
						sprites.get(i).alpha = sprites.get(i).initialAlpha;
						sprites.get(i).onScreen = sprites.get(i).initialOnScreen;
					} else {
						// Inside the bounds the sprite is marked on screen, so its next exit
						// repositions it.
						sprites.get(i).onScreen = true;
					}
				}
				
				// rotationStep is in degrees per frame, since drawScene passes rotation straight
				// to postRotate.
				if(sprites.get(i).rotating){
					if(sprites.get(i).clockwise){
						sprites.get(i).rotation += sprites.get(i).rotationStep;
					} else {
						sprites.get(i).rotation -= sprites.get(i).rotationStep;
					}
				}
				// scale bounces between 0 and 1 by scaleStep: with step 0.25 it goes 1, 0.75, 0.5,
				// 0.25, 0, 0.25 and back up. scaleMode 1 jumps from 0 to 1 so the sprite only
				// shrinks; scaleMode 2 jumps from 1 to 0 so it only grows. A randomPosition sprite
				// moves each time it reaches 0.
				if(sprites.get(i).scaling){
					if(sprites.get(i).scale <= 0){
						if(sprites.get(i).randomPosition){
							sprites.get(i).x = random.nextInt((int) (screenWidth - sprites.get(i).bitmap.getWidth() * sprites.get(i).scale));
							sprites.get(i).y = random.nextInt((int) (screenHeight - sprites.get(i).bitmap.getHeight() * sprites.get(i).scale));
						}
						sprites.get(i).growing = true;
						if(sprites.get(i).scaleMode == 1){
							sprites.get(i).growing = false;
							sprites.get(i).scale = 1;
						}
					} else if(sprites.get(i).scale >= 1){
						sprites.get(i).growing = false;
						if(sprites.get(i).scaleMode == 2){
							sprites.get(i).growing = true;
							sprites.get(i).scale = 0;
						}
					}
					if(sprites.get(i).growing){
						sprites.get(i).scale += sprites.get(i).scaleStep;
					} else {
						sprites.get(i).scale -= sprites.get(i).scaleStep;
					}
				}
				if(sprites.get(i).fading) {
					// The turning points sit one alphaStep inside 0 and initialAlpha, and alphaMode 1
					// and 2 jump like scaleMode. With alphaStep 5 and initialAlpha 255 the turns come
					// at alpha 5 and 250.
					if(sprites.get(i).alpha <= sprites.get(i).alphaStep){
						if(sprites.get(i).randomPosition){
							sprites.get(i).x = random.nextInt((int) (screenWidth - sprites.get(i).bitmap.getWidth() * sprites.get(i).scale));
							sprites.get(i).y = random.nextInt((int) (screenHeight - sprites.get(i).bitmap.getHeight() * sprites.get(i).scale));
						}
						sprites.get(i).fadingIn = true;
						if(sprites.get(i).alphaMode == 1){
							sprites.get(i).fadingIn = false;
							sprites.get(i).alpha = sprites.get(i).initialAlpha;
						}
					} else if(sprites.get(i).alpha >= sprites.get(i).initialAlpha - sprites.get(i).alphaStep) { 
						sprites.get(i).fadingIn = false;
						if(sprites.get(i).alphaMode == 2){
							sprites.get(i).fadingIn = true;
							sprites.get(i).alpha = 0;
						}
					}
					if(sprites.get(i).fadingIn){
						sprites.get(i).alpha += sprites.get(i).alphaStep;
					} else {
						sprites.get(i).alpha -= sprites.get(i).alphaStep;
					}
				}
			} else {
				// Once the timer has run down to 0 or below, the sprite jumps to a random spot and
				// the timer restarts from blinkInterval.
				if(sprites.get(i).blinkTimer <= 0){
					sprites.get(i).x = random.nextInt((int) (screenWidth - sprites.get(i).bitmap.getWidth() * sprites.get(i).scale));
					sprites.get(i).y = random.nextInt((int) (screenHeight - sprites.get(i).bitmap.getHeight() * sprites.get(i).scale));
						sprites.get(i).blinkTimer = sprites.get(i).blinkInterval;
				}
				// Subtracting 20 per frame matches the 20 ms frame delay, so blinkTimer counts
				// milliseconds: a blinkInterval of 1000 relocates the sprite about once a second.
				sprites.get(i).blinkTimer -= RainDrop.FRAME_MILLIS;
			}
		}

		}

		/**
		 * Reloads everything whichever key changed. Resetting movieTime to -1 restarts the GIF
		 * from its first frame on the next drawFrame, and the new sprite list has no doubled
		 * startX, so scaled goes back to false.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs,
				String key) {
			
			backgroundOption = prefs.getString("optionBackground",
					getString(R.string.firstPicture));
			// backgroundOption above is read from the argument and these from the service's field;
			// for the listener registered in the constructor both are the same object.
			densityOption = GIFCleanWallpaperActivity.this.prefs.getString(
					"optionFour", getString(R.string.firstRainDropsDensity));
			speedOption = GIFCleanWallpaperActivity.this.prefs.getString(
					"optionFive", getString(R.string.firstRainDropsSpeed));

			rainEnabled = GIFCleanWallpaperActivity.this.prefs.getBoolean(
					"Rain", true);
			raindropsEnabled = GIFCleanWallpaperActivity.this.prefs.getBoolean(
					"Raindrops", true);

			displayHeight = getResources().getDisplayMetrics().heightPixels;
			displayWidth = getResources().getDisplayMetrics().widthPixels;

			int pictureInt = Integer.parseInt(backgroundOption.substring(2));

			movieStream = getResources().openRawResource(
					getResources().getIdentifier(
							"raw/s" + Integer.toString(pictureInt), "raw",
							getPackageName()));

			if (movieStream != null) {
				movie = Movie.decodeStream(movieStream);
				movieDuration = movie.duration() > 0 ? movie.duration() : 1;
				try {
					movieStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				movieStream = null;
			}
			
			// With screenWidth or screenHeight still 0 a factor is 0 and the movie draws at no
			// size until onSurfaceChanged recomputes it.
			scaleX = 1.0f * screenWidth / movie.width();
			scaleY = 1.0f * screenHeight / movie.height();
			
			movieTime = -1;
			

			if(speedOption.equals("normal")){
				speedFactor = 2;
			} else if(speedOption.equals("slow")){
				speedFactor = 0;
			} else if(speedOption.equals("fast")){
				speedFactor = 4;
			}
			
			sprites = new ArrayList<RainDrop>();
			scaled = false;
			initSprites();

		}

	}

}
