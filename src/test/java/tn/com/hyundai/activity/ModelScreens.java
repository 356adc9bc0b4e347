/*
 * Shared helpers for the activity tests. They store the catalogue, open activities under
 * Robolectric, follow a started intent to the next screen, and poll the UI until a condition holds
 * or 5 s pass. open and next idle StartApp for 300 ms after setup, and await repeats 50 ms idles,
 * so callers can assert as soon as these return. The text helpers walk only the visible part of
 * the view tree below a given view.
 */
package tn.com.hyundai.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import tn.com.hyundai.HyundaiApp;
import tn.com.hyundai.R;
import tn.com.hyundai.StartApp;
import tn.com.hyundai.data.repository.ModelRepository;
import tn.com.hyundai.standin.ApiStandIn;

/** Helpers of the model details, photo preview and PDF viewer tests. */
final class ModelScreens {

    /** Starts the API stand-in and stores its models as the catalogue does. */
    static void storeCatalogue() throws Exception {
        // The server must be up before the fetch below, which blocks on its first response.
        ApiStandIn.start();
        HyundaiApp app = HyundaiApp.getInstance();
        // toBlocking().first() waits for the observable's first emission, so the models are in
        // ModelRepository before any screen opens.
        ModelRepository.getInstance(app).create(app.getModelService().fetchModels().toBlocking().first().getModels());
    }

    /**
     * Opens a details screen for a model id and returns once its progress bar is no longer
     * visible.
     */
    static <T extends Activity> T details(Class<T> type, String modelId) throws Exception {
        T activity = open(type, new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra(BaseModelDetailsActivity.MODEL_ID, modelId));
        awaitLoaded(activity);
        return activity;
    }

    static void awaitLoaded(Activity details) throws Exception {
        // Any state other than VISIBLE, whether INVISIBLE or GONE, counts as loaded.
        await(() -> details.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // setup() runs create, start, postCreate, resume and visible, so the activity is on screen
        // before the idle.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        StartApp.idle(Duration.ofMillis(300));
        return activity;
    }

    static Activity next(Activity from) throws Exception {
        // Takes and removes the next intent started by from, then builds the activity class its
        // component names. A null intent, or one with no component such as a chooser, fails with a
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    static void await(BooleanSupplier condition) throws Exception {
        // 100 rounds of 50 ms give the 5 s that the message names, and the condition is checked
        // once more after the loop so the last idle counts.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            StartApp.idle(Duration.ofMillis(50));
        }
        assertTrue("still not so after 5 s", condition.getAsBoolean());
    }

    /** Waits for the screen to show the text, e.g. in a snackbar. */
    static void awaitText(Activity activity, String text) throws Exception {
        await(() -> texts(activity.getWindow().getDecorView()).contains(text));
    }

    static String texts(View view) {
        // A view that is not VISIBLE adds nothing, and neither do its children, so text in hidden
        // layouts is ignored.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Each TextView's text comes first, followed by a newline, then the texts of its children
        // in order. Callers search the result with contains.
        StringBuilder texts = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.toolbarTitleTextView)).getText().toString();
    }

    static boolean menuItemShown(Activity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id).isVisible();
    }

    static Fragment shownSection(Activity details) {
        ViewPager pager = details.findViewById(R.id.viewPager);
        // instantiateItem is used because it returns the page object the adapter holds for that
        // position; the result is cast to Fragment.
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }
}
