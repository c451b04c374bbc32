// The start, not a test: it does the host's part under Robolectric, running the wallpaper and its
// settings screen, and writes what they show to target/preview. Run it with: mvn test -Dtest=Start
package com.brineria.wallpaper.passage.free;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Bitmap and Canvas hold real pixels, so the PNGs show the picture; the
 * qualifiers give the settings screen a 360 by 640 dp window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {
	@Test
	public void start() throws Exception {
		File dir = new File("target/preview");
		dir.mkdirs();
		// The engine gets the host's calls in order: create, a 480 by 800 surface, then visible,
		// which is what starts its 25 ms frame schedule.
		Wallpaper wallpaper = Robolectric.setupService(Wallpaper.class);
		Wallpaper.WallpaperEngine engine = (Wallpaper.WallpaperEngine) wallpaper.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 480, 800);
		engine.onVisibilityChanged(true);
		// Robolectric's surface can't be locked, so this plays it: a frame every 25 ms for two seconds.
		Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(frame);
		// Eighty idles of 25 ms make the two seconds; every draw goes into the one bitmap, so what
		// gets written is the canvas after the 80th draw.
		for(int x = 0; x < 80; x++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			engine.drawBackground(canvas);
		}
		write(frame, new File(dir, "wallpaper.png"));

		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		// Runs the work still posted on the main looper so layout is done before the decor view's
		// size is read.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = settings.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		write(screen, new File(dir, "settings.png"));
	}

	/**
	 * PNG is lossless, so the quality of 100 has no effect; try-with-resources closes the stream
	 * even if compress throws.
	 */
	static void write(Bitmap bitmap, File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file.getAbsolutePath());
	}
}
