/*
 * Stand-in for android.app.wallpaper.WallpaperDescription, a class of Android 16 (SDK 36) that
 * the app's SDK 35 runtime lacks: Robolectric 4.18.1's WallpaperManager shadow names it in its
 * method signatures, and without it WallpaperManager can't even be loaded here. Only the member
 * that shadow calls; the shadow uses it on SDK 36 alone.
 */
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

public final class WallpaperDescription {

    /**
     * This is always empty here, unlike Android's WallpaperDescription, which returns the crop
     * hints it was built with.
     */
    public SparseArray<Rect> getCropHints() {
        return new SparseArray<>();
    }
}
