/*
 * Robolectric tests of the model details screens, with a catalogue stored before each test. They
 * open a model's details and check the sections fetched and stored, the tab titles, the section
 * and header content, and the brochure and flyer menu items. They also cover switching models from
 * the tablet side list, and what shows when the fetch fails or returns only empty sections.
 * ModelScreens supplies the shared steps of opening a screen and reading its texts.
 */
package tn.com.hyundai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tn.com.hyundai.activity.ModelScreens.details;
import static tn.com.hyundai.activity.ModelScreens.menuItemShown;
import static tn.com.hyundai.activity.ModelScreens.shownSection;
import static tn.com.hyundai.activity.ModelScreens.texts;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import tn.com.hyundai.R;
import tn.com.hyundai.StartApp;
import tn.com.hyundai.data.repository.DetailRepository;
import tn.com.hyundai.standin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class ModelDetailsTest {

    @Before
    public void storeCatalogue() throws Exception {
        ModelScreens.storeCatalogue();
    }

    @Test
    @Config(qualifiers = StartApp.PHONE)
    public void phoneDetailsStoreTheFetchedSectionsAndShowOneTabEach() throws Exception {
        PhoneModelDetailsActivity activity = details(PhoneModelDetailsActivity.class, "1");

        // Six stored sections and six tabs, titled in the same order as the ModelDetailsType
        // constants.
        assertEquals(6, DetailRepository.getInstance(activity).getByModelId("1").size());
        assertEquals("Présentation|Intérieur|Extérieur|Motorisation|Fiche technique|Galerie|", tabTitles(activity));
        assertEquals("i10\n\nCompacte, économique et bien équipée.", texts(shownSection(activity).getView()).trim());
        assertEquals(2, headerPhotos(activity));
        assertTrue(menuItemShown(activity, R.id.action_brochure_view) && menuItemShown(activity, R.id.action_flyer_view));

        // "Extérieur" has no content: a gallery of its photos but the first, which the header shows
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        // A short idle lets the page change settle before the shown section is read.
        StartApp.idle(Duration.ofMillis(300));
        assertEquals(2, ((RecyclerView) shownSection(activity).getView()).getAdapter().getItemCount());
        assertEquals(1, headerPhotos(activity));
    }

    @Test
    @Config(qualifiers = StartApp.TABLET)
    public void tabletSideListSwitchesTheModelAndOpensTheAvailability() throws Exception {
        TabletModelDetailsActivity activity = details(TabletModelDetailsActivity.class, "1");
        RecyclerView.LayoutManager models = ((RecyclerView) activity.findViewById(R.id.modelsRecyclerView)).getLayoutManager();

        // Position 1 of the side list is the second model; the await on its title keeps the checks
        // below from running before the switch has loaded.
        models.findViewByPosition(1).performClick();
        ModelScreens.await(() -> ModelScreens.title(activity).equals("Hyundai Tucson"));
        StartApp.idle(Duration.ofMillis(300));
        assertTrue(texts(shownSection(activity).getView()).contains("Un design affirmé."));
        assertTrue(menuItemShown(activity, R.id.action_brochure_view));
        assertFalse("Tucson has no flyer", menuItemShown(activity, R.id.action_flyer_view));

        // Tapping the availability text of the third row opens a dialog, found by its fragment
        // tag, whose texts must name that model and an unavailable version.
        models.findViewByPosition(2).findViewById(R.id.availabilityTextView).performClick();
        StartApp.idle(Duration.ofMillis(300));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("VersionsDialogFragment");
        String versions = texts(dialog.getDialog().getWindow().getDecorView());
        assertTrue(versions, versions.contains("Hyundai Santa Fe") && versions.contains("Non disponible"));
    }

    /**
     * Tablet-width qualifiers in portrait; the tablet screen must still build all six tabs.
     */
    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp-port-xhdpi")
    public void tabletDetailsAlsoShowInPortrait() throws Exception {
        TabletModelDetailsActivity activity = details(TabletModelDetailsActivity.class, "1");
        assertEquals(6, ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount());
    }

    @Test
    @Config(qualifiers = StartApp.PHONE)
    public void failedFetchShowsTheErrorAndItsRefreshRetries() throws Exception {
        // With ApiStandIn stopped, the fetch for model 2 fails, so the error text and retry label
        // show and the brochure item is hidden.
        ApiStandIn.stop();
        PhoneModelDetailsActivity activity = details(PhoneModelDetailsActivity.class, "2");
        assertEquals(activity.getString(R.string.error_loading) + "\nRéessayer", shownError(activity));
        assertFalse(menuItemShown(activity, R.id.action_brochure_view));

        // Restarting ApiStandIn before pressing refresh lets the retry succeed: the error layout
        // is empty, six tabs show and the brochure item is back.
        ApiStandIn.start();
        activity.findViewById(R.id.refreshButton).performClick();
        ModelScreens.awaitLoaded(activity);
        assertEquals("", shownError(activity));
        assertEquals(6, ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount());
        assertTrue(menuItemShown(activity, R.id.action_brochure_view));
    }

    @Test
    @Config(qualifiers = StartApp.PHONE)
    public void modelWithoutSectionsShowsTheEmptyText() throws Exception {
        // six sections without content or photos, which the API stand-in's catalogue lacks
        byte[] body = String.format("{\"0\":{\"id\":\"3\",\"title\":\"Santa Fe\",\"presentation\":%1$s,\"inside\":%1$s,"
                + "\"outside\":%1$s,\"motorization\":%1$s,\"specifications\":%1$s,\"gallery\":%1$s}}", "{\"title\":\"-\"}")
                .getBytes(StandardCharsets.UTF_8);
        // ApiStandIn must be stopped to free its port for this server, which answers only the
        // details request for model 3, with the body above.
        ApiStandIn.stop();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", ApiStandIn.PORT), 0);
        server.createContext("/api/model_detail/get/3", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The finally block stops the server even when the assertion fails, so the port is free
        // for later tests.
        try {
            PhoneModelDetailsActivity activity = details(PhoneModelDetailsActivity.class, "3");
            // Sections with no content and no photos count as no data, so the empty-data message
            // and the retry label show.
            assertEquals(activity.getString(R.string.message_empty_data) + "\nRéessayer", shownError(activity));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Joins every tab title with a bar after each one, so six tabs give six bars.
     */
    private static String tabTitles(Activity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(tabs.getTabAt(i).getText()).append('|');
        }
        return titles.toString();
    }

    /**
     * Number of pages held by the header photo pager's adapter.
     */
    private static int headerPhotos(Activity activity) {
        return ((ViewPager) activity.findViewById(R.id.headerPhotosViewPager)).getAdapter().getCount();
    }

    /**
     * Texts gathered under the error layout by ModelScreens.texts, trimmed of surrounding
     * whitespace.
     */
    private static String shownError(Activity activity) {
        return texts(activity.findViewById(R.id.errorLayout)).trim();
    }
}
