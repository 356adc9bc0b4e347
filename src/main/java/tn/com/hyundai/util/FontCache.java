/*
 * Creates each of three system typefaces (light, medium and bold sans-serif) on its first request
 * and returns that same instance on every later request.
 */
package tn.com.hyundai.util;

import android.graphics.Typeface;

/**
 * The app's three text weights, created once and shared.
 */
public class FontCache {

    private static Typeface lightFont;
    private static Typeface mediumFont;
    private static Typeface boldFont;

    /**
     * Synchronized on the class, so two threads asking at once cannot both see null and create
     * separate instances; all three getters share that one lock.
     */
    public static synchronized Typeface getLightFont() {
        if (lightFont == null) {
            lightFont = Typeface.create("sans-serif-light", Typeface.NORMAL);
        }
        return lightFont;
    }

    public static synchronized Typeface getMediumFont() {
        if (mediumFont == null) {
            mediumFont = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        }
        return mediumFont;
    }

    public static synchronized Typeface getBoldFont() {
        if (boldFont == null) {
            boldFont = Typeface.create("sans-serif", Typeface.BOLD);
        }
        return boldFont;
    }
}
