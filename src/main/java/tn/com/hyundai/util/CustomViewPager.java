package tn.com.hyundai.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * ViewPager whose page-change scroll can be slowed down or sped up.
 */
public class CustomViewPager extends ViewPager {

    private static final String TAG = CustomViewPager.class.getSimpleName();

    private FactorScroller scroller;

    public CustomViewPager(Context context) {
        super(context);
        installScroller();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        installScroller();
    }

    /**
     * A factor of 2 makes every scroll last twice as long.
     */
    public void setScrollDurationFactor(double scrollFactor) {
        // scroller stays null when installScroller failed; the factor is then ignored and scrolls
        // keep their normal duration.
        if (scroller != null) {
            scroller.scrollFactor = scrollFactor;
        }
    }

    // ViewPager keeps its Scroller in a private field, so the scaled one is put there by reflection.
    private void installScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            // Reuses ViewPager's own static interpolator, so only the duration changes and the
            // easing curve stays the same.
            scroller = new FactorScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            // A failure is only logged. The pager still works, with its stock scroller.
            DebugLog.w(TAG, "installScroller", e);
        }
    }

    private static class FactorScroller extends Scroller {

        private double scrollFactor = 1;

        FactorScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // A 600 ms scroll lasts 1200 ms with factor 2 and 300 ms with 0.5. The cast truncates
            // fractions.
            super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
        }
    }
}
