/*
 * Robolectric tests of the quotation and test-drive request forms opened from home tiles. The car
 * spinner is filled from the server or, when offline, from the car list LocalDataManager cached,
 * and a valid form posts a request that ApiStandIn records. Each test starts ApiStandIn and
 * deletes the cached car lists first, and starts it and deletes them again afterwards, so neither
 * a stopped server nor a saved list carries over to the next test. Requests are checked by the
 * recorded count before and after, by the JSON fields received, and by the form's texts, errors
 * and visible messages.
 */
package tn.com.hyundai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import tn.com.hyundai.R;
import tn.com.hyundai.StartApp;
import tn.com.hyundai.data.LocalDataManager;
import tn.com.hyundai.data.model.CarItem;
import tn.com.hyundai.standin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.PHONE)
public class CarRequestFragmentTest {

    /**
     * The instance returned by start, whose recorded quotations and test drives the tests read; a
     * test that restarts the server reassigns it.
     */
    private ApiStandIn server;

    @Before
    public void startServerWithNoCachedCars() throws Exception {
        server = ApiStandIn.start();
        // Deleted so that a list saved by an earlier test cannot be what the spinner shows.
        deleteCachedCars();
    }

    @After
    public void restartServerAndDropCachedCars() throws Exception {
        // Started again because some tests stop the server; the returned instance is not kept.
        ApiStandIn.start();
        deleteCachedCars();
    }

    @Test
    public void quotationRequestReachesTheServerWithTheChosenCarAndClearsTheForm() throws Exception {
        Activity activity = open(R.id.devisButton);
        View form = shown(activity, DevisFragment.class);
        Spinner cars = form.findViewById(R.id.carsSpinner);
        // Three cars come from the server, and the same three are now in the cached quotation
        // list.
        assertEquals(3, cars.getCount());
        assertEquals("Santa Fe", ((CarItem) cars.getItemAtPosition(2)).getName());
        assertEquals(3, LocalDataManager.getInstance(activity).loadQuotationCarItems().size());

        cars.setSelection(2);
        // Counted before sending, so the check holds whatever the server had already recorded.
        int before = server.getQuotations().size();
        fill(form, "Amel Ben Ali", "amel@example.tn", "22 333 444");
        form.findViewById(R.id.sendButton).performClick();
        // 1.5 s lets the request reach the server and the reply update the form.
        StartApp.idle(Duration.ofMillis(1500));

        List<JsonObject> quotations = server.getQuotations();
        assertEquals(before + 1, quotations.size());
        // Spinner position 2 is the car with id "3", which is sent as car_id along with the three
        // typed fields.
        assertRequest(quotations.get(before), "3", "Amel Ben Ali", "amel@example.tn", "22 333 444");
        // The three fields are joined so that one check proves all of them are empty after
        // success.
        assertEquals("", text(form, R.id.nameEditText) + text(form, R.id.emailEditText) + text(form, R.id.phoneEditText));
        assertTrue(showsText(activity.getWindow().getDecorView(), activity.getString(R.string.request_success)));
    }

    @Test
    public void testDriveRequestReachesTheServerWithTheChosenCarAndClearsTheForm() throws Exception {
        Activity activity = open(R.id.testDriveButton);
        View form = shown(activity, TestDriveFragment.class);
        Spinner cars = form.findViewById(R.id.carsSpinner);
        // The test-drive list has two cars, and both are cached as well.
        assertEquals(2, cars.getCount());
        assertEquals(2, LocalDataManager.getInstance(activity).loadTestDriveCarItems().size());

        cars.setSelection(1);
        int before = server.getTestDrives().size();
        fill(form, "Karim Trabelsi", "karim@example.tn", "98 765 432");
        form.findViewById(R.id.sendButton).performClick();
        StartApp.idle(Duration.ofMillis(1500));

        List<JsonObject> testDrives = server.getTestDrives();
        assertEquals(before + 1, testDrives.size());
        // Position 1 here is the car with id "2".
        assertRequest(testDrives.get(before), "2", "Karim Trabelsi", "karim@example.tn", "98 765 432");
        assertEquals("", text(form, R.id.nameEditText) + text(form, R.id.emailEditText) + text(form, R.id.phoneEditText));
        assertTrue(showsText(activity.getWindow().getDecorView(), activity.getString(R.string.request_success)));
    }

    @Test
    public void emptyNameOrPhoneAndABadEmailAreMarkedAndNothingIsSent() throws Exception {
        Activity activity = open(R.id.devisButton);
        View form = shown(activity, DevisFragment.class);
        int before = server.getQuotations().size();

        // Sending the empty form marks name and phone as required and the email as invalid.
        form.findViewById(R.id.sendButton).performClick();
        StartApp.idle(Duration.ofMillis(500));
        String required = activity.getString(R.string.error_field_required);
        assertEquals(required, error(form, R.id.nameEditText));
        assertEquals(activity.getString(R.string.error_invalid_email), error(form, R.id.emailEditText));
        assertEquals(required, error(form, R.id.phoneEditText));

        fill(form, "  ", "amel@example", "22 333 444");
        form.findViewById(R.id.sendButton).performClick();
        StartApp.idle(Duration.ofMillis(500));
        assertEquals(required, error(form, R.id.nameEditText));
        assertEquals(activity.getString(R.string.error_invalid_email), error(form, R.id.emailEditText));
        assertNull(error(form, R.id.phoneEditText));

        fill(form, "Amel", "amel@example.tn", "");
        form.findViewById(R.id.sendButton).performClick();
        StartApp.idle(Duration.ofMillis(500));
        assertNull(error(form, R.id.nameEditText));
        assertNull(error(form, R.id.emailEditText));
        assertEquals(required, error(form, R.id.phoneEditText));

        // An extra wait before the count check, so that a request arriving late would still be
        // seen.
        StartApp.idle(Duration.ofMillis(1000));
        assertEquals(before, server.getQuotations().size());
    }

    @Test
    public void offlineTheCachedCarsShowAndARefusedRequestKeepsTheForm() throws Exception {
        // One cached car that the server does not know, saved before the server is stopped.
        List<CarItem> cached = new Gson().fromJson("[{\"id\":\"99\",\"name\":\"Kona\"}]",
                new TypeToken<List<CarItem>>() {}.getType());
        LocalDataManager.getInstance(RuntimeEnvironment.getApplication()).saveQuotationCarItems(cached);
        ApiStandIn.stop();

        Activity activity = open(R.id.devisButton);
        View form = shown(activity, DevisFragment.class);
        // Offline but with a cached list, the form shows and the error layout stays gone.
        assertEquals(View.VISIBLE, form.findViewById(R.id.formLayout).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.errorLayout).getVisibility());
        Spinner cars = form.findViewById(R.id.carsSpinner);
        assertEquals(1, cars.getCount());
        assertEquals("Kona", ((CarItem) cars.getSelectedItem()).getName());

        // the server is back but no longer knows the cached car: it refuses the request
        server = ApiStandIn.start();
        fill(form, "Amel Ben Ali", "amel@example.tn", "22 333 444");
        form.findViewById(R.id.sendButton).performClick();
        StartApp.idle(Duration.ofMillis(1500));

        // The refused request is not recorded, the failure text shows, and the fields and the
        // enabled send button are kept for another try.
        assertTrue(server.getQuotations().isEmpty());
        assertTrue(showsText(activity.getWindow().getDecorView(), activity.getString(R.string.request_failure)));
        assertEquals("Amel Ben Ali", text(form, R.id.nameEditText));
        assertEquals("amel@example.tn", text(form, R.id.emailEditText));
        assertEquals("22 333 444", text(form, R.id.phoneEditText));
        assertTrue(form.findViewById(R.id.sendButton).isEnabled());
    }

    @Test
    public void withNoServerAndNoCacheTheErrorShowsAndRefreshLoadsTheCars() throws Exception {
        // With the server stopped and, after the @Before, no cached list, the error layout
        // replaces the form.
        ApiStandIn.stop();

        Activity activity = open(R.id.testDriveButton);
        View form = shown(activity, TestDriveFragment.class);
        assertEquals(View.VISIBLE, form.findViewById(R.id.errorLayout).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.formLayout).getVisibility());

        ApiStandIn.start();
        // Refresh loads the cars again once the server is back, and the first of the two cars is
        // then selected.
        form.findViewById(R.id.refreshButton).performClick();
        StartApp.idle(Duration.ofMillis(1500));

        assertEquals(View.GONE, form.findViewById(R.id.errorLayout).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.formLayout).getVisibility());
        Spinner cars = form.findViewById(R.id.carsSpinner);
        assertEquals(2, cars.getCount());
        assertEquals("i10", ((CarItem) cars.getSelectedItem()).getName());
    }

    private static Activity open(int tileId) throws Exception {
        Activity activity = StartApp.launch(StartApp.launcherIntent());
        activity.findViewById(tileId).performClick();
        // Idles 1.5 s after the click, longer than the tile helper of BrandAndAboutTest, so the
        // car list has time to load.
        StartApp.idle(Duration.ofMillis(1500));
        return activity;
    }

    private static View shown(Activity activity, Class<? extends Fragment> type) {
        // Returns the view of the first attached fragment of the given type and asserts it is
        // visible; fails if no such fragment is attached.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                assertTrue(fragment.isVisible());
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * Sets the three fields in order; an empty string clears a field.
     */
    private static void fill(View form, String name, String email, String phone) {
        ((TextView) form.findViewById(R.id.nameEditText)).setText(name);
        ((TextView) form.findViewById(R.id.emailEditText)).setText(email);
        ((TextView) form.findViewById(R.id.phoneEditText)).setText(phone);
    }

    private static String text(View form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private static String error(View form, int id) {
        CharSequence error = ((TextView) form.findViewById(id)).getError();
        // getError is null when no error is set, and that null is passed on so assertNull can
        // check it.
        return error == null ? null : error.toString();
    }

    /**
     * Compares the four JSON fields as strings; getAsString turns a number into its text, so a
     * car_id sent as the number 3 also matches "3".
     */
    private static void assertRequest(JsonObject request, String carId, String name, String email, String phone) {
        assertEquals(carId, request.get("car_id").getAsString());
        assertEquals(name, request.get("name").getAsString());
        assertEquals(email, request.get("email").getAsString());
        assertEquals(phone, request.get("phone").getAsString());
    }

    /**
     * Unlike ModelScreens.texts, this needs one TextView's whole text to match exactly, and it
     * stops at the first match.
     */
    private static boolean showsText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * LocalDataManager keeps the Context of the first test that used it in this JVM, so its files
     * are in that test's folder: the cached car lists are deleted there.
     */
    private static void deleteCachedCars() throws Exception {
        // Reads the private context field by reflection, so renaming that field makes this throw
        // NoSuchFieldException.
        Field field = LocalDataManager.class.getDeclaredField("context");
        field.setAccessible(true);
        Context context = (Context) field.get(LocalDataManager.getInstance(RuntimeEnvironment.getApplication()));
        context.deleteFile("quotation_carItems.json");
        context.deleteFile("testdrive_carItems.json");
        // Confirms the quotation list is gone from that folder; deleteFile simply returns false
        // when a file is already absent.
        assertFalse(context.getFileStreamPath("quotation_carItems.json").exists());
    }
}
