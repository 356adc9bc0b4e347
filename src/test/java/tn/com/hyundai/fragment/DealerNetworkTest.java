/*
 * Checks the home tiles and the dealer map against a Realtime Database whose content the tests set
 * through the firebase.database.file system property, on phone and tablet configurations. Each
 * test points that property at the sample file, at a temporary copy edited with Gson through
 * sample and useDatabase, or leaves it unset to exercise the fallbacks, and the property is
 * cleared after each test. openNetwork clicks the network tile, map gets the GoogleMap from the
 * network fragment's map fragment, and tapPin, touch and dialogMessage drive markers, map touches
 * and the dialogs that follow. Native graphics mode decodes real bitmaps so that photo pixels can
 * be compared.
 */
package tn.com.hyundai.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tn.com.hyundai.R;
import tn.com.hyundai.StartApp;
import tn.com.hyundai.activity.MainTabletActivity;
import tn.com.hyundai.standin.ApiStandIn;

/**
 * The home tiles and the dealer map read the realtime database (the sample stubs/firebase-database.json)
 * and fall back to their built-in data when it doesn't answer or has no agencies.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DealerNetworkTest {

    /**
     * A relative path, resolved against the working directory of the test process.
     */
    private static final String SAMPLE = "stubs/firebase-database.json";

    @After
    public void forgetDatabase() {
        System.clearProperty("firebase.database.file");
    }

    @Test
    @Config(qualifiers = StartApp.PHONE)
    public void homeTilesShowTheDatabaseMenuLabelsAndImages() throws Exception {
        System.setProperty("firebase.database.file", SAMPLE);
        // The tile photo is served over HTTP, so the local API server is started here as well.
        ApiStandIn.start();
        Activity activity = StartApp.launch(StartApp.launcherIntent());
        // Lets the database answer and the tile photo load before labels and pixels are read.
        StartApp.idle(Duration.ofMillis(1500));

        assertEquals("Nos modèles", text(activity, R.id.carsButtonText));
        assertEquals("Demander un devis", text(activity, R.id.devisButtonText));
        assertEquals("Essai sur route", text(activity, R.id.testDriveButtonText));
        assertEquals("Nos agences", text(activity, R.id.reseauxButtonText));
        assertEquals("Hyundai & vous", text(activity, R.id.hyundaiVousButtonText));
        assertEquals("À propos", text(activity, R.id.aboutButtonText));
        // The gamme tile shows the served Tucson photo: its teal top band, not the default image
        Drawable shown = ((ImageView) activity.findViewById(R.id.menuCarsImageView)).getDrawable();
        // a photo already in Glide's memory cache is shown at once, without the cross-fade
        if (shown instanceof TransitionDrawable) {
            // Layer 1 of a cross-fade is the incoming photo, and layer 0 is the image it fades
            // from.
            shown = ((TransitionDrawable) shown).getDrawable(1);
        }
        Bitmap tile = ((GlideBitmapDrawable) shown).getBitmap();
        byte[] png = Files.readAllBytes(new File("stubs/catalogue/photos/tucson.png").toPath());
        Bitmap photo = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Compares one pixel of the decoded file with the same pixel of the shown bitmap, taken at
        // the horizontal centre and 4 pixels from the top, so the default image would not match.
        assertEquals(photo.getPixel(photo.getWidth() / 2, 4), tile.getPixel(tile.getWidth() / 2, 4));
    }

    @Test
    @Config(qualifiers = StartApp.PHONE)
    public void phoneMapPinsTheDatabaseAgenciesAndTheirActionsReachMailDiallerAndInfo() throws Exception {
        System.setProperty("firebase.database.file", SAMPLE);
        Activity activity = openNetwork();
        GoogleMap map = map(activity);

        // The four titles must match the database agencies, in order.
        assertEquals(List.of("Hyundai Bizerte", "Hyundai Nabeul", "Hyundai Monastir", "Hyundai Gabès"), titles(map));
        // the first agency is selected at once, with mail since it has an e-mail
        assertEquals("Hyundai Bizerte", ((TextView) map.getInfoWindowView()).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menuLinearLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mailImageButton).getVisibility());

        // The first agency has every field, so the info message lists phone, fax and e-mail after
        // the address.
        activity.findViewById(R.id.infosImageButton).performClick();
        assertEquals("Avenue Habib Bourguiba, Bizerte\n\nTél: +216 72 000 400\nFax: +216 72 000 401"
                + "\nEmail: bizerte@hyundai.example", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // Nabeul has neither e-mail nor fax
        tapPin(map, 1);
        assertEquals("Hyundai Nabeul", ((TextView) map.getInfoWindowView()).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.mailImageButton).getVisibility());
        activity.findViewById(R.id.infosImageButton).performClick();
        // The missing fields are left out entirely instead of being shown empty.
        assertEquals("Route de Hammamet, Nabeul\n\nTél: +216 72 000 500", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // Phone first asks for confirmation, and nothing is started until the positive button is
        // pressed.
        activity.findViewById(R.id.phoneImageButton).performClick();
        assertEquals("Voulez-vous appeler Hyundai Nabeul?", dialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.idle(Duration.ofMillis(100));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI carries the phone number as stored, spaces included, and ACTION_DIAL opens
        // the dialler without placing the call.
        assertEquals("tel:+216 72 000 500", dial.getData().toString());

        tapPin(map, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mailImageButton).getVisibility());
        activity.findViewById(R.id.mailImageButton).performClick();
        // Mail goes through a chooser, so the mail intent itself is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The third agency has an e-mail address, which becomes the single recipient.
        assertArrayEquals(new String[]{"monastir@hyundai.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // a touch on the map away from the pins clears the selection
        View mapView = mapFragment(activity).getView();
        // A point 5 pixels from the left edge, at half the map height, is used as a spot away from
        // every pin.
        touch(mapView, 5, mapView.getHeight() / 2f);
        assertNull(map.getInfoWindowView());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.menuLinearLayout).getVisibility());
    }

    @Test
    @Config(qualifiers = StartApp.TABLET)
    public void unreachableDatabaseLeavesDefaultTilesAndTheTabletMapShowsBundledAgenciesUnselected()
            throws Exception {
        // No property is set, so the database has nothing to give and both the tile labels and the
        // agencies fall back to their built-in values.
        Activity activity = openNetwork();
        GoogleMap map = map(activity);

        assertEquals("Réseau", text(activity, R.id.reseauxButtonText));
        assertEquals(List.of("Hyundai Tunis Charguia", "Hyundai Sousse", "Hyundai Sfax"), titles(map));
        // Unlike the phone map, the tablet map selects no agency at first, so there is no info
        // window and the action menu stays invisible.
        assertNull(map.getInfoWindowView());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.menuLinearLayout).getVisibility());

        tapPin(map, 1);
        assertEquals("Hyundai Sousse", ((TextView) map.getInfoWindowView()).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menuLinearLayout).getVisibility());
    }

    @Test
    @Config(qualifiers = StartApp.PHONE)
    public void homeTilesWithoutAReadableMenuEntryShowItsDefault() throws Exception {
        JsonObject tree = sample();
        JsonObject menu = new JsonObject();
        // gamme keeps its sample value, devis is null, and reseaux is valid but is added after the
        // string entry.
        menu.add("gamme", tree.getAsJsonObject("menu").get("gamme"));
        menu.add("devis", JsonNull.INSTANCE);
        // not a menu entry, so it and the entries after it can't be read
        menu.addProperty("testDrive", "Essai");
        menu.add("reseaux", tree.getAsJsonObject("menu").get("reseaux"));
        tree.add("menu", menu);
        useDatabase(tree);

        Activity activity = StartApp.launch(StartApp.launcherIntent());
        // Only gamme is read from the database; devis, testDrive, reseaux and about all show their
        // defaults, reseaux included because it comes after the unreadable entry.
        assertEquals("Nos modèles", text(activity, R.id.carsButtonText));
        assertEquals("Devis", text(activity, R.id.devisButtonText));
        assertEquals("Test Drive", text(activity, R.id.testDriveButtonText));
        assertEquals("Réseau", text(activity, R.id.reseauxButtonText));
        assertEquals("A Propos", text(activity, R.id.aboutButtonText));
    }

    @Test
    @Config(qualifiers = StartApp.TABLET)
    public void agenciesUpdatedOnTheServerClearTheTabletSelectionAndNoLongerReachAClosedScreen() throws Exception {
        JsonObject tree = sample();
        useDatabase(tree);
        // Built through a controller so that this same activity can later be torn down while the
        // map object is still held.
        ActivityController<MainTabletActivity> controller = Robolectric.buildActivity(MainTabletActivity.class).setup();
        // Waits for the home screen before the network tile is clicked.
        StartApp.idle(Duration.ofMillis(3500));
        controller.get().findViewById(R.id.reseauxButton).performClick();
        StartApp.idle(Duration.ofMillis(500));
        GoogleMap map = map(controller.get());
        // Selects the second pin, which becomes the second marker after the update below.
        tapPin(map, 1);

        // Bizerte closes: the selected Nabeul pin is replaced, so nothing stays selected
        JsonArray agencies = tree.getAsJsonArray("agencies").deepCopy();
        agencies.remove(0);
        // Writing the agencies node acts as the server update, and the map must rebuild its
        // markers from the new list.
        FirebaseDatabase.getInstance().getReference("agencies").setValue(agencies);
        StartApp.idle(Duration.ofMillis(300));
        assertEquals(List.of("Hyundai Nabeul", "Hyundai Monastir", "Hyundai Gabès"), titles(map));
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.menuLinearLayout).getVisibility());
        // With nothing selected, the phone button opens no dialog.
        controller.get().findViewById(R.id.phoneImageButton).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        // once the screen is gone, updates no longer reach its map
        controller.pause().stop().destroy();
        // Writes back all four agencies after destroy; the map held from before must keep its
        // three markers.
        FirebaseDatabase.getInstance().getReference("agencies").setValue(tree.getAsJsonArray("agencies"));
        StartApp.idle(Duration.ofMillis(300));
        assertEquals(3, map.getMarkers().size());
    }

    @Test
    @Config(qualifiers = StartApp.PHONE)
    public void emptyAgenciesNodeShowsTheBundledAgencies() throws Exception {
        JsonObject tree = sample();
        // An empty agencies array counts as no agencies, so the three bundled ones are shown and,
        // on a phone, the first is selected.
        tree.add("agencies", new JsonArray());
        useDatabase(tree);

        GoogleMap map = map(openNetwork());

        assertEquals(List.of("Hyundai Tunis Charguia", "Hyundai Sousse", "Hyundai Sfax"), titles(map));
        assertEquals("Hyundai Tunis Charguia", ((TextView) map.getInfoWindowView()).getText().toString());
    }

    private static JsonObject sample() throws Exception {
        // Parsed fresh on each call, so each test edits its own tree.
        try (FileReader reader = new FileReader(SAMPLE, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static void useDatabase(JsonObject tree) throws Exception {
        // Each call writes the tree to a new temporary file, deleted when the JVM exits, and
        // points the property at it; the After hook clears only the property.
        File file = File.createTempFile("firebase-database", ".json");
        file.deleteOnExit();
        Files.writeString(file.toPath(), tree.toString());
        System.setProperty("firebase.database.file", file.getPath());
    }

    private static Activity openNetwork() throws Exception {
        Activity activity = StartApp.launch(StartApp.launcherIntent());
        activity.findViewById(R.id.reseauxButton).performClick();
        // Gives the network screen and its map time to come up before the caller reads them.
        StartApp.idle(Duration.ofMillis(500));
        return activity;
    }

    private static SupportMapFragment mapFragment(Activity activity) {
        // Searches the activity's fragments for the network screen, whose map is a child fragment
        // with the id map.
        for (Fragment fragment : ((androidx.fragment.app.FragmentActivity) activity)
                .getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HyundaiNetworkFragment) {
                return (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map);
            }
        }
        throw new AssertionError("no network screen");
    }

    private static GoogleMap map(Activity activity) throws Exception {
        // A one-slot array lets the callback hand the map back; idling runs the callback, and the
        // method returns null if the callback never ran.
        GoogleMap[] map = new GoogleMap[1];
        mapFragment(activity).getMapAsync(googleMap -> map[0] = googleMap);
        StartApp.idle(Duration.ofMillis(100));
        return map[0];
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    private static void tapPin(GoogleMap map, int index) throws Exception {
        // The index follows the order of getMarkers, the same order that titles reports.
        map.getMarkerView(map.getMarkers().get(index)).performClick();
        StartApp.idle(Duration.ofMillis(300));
    }

    private static void touch(View view, float x, float y) throws Exception {
        long now = SystemClock.uptimeMillis();
        // A down event and an up event at the same point, 50 ms apart, form a tap; a meta state of
        // 0 means no modifier keys are held.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        StartApp.idle(Duration.ofMillis(300));
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog is no longer showing, so the text of a dismissed dialog
        // cannot pass.
        assertTrue(dialog.isShowing());
        // Reads the platform message view of the dialog and trims any surrounding whitespace
        // before the comparison.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().trim();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
