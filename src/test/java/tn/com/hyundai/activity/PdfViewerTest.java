/*
 * Robolectric tests of the PDF viewer. One opens a model's brochure from the details menu, pages
 * through it, saves it to Downloads and reopens it with the server stopped. The other opens a URL
 * that is not served and checks the error state. The catalogue is stored before each test through
 * ModelScreens, and the viewer's title, with its page counter, is what shows that the document was
 * read.
 */
package tn.com.hyundai.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tn.com.hyundai.activity.ModelScreens.title;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import tn.com.hyundai.R;
import tn.com.hyundai.StartApp;
import tn.com.hyundai.standin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.PHONE)
public class PdfViewerTest {

    @Before
    public void storeCatalogue() throws Exception {
        ModelScreens.storeCatalogue();
    }

    @Test
    public void brochureIsDownloadedCachedPagedAndSavedToDownloads() throws Exception {
        // Granted in this test only, because only this test saves to public Downloads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhoneModelDetailsActivity details = ModelScreens.details(PhoneModelDetailsActivity.class, "1");
        shadowOf(details).clickMenuItem(R.id.action_brochure_view);
        // peek leaves the intent in the queue so that next() below can still take it, and the same
        // intent is reused to open the viewer again offline.
        Intent brochure = shadowOf(details).peekNextStartedActivity();
        Activity viewer = ModelScreens.next(details);
        // The title holds the page number and page count, so it reaches this value only after the
        // PDF has been downloaded and opened.
        ModelScreens.await(() -> title(viewer).equals("Hyundai i10 - page 1 sur 2"));

        // Next, then previous, must move the title between both pages, with 300 ms idles for the
        // pager to settle.
        viewer.findViewById(R.id.nextButton).performClick();
        StartApp.idle(Duration.ofMillis(300));
        assertEquals("Hyundai i10 - page 2 sur 2", title(viewer));
        viewer.findViewById(R.id.previousButton).performClick();
        StartApp.idle(Duration.ofMillis(300));
        assertEquals("Hyundai i10 - page 1 sur 2", title(viewer));

        shadowOf(viewer).clickMenuItem(R.id.action_download);
        ModelScreens.awaitText(viewer, "Document enregistré dans vos téléchargements.");
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The saved file must match, byte for byte, the brochure fixture read from the working
        // directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/catalogue/pdf/brochure.pdf")),
                Files.readAllBytes(new File(downloads, "Hyundai/Hyundai i10 - brochure.pdf").toPath()));

        // opened again without the server, it comes from the cache
        ApiStandIn.stop();
        // With the server stopped, this title can only show if the earlier download was kept in a
        // cache.
        Activity offline = ModelScreens.open(PdfViewerActivity.class, brochure);
        ModelScreens.await(() -> title(offline).equals("Hyundai i10 - page 1 sur 2"));
    }

    @Test
    public void failedDownloadShowsTheErrorText() throws Exception {
        // Opens the viewer directly with a title, a type and a URL that is not served.
        Activity viewer = ModelScreens.open(PdfViewerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PdfViewerActivity.class)
                        .putExtra(PdfViewerActivity.PDF_TITLE, "Hyundai Tucson")
                        .putExtra(PdfViewerActivity.PDF_TYPE, "BROCHURE")
                        .putExtra(PdfViewerActivity.PDF_URL, "http://localhost:8089/files/pdf/missing.pdf"));
        // Waits for loading to end; then the error text must show in place of the pager.
        ModelScreens.await(() -> viewer.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.errorTextView).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.pdfViewPager).getVisibility());
    }
}
