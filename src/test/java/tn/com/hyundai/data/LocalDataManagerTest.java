/*
 * Tests LocalDataManager's two sources: the agency and info lists it reads from bundled data, and
 * the car lists it saves and loads back for the quotation and test-drive forms. Both tests use the
 * singleton obtained from getInstance.
 */
package tn.com.hyundai.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.util.List;

import tn.com.hyundai.data.model.Agency;
import tn.com.hyundai.data.model.CarItem;
import tn.com.hyundai.data.model.HyundaiInfo;

@RunWith(RobolectricTestRunner.class)
public class LocalDataManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsTheBundledAgenciesAndInfos() throws Exception {
        // Counts and first values follow the bundled data, and agency 1 has neither an email nor a
        // fax, so hasEmail and hasFax both come out false.
        List<Agency> agencies = LocalDataManager.getInstance(context).loadAgencies();
        assertEquals(3, agencies.size());
        assertEquals("Hyundai Tunis Charguia", agencies.get(0).getName());
        assertTrue(agencies.get(0).hasEmail());
        assertFalse(agencies.get(1).hasEmail());
        assertFalse(agencies.get(1).hasFax());

        List<HyundaiInfo> infos = LocalDataManager.getInstance(context).loadInfos();
        assertEquals(3, infos.size());
        assertEquals("Garantie", infos.get(0).getTitle());
    }

    @Test
    public void savedCarListsLoadBackAndAMissingOneThrows() throws Exception {
        LocalDataManager manager = LocalDataManager.getInstance(context);
        // Two cars parsed with Gson into the same List<CarItem> type the manager saves.
        List<CarItem> cars = new Gson().fromJson("[{\"id\":\"1\",\"name\":\"i10\"},{\"id\":\"2\",\"name\":\"Tucson\"}]",
                new TypeToken<List<CarItem>>() {}.getType());

        manager.saveQuotationCarItems(cars);
        // Saved, then loaded, the list keeps its order and its names.
        List<CarItem> loaded = manager.loadQuotationCarItems();
        assertEquals(2, loaded.size());
        assertEquals("Tucson", loaded.get(1).getName());

        // Loading a list that was never saved must throw FileNotFoundException; if it returns
        // instead, the AssertionError fails the test.
        try {
            manager.loadTestDriveCarItems();
            throw new AssertionError("no test-drive list was saved");
        } catch (FileNotFoundException expected) {
        }
        // subList(0, 1) saves only the first car, so its id "1" is what comes back.
        manager.saveTestDriveCarItems(cars.subList(0, 1));
        assertEquals("1", manager.loadTestDriveCarItems().get(0).getId());
    }
}
