/*
 * Robolectric tests of the main screen on phone and tablet. The launch must land on the right
 * activity once the splash is gone. Home tiles and menu items must swap the single visible
 * fragment. Back must step from a section to the menu and then finish. Recreating the activity
 * must log no view event for a hidden fragment.
 */
package tn.com.hyundai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.crashlytics.android.answers.Answers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import tn.com.hyundai.R;
import tn.com.hyundai.StartApp;
import tn.com.hyundai.fragment.AboutFragment;
import tn.com.hyundai.fragment.MenuFragment;
import tn.com.hyundai.fragment.PhoneModelsFragment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    @Config(qualifiers = StartApp.PHONE)
    public void phoneLaunchShowsTheHomeTilesOnceTheSplashHasFaded() throws Exception {
        Activity activity = StartApp.launch(StartApp.launcherIntent());

        assertTrue(activity instanceof MainPhoneActivity);
        assertFalse(((MainPhoneActivity) activity).isSplashViewVisible());
        assertEquals("Gamme Hyundai", text(activity, R.id.carsButtonText));
        assertEquals("Devis", text(activity, R.id.devisButtonText));
        assertEquals("Test Drive", text(activity, R.id.testDriveButtonText));
        assertEquals("Réseau", text(activity, R.id.reseauxButtonText));
        assertEquals("Hyundai et Vous", text(activity, R.id.hyundaiVousButtonText));
        assertEquals("A Propos", text(activity, R.id.aboutButtonText));
    }

    @Test
    @Config(qualifiers = StartApp.TABLET)
    public void tabletLaunchOpensTheTabletScreenWithItsMenuOpen() throws Exception {
        Activity activity = StartApp.launch(StartApp.launcherIntent());

        assertTrue(activity instanceof MainTabletActivity);
        // On a tablet the reside menu starts opened, with its home item selected.
        assertTrue(((MainTabletActivity) activity).resideMenu.isOpened());
        assertTrue(((MainTabletActivity) activity).itemMenu.isSelected());
    }

    @Test
    @Config(qualifiers = StartApp.PHONE)
    public void tilesAndMenuItemsSwitchTheScreenAndBackReturnsHomeThenLeaves() throws Exception {
        MainPhoneActivity activity = (MainPhoneActivity) StartApp.launch(StartApp.launcherIntent());

        // Fragment transactions run on the main looper, so a short idle lets the swap finish
        // before the visible fragment is read.
        activity.findViewById(R.id.carsButton).performClick();
        StartApp.idle(Duration.ofMillis(300));
        assertEquals(PhoneModelsFragment.class, shownFragment(activity).getClass());
        assertTrue(activity.itemCars.isSelected());

        activity.itemAbout.performClick();
        StartApp.idle(Duration.ofMillis(300));
        assertEquals(AboutFragment.class, shownFragment(activity).getClass());

        // The first back returns from a section to the menu fragment and keeps the activity; only
        // the second back, from the menu, finishes it.
        activity.onBackPressed();
        StartApp.idle(Duration.ofMillis(300));
        assertEquals(MenuFragment.class, shownFragment(activity).getClass());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = StartApp.PHONE)
    public void aScreenRestoredHiddenIsNotLoggedAsShown() throws Exception {
        // Built without StartApp.launch so the controller can later recreate this same activity;
        // the 3.5 s idle waits out the splash.
        ActivityController<MainPhoneActivity> controller = Robolectric.buildActivity(MainPhoneActivity.class).setup();
        StartApp.idle(Duration.ofMillis(3500));
        controller.get().findViewById(R.id.carsButton).performClick();
        StartApp.idle(Duration.ofMillis(300));
        controller.get().onBackPressed();
        StartApp.idle(Duration.ofMillis(300));

        // Counts the events logged so far, so only those logged during recreation are checked; the
        // models fragment restored after back must not be logged as shown.
        int logged = Answers.getInstance().getEvents().size();
        controller.recreate();
        StartApp.idle(Duration.ofMillis(300));
        List<String> events = Answers.getInstance().getEvents();
        assertFalse(events.toString(), events.subList(logged, events.size()).contains("ContentView Gamme"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the one visible fragment, or null if none is visible, and fails the test if two are
     * visible at once.
     */
    private static Fragment shownFragment(MainPhoneActivity activity) {
        Fragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                assertEquals("one main fragment shown", null, shown);
                shown = fragment;
            }
        }
        return shown;
    }
}
