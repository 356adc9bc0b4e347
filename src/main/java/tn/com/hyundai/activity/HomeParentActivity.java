/*
 * Covers the window with a splash view when the activity is started with the
 * isComingFromInitActivity extra set to true, and blocks touches while the splash shows. A
 * background thread polls every 100 ms until at least three seconds have passed and the subclass
 * reports its work done. The splash then fades out over half a second and is removed. The
 * visibility flag is shared between that thread and the UI thread, so it is read and written only
 * under the activity's lock. Subclasses supply the completion check and the show and hide hooks.
 */
package tn.com.hyundai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import tn.com.hyundai.R;
import tn.com.hyundai.util.FontCache;
import tn.com.hyundai.util.Utils;

public abstract class HomeParentActivity extends BaseActivity {

    /**
     * Visible to subclasses, so they can tell whether this launch shows the splash.
     */
    protected boolean isComingFromInit = false;

    /**
     * Minimum splash time in milliseconds, counted by the polling loop in 100 ms steps.
     */
    private static final long SPLASH_TIME = 3000;
    private static final long FADE_ANIM_DURATION = 500;

    private ViewGroup decorView;
    private View splashScreenView;
    /**
     * Read from the polling thread and written on the UI thread, so it is accessed only through
     * the synchronized accessors.
     */
    private boolean splashViewVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isComingFromInit = getIntent() != null
                && getIntent().hasExtra("isComingFromInitActivity")
                && getIntent().getBooleanExtra("isComingFromInitActivity", false);

        // Without the extra, no splash is built or shown, and decorView and splashScreenView stay
        // null.
        if (!isComingFromInit) {
            return;
        }

        decorView = (ViewGroup) getWindow().getDecorView();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; it is added straight onto the window's decor view so it covers
        // the whole screen, toolbar included.
        splashScreenView = inflater.inflate(R.layout.splashview_layout, null);

        TextView poweredByTextView = splashScreenView.findViewById(R.id.poweredByTextView);

        if (poweredByTextView != null) {
            poweredByTextView.setTypeface(FontCache.getLightFont());
            poweredByTextView.setText(Utils.fromHtml(getString(R.string.powered_by)));
        }

        // On devices without hardware keys, a spacer at the bottom is given the navigation bar's
        // height so the splash content does not sit under that bar.
        if (!Utils.hasPermanentKeys(this)) {

            View customNavigationBar = splashScreenView.findViewById(R.id.customNavigationBar);
            customNavigationBar.getLayoutParams().height = Utils.getNavigationBarHeight(getApplicationContext());
            customNavigationBar.invalidate();
        }

        showSplashScreenView();

        new Thread() {

            public void run() {
                try {
                    // wait at least SPLASH_TIME and until all operations are done
                    for (int i = 0; i < SPLASH_TIME || !isAllOperationsDone(); i += 100) {
                        // Each pass sleeps 100 ms and adds 100 to i, so the loop runs at least 30
                        // times and keeps going past 3000 for as long as isAllOperationsDone
                        // returns false.
                        sleep(100);
                    }

                } catch (InterruptedException ignored) {
                } finally {
                    // Runs even when the sleep is interrupted, so the splash and the touch lock
                    // are always released once the loop ends.
                    hideSplashScreenView();
                }
            }
        }.start();
    }

    /**
     * Visibility state of the splashview
     *
     * @return boolean : true/false
     */
    public boolean isSplashViewVisible() {
        // Locks on the activity because the polling thread reads this flag while the UI thread
        // writes it.
        synchronized (this) {
            return this.splashViewVisible;
        }
    }

    /**
     * Changes the visibility state of the splashview
     *
     * @param splashViewVisible : boolean
     */
    public void setSplashViewVisible(boolean splashViewVisible) {
        synchronized (this) {
            this.splashViewVisible = splashViewVisible;
        }
    }

    /***************************************************************************************************************************************************************/
    /**************************** S P L A S H V I E W I N G ********************************************************************************************************/
    /***************************************************************************************************************************************************************/

    /**
     * Shows the splash view
     */
    private void showSplashScreenView() {

        // Guards against adding the same view to the decor view twice.
        if (isSplashViewVisible()) {
            return;
        }

        // onCreate is already on the UI thread, so this runs at once and the flag is true before
        // the polling thread starts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setSplashViewVisible(true);
                decorView.addView(splashScreenView);
                disableTouch();

                onShowSplashScreen();
            }
        });
    }

    /**
     * Hides the splashview
     */
    private void hideSplashScreenView() {

        // If the splash was never shown, there is nothing to fade or remove.
        if (!isSplashViewVisible()) {
            return;
        }

        // Posted to the UI thread because this is called from the polling thread, and views may
        // only be changed on the UI thread.
        decorView.post(new Runnable() {
            @Override
            public void run() {

                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                alphaAnimation.setStartTime(0);
                alphaAnimation.setDuration(FADE_ANIM_DURATION);
                // Keeps the view transparent after the fade until it is removed in onAnimationEnd.
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // The flag is cleared only after the fade ends, so the view is removed
                        // once and touches come back together with the removal.
                        setSplashViewVisible(false);

                        decorView.removeView(splashScreenView);
                        enableTouch();

                        onHideSplashScreen();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                splashScreenView.startAnimation(alphaAnimation);
            }
        });
    }

    /**
     * Lock user interaction
     */
    private void disableTouch() {
        // While this flag is set, the window receives no touch events, so nothing under the splash
        // can be tapped.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Unlock user interaction.
     */
    private void enableTouch() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }


    /***************************************************************************************************************************************************************/
    /**************************** A B S T R A C T   M E T H O D S **************************************************************************************************/
    /***************************************************************************************************************************************************************/

    protected abstract boolean isAllOperationsDone();

    /**
     * Called on the UI thread right after the splash is added and touches are locked.
     */
    protected abstract void onShowSplashScreen();

    /**
     * Called on the UI thread after the fade ends, the splash is removed and touches are unlocked.
     */
    protected abstract void onHideSplashScreen();

}
