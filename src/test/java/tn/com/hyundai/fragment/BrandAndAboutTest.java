/*
 * Robolectric tests of two home-screen tiles. The brand information screen has one tab per bundled
 * info and shows that info's HTML content as text; the about screen has rows and icons that open
 * dialogs, view intents and chooser intents. Each test launches the app through StartApp, clicks a
 * tile and reads the outcome from views, the latest dialog or the started-activity queue.
 */
package tn.com.hyundai.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import tn.com.hyundai.R;
import tn.com.hyundai.StartApp;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.PHONE)
public class BrandAndAboutTest {

    @Test
    public void brandInformationHasOneTabPerBundledInfoShowingItsHtmlContent() throws Exception {
        Activity activity = open(R.id.hyundaiVousButton);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        ViewPager pager = activity.findViewById(R.id.viewPager);

        // Three tabs, one per bundled info, each titled by a custom TextView.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Garantie", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        assertEquals("Assistance", ((TextView) tabs.getTabAt(2).getCustomView()).getText().toString());
        // The first page shows first, and its HTML comes out as plain text with paragraphs
        // separated by blank lines.
        assertEquals("Garantie 5 ans\n\nChaque Hyundai neuve est garantie 5 ans kilométrage illimité.",
                pageText(pager));

        tabs.getTabAt(2).select();
        // 500 ms lets the pager settle on tab 2 before the shown page is searched.
        StartApp.idle(Duration.ofMillis(500));
        assertEquals("Assistance 24h/24\n\nDépannage et remorquage partout en Tunisie.", pageText(pager));
    }

    @Test
    public void aboutRowsAndIconsOpenTheirDialogsAndPages() throws Exception {
        Activity activity = open(R.id.aboutButton);
        assertEquals("Version 1.7.0", ((TextView) activity.findViewById(R.id.versionAppTextView)).getText().toString());

        // dialogMessage clicks the row, reads the message and dismisses the dialog, so each call
        // sees the dialog its own click opened.
        assertEquals("Distributeur officiel de Hyundai en Tunisie : vente de véhicules neufs, pièces de rechange"
                + " et service après-vente.", dialogMessage(activity, R.id.aboutLayout));
        assertEquals("Tél : +216 71 000 100\nE-mail : contact@hyundai.example\nAdresse : Charguia 1, Tunis",
                dialogMessage(activity, R.id.contactLayout));

        // Each call clicks a view and returns the data URI of the ACTION_VIEW intent it started,
        // whether a store link or a web link.
        assertEquals("market://details?id=tn.com.hyundai", view(activity, R.id.evaluateLayout));
        assertEquals("market://search?q=pub:Diginium", view(activity, R.id.diginiumLayout));
        assertEquals("https://diginium.example", view(activity, R.id.diginiumSiteTextView));
        assertEquals("https://www.facebook.com/hyundai", view(activity, R.id.facebookImageView));
        assertEquals("https://twitter.com/hyundai", view(activity, R.id.twitterImageView));
        assertEquals("https://www.youtube.com/hyundai", view(activity, R.id.youtubeImageView));
        assertEquals("https://www.instagram.com/hyundai", view(activity, R.id.instagramImageView));

        // Share and feedback both go through choosers; their wrapped intents carry a plain-text
        // message, and an address and subject, respectively.
        Intent share = chosen(activity, R.id.shareLayout);
        assertEquals("text/plain", share.getType());
        assertEquals("Découvrez l'application Hyundai Tunisie : "
                + "https://play.google.com/store/apps/details?id=tn.com.hyundai", share.getStringExtra(Intent.EXTRA_TEXT));

        Intent feedback = chosen(activity, R.id.feedbackLayout);
        assertArrayEquals(new String[]{"support@diginium.example"}, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Remarques sur l'application Hyundai 1.7.0", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    private static Activity open(int tile) throws Exception {
        // The tile's screen is read from this launched activity itself, so it must open inside
        // that activity rather than in a new one.
        Activity activity = StartApp.launch(StartApp.launcherIntent());
        activity.findViewById(tile).performClick();
        StartApp.idle(Duration.ofMillis(500));
        return activity;
    }

    /**
     * Finds the shown page among the pager's children by position rather than by child index,
     * because children need not be in page order.
     */
    private static String pageText(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // pages are laid side by side; the pager scrolls to the current one as it is drawn
            int pageWidth = pager.getWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
            // Page n sits at left padding plus n page widths; for example, with no padding and a
            // width of 480, page 2 has its left edge at 960.
            if (page.getLeft() == pager.getPaddingLeft() + pager.getCurrentItem() * pageWidth) {
                return ((TextView) page.findViewById(R.id.contentTextView)).getText().toString().trim();
            }
        }
        // Reached when no child sits at the current page's offset, for example before layout.
        throw new AssertionError("no page shown");
    }

    private static String dialogMessage(Activity activity, int row) {
        activity.findViewById(row).performClick();
        // ShadowDialog.getLatestDialog returns the most recently created dialog, which must still
        // be showing after the click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Dismissed so that it does not stay over the screen during the next click.
        dialog.dismiss();
        return message;
    }

    private static String view(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent, so each call sees the intent started by its
        // own click.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static Intent chosen(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Returns the intent the chooser wraps, which holds the type and the extras.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
