/*
 * Tests the content-provider backed repositories. A model parsed from JSON is stored with its
 * gamme and versions, and a section is stored under the model's id; reading by id must bring all
 * of these back, and deleteAll must then empty the store. A second test checks that a bulk insert
 * into the gamme table notifies an observer of that table's URI.
 */
package tn.com.hyundai.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import tn.com.hyundai.data.model.ModelDetailItem;
import tn.com.hyundai.data.model.ModelItem;
import tn.com.hyundai.data.repository.DetailRepository;
import tn.com.hyundai.data.repository.ModelRepository;
import tn.com.hyundai.data.repository.VersionRepository;
import tn.com.hyundai.data.table.GammeTable;
import tn.com.hyundai.util.Enums;

@RunWith(RobolectricTestRunner.class)
public class ModelRepositoryTest {

    /**
     * A model with a gamme, a brochure and two versions. The decimal prices show that stored
     * prices lose their fraction.
     */
    private static final String MODEL_JSON = "{\"id\":\"7\",\"title\":\"Tucson\",\"citation\":\"SUV\","
            + "\"gamme\":{\"id\":\"suv\",\"title\":\"SUV\"},\"e-brochure\":\"http://b.pdf\",\"starting_price\":\"89990.75\","
            + "\"versions\":[{\"id\":3,\"specifications\":[\"2.0\",\"CRDi\"],\"price\":\"99990.9\",\"available\":true},"
            + "{\"id\":4,\"specifications\":[\"1.6\"],\"price\":\"89990\",\"available\":false}]}";

    @Test
    public void storedModelComesBackWithItsGammeVersionsAndSections() {
        Context context = RuntimeEnvironment.getApplication();
        ModelItem model = new Gson().fromJson(MODEL_JSON, ModelItem.class);
        ModelDetailItem inside = new ModelDetailItem();
        inside.setType(Enums.ModelDetailsType.INSIDE);
        inside.setTitle("Intérieur");
        inside.setContent("<p>cuir</p>");
        inside.setPhotos(new String[]{"http://p/1.png", "http://p/2.png"});

        ModelRepository.getInstance(context).create(Arrays.asList(model));
        // create returns the new section's id, which is compared below with the id of the stored
        // inside section.
        int insideId = DetailRepository.getInstance(context).create(inside, "7");

        List<ModelItem> all = ModelRepository.getInstance(context).get();
        assertEquals(1, all.size());
        ModelItem stored = ModelRepository.getInstance(context).getById("7");
        assertEquals("Tucson", stored.getTitle());
        assertEquals("http://b.pdf", stored.getBrochure());
        // 89990.75 is stored and read back as "89990", so the fraction is dropped rather than
        // rounded; 99990.9 gives "99990" the same way.
        assertEquals("89990", stored.getStartingPrice());
        assertEquals("SUV", stored.getGamme().getTitle());
        assertEquals(2, stored.getVersions().length);
        assertEquals("99990", stored.getVersions()[0].getPrice());
        assertTrue(stored.getVersions()[0].isAvailable());
        assertFalse(stored.getVersions()[1].isAvailable());
        assertArrayEquals(new String[]{"2.0", "CRDi"}, stored.getVersions()[0].getSpecifications());
        // Version 4 can also be read on its own, by its integer id, through VersionRepository.
        assertEquals("89990", VersionRepository.getInstance(context).getById(4).getPrice());
        // saved again, the versions are updated by their ids, not added twice
        ModelRepository.getInstance(context).create(Arrays.asList(model));
        // Saving the same model a second time still yields two versions, not four.
        assertEquals(2, ModelRepository.getInstance(context).getById("7").getVersions().length);
        // stored was read before the second create, so these lines check the section loaded by the
        // first read.
        assertEquals(insideId, stored.getInside().getId());
        assertEquals("<p>cuir</p>", stored.getInside().getContent());
        assertArrayEquals(inside.getPhotos(), stored.getInside().getPhotos());
        // No presentation section was stored, so it comes back null.
        assertNull(stored.getPresentation());

        ModelRepository.getInstance(context).deleteAll();
        // After deleteAll, get returns null rather than an empty list, and getById returns null
        // too.
        assertNull(ModelRepository.getInstance(context).get());
        assertNull(ModelRepository.getInstance(context).getById("7"));
    }

    @Test
    public void bulkInsertNotifiesObserversOfTheTable() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // A one-element array lets the anonymous observer set a flag that the test can read
        // afterwards.
        boolean[] changed = {false};
        // notifyForDescendants is false, so only a change on GammeTable.CONTENT_URI itself counts.
        // With a null Handler, onChange runs on the notifying thread, so the flag can be checked
        // right after bulkInsert.
        resolver.registerContentObserver(GammeTable.CONTENT_URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        // One gamme row with its id and title columns.
        ContentValues suv = new ContentValues();
        suv.put("id", "suv");
        suv.put("title", "SUV");
        resolver.bulkInsert(GammeTable.CONTENT_URI, new ContentValues[]{suv});
        assertTrue(changed[0]);
    }
}
