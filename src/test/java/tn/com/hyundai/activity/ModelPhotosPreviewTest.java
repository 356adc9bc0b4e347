/*
 * Robolectric tests of the photo preview screen reached from a model's details. They open it from
 * the header pager or from a gallery section, then check the save, wallpaper and share actions,
 * the page reported back to the gallery, a photo that fails to load and a next page that fails.
 * Before each test, storeCatalogue stores the catalogue through ModelScreens and grants storage
 * write permission. The tests drive the UI by clicking views and letting StartApp.idle run pending
 * work, and they identify the shown photo by the PHOTO_URL argument of the fragment on the preview
 * pager's current page.
 */
package tn.com.hyundai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tn.com.hyundai.activity.ModelScreens.awaitText;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

import tn.com.hyundai.R;
import tn.com.hyundai.StartApp;
import tn.com.hyundai.adapter.PreviewPhotosPagerAdapter;
import tn.com.hyundai.data.model.ModelDetailItem;
import tn.com.hyundai.data.repository.DetailRepository;
import tn.com.hyundai.util.Enums;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.PHONE)
public class ModelPhotosPreviewTest {

    /**
     * Base of every photo URL the tests expect; each expected URL is this plus a file name.
     */
    private static final String PHOTOS = "http://localhost:8089/files/photos/";

    @Before
    public void storeCatalogue() throws Exception {
        ModelScreens.storeCatalogue();
        // Granted up front so the download and share steps can write to public storage without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void headerAndGalleryOpenTheirPhotoWhichIsSavedSetAsWallpaperAndShared() throws Exception {
        PhoneModelDetailsActivity details = ModelScreens.details(PhoneModelDetailsActivity.class, "1");
        ViewGroup header = details.findViewById(R.id.headerPhotosViewPager);
        // Header pager children carry their page index as tag, so only the child tagged 1, the
        // second photo, is clicked, whatever order the pager keeps its children in.
        for (int i = 0; i < header.getChildCount(); i++) {
            if (Integer.valueOf(1).equals(header.getChildAt(i).getTag())) {
                header.getChildAt(i).performClick();
            }
        }
        // next builds the activity that the click started, so the assertion reads the header
        // preview's current page.
        assertEquals("the header's second photo of Présentation", PHOTOS + "exterior.png", shownPhotoUrl(ModelScreens.next(details)));

        ((ViewPager) details.findViewById(R.id.viewPager)).setCurrentItem(5);
        // Page 5 of the details pager holds the gallery section, and the idle lets the pager
        // settle so that shownSection returns its fragment.
        StartApp.idle(Duration.ofMillis(300));
        ((RecyclerView) ModelScreens.shownSection(details).getView()).getLayoutManager().findViewByPosition(0).performClick();
        Activity preview = ModelScreens.next(details);
        assertEquals("the gallery shows its photos from the second", PHOTOS + "exterior.png", shownPhotoUrl(preview));
        // The page fragment's view holds the download, wallpaper and share buttons, and it is
        // looked up once so that all three act on the same photo.
        View photo = shownPhoto(preview).getView();

        photo.findViewById(R.id.downloadButton).performClick();
        // awaitText polls for up to 5 s, so the confirmation may appear several idle rounds after
        // the click.
        awaitText(preview, "Photo enregistrée dans vos images.");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The saved file is named after the model and its gallery index, inside a subfolder of
        // Pictures, and a non-zero length shows that bytes were written.
        assertTrue(new File(pictures, "Hyundai/i10 Galerie 1.jpg").length() > 0);

        photo.findViewById(R.id.wallpaperButton).performClick();
        StartApp.idle(Duration.ofMillis(100));
        // The wallpaper button starts the crop screen for a result. Robolectric does not run that
        // screen, so the test builds CropImageActivity from the same intent and feeds its result
        // code and intent back by hand.
        ShadowActivity.IntentForResult crop = shadowOf(preview).getNextStartedActivityForResult();
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(preview).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        awaitText(preview, "Fond d'écran mis à jour.");
        // The shadow WallpaperManager keeps the bitmap set for the system flag, so a non-null
        // bitmap shows that the cropped result reached it.
        assertNotNull(shadowOf(WallpaperManager.getInstance(preview)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        photo.findViewById(R.id.shareButton).performClick();
        StartApp.idle(Duration.ofMillis(100));
        // Sharing goes through a chooser whose wrapped intent carries the photo as EXTRA_STREAM.
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI's path must name a local file with content.
        assertTrue(new File(shared.getPath()).length() > 0);

        // the photo's page, dropped out of range and shown again, loads again but repeats no action
        shadowOf(preview).clearNextStartedActivities();
        ViewPager pager = preview.findViewById(R.id.viewPager);
        // Jumping to page 3 without animation puts page 1 beyond ViewPager's default offscreen
        // limit, so its view is destroyed; going back to page 1 recreates it and loads it again.
        pager.setCurrentItem(3, false);
        StartApp.idle(Duration.ofMillis(300));
        pager.setCurrentItem(1, false);
        StartApp.idle(Duration.ofMillis(1000));
        // The queue was cleared above, so any crop or share started by the reload would show up
        // here.
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = StartApp.TABLET)
    public void backFromAGalleryPhotoTheGalleryShowsThatPhoto() throws Exception {
        // On a tablet, the details screen starts the preview for a result and then scrolls its
        // gallery to the photo whose page the preview reports back.
        TabletModelDetailsActivity details = ModelScreens.details(TabletModelDetailsActivity.class, "1");
        ((ViewPager) details.findViewById(R.id.viewPager)).setCurrentItem(5);
        StartApp.idle(Duration.ofMillis(300));
        RecyclerView photos = (RecyclerView) ModelScreens.shownSection(details).getView();
        photos.getLayoutManager().findViewByPosition(0).performClick();
        Activity preview = ModelScreens.next(details);
        // Robolectric keeps the intents of activities started for a result in their own queue, so
        // this still finds the preview's request after next() has taken the plain started intent.
        ShadowActivity.IntentForResult gallery = shadowOf(details).getNextStartedActivityForResult();

        // the third photo of the model's gallery, the second of the list that leaves out the first
        ((ViewPager) preview.findViewById(R.id.viewPager)).setCurrentItem(2);
        StartApp.idle(Duration.ofMillis(300));
        preview.onBackPressed();
        // The result is delivered by hand, with the code and intent the preview set on back,
        // because Robolectric does not return it to the caller by itself.
        shadowOf(details).receiveResult(gallery.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        StartApp.idle(Duration.ofMillis(1000));
        // Preview page 2 maps to gallery position 1 because the preview's list leaves out the
        // first photo, so the first fully visible cell in the first span must be position 1.
        // Passing null makes the layout manager allocate the array.
        assertEquals(1, ((StaggeredGridLayoutManager) photos.getLayoutManager()).findFirstCompletelyVisibleItemPositions(null)[0]);
    }

    @Test
    public void aPhotoThatFailsToLoadSaysSo() throws Exception {
        // A gallery section whose only URL cannot be loaded is stored directly, and the preview is
        // opened on it without going through the details screen.
        ModelDetailItem section = new ModelDetailItem();
        section.setType(Enums.ModelDetailsType.GALLERY);
        section.setTitle("Galerie");
        section.setPhotos(new String[]{PHOTOS + "missing.png"});
        // DetailRepository.create returns the stored section's id, which is what MODEL_DETAIL_ID
        // carries.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelPhotosPreviewActivity.class)
                .putExtra(ModelPhotosPreviewActivity.MODEL_ID, "1")
                .putExtra(ModelPhotosPreviewActivity.MODEL_DETAIL_ID, DetailRepository.getInstance(RuntimeEnvironment.getApplication()).create(section, "1"));
        awaitText(ModelScreens.open(ModelPhotosPreviewActivity.class, intent), "La photo n'a pas pu être chargée.");
    }

    @Test
    public void aNextPageThatFailsIsNotReportedAndIsAskedForAgain() throws Exception {
        // Two photos are stored, and the preview opens with PHOTO_CURRENT_PAGE 1.
        ModelDetailItem section = new ModelDetailItem();
        section.setType(Enums.ModelDetailsType.GALLERY);
        section.setTitle("Galerie");
        section.setPhotos(new String[]{PHOTOS + "i10.png", PHOTOS + "exterior.png"});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelPhotosPreviewActivity.class)
                .putExtra(ModelPhotosPreviewActivity.MODEL_ID, "1")
                .putExtra(ModelPhotosPreviewActivity.MODEL_DETAIL_ID, DetailRepository.getInstance(RuntimeEnvironment.getApplication()).create(section, "1"))
                .putExtra(BasePhotosPreviewActivity.PHOTO_CURRENT_PAGE, 1);
        ModelPhotosPreviewActivity preview = ModelScreens.open(ModelPhotosPreviewActivity.class, intent);
        ViewPager pager = preview.findViewById(R.id.viewPager);

        pager.setCurrentItem(1);
        // The paging callbacks are called directly rather than through a network load: page 2 is
        // announced as loading, then its load fails.
        preview.onPreLoadingPhotos(2);
        preview.onFailureLoadingPhotos(0);
        preview.onBackPressed();
        // The failed page 2 is not the one returned: the result still holds page 1.
        assertEquals(1, shadowOf(preview).getResultIntent().getIntExtra(BasePhotosPreviewActivity.PHOTO_CURRENT_PAGE, 0));

        // Leaving the last photo and coming back to it makes page 2 asked for again, so the result
        // now names page 2.
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        preview.onBackPressed();
        assertEquals("page 2 asked for again", 2, shadowOf(preview).getResultIntent().getIntExtra(BasePhotosPreviewActivity.PHOTO_CURRENT_PAGE, 0));
    }

    /**
     * Fragment for the preview pager's current page, taken from its PreviewPhotosPagerAdapter.
     */
    private static Fragment shownPhoto(Activity preview) {
        ViewPager pager = preview.findViewById(R.id.viewPager);
        return ((PreviewPhotosPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    private static String shownPhotoUrl(Activity preview) {
        // Reads the PHOTO_URL argument, so the check is on the URL the page was built with, not on
        // whether the image loaded.
        return shownPhoto(preview).getArguments().getString("PHOTO_URL");
    }
}
