/*
 * Draws an animated live wallpaper from layered bitmaps: a background, an optional moon image, 75
 * twinkling star sprites, two optional bands of scrolling clouds and a foreground image, painted
 * back to front. The engine loads and scales every bitmap in onSurfaceChanged, then drawFrame
 * locks the canvas, calls drawBackground and reposts itself on the service's shared Handler every
 * 25 ms while visible. drawBackground advances each StarHolder and ScrollingImage by the
 * milliseconds since the previous frame before painting. Settings in the "wallpapersettings"
 * preferences toggle layers and a double-tap that opens the wallpaper's settings activity, timed
 * by a counter that drawBackground advances.
 */
package com.brineria.wallpaper.passage.free;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Random;

public class Wallpaper extends WallpaperService {
	
	/**
	 * Every engine posts its drawRunnable to this one Handler and removes it by identity, so
	 * removeCallbacks only cancels that engine's own pending frame.
	 */
	private final Handler mHandler = new Handler();
	public Handler getHandler() { return mHandler; }
	
	Display display;
	boolean checksBattery = false;
	boolean checksSignal = false;	
	/**
	 * Read once per engine in onCreate(SurfaceHolder); touch events are only delivered to
	 * onTouchEvent when this was true at that moment.
	 */
	boolean usesTouch = true;
	/**
	 * Overwritten from the "prefTap" preference each time an engine's listener runs, so it holds
	 * whichever engine read preferences last.
	 */
	boolean doubleTap = true;
	/**
	 * Milliseconds since the last counted tap release: drawBackground adds each frame's raw
	 * elapsed time, and onTouchEvent zeroes it on every ACTION_UP while double-tap is on.
	 */
	long timeSinceLastTap = 0;
	float density = 1;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		density = outMetrics.density;
	}
    
	public void onDestroy() {
    	super.onDestroy();
	}

	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	public class WallpaperEngine extends Engine  implements SharedPreferences.OnSharedPreferenceChangeListener {
		private final Paint mPaint = new Paint();
		private float mCenterX;
		private float mCenterY;
		private float mOffset;
		
		/**
		 * RGB_565 stores 16 bits per pixel with no alpha channel; only the background goes through
		 * loadBitmap with it.
		 */
		public final Bitmap.Config FAST_BITMAP_CONFIG = Bitmap.Config.RGB_565;
		Bitmap background;
		Bitmap foreground;
		Bitmap star1;
		Bitmap star2;
		Bitmap glow1;
		Bitmap glow2;
		Bitmap moon;
		Bitmap cloudsTop;
		Bitmap cloudsBottom;
		ScrollingImage topClouds;
		ScrollingImage bottomClouds;
		
		Resources res;
		SharedPreferences preferences;
		float xOffset = 0;
		float yOffset = 0;
		int starNumber = 75;
		/**
		 * The array length is fixed here from starNumber, so a later change to starNumber would
		 * not resize it and the draw loop would overrun or skip entries.
		 */
		StarHolder[] stars = new StarHolder[starNumber];
		boolean showMoon = true;
		boolean showTopClouds = true;
		boolean showBottomClouds = true;
		Random r = new Random();
		
		WallpaperEngine() {
			mPaint.setAntiAlias(true);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStyle(Paint.Style.STROKE);
			
			res = Wallpaper.this.getResources();
			
			mStartTime = SystemClock.elapsedRealtime();
			// If the font asset cannot be loaded the exception is swallowed and typeFace stays
			// null, leaving the paint's default typeface.
			try { 
				typeFace = Typeface.createFromAsset(Wallpaper.this.getAssets(), "fonts/ARIAL.TTF");
				mPaint.setTypeface(typeFace);
			}
			catch (Exception ex) { }
			
			preferences = Wallpaper.this.getSharedPreferences("wallpapersettings", MODE_PRIVATE);
			
			preferences.registerOnSharedPreferenceChangeListener(this);
			// Calling the listener directly with a null key loads the current settings at
			// construction, since the listener ignores the key and rereads all of them.
			onSharedPreferenceChanged(preferences, null);
            mPaint.setFakeBoldText(false);
            mPaint.setStrokeWidth(0);
            mPaint.setTextSize(16);
		}
		
		/**
		 * Rasterizes a Drawable at its intrinsic size into a new bitmap of the given config; a
		 * drawable with no intrinsic size reports -1, which makes createBitmap throw.
		 */
		public Bitmap loadBitmap(Drawable sprite, Bitmap.Config bitmapConfig)
		{
		int width=sprite.getIntrinsicWidth();
		int height=sprite.getIntrinsicHeight();
		Bitmap bitmap=Bitmap.createBitmap(width, height, bitmapConfig);
		Canvas canvas = new Canvas(bitmap);
		sprite.setBounds(0, 0, width, height);
		sprite.draw(canvas);
		return bitmap;
		}
		
		/**
		 * Decodes the resource at full resolution, since a sample size of 1 keeps every pixel.
		 */
		private Bitmap decodeBitmap(int id) {
		   
		    BitmapFactory.Options o = new BitmapFactory.Options();
		    o.inJustDecodeBounds = true;
		    BitmapFactory.decodeResource(res, id, o);

		    BitmapFactory.Options o2 = new BitmapFactory.Options();
		    o2.inSampleSize = 1;
		    o2.inPurgeable = true;
		    return BitmapFactory.decodeResource(res, id, o2);
		}
		
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Every key defaults to true, so a missing setting shows every layer and enables the
			// double-tap.
			Wallpaper.this.doubleTap = sharedPreferences.getBoolean("prefTap", true);
			showMoon = sharedPreferences.getBoolean("prefMoon", true);
			showTopClouds = sharedPreferences.getBoolean("prefTopClouds", true);
			showBottomClouds = sharedPreferences.getBoolean("prefBottomClouds", true);
		}
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Without this call the platform never delivers touches, and onTouchEvent is never
			// reached.
			if(Wallpaper.this.usesTouch)
				setTouchEventsEnabled(true);
		}
		
		public void onDestroy() {
			super.onDestroy();
        	// Removing the pending runnable ends the self-rescheduling draw loop for this engine.
        	Wallpaper.this.mHandler.removeCallbacks(drawRunnable);
        }
        private final Runnable drawRunnable = new Runnable() {
            public void run() {
                drawFrame();
            }
        };
		
		@Override
		public void onVisibilityChanged(boolean visible) { 
			// mVisible must be set before drawFrame runs, because drawFrame reads it to decide
			// whether to post the next frame; drawing once restarts the loop.
			mVisible = visible;
			if (visible) {
				drawFrame();
			} else {
	        	Wallpaper.this.mHandler.removeCallbacks(drawRunnable);
			}
			
		}
		
		private long mStartTime;
		private boolean mVisible;
		Typeface typeFace;
		boolean isLandscape = false;
		float textWidth = 0;
		float textHeight = 0;
		int screen_height = 0;
		int screen_width = 0;
		/**
		 * Timestamp of the previous frame from elapsedRealtime; 0 means no frame has been drawn
		 * yet, which drawBackground treats specially.
		 */
		long last = 0;
		
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mCenterX = width / 2f;
			mCenterY = height / 2f;
			
			screen_height = height;
			screen_width = width;
			
			// heuristically determine if we're held in landscape or portrait based on width / height ratio.
			if(width > height)
				isLandscape = true;
			else
				isLandscape = false;

			// In landscape width exceeds height and in portrait height is at least width, so every
			// size below is scaled from the longer side; the background becomes a square of that
			// side, e.g. 1920x1920 on a 1080x1920 surface.
			background = loadBitmap(res.getDrawable(R.drawable.background), FAST_BITMAP_CONFIG);
			background = Bitmap.createScaledBitmap(background, isLandscape ? screen_width : screen_height, isLandscape ? screen_width : screen_height, true);
			
			foreground = decodeBitmap(R.drawable.bridge);
			// With a 1920 longer side the foreground becomes 1920x1457 (1920 * 0.7593 = 1457.9,
			// truncated), keeping the same proportions in either orientation.
			foreground = Bitmap.createScaledBitmap(foreground, isLandscape ? screen_width : screen_height, isLandscape ? (int)(screen_width * .7593f) : (int)(screen_height * .7593f), true);
			
			star1 = decodeBitmap(R.drawable.star1);
			star2 = decodeBitmap(R.drawable.star2);
			
			moon = decodeBitmap(R.drawable.moon);
			// For a 1920 longer side this gives a 1082x934 moon, 1808x730 top clouds and 1220x439
			// bottom clouds, each truncated to whole pixels.
			moon = Bitmap.createScaledBitmap(moon, isLandscape ? (int)(screen_width * .564f) : (int)(screen_height * .564f), isLandscape ? (int)(screen_width * .4867f) : (int)(screen_height * .4867f), true);
			
			cloudsTop = decodeBitmap(R.drawable.clouds_top);
			cloudsTop = Bitmap.createScaledBitmap(cloudsTop, isLandscape ? (int)(screen_width * .9421f) : (int)(screen_height * .9421f), isLandscape ? (int)(screen_width * .3804f) : (int)(screen_height * .3804f), true);
			
			cloudsBottom = decodeBitmap(R.drawable.clouds_bottom);
			cloudsBottom = Bitmap.createScaledBitmap(cloudsBottom, isLandscape ? (int)(screen_width * .6359f) : (int)(screen_height * .6359f), isLandscape ? (int)(screen_width * .2289f) : (int)(screen_height * .2289f), true);
			
			
			for(int x = 0; x < starNumber; x++){
				StarHolder sh = new StarHolder();
				// Stars are re-placed at random inside the surface on every surface change;
				// nextInt needs a positive width and height.
				sh.x = r.nextInt(width);
				sh.y = r.nextInt(height);
				
				
				// Each star fades over a random 1000 to 4999 ms, starting at a random point and
				// direction in that cycle so stars twinkle out of phase.
				sh.alphaTime = 1000 + r.nextInt(4000);
				sh.elapsedTime = r.nextInt(sh.alphaTime);
				sh.direction = r.nextBoolean() ? 1 : -1;
				
				sh.starFrame = r.nextBoolean() ? 1 : 2;
				// Each star swaps between its two sprites every 500 to 1999 ms, starting partway
				// into that interval.
				sh.elapsedFrame = 500 + r.nextInt(1500);
				sh.elapsedFrameTime = r.nextInt(sh.elapsedFrame);
				stars[x] = sh;
			}
			
			// create scrolling image to go across top and bottom.
			float tCloudSpeed = 70;
			// ScrollingImage divides elapsed milliseconds by speed, so larger values scroll
			// slower: widths of 640 or less get 130 and 160, 641 to 799 get 100 and 130, and 800
			// or more keep 70 and 100. At 70 a layer moves about 14.3 px per second; at 130, about
			// 7.7.
			float bCloudSpeed = 100;
			if(screen_width < 800) {
				tCloudSpeed = 100;
				bCloudSpeed = 130;
			}
			
			if(screen_width <= 640) {
				tCloudSpeed = 130;
				bCloudSpeed = 160;
			}
			
			// Direction -1 scrolls the top clouds left and +1 scrolls the bottom clouds right,
			// because the positions add moved times direction.
			topClouds = new ScrollingImage(cloudsTop.getWidth(), tCloudSpeed, -1);
			bottomClouds = new ScrollingImage(cloudsBottom.getWidth(), bCloudSpeed, 1);
			
			try { drawFrame(); } catch (Exception e) {}
		}
		
		@Override 
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}
		
		@Override 
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			// Clearing mVisible and the pending callback before recycling keeps a queued frame
			// from drawing recycled bitmaps; a frame that still does is caught inside drawFrame.
			Wallpaper.this.mHandler.removeCallbacks(drawRunnable);
			cleanResources();
		}
		
		void cleanResources(){
			cleanBitmap(background);
            cleanBitmap(foreground);
            cleanBitmap(cloudsTop);
            cleanBitmap(cloudsBottom);
            cleanBitmap(moon);
            cleanBitmap(star1);
            cleanBitmap(star2);
		}
		
		void cleanBitmap(Bitmap toClean) {
			if(toClean != null)
				toClean.recycle();
		}
		
		@Override 
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
			// Parallax: the foreground moves at 0.32 of the launcher's pixel offset (0.25 on
			// surfaces 320 px wide or less), e.g. xPixels = -480 gives -153.6; drawBackground
			// zeroes it in landscape.
			mOffset = xPixels * .32f;
			if(screen_width <= 320)
				mOffset = xPixels * .25f;
			}
		
		@Override 
		public void onTouchEvent(MotionEvent event) {
			// if 2 taps within a short period of time, launch preferences
			if(Wallpaper.this.doubleTap && event.getAction() == MotionEvent.ACTION_UP) {
				// A release less than 300 ms after the previous counted release opens settings;
				// the counter is zeroed on every release either way.
				if(timeSinceLastTap < 300) {
					final WallpaperManager wallpaperManager = (WallpaperManager)Wallpaper.this.getSystemService(Context.WALLPAPER_SERVICE);
					
					// getWallpaperInfo returns null when the current wallpaper is not a live
					// wallpaper, and getSettingsActivity is null when none is declared; either
					// case skips the launch.
					final WallpaperInfo info = wallpaperManager.getWallpaperInfo();
					if (info != null) {
					    String settingsActivity = info.getSettingsActivity();
					    if(settingsActivity != null) {
					    	//open settings
					    	final String packageName = info.getPackageName();
					    	Intent settingsIntent = new Intent();
					    	ComponentName cn = new ComponentName(packageName, settingsActivity);
					        settingsIntent.setComponent(cn);
					        // The activity is started from a Service context rather than an
					        // Activity, which Android only allows with FLAG_ACTIVITY_NEW_TASK.
					        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					        startActivity(settingsIntent);
					    }
					}
				}
				timeSinceLastTap = 0;
			}
			// Move events reset the stored point to -1,-1; every other action records the event's
			// coordinates.
			if(event.getAction() == MotionEvent.ACTION_MOVE) {
				mTouchX = -1;
				mTouchY = -1;
			}
			else {
				mTouchX = event.getX();
				mTouchY = event.getY();
			}
			super.onTouchEvent(event);
		}
		
		private float mTouchX = -1;
		private float mTouchY = -1;
		
		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			
			Canvas c = null;
			try {
				// lockCanvas can return null when the surface is not ready; unlockCanvasAndPost is
				// then skipped because only a locked canvas may be posted.
				c = holder.lockCanvas();
				if (c != null) {
					drawBackground(c);
				}
			} catch (Exception e) {
			} finally {
				if (c != null) try {
					holder.unlockCanvasAndPost(c);
				} catch (Exception e) { }
			}
			try {
				// Removing before posting keeps one pending frame at most, even when drawFrame is
				// also called from onVisibilityChanged or onSurfaceChanged. The 1000 / 40 = 25 ms
				// delay caps the rate near 40 frames per second, plus the time spent drawing.
				Wallpaper.this.mHandler.removeCallbacks(drawRunnable);
				if (mVisible) {
					Wallpaper.this.mHandler.postDelayed(drawRunnable, 1000 / 40);
				}
			} catch (Exception e) { }
		}
		
		
		void drawBackground(Canvas c) {
			long now = SystemClock.elapsedRealtime();
			long elapsed = now - last;
			// The tap counter gets the raw gap before clamping, so time spent hidden still counts
			// toward it.
			timeSinceLastTap += elapsed;
			
			// ignore elapsed time on the first frame or after a big lag.
			if(last == 0) { elapsed = 0; }
			// On the first frame last is 0, so the gap would be the whole uptime; gaps over 250
			// ms, such as after being hidden, are zeroed so stars and clouds resume instead of
			// jumping.
			if(elapsed > 250) { elapsed = 0; }
			
			// heuristically determine if we're held in landscape or portrait based on width / height ratio.
			if(isLandscape) {
				// Landscape centers the background and lets 66% of the foreground's height show
				// above the bottom edge. Portrait places the background's left edge at mCenterX
				// minus 0.34 of its width, e.g. 540 - 0.34 * 1920 = -112.8 on a 1080x1920 surface.
				mOffset = 0;
				yOffset = .66f;
				xOffset = 1 / 2.0f;
			} else {
				xOffset = .34f;
				if(screen_width <= 320) {
					xOffset = .38f;
				}
				yOffset = 1;
			}
			
			topClouds.update(elapsed);
			bottomClouds.update(elapsed);
			c.drawBitmap(background, mCenterX - background.getWidth() * xOffset, 0, mPaint);
			
			if(showMoon)
				c.drawBitmap(moon, mCenterX - moon.getWidth() / 2, mCenterY - moon.getHeight() / 2, mPaint);
			
			for(int x = 0; x < starNumber; x++) {
				StarHolder sh = stars[x];
				sh.update(elapsed);
				// The paint is shared by every layer, so each star's alpha is set just before its
				// draw.
				mPaint.setAlpha(sh.alpha);
				if(sh.starFrame == 1)
					c.drawBitmap(star1, sh.x, sh.y, mPaint);
				else
					c.drawBitmap(star2, sh.x, sh.y, mPaint);
				
			}
			
			// Restoring full opacity keeps the last star's alpha from fading the clouds and
			// foreground.
			mPaint.setAlpha(255);
			if(showTopClouds) {
				// Two copies of the same image, each at its own ScrollingImage position, cover the
				// band while one copy scrolls off and is moved back in.
				c.drawBitmap(cloudsTop, mCenterX - cloudsTop.getWidth() / 2 + topClouds.getFirstImagePosition(), 0, mPaint);
				c.drawBitmap(cloudsTop, mCenterX - cloudsTop.getWidth() / 2 + topClouds.getSecondImagePosition(), 0, mPaint);
			}
			
			if(showBottomClouds) {
				// The bottom cloud band's top edge sits at the surface's vertical center.
				c.drawBitmap(cloudsBottom, mCenterX - cloudsBottom.getWidth() / 2 + bottomClouds.getFirstImagePosition(), mCenterY, mPaint);
				c.drawBitmap(cloudsBottom, mCenterX - cloudsBottom.getWidth() / 2 + bottomClouds.getSecondImagePosition(), mCenterY, mPaint);
			}
			
			// Uses the background's width and xOffset so the foreground lines up horizontally with
			// the background, shifted by the parallax offset.
			c.drawBitmap(foreground, mOffset + mCenterX - background.getWidth() * xOffset, screen_height - foreground.getHeight() * yOffset, mPaint);
			
			last = now;
		}
		
		
		/**
		 * Moves alpha by elapsed * speed * direction and bounces between 0 and 255; with speed 0.1
		 * a 25 ms frame changes alpha by 2.5.
		 */
		public class Glowing {
			public float alpha = 255;
			public float speed = .1f;
			public int direction = 1;
			
			
			public Glowing(float _startingAlpha, float _speed, int _direction) {
				alpha = _startingAlpha;
				speed = _speed;
				direction = _direction;
			}
			
			public void update(long elapsed) {
				alpha = alpha + (elapsed * speed * direction);
				if(alpha >= 255) {
					direction = -direction;
					alpha = 255;
				}
				if(alpha <= 0) {
					direction = -direction;
					alpha = 0;
				}
			}
		}
		
		/**
		 * Two copies leapfrog each other: the second starts one image width away on the side
		 * opposite the scroll direction, so it follows the first across the screen.
		 */
		public class ScrollingImage {
			float offset = 0;
			float offsetNext = 0;
			float speed = 50;
			float moved = 0;
			int imageWidth = 0;
			int direction = -1;
			
			public ScrollingImage(int _imageWidth, float _speed, int _direction) {
				imageWidth = _imageWidth;
				speed = _speed;
				direction = _direction;
				offsetNext = -direction * _imageWidth;
			}
			
			public void update(long elapsed) {
				// Trace with direction -1 and width 1808: offsetNext starts at 1808; once moved
				// passes 1808 the first copy jumps to 3616, and once moved passes 3616 the second
				// jumps to 5424. Checks run before moved grows, so a jump lags one frame.
				if(moved > imageWidth + Math.abs(offset)) {
					// reset first image to be next in range
					offset = offsetNext + (imageWidth * -direction);
				}
				if(moved > imageWidth + Math.abs(offsetNext)) {
					// reset next image to be next in range
					offsetNext = offset + (imageWidth * -direction);
				}
				// A long divided by a float gives a float, e.g. 25 ms / 70 = 0.357 px per frame,
				// so fractional movement accumulates.
				moved += elapsed / speed;
			}
			
			public float getMoved() { return moved; }
			public float getFirstImagePosition() { return offset + moved * direction; }
			public float getSecondImagePosition() { return offsetNext + moved * direction; }
		}
		
		
		/**
		 * elapsedTime bounces between 0 and alphaTime and sets alpha proportionally: alphaTime
		 * 2000 and elapsedTime 500 give 255 * 0.25 = 63.75, truncated to 63.
		 */
		public class StarHolder {
			int x = 0;
			int y = 0;
			int alpha = 50;
			int offset = 0;
			int elapsedTime = 0;
			int alphaTime = 1000;
			int direction = 1;
			
			int elapsedFrameTime = 0;
			int elapsedFrame = 100;
			int starFrame = 1;
			
			public void update(long elapsed) {
				elapsedTime = (int)(elapsedTime + (direction * elapsed));
				elapsedFrameTime = (int)(elapsedFrameTime + elapsed);
				if(elapsedFrameTime >= elapsedFrame) {
					// Subtracting rather than zeroing keeps the overshoot, so sprite swaps stay on
					// schedule over time.
					elapsedFrameTime -= elapsedFrame;
					if(starFrame == 1)
						starFrame = 2;
					else
						starFrame = 1;
				}
				if(elapsedTime <= 0) {
					elapsedTime = 0;
					direction = -direction;
				}
				if(elapsedTime >= alphaTime) { 
					elapsedTime = alphaTime;
					direction = -direction;
				}
				alpha = (int)(255 * ((float)elapsedTime / alphaTime));
			}
		}
		
		
		/**
		 * Animations contain a list of animation frames and provide a way to get the next frame in an animation.
		 */
		public class Animation {
			/**
			 * Index into animation of the frame getNextFrame returns; reverse resets it to 0.
			 */
			int currentFrame = 0;
			Random rand = new Random();
			ArrayList<AnimationFrame> animation = new ArrayList<AnimationFrame>();
			Animation nextAnimation;
			Animation previousAnimation;
			boolean hasNextAnimation = false;
			boolean animationComplete = false;
			boolean hasPreviousAnimation = false;
			boolean reverseWhenCompleted = false;
			boolean autoReverse = false;
			
			public void setDefaultTimeToNextFrame(int wait) {
				for(AnimationFrame af : animation) {
					af.setTimeToNextFrame(wait);
				}
			}
			
			public boolean getIsAnimationComplete() { return animationComplete; }
			public void setIsAnimationComplete(boolean complete) { animationComplete = complete; }
			
			public boolean getHasNextAnimation() { return hasNextAnimation; }
			public void setHasNextAnimation(boolean hasNext) { hasNextAnimation = hasNext; }
			
			public boolean getHasPreviousAnimation() { return hasPreviousAnimation; }
			public void setHasPreviousAnimation(boolean hasPrevious) { hasPreviousAnimation = hasPrevious; }
			
			public boolean getReverseWhenCompleted() { return reverseWhenCompleted; }
			public void setReverseWhenCompleted(boolean reverse) { reverseWhenCompleted = reverse; }
			
			public boolean getAutoReverse() { return autoReverse; }
			public void setAutoReverse(boolean reverse) { autoReverse = reverse; }
			
			public Animation getNextAnimation() { return nextAnimation; }
			
			public Animation getPreviousAnimation() { return previousAnimation; }
			
			public void atCompletionGoTo(Animation a) {
				nextAnimation = a;
				hasNextAnimation = true;
			}
			
			
			public void atReverseGoTo(Animation a) {
				previousAnimation = a;
				hasPreviousAnimation = true;
			}

			public void addFrame(AnimationFrame f) {
				animation.add(f);
				// indexOf finds the first equal element, so a frame added twice keeps the number
				// of its first position.
				f.setFrameNumber(animation.indexOf(f));
			}
			
			public void reverse() {
				ArrayList<AnimationFrame> newAnimation = new ArrayList<AnimationFrame>();
				for(int x = animation.size() - 1; x >= 0; x--) {
					AnimationFrame f = animation.get(x);
					newAnimation.add(f);
					// Frames are renumbered in their new order, so getFrameNumber always matches
					// the current list position.
					f.setFrameNumber(newAnimation.indexOf(f));
				}
				animation = newAnimation;
				currentFrame = 0;
			}
			
			public void reverseDestinations() {
				// swap destinations
				Animation currentNextAnimation = getNextAnimation();
				Animation currentPreviousAnimation = getPreviousAnimation();
				atCompletionGoTo(currentPreviousAnimation);
				// Both has-flags become true after the swap, even when a destination is null.
				atReverseGoTo(currentNextAnimation);
			}
			
			public void updateCurrentFrame() {
				if(currentFrame < animation.size() - 1) {
					currentFrame++;
				} else {
					// progress to next animation
					if(autoReverse || reverseWhenCompleted) {
						// Reversing resets currentFrame to 0, so a completed reversed animation
						// starts over from its new first frame.
						reverse();
					}
					if(autoReverse || !getHasNextAnimation()) {
						// Looping applies when auto-reversing or with no next animation; otherwise
						// the animation is marked complete and currentFrame stays where it is.
						currentFrame = 0;
					} else {
						setIsAnimationComplete(true);
					}
				}
			}
			
			public AnimationFrame getNextFrame(long currentTime) {
				AnimationFrame currentAnimationFrame = animation.get(currentFrame);
				// lastTime starts at 0, so the first call with a real clock time advances
				// immediately; an empty frame list makes get throw.
				long elapsedTime = currentTime - currentAnimationFrame.lastTime;
				if(elapsedTime >= currentAnimationFrame.timeToNextFrame) {
					// load next animation frame
					if(currentAnimationFrame.getRandomizeTimeToNextFrame()) {
						// The new delay applies to the frame being left, drawn from [low, high);
						// nextInt throws unless high exceeds low.
						currentAnimationFrame.setTimeToNextFrame(rand.nextInt(currentAnimationFrame.timeToNextFrameHighBounds - currentAnimationFrame.timeToNextFrameLowBounds) + currentAnimationFrame.timeToNextFrameLowBounds);
					}
					
					updateCurrentFrame();
					currentAnimationFrame = animation.get(currentFrame);
					// Stamping the new current frame starts its own wait from this call's time.
					currentAnimationFrame.lastTime = currentTime;
				}
				return currentAnimationFrame;
			}

			public void reset() {
				for(AnimationFrame f : animation) {
					// Every frame must hold a bitmap here, since getBitmap().recycle() is called
					// without a null check.
					f.getBitmap().recycle();
					f.setBitmap(null);
				}
				animation.clear();
			}
		}
		
		/**
		 * Very simple container class for information about an animation frame.
		 *
		 */
		public class AnimationFrame {
			/**
			 * Defaults give a 100 ms wait, or a random 50 to 149 ms wait when randomization is on.
			 */
			int frame = 0;
			int resourceID = 0;
			int timeToNextFrame = 100;
			long lastTime = 0;
			Bitmap bitmap;
			boolean randomizeTimeToNextFrame = false;
			int timeToNextFrameLowBounds = 50;
			int timeToNextFrameHighBounds = 150;
			
			public int getFrameNumber() { return frame; }
			public void setFrameNumber(int f) { frame = f; }
			public int getResourceID() { return resourceID; }
			public void setResourceID(int id) { resourceID = id; }
			
			public int getTimeToNextFrame() { return timeToNextFrame; }
			public void setTimeToNextFrame(int time) { timeToNextFrame = time; }
			public long getLastTime() { return lastTime; }
			public void setLastTime(long time) { lastTime = time; }
			
			public Bitmap getBitmap() { return bitmap; }
			public void setBitmap(Bitmap b) { bitmap = b; }
			
			public boolean getRandomizeTimeToNextFrame() { return randomizeTimeToNextFrame; }
			public void setRandomizeTimeToNextFrame(boolean randomize) { randomizeTimeToNextFrame = randomize; }
			public void setBoundsForTimeToNextFrame(int low, int high) { timeToNextFrameLowBounds = low; timeToNextFrameHighBounds = high; }
			
			
		}
	}
}
