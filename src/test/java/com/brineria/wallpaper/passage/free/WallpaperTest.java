/*
 * Tests the live wallpaper engine under Robolectric: the drawn layers, the 25 ms frame schedule,
 * scrolling, settings, double tap and the small animation helpers. setUp creates the service and
 * an engine and calls onCreate before every test. surface() sizes the engine and frame() draws one
 * frame onto a bare Canvas, whose shadow description lists each bitmap drawn with its size and
 * position, in draw order, and the assertions search that text. Time moves only when the main
 * looper is idled.
 */
package com.brineria.wallpaper.passage.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.brineria.wallpaper.passage.free.Wallpaper.WallpaperEngine.Animation;
import com.brineria.wallpaper.passage.free.Wallpaper.WallpaperEngine.AnimationFrame;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	static final String DRAWABLE = "resource:com.brineria.wallpaper.passage.free:drawable/";
	Wallpaper wallpaper;
	Wallpaper.WallpaperEngine engine;

	@Before
	public void setUp() {
		wallpaper = Robolectric.setupService(Wallpaper.class);
		engine = (Wallpaper.WallpaperEngine) wallpaper.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
	}

	void surface(int width, int height) {
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, width, height);
	}

	String frame() {
		Canvas canvas = new Canvas();
		engine.drawBackground(canvas);
		return shadowOf(canvas).getDescription();
	}

	static int count(String text, String part) {
		// A limit of -1 keeps trailing empty pieces, so pieces minus one is the match count even
		// when the text ends in a match; part is a regex, so star[12] matches star1 or star2.
		return text.split(part, -1).length - 1;
	}

	void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	Duration nextFrameIn() {
		Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
		// getNextScheduledTaskTime is zero when nothing is queued, which gives null; otherwise the
		// time becomes a delay from now, such as 25 ms.
		return next.isZero() ? null : next.minusMillis(SystemClock.uptimeMillis());
	}

	@Test
	public void drawsTheSceneInLayers() {
		surface(480, 800);
		String frame = frame();
		int background = frame.indexOf(DRAWABLE + "background scaled to 800 x 800 with filter true at (-32,0)");
		int moon = frame.indexOf(DRAWABLE + "moon scaled to 451 x 389");
		int star = frame.indexOf(DRAWABLE + "star");
		int clouds = frame.indexOf(DRAWABLE + "clouds_top scaled to 753 x 304");
		// The bridge's y of 193 is 800 minus its 607 height, which puts its bottom edge on the
		// surface's bottom.
		int bridge = frame.indexOf(DRAWABLE + "bridge scaled to 800 x 607 with filter true at (-32,193)");
		assertTrue(frame, 0 <= background && background < moon && moon < star && star < clouds && clouds < bridge);
		// There are 75 stars, each drawn as star1 or star2, and each cloud layer is drawn twice,
		// once for each copy that wraps around.
		assertEquals(75, count(frame, "drawable/star[12] at"));
		assertEquals(2, count(frame, "drawable/clouds_top "));
		assertEquals(2, count(frame, "drawable/clouds_bottom scaled to 508 x 183"));
	}

	@Test
	public void animatesAt40FramesASecondOnlyWhileVisibleWithASurface() {
		surface(480, 800);
		assertNull(nextFrameIn());
		engine.onVisibilityChanged(true);
		idle(1000);
		// After a second of running, the next frame is always 25 ms away, which is 40 frames a
		// second.
		assertEquals(Duration.ofMillis(25), nextFrameIn());
		engine.onVisibilityChanged(false);
		assertNull(nextFrameIn());

		engine.onVisibilityChanged(true);
		Bitmap moon = engine.moon;
		// Losing the surface while visible also stops the frames and recycles the bitmaps; a new
		// surface loads them again, so no recycled bitmap is drawn.
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertNull(nextFrameIn());
		assertTrue(moon.isRecycled() && engine.background.isRecycled() && engine.star1.isRecycled());
		surface(480, 800);
		assertFalse(engine.moon.isRecycled());
		assertEquals(75, count(frame(), "drawable/star[12] at"));
	}

	@Test
	public void bridgeFollowsTheScrollInPortraitOnly() {
		surface(480, 800);
		engine.onOffsetsChanged(.5f, 0, .25f, 0, -100, 0);
		assertTrue(frame().contains("drawable/bridge scaled to 800 x 607 with filter true at (-64,193)"));
		surface(320, 480);
		engine.onOffsetsChanged(.5f, 0, .25f, 0, -100, 0);
		String narrow = frame();
		// At 320 by 480 the scale follows the height: 607 times 480/800 truncates to 364, and 480
		// minus 364 gives y 116.
		assertTrue(narrow, narrow.contains("drawable/bridge scaled to 480 x 364 with filter true at (-47,116)"));

		surface(800, 480);
		engine.onOffsetsChanged(.5f, 0, .25f, 0, -100, 0);
		String frame = frame();
		// In landscape the background's description has no position, and with the same offsets the
		// bridge stays at x 0.
		assertTrue(frame, frame.contains("drawable/background scaled to 800 x 800 with filter true\n"));
		assertTrue(frame, frame.contains("drawable/bridge scaled to 800 x 607 with filter true at (0,79)"));
	}

	@Test
	public void settingsHideAndShowLayersOnTheNextFrame() {
		surface(480, 800);
		// The settings are read as each frame is drawn, so a committed change shows on the next
		// frame and sets doubleTap without a restart.
		wallpaper.getSharedPreferences("wallpapersettings", Context.MODE_PRIVATE).edit()
				.putBoolean("prefMoon", false).putBoolean("prefTopClouds", false)
				.putBoolean("prefBottomClouds", false).putBoolean("prefTap", false).commit();
		String frame = frame();
		assertFalse(frame.contains("moon") || frame.contains("clouds"));
		assertTrue(frame.contains("bridge"));
		assertFalse(wallpaper.doubleTap);

		wallpaper.getSharedPreferences("wallpapersettings", Context.MODE_PRIVATE).edit()
				.putBoolean("prefMoon", true).putBoolean("prefBottomClouds", true).putBoolean("prefTap", true).commit();
		frame = frame();
		// prefTopClouds is not in this edit, so its earlier false still holds.
		assertTrue(frame.contains("moon") && frame.contains("clouds_bottom") && !frame.contains("clouds_top"));
		assertTrue(wallpaper.doubleTap);
	}

	/**
	 * Idles a second, draws a frame and taps, then does the same after gap ms, and returns
	 * whatever activity the application was asked to start, or null.
	 */
	Intent tapTwice(long gap) {
		idle(1000);
		frame();
		tap();
		idle(gap);
		frame();
		tap();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	Application setAsLiveWallpaper() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// setWallpaperComponent needs this permission; once this service is the live wallpaper,
		// its wallpaper info names the settings activity that a double tap opens.
		shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT);
		WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, Wallpaper.class));
		surface(480, 800);
		return app;
	}

	void tap() {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void doubleTapOpensTheSettingsNamedByTheWallpaperInfo() throws Exception {
		Application app = setAsLiveWallpaper();
		Intent intent = tapTwice(100);
		assertEquals(new ComponentName(app, WallpaperSettings.class), intent.getComponent());
		// The activity is started from a service, not an activity, so Android requires
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void doubleTapNeedsTapsWithin300msAndTheSetting() throws Exception {
		setAsLiveWallpaper();
		// A 300 ms gap is already too long, and with prefTap off even a 100 ms gap starts nothing.
		assertNull(tapTwice(300));
		wallpaper.getSharedPreferences("wallpapersettings", Context.MODE_PRIVATE).edit().putBoolean("prefTap", false).commit();
		assertNull(tapTwice(100));
	}

	@Test
	public void cloudsWrapAroundAndSlowDownOnNarrowScreens() {
		Wallpaper.WallpaperEngine.ScrollingImage clouds = engine.new ScrollingImage(100, 10, -1);
		clouds.update(1000);
		// The two copies always stay 100 apart: -100 and 0 at first, then 99 and -1 once the first
		// has wrapped to the far side, so together they tile with no gap.
		assertEquals(-100, clouds.getFirstImagePosition(), 0);
		assertEquals(0, clouds.getSecondImagePosition(), 0);
		clouds.update(10);
		clouds.update(0);
		assertEquals(99, clouds.getFirstImagePosition(), 0);
		assertEquals(-1, clouds.getSecondImagePosition(), 0);

		// Each row is width, top speed and bottom speed at a height of 1280: both speeds rise by
		// 30 for each 80 px of lost width, and the bottom speed stays 30 above the top.
		int[][] speeds = {{800, 70, 100}, {720, 100, 130}, {640, 130, 160}};
		for(int[] s : speeds) {
			surface(s[0], 1280);
			assertEquals(s[1], engine.topClouds.speed, 0);
			assertEquals(s[2], engine.bottomClouds.speed, 0);
		}
	}

	@Test
	public void starsFadeBetweenBoundsAndSwitchFrameOncePerPeriod() {
		Wallpaper.WallpaperEngine.StarHolder star = engine.new StarHolder();
		// With elapsedTime 10 ms short of the 2000 ms period, 25 ms more peaks alpha at 255; then
		// 1000 ms takes off 127 (1000/2000 of 255, floored), the next 1000 ms reaches 0, and 500
		// ms brings it back up to 63.
		star.alphaTime = 2000;
		star.elapsedTime = 1990;
		star.update(25);
		assertEquals(255, star.alpha);
		star.update(1000);
		assertEquals(127, star.alpha);
		star.update(1000);
		assertEquals(0, star.alpha);
		star.update(500);
		assertEquals(63, star.alpha);

		star = engine.new StarHolder();
		// Starting elapsedFrame at 500, 100 updates of 25 ms (2500 ms) switch the frame five
		// times, so the switch comes at a fixed period rather than on every update.
		star.elapsedFrame = 500;
		int switches = 0;
		for(int x = 0; x < 100; x++) {
			int before = star.starFrame;
			star.update(25);
			if(star.starFrame != before)
				switches++;
		}
		assertEquals(5, switches);
	}

	Animation animation(AnimationFrame... frames) {
		Animation a = engine.new Animation();
		for(AnimationFrame f : frames)
			a.addFrame(f);
		return a;
	}

	@Test
	public void animationPlaysFramesInOrderAndLoops() {
		AnimationFrame a = engine.new AnimationFrame(), b = engine.new AnimationFrame();
		Animation animation = animation(a, b);
		// As these times show, each frame here lasts 100 ms: 50 is still a, 100 is b, 150 is still
		// b, and 200 wraps back to a.
		assertSame(a, animation.getNextFrame(50));
		assertSame(b, animation.getNextFrame(100));
		assertSame(b, animation.getNextFrame(150));
		assertSame(a, animation.getNextFrame(200));
		assertEquals(1, b.getFrameNumber());
	}

	@Test
	public void animationReversesChainsRandomisesAndResets() {
		AnimationFrame a = engine.new AnimationFrame(), b = engine.new AnimationFrame(), c = engine.new AnimationFrame();
		Animation animation = animation(a, b, c);
		animation.setAutoReverse(true);
		animation.atCompletionGoTo(animation(engine.new AnimationFrame()));
		// With auto-reverse, the end of the list reverses the frames instead of completing, so the
		// chained animation isn't taken; frames are renumbered, c to 0 and a to 2.
		for(int x = 0; x < 3; x++)
			animation.updateCurrentFrame();
		assertFalse(animation.getIsAnimationComplete());
		assertSame(c, animation.getNextFrame(50));
		assertEquals(0, c.getFrameNumber());
		assertEquals(2, a.getFrameNumber());

		Animation next = animation(engine.new AnimationFrame());
		Animation chained = animation(a, b);
		// With reverseWhenCompleted the animation still completes and stays on b, and
		// reverseDestinations swaps next and previous so the chain can be walked back.
		chained.setReverseWhenCompleted(true);
		chained.atCompletionGoTo(next);
		chained.updateCurrentFrame();
		chained.updateCurrentFrame();
		assertTrue(chained.getIsAnimationComplete());
		assertSame(b, chained.getNextFrame(0));
		chained.reverseDestinations();
		assertSame(next, chained.getPreviousAnimation());
		assertNull(chained.getNextAnimation());

		a.setRandomizeTimeToNextFrame(true);
		a.setBoundsForTimeToNextFrame(10, 20);
		Animation random = animation(a, b);
		// Zeroing a's last time and delay makes the next call leave a, and a's delay is then
		// redrawn within the bounds, 10 included and 20 excluded.
		a.setLastTime(0);
		a.setTimeToNextFrame(0);
		random.getNextFrame(0);
		assertTrue(a.getTimeToNextFrame() >= 10 && a.getTimeToNextFrame() < 20);

		a.setBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		b.setBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		Bitmap bitmap = a.getBitmap();
		// reset recycles each frame's bitmap, drops the reference and empties the frame list.
		random.reset();
		assertTrue(bitmap.isRecycled());
		assertNull(a.getBitmap());
		assertEquals(0, random.animation.size());
	}

	@Test
	public void glowingBouncesBetween0And255() {
		// Alpha starts at 250 and rises 0.1 per ms: the first 100 ms would reach 260, so it stops
		// at 255 and turns; 1000 ms down gives 155, the next 2000 ms stops at 0, and 100 ms up
		// gives 10.
		Wallpaper.WallpaperEngine.Glowing glow = engine.new Glowing(250, .1f, 1);
		glow.update(100);
		assertEquals(255, glow.alpha, 0);
		glow.update(1000);
		assertEquals(155, glow.alpha, 0.01);
		glow.update(2000);
		assertEquals(0, glow.alpha, 0);
		glow.update(100);
		assertEquals(10, glow.alpha, 0.01);
	}
}
