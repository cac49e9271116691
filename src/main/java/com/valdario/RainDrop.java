package com.valdario;

import android.graphics.Bitmap;

/**
 * One image the wallpaper engines animate: a drop or the settings icon. The engines advance it once
 * per 20 ms frame; the setters take durations in milliseconds and turn them into per-frame steps.
 */
public class RainDrop {

	static final int FRAME_MILLIS = 20;

	public Bitmap bitmap;
	public float x, y, startX, startY;
	public float speed, direction;
	public boolean moving, onScreen, initialOnScreen, randomPosition;

	/** A blinking drop stays still and jumps to a random spot every blinkInterval ms. */
	public boolean blinking;
	public int blinkTimer, blinkInterval;

	public boolean rotating, clockwise;
	public float rotation, initialRotation, rotationStep;

	public boolean scaling, growing;
	public float scale, initialScale, scaleStep;
	public int scaleMode;

	public boolean fading, fadingIn;
	public int alpha, initialAlpha, alphaStep, alphaMode;

	public RainDrop(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** Whether the drop respawns at a random spot rather than at its start. */
	public void setRandomPosition(boolean randomPosition) {
		this.randomPosition = randomPosition;
	}

	/** direction is in degrees (90 falls straight down), speed in pixels per frame. */
	public void setMovement(boolean moving, float direction, float speed, float x, float y, boolean onScreen) {
		this.moving = moving;
		this.direction = direction;
		this.speed = speed;
		this.x = startX = x;
		this.y = startY = y;
		this.onScreen = initialOnScreen = onScreen;
	}

	/** Alpha runs between 0 and alpha in duration ms: 200 over 2500 ms steps 1 a frame. */
	public void setFading(boolean fading, int duration, int alpha, int mode) {
		this.fading = fading;
		this.alpha = initialAlpha = alpha;
		alphaStep = alpha * FRAME_MILLIS / duration;
		alphaMode = mode;
	}

	/** Scale runs between 0 and 1 in duration ms. */
	public void setScaling(boolean scaling, int duration, float scale, int mode) {
		this.scaling = scaling;
		this.scale = initialScale = scale;
		scaleStep = (float) FRAME_MILLIS / duration;
		scaleMode = mode;
	}

	/** One full turn, in degrees, takes duration ms. */
	public void setRotation(boolean rotating, float duration, float rotation, boolean clockwise) {
		this.rotating = rotating;
		this.rotation = initialRotation = rotation;
		rotationStep = 360 * FRAME_MILLIS / duration;
		this.clockwise = clockwise;
	}

	// GifDropsWallpaperActivity's names for the five setters above, told apart by their arguments.

	public void configure(boolean randomPosition) {
		setRandomPosition(randomPosition);
	}

	public void configure(boolean moving, float direction, float speed, float x, float y, boolean onScreen) {
		setMovement(moving, direction, speed, x, y, onScreen);
	}

	public void configure(boolean fading, int duration, int alpha, int mode) {
		setFading(fading, duration, alpha, mode);
	}

	public void configure(boolean scaling, int duration, float scale, int mode) {
		setScaling(scaling, duration, scale, mode);
	}

	public void configure(boolean rotating, float duration, float rotation, boolean clockwise) {
		setRotation(rotating, duration, rotation, clockwise);
	}
}
