/*
 * Builds the about screen. It inflates its layout through BaseMainFragment, sets the light font on
 * the labels, fills the powered-by, site and version texts from HTML string resources, and
 * registers itself as the click listener for each row, link and social icon. onClick maps each
 * view id to one action: two rows open store pages, the site link and the icons open URLs in a
 * browser, two rows show styled dialogs, and the remaining two start share or feedback-mail
 * choosers. Each time the screen is shown, a content-view event is logged.
 */
package tn.com.hyundai.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import tn.com.hyundai.R;
import tn.com.hyundai.util.FontCache;
import tn.com.hyundai.util.Utils;

public class AboutFragment extends BaseMainFragment implements View.OnClickListener {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup base.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Stops before any lookups if the base class returned no view, so nothing is wired.
        if (rootView == null) {
            return null;
        }
        // Only poweredByTextView and versionAppTextView are null-checked below. Every other view
        // looked up here must exist in fragment_about, or the setup calls that follow throw
        // NullPointerException.
        TextView poweredByTextView = rootView.findViewById(R.id.poweredByTextView);
        TextView siteDiginiumTextView = rootView.findViewById(R.id.diginiumSiteTextView);
        TextView versionAppTextView = rootView.findViewById(R.id.versionAppTextView);

        // Main layout
        LinearLayout aboutLayout = rootView.findViewById(R.id.aboutLayout);
        LinearLayout contactLayout = rootView.findViewById(R.id.contactLayout);
        LinearLayout evaluateLayout = rootView.findViewById(R.id.evaluateLayout);
        LinearLayout shareLayout = rootView.findViewById(R.id.shareLayout);
        LinearLayout diginiumLayout = rootView.findViewById(R.id.diginiumLayout);
        LinearLayout feedbackLayout = rootView.findViewById(R.id.feedbackLayout);

        // Main text View
        TextView aboutTextView = rootView.findViewById(R.id.aboutTextView);
        TextView contactTextView = rootView.findViewById(R.id.contactTextView);
        TextView evaluateTextView = rootView.findViewById(R.id.evaluateTextView);
        TextView shareTextView = rootView.findViewById(R.id.shareTextView);
        TextView diginiumTextView = rootView.findViewById(R.id.diginiumTextView);
        TextView feedbackTextView = rootView.findViewById(R.id.feedbackTextView);

        ImageView faceBookImageView = rootView.findViewById(R.id.facebookImageView);
        ImageView twitter = rootView.findViewById(R.id.twitterImageView);
        ImageView youtubeImageView = rootView.findViewById(R.id.youtubeImageView);
        ImageView instagramImageView = rootView.findViewById(R.id.instagramImageView);


        // Set Typeface
        aboutTextView.setTypeface(FontCache.getLightFont());
        contactTextView.setTypeface(FontCache.getLightFont());
        evaluateTextView.setTypeface(FontCache.getLightFont());
        shareTextView.setTypeface(FontCache.getLightFont());
        diginiumTextView.setTypeface(FontCache.getLightFont());
        feedbackTextView.setTypeface(FontCache.getLightFont());
        // Each view registered here needs a matching case in onClick. An id without one falls into
        // the default branch and does nothing.
        siteDiginiumTextView.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        evaluateLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        diginiumLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        faceBookImageView.setOnClickListener(this);
        twitter.setOnClickListener(this);
        youtubeImageView.setOnClickListener(this);
        instagramImageView.setOnClickListener(this);
        if (poweredByTextView != null) {
            poweredByTextView.setTypeface(FontCache.getLightFont());
            poweredByTextView.setText(Utils.fromHtml(getString(R.string.about_app)));
        }
        siteDiginiumTextView.setTypeface(FontCache.getLightFont());
        siteDiginiumTextView.setText(Utils.fromHtml(getString(R.string.diginium_site)));
        if (versionAppTextView != null) {
            versionAppTextView.setTypeface(FontCache.getLightFont());
            // The version literal fills the format argument of version_app. The same literal also
            // fills the feedback mail subject in problemHyundaiApp, so the two must change
            // together.
            versionAppTextView.setText(Utils.fromHtml(getString(R.string.version_app,
                    "1.7.0")));
        }
        return rootView;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.about_view_title);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The two store rows pass a market URL to
        // showAppStoreIntent. The site link and the four icons pass a web URL to goToUrl. About
        // and contact open dialogs, and share and feedback open choosers.
        switch (v.getId()) {
            case R.id.aboutLayout:
                showAlertAboutHyundai();
                break;
            case R.id.contactLayout:
                showAlertContact();
                break;
            case R.id.evaluateLayout:
                showAppStoreIntent(getString(R.string.url_apps_market_hyundai));
                break;
            case R.id.shareLayout:
                shareHyundaiApp();
                break;
            case R.id.feedbackLayout:
                problemHyundaiApp();
                break;
            case R.id.diginiumLayout:
                showAppStoreIntent(getString(R.string.url_apps_market_diginium));
                break;
            case R.id.diginiumSiteTextView:
                goToUrl(getString(R.string.url_diginium_site));
                break;
            case R.id.facebookImageView:
                goToUrl(getString(R.string.url_hyundai_facebook));
                break;
            case R.id.twitterImageView:
                goToUrl(getString(R.string.url_hyundai_twitter));
                break;
            case R.id.youtubeImageView:
                goToUrl(getString(R.string.url_hyundai_youtube));
                break;
            case R.id.instagramImageView:
                goToUrl(getString(R.string.url_hyundai_instagram));
                break;
            default:
                break;
        }
    }

    /*
    ** Go To Browser
    * */
    private void goToUrl(String url) {
        // Hands the URL to the system with ACTION_VIEW, so the URL's scheme decides which
        // installed app opens it.
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }

    /*
    ** Show the about dialog.
    * */
    private void showAlertAboutHyundai() {
        final AlertDialog alertDialog;
        // requireActivity() throws IllegalStateException if the fragment is not attached to an
        // activity at click time.
        alertDialog = new AlertDialog.Builder(requireActivity())
                .setMessage(Utils.fromHtml(getString(R.string.msg_about_hyundai)))
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create();
        // A dialog's buttons exist only after it is shown. Their color and font are therefore set
        // from the show listener, which has to be registered before show().
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(FontCache.getLightFont());
            }
        });
        // A custom title view replaces the default title so that the title can be centered, white
        // and in the light font.
        TextView tv = new TextView(getActivity());
        tv.setText(Utils.fromHtml(getString(R.string.title_about_hyundai)));
        tv.setPadding(10, 20, 10, 0);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        tv.setTypeface(FontCache.getLightFont());
        alertDialog.setCustomTitle(tv);
        Window window = alertDialog.getWindow();
        // getWindow() may return null. When it does not, the window background gets the color
        // resource that sits behind the white title and button text.
        if (window != null) {
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.sidebar_item_text);
        }
        alertDialog.show();

        // The message TextView is looked up after show(), because the dialog's content views are
        // created at that point.
        final TextView textView = alertDialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setTypeface(FontCache.getLightFont());
        }
    }

    /*
    * Showing chooser for share application
    */
    private void shareHyundaiApp() {
        // The shared text is the message, one space, then the store URL. The chooser offers every
        // app that accepts plain text.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_app));
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_share_app) + " " + getString(R.string.url_share_store_app));
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_app)));
    }

    /*
    * Send feedback about the application by e-mail
    * */
    private void problemHyundaiApp() {
        Intent sendMail = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that handle e-mail. EXTRA_EMAIL
        // takes a String array even for a single recipient.
        sendMail.setType("message/rfc822");
        sendMail.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.diginium_mail)});
        sendMail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.msg_problem_remarks, "1.7.0"));
        // The body is left empty for the user to write.
        sendMail.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(sendMail, getString(R.string.feedback_hyundai)));
    }

    /*
    * Showing contact information dialog
    * */
    private void showAlertContact() {
        // Same construction as showAlertAboutHyundai with different strings. Here the title is set
        // before the show listener; either order works as long as both come before show().
        final AlertDialog alertDialog = new AlertDialog.Builder(requireActivity())
                .setMessage(Utils.fromHtml(getString(R.string.contact_alert_content)))
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create();

        TextView tv = new TextView(getActivity());
        tv.setText(Utils.fromHtml(getString(R.string.group_hyundai)));
        tv.setPadding(10, 20, 10, 0);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        tv.setTypeface(FontCache.getLightFont());
        alertDialog.setCustomTitle(tv);
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(FontCache.getLightFont());
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
            }
        });

        Window window = alertDialog.getWindow();
        if (window != null) {
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.sidebar_item_text);
        }
        alertDialog.show();
        TextView textView = alertDialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setTypeface(FontCache.getLightFont());
        }
    }

    /*
    * Go To app store page
    * */
    private void showAppStoreIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK opens the store page in its own task. RESET_TASK_IF_NEEDED puts that task back
        // into its proper state when an existing one is brought forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
    }


    /**
     * BaseFragment calls this on the first view, after each resume that follows a pause, and on
     * unhide, so each of these logs a content-view event.
     */
    @Override
    public void onShowFragment() {
        super.onShowFragment();
        Utils.logContentViewEvent(getString(R.string.tag_about_screen));
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_about;
    }
}
