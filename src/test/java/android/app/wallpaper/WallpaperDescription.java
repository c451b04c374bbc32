// Test-side placeholder, not part of the app: Robolectric 4.18.1's WallpaperManager shadow links
// against this class, which SDK 35 lacks, so WallpaperManager fails on first use without it.
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

public final class WallpaperDescription {
	/**
	 * Private, so nothing outside can create one.
	 */
	private WallpaperDescription() {
	}

	/**
	 * Always returns null, which gives no crop hints.
	 */
	public SparseArray<Rect> getCropHints() {
		return null;
	}
}
