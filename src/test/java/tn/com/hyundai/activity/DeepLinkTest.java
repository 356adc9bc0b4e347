/*
 * Robolectric tests that start InitActivity with push-notification extras and check where each
 * target lands: which activity opens, what it shows, and how back and up behave afterwards. Tests
 * either build InitActivity directly and follow the intent it starts, or go through
 * StartApp.launch, which also waits out the splash. The push helper adds the common extras, so
 * each test differs only in its target and its model id or url.
 */
package tn.com.hyundai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import tn.com.hyundai.HyundaiApp;
import tn.com.hyundai.R;
import tn.com.hyundai.StartApp;
import tn.com.hyundai.data.repository.DetailRepository;
import tn.com.hyundai.data.repository.ModelRepository;
import tn.com.hyundai.standin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Url handed to the promotion screens in the url extra; tests compare it with the WebView's
     * last loaded url.
     */
    private static final String PAGE = "http://localhost:8089/files/photos/i10.png";

    @Before
    public void startApi() throws Exception {
        ApiStandIn.start();
    }

    @Test
    @Config(qualifiers = StartApp.PHONE)
    public void modelDetailsTargetOpensTheModelBehindTheSplashAndCancelsItsNotification() throws Exception {
        // One notification is posted beforehand, so the final count of zero proves that opening
        // the push cancelled it.
        NotificationManager notifications = (NotificationManager) HyundaiApp.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(1, new Notification.Builder(HyundaiApp.getInstance(), "push").build());

        Intent push = push("MODEL_DETAILS_SCREEN").putExtra("model_id", "1").putExtra("body", "Découvrez");
        // Built directly instead of through StartApp.launch, so the test can check that
        // InitActivity finishes itself and can see the details screen before the splash fades.
        Activity init = Robolectric.buildActivity(InitActivity.class, push).setup().get();
        Intent next = shadowOf(init).getNextStartedActivity();
        assertEquals(PhoneModelDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(init.isFinishing());
        PhoneModelDetailsActivity details = Robolectric.buildActivity(PhoneModelDetailsActivity.class, next)
                .setup().get();

        // Right after setup the splash still covers the details and the window ignores touches;
        // after 3.5 s of idling both are gone.
        assertTrue(details.isSplashViewVisible());
        assertTrue(isUntouchable(details));
        StartApp.idle(Duration.ofMillis(3500));
        assertFalse(details.isSplashViewVisible());
        assertFalse(isUntouchable(details));
        // Null means no view with that id exists in the hierarchy at all, not merely that it is
        // hidden.
        assertNull(details.findViewById(R.id.poweredByTextView));
        assertEquals("1", details.getModelId());
        assertEquals("Hyundai i10", text(details, R.id.toolbarTitleTextView));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    @Config(qualifiers = StartApp.PHONE)
    public void adsTargetLoadsTheUrlUnderThePromotionsTitle() throws Exception {
        Activity activity = StartApp.launch(push("ADS_SCREEN").putExtra("url", PAGE));

        assertEquals(PhonePromotionsActivity.class, activity.getClass());
        assertEquals(PAGE, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Promotions Hyundai", text(activity, R.id.toolbarTitleTextView));
        assertFalse(((BasePromotionsActivity) activity).isSplashViewVisible());
    }

    @Test
    @Config(qualifiers = StartApp.TABLET)
    public void modelAdsTargetShowsTheStoredModelTitleAndRefreshesItsSections() throws Exception {
        // The stored catalogue supplies the title for model 2, and deleting its stored sections
        // lets the final count prove the screen fetched and stored all six again.
        storeCatalogue();
        DetailRepository.getInstance(HyundaiApp.getInstance()).deleteByModelId("2");

        Activity activity = StartApp.launch(push("MODEL_ADS_SCREEN").putExtra("model_id", "2").putExtra("url", PAGE));

        assertEquals(TabletPromotionsActivity.class, activity.getClass());
        assertEquals(PAGE, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Hyundai Tucson", text(activity, R.id.toolbarTitleTextView));
        assertEquals(6, DetailRepository.getInstance(HyundaiApp.getInstance()).getByModelId("2").size());
    }

    @Test
    @Config(qualifiers = StartApp.PHONE)
    public void anyOtherTargetOpensTheMainScreen() throws Exception {
        // NEWS_SCREEN matches no PushNotificationTarget name; like any unknown target it must land
        // on the main screen, without the KEY_DEEPLINK extra.
        Activity activity = StartApp.launch(push("NEWS_SCREEN").putExtra("model_id", "1"));

        assertEquals(MainPhoneActivity.class, activity.getClass());
        assertFalse(activity.getIntent().hasExtra(InitActivity.KEY_DEEPLINK));
        assertFalse(((MainPhoneActivity) activity).isSplashViewVisible());
    }

    @Test
    @Config(qualifiers = StartApp.TABLET)
    public void backAndUpFromADeepLinkRebuildTheMainScreenWhileANormalOpeningFinishes() throws Exception {
        // Back from a deep-linked details screen must start the tablet main screen with the
        // clear-task flag instead of just finishing.
        Activity details = StartApp.launch(push("MODEL_DETAILS_SCREEN").putExtra("model_id", "1"));
        details.onBackPressed();
        assertParentStarted(details, MainTabletActivity.class);

        Activity promotions = StartApp.launch(push("ADS_SCREEN").putExtra("url", PAGE));
        // android.R.id.home is the toolbar's up button; up must rebuild the main screen the same
        // way back does.
        promotions.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertParentStarted(promotions, MainTabletActivity.class);

        // Opened by a plain intent carrying only the url extra, not through InitActivity, the same
        // screen just finishes on back and starts nothing.
        Intent normal = new Intent(HyundaiApp.getInstance(), TabletPromotionsActivity.class)
                .putExtra(BasePromotionsActivity.URL, PAGE);
        Activity opened = Robolectric.buildActivity(TabletPromotionsActivity.class, normal).setup().get();
        opened.onBackPressed();
        assertTrue(opened.isFinishing());
        assertNull(shadowOf(opened).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = StartApp.PHONE)
    public void promotionsShowProgressThenErrorAndRefreshReloadsThePage() throws Exception {
        Activity activity = StartApp.launch(push("ADS_SCREEN").putExtra("url", PAGE));
        WebView webView = activity.findViewById(R.id.webView);
        View progressBar = activity.findViewById(R.id.progressBar);
        View errorLayout = activity.findViewById(R.id.errorLayout);
        // The screen's own WebViewClient callbacks are invoked by hand to step the page through
        // its states.
        WebViewClient client = shadowOf(webView).getWebViewClient();

        client.onPageStarted(webView, PAGE, null);
        assertVisibility(View.VISIBLE, progressBar, View.GONE, errorLayout, View.GONE, webView);
        // An error received before onPageFinished must prevail: once finished, only the error
        // layout shows and the WebView stays hidden.
        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", PAGE);
        client.onPageFinished(webView, PAGE);
        assertVisibility(View.GONE, progressBar, View.VISIBLE, errorLayout, View.GONE, webView);

        ShadowWebView shadow = shadowOf(webView);
        // Loading a blank page first makes the next assertion prove that the refresh button
        // reloaded the original url.
        webView.loadUrl("about:blank");
        activity.findViewById(R.id.refreshButton).performClick();
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        // The client is read again in case the refresh installed a new one; a clean start and
        // finish then show only the WebView.
        client = shadow.getWebViewClient();
        client.onPageStarted(webView, PAGE, null);
        client.onPageFinished(webView, PAGE);
        assertVisibility(View.GONE, progressBar, View.GONE, errorLayout, View.VISIBLE, webView);
    }

    /**
     * Launcher intent plus the extras a push carries: notification id, title and target screen
     * name.
     */
    private static Intent push(String target) {
        return StartApp.launcherIntent()
                .putExtra("id_notification", "42")
                .putExtra("title", "Hyundai")
                .putExtra("target", target);
    }

    /**
     * Replaces the stored models with the list fetched from the model service, blocking until its
     * observable emits the first result.
     */
    private static void storeCatalogue() {
        ModelRepository.getInstance(HyundaiApp.getInstance()).deleteAll();
        ModelRepository.getInstance(HyundaiApp.getInstance()).create(
                HyundaiApp.getInstance().getModelService().fetchModels().toBlocking().first().getModels());
    }

    /**
     * Checks that the next started activity is the given parent and carries
     * FLAG_ACTIVITY_CLEAR_TASK; a missing started intent fails with a NullPointerException.
     */
    private static void assertParentStarted(Activity activity, Class<?> parent) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(parent.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    private static void assertVisibility(int progress, View progressBar, int error, View errorLayout,
                                         int web, View webView) {
        assertEquals(progress, progressBar.getVisibility());
        assertEquals(error, errorLayout.getVisibility());
        assertEquals(web, webView.getVisibility());
    }

    private static boolean isUntouchable(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
