/*
 * Drives the model catalogue through Robolectric on phone and tablet configurations against a
 * local HTTP server reached through ApiStandIn, checking what the screen shows, what
 * ModelRepository stores and which model the app remembers as current. Most tests go through
 * openCatalogue, which launches the app, sets the current model id on the HyundaiApp instance,
 * taps the home tile and then waits for the catalogue's progress bar to leave. tap and text then
 * click views and read labels, and StartApp.idle lets queued work run between steps. The server is
 * started before every test and again after it, so a test that stops it midway does not affect the
 * next one.
 */
package tn.com.hyundai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import tn.com.hyundai.HyundaiApp;
import tn.com.hyundai.R;
import tn.com.hyundai.StartApp;
import tn.com.hyundai.activity.CarSelectionActivity;
import tn.com.hyundai.activity.MainTabletActivity;
import tn.com.hyundai.activity.PhoneModelDetailsActivity;
import tn.com.hyundai.data.model.ModelItem;
import tn.com.hyundai.data.repository.ModelRepository;
import tn.com.hyundai.standin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.PHONE)
public class CatalogueTest {

    @Before
    public void startServer() throws Exception {
        ApiStandIn.start();
    }

    @After
    public void restartServer() throws Exception {
        ApiStandIn.start();
    }

    @Test
    public void phoneCatalogueShowsFetchedModelsStoresThemAndItsArrowsWrap() throws Exception {
        // Passing "3" makes that id the current model before the catalogue opens, so the pager
        // starts on it instead of the first fetched model.
        Activity activity = openCatalogue("3");

        // the remembered model is the unavailable one: no price, no availability label
        assertEquals("Santa Fe", text(activity, R.id.titleTextView));
        assertEquals("Non disponible", text(activity, R.id.startingPriceTextView));
        assertEquals(View.GONE, activity.findViewById(R.id.availabilityTextView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.startingPriceLabelTextView).getVisibility());
        // The fetch also writes the three served models through ModelRepository, and each keeps
        // its gamme; the model with id "2" carries the SUV gamme.
        List<ModelItem> stored = ModelRepository.getInstance(activity).get();
        assertEquals(3, stored.size());
        assertEquals("SUV", ModelRepository.getInstance(activity).getById("2").getGamme().getTitle());

        // Santa Fe sits at the last of three positions, so the right arrow wraps round to index 0,
        // the i10.
        tap(activity, R.id.rightArrowButton);
        assertEquals("i10", text(activity, R.id.titleTextView));
        // The i10 is available, so its price is shown and the availability label becomes visible
        // again.
        assertEquals("32990 DT", text(activity, R.id.startingPriceTextView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.availabilityTextView).getVisibility());

        // rebuilt for a new configuration, the screen shows the same model again
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        // Gives the rebuilt screen time to lay out its pager again before the title is read.
        StartApp.idle(Duration.ofMillis(500));
        assertEquals("i10", text(activity, R.id.titleTextView));

        // From the first model, the left arrow wraps back to the last one.
        tap(activity, R.id.leftArrowButton);
        assertEquals("Santa Fe", text(activity, R.id.titleTextView));

        // The click lands on the first preview image found under the pager and starts the phone
        // detail activity, which Robolectric records instead of launching.
        activity.findViewById(R.id.modelsViewPager).findViewById(R.id.previewImageView).performClick();
        assertEquals(PhoneModelDetailsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void availabilityLabelListsTheModelsVersions() throws Exception {
        // With no current model, the catalogue opens on the first fetched model, the i10, whose
        // availability label is clicked next.
        Activity activity = openCatalogue(null);

        tap(activity, R.id.availabilityTextView);
        // The versions dialog is a child of the phone catalogue fragment and is found by a tag
        // equal to its simple class name.
        VersionsDialogFragment dialog = (VersionsDialogFragment) ((PhoneModelsFragment) catalogue(activity))
                .getChildFragmentManager().findFragmentByTag(VersionsDialogFragment.class.getSimpleName());
        View view = dialog.getView();
        assertEquals("Hyundai i10", ((TextView) view.findViewById(R.id.titleTextView)).getText().toString());
        RecyclerView versions = view.findViewById(R.id.modelVersionsRecyclerView);
        assertEquals(2, versions.getAdapter().getItemCount());
        // Position 1 is the second version; findViewByPosition returns only views that are laid
        // out, and tap's idle allows for that.
        View second = versions.getLayoutManager().findViewByPosition(1);
        assertEquals("1.2 MPI Boîte automatique", text(second, R.id.specificationsTextView));
        assertEquals("37490 DT", text(second, R.id.priceTextView));
        assertEquals("Non disponible", text(second, R.id.availabilityTextView));
        // The empty-list message stays hidden because the model has versions.
        assertEquals(View.GONE, view.findViewById(R.id.emptyTextView).getVisibility());
    }

    @Test
    @Config(qualifiers = StartApp.TABLET)
    public void tabletCatalogueShowsTheSelectedModelsVersionsBesideIt() throws Exception {
        Activity activity = openCatalogue(null);

        // On a tablet, the versions list sits in the activity layout beside the pager, so it is
        // read straight from the activity and follows each arrow tap.
        RecyclerView versions = activity.findViewById(R.id.modelVersionsRecyclerView);
        assertEquals(2, versions.getAdapter().getItemCount());
        tap(activity, R.id.leftArrowButton);
        assertEquals("Santa Fe", text(activity, R.id.titleTextView));
        // Santa Fe has a single version, and that version is unavailable.
        assertEquals(1, versions.getAdapter().getItemCount());
        assertEquals("Non disponible", text(versions.getLayoutManager().findViewByPosition(0), R.id.availabilityTextView));

        // rebuilt for a new configuration, the screen shows the same model and its thumbnails again
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        StartApp.idle(Duration.ofMillis(300));
        assertEquals("Santa Fe", text(activity, R.id.titleTextView));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.modelVersionsRecyclerView)).getAdapter().getItemCount());
        // getTabAt(2) is the third model's tab; after the rebuild it must exist and carry a custom
        // view.
        assertNotNull(((TabLayout) activity.findViewById(R.id.thumbsTabLayout)).getTabAt(2).getCustomView());
    }

    @Test
    @Config(qualifiers = StartApp.TABLET)
    public void modelsArrivingAfterTheScreenIsGoneAreNotApplied() throws Exception {
        // The usual models reply is fetched from the running server first, and then that server is
        // stopped so a server that holds back the same bytes can take its port.
        byte[] models = new URL("http://localhost:" + ApiStandIn.PORT + "/api/models/get").openStream().readAllBytes();
        ApiStandIn.stop();
        // a server that answers the models once the screen is gone
        CountDownLatch gone = new CountDownLatch(1);
        // A backlog of 0 lets the JDK server use its default queue length.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", ApiStandIn.PORT), 0);
        server.createContext("/api/models/get", exchange -> {
            try {
                // The handler thread blocks until the activity has been destroyed, then sends the
                // saved bytes with their exact length.
                gone.await();
                exchange.sendResponseHeaders(200, models.length);
                exchange.getResponseBody().write(models);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the exchange is still closed below.
                Thread.currentThread().interrupt();
            }
            exchange.close();
        });
        server.start();
        try {
            ActivityController<MainTabletActivity> controller = Robolectric.buildActivity(MainTabletActivity.class).setup();
            // Waits for the tablet home screen before the cars tile is clicked.
            StartApp.idle(Duration.ofMillis(3500));
            controller.get().findViewById(R.id.carsButton).performClick();
            StartApp.idle(Duration.ofMillis(300));
            // Runs the activity through its whole teardown before the latch opens, so the reply
            // can only arrive after destroy.
            controller.pause().stop().destroy();
            gone.countDown();
            // Gives the late reply time to arrive and be handled before the current model id is
            // checked.
            StartApp.idle(Duration.ofMillis(1500));

            // no model of the late reply was made the current one
            assertNull(HyundaiApp.getInstance().getCurrentModelId());
        } finally {
            // Counting down again does nothing once the latch is at zero, and it frees a handler
            // still blocked in await if the test failed before the teardown.
            gone.countDown();
            server.stop(0);
        }
    }

    @Test
    public void storedModelsShowWhenTheServerIsDown() throws Exception {
        // This first opening fetches from the server and stores the models, which the second
        // opening must reuse once the server is stopped.
        openCatalogue(null);
        ApiStandIn.stop();

        // With the server down, the catalogue shows the stored list, so the first stored model
        // appears and the error layout stays hidden.
        Activity activity = openCatalogue(null);
        assertEquals("i10", text(activity, R.id.titleTextView));
        assertEquals(View.GONE, activity.findViewById(R.id.errorLayout).getVisibility());
    }

    @Test
    public void withNothingStoredAndNoServerTheErrorLayoutsRefreshRecovers() throws Exception {
        ApiStandIn.stop();
        // The server is stopped before this test's first fetch, so the catalogue shows its error
        // layout instead of the pager.
        Activity activity = openCatalogue(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.modelsViewPager).getVisibility());

        ApiStandIn.start();
        // Refresh retries the fetch against the restarted server, and tap's idle lets the reply be
        // shown.
        tap(activity, R.id.refreshButton);
        assertEquals(View.GONE, activity.findViewById(R.id.errorLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.modelsViewPager).getVisibility());
        assertEquals("i10", text(activity, R.id.titleTextView));
    }

    @Test
    public void carSelectionShowsAThumbnailPerModel() throws Exception {
        // Built directly instead of through the home screen, and the idle lets queued work finish
        // before the list is read.
        CarSelectionActivity activity = Robolectric.buildActivity(CarSelectionActivity.class).setup().get();
        StartApp.idle(Duration.ofMillis(1500));

        RecyclerView thumbs = activity.findViewById(R.id.modelThumbsRecyclerView);
        // one thumbnail a model, between two empty spacers
        assertEquals(5, thumbs.getAdapter().getItemCount());
        // Position 1 is the first model's thumbnail, just after the leading spacer.
        assertNotNull(thumbs.getLayoutManager().findViewByPosition(1).findViewById(R.id.imageView));
    }

    /**
     * Launches the app, remembers a model as the current one, then opens the catalogue from its home
     * tile.
     */
    private static Activity openCatalogue(String currentModelId) throws Exception {
        Activity activity = StartApp.launch(StartApp.launcherIntent());
        // A null id clears the current model, so the catalogue opens on its first model.
        HyundaiApp.getInstance().setCurrentModelId(currentModelId);
        tap(activity, R.id.carsButton);
        // the first fetch in a new JVM can take longer than a tap's wait
        View progressBar = catalogue(activity).getView().findViewById(R.id.progressBar);
        // Polls at most 100 times at 50 ms each, about 5000 ms beyond the tap's own wait, and
        // stops as soon as the progress bar is no longer visible.
        for (int i = 0; i < 100 && progressBar.getVisibility() == View.VISIBLE; i++) {
            StartApp.idle(Duration.ofMillis(50));
        }
        return activity;
    }

    /**
     * The catalogue is whichever fragment sits in the content frame; the cast fails if another
     * screen is shown there.
     */
    private static BaseMainFragment catalogue(Activity activity) {
        return (BaseMainFragment) ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.contentFrameLayout);
    }

    private static void tap(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        // Every click is followed by 1.5 seconds of idling so that work queued by the click runs
        // before the caller reads the screen.
        StartApp.idle(Duration.ofMillis(1500));
    }

    private static String text(Activity activity, int id) {
        // The cast fails if the id does not belong to a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
