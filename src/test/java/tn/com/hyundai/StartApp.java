package tn.com.hyundai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import tn.com.hyundai.activity.InitActivity;
import tn.com.hyundai.standin.ApiStandIn;

/**
 * Starts the app as its launcher icon does, under Robolectric, then prints the texts on screen and
 * writes a screenshot. The API stand-in serves it. Run it with the README's start command; options
 * (system properties): device=phone|tablet, extras=key=value,... (push notification extras for
 * InitActivity), taps=viewId,... (views of the current screen tapped in turn, by id name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static final String PHONE = "w411dp-h891dp-port-xxhdpi";
    public static final String TABLET = "sw800dp-w1280dp-h800dp-land-xhdpi";

    @Test
    public void start() throws Exception {
        boolean tablet = "tablet".equals(System.getProperty("device"));
        // Set before any activity is built, so resources and layouts come from the chosen device
        // configuration.
        RuntimeEnvironment.setQualifiers(tablet ? TABLET : PHONE);
        Intent launch = launcherIntent();
        String extras = System.getProperty("extras", "");
        // Each pair splits at its first '=', so "url=a=b" gives key "url" and value "a=b". Pairs
        // without '=' are skipped, including the empty string left when there are no extras.
        for (String pair : extras.split(",")) {
            if (pair.contains("=")) {
                launch.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        // Must run before the launch, because the screens fetch on start.
        ApiStandIn.start();
        Activity activity = launch(launch);
        // A tap may replace the activity, so later ids are looked up on the newest screen.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.isEmpty()) {
                activity = tap(activity, tap);
            }
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        File screenshot = screenshot(activity, (tablet ? "tablet" : "phone"));
        System.out.println("Screenshot: " + screenshot.getAbsolutePath());
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), InitActivity.class);
    }

    /**
     * Runs InitActivity with the intent, then the activity it starts, and waits for the splash to
     * fade out.
     */
    public static Activity launch(Intent intent) throws Exception {
        Activity init = Robolectric.buildActivity(InitActivity.class, intent).setup().get();
        // Robolectric only records the intent InitActivity starts, so that activity is built here
        // by hand.
        Intent next = shadowOf(init).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(nextClass, next).setup().get();
        // 3500 ms covers the splash fade. The tests assert the splash is gone after this wait.
        idle(Duration.ofMillis(3500));
        return activity;
    }

    /**
     * Lets real time pass for background work, running the main thread's tasks as they come.
     */
    public static void idle(Duration duration) throws InterruptedException {
        long end = System.currentTimeMillis() + duration.toMillis();
        // Sleeping gives background threads real time to run. Advancing the looper by the same 50
        // ms fires posted and delayed main-thread tasks.
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Runs whatever is still due when the time is up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the view of that id name, then follows the activity it starts, if any.
     */
    private static Activity tap(Activity activity, String idName) throws Exception {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = activity.findViewById(id);
        // An unknown id name, or a view not on this screen, ends here instead of in a null tap.
        if (view == null) {
            throw new IllegalArgumentException("No view " + idName + " on " + activity.getClass().getSimpleName());
        }
        view.performClick();
        idle(Duration.ofMillis(2000));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A tap that starts nothing, or an intent without a component, keeps the current activity.
        if (next == null || next.getComponent() == null) {
            return activity;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity started = Robolectric.buildActivity(nextClass, next).setup().get();
        idle(Duration.ofMillis(2000));
        return started;
    }

    static void printTexts(View view) {
        // Skips INVISIBLE and GONE subtrees entirely. Output is one line per non-empty TextView,
        // depth-first.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static File screenshot(Activity activity, String name) throws Exception {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        // Robolectric ends view animations without drawing them, so a view removed at the end of
        // its fade (the splash) is still kept to be drawn fading out
        root.clearDisappearingChildren();
        // The decor must already be laid out. A width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // cross-fades start on the first frame drawn; the second shows where they end
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Clears the first frame, so the file holds only the second draw.
        bitmap.eraseColor(0);
        root.draw(new Canvas(bitmap));
        // The path looks like target/screenshots/phone-MainPhoneActivity.png. A rerun overwrites
        // it.
        File file = new File("target/screenshots", name + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
