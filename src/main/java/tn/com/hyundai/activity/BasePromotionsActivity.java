/*
 * Shows a web page in a WebView under a toolbar, switching between a progress bar, the page and an
 * error panel with a retry button as loading goes on. The page address and an optional model id
 * come from the launching intent. When the id matches a locally stored model, the model's six
 * detail sections are fetched from the web service, tagged, stored through the detail repository
 * and attached to the model, and then the toolbar title is rebuilt. Up and back both go through
 * one handler, which either finishes or, for deep-link launches, rebuilds the parent task stack.
 * The parent's splash hooks do nothing here and report all work as done.
 */
package tn.com.hyundai.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import tn.com.hyundai.HyundaiApp;
import tn.com.hyundai.R;
import tn.com.hyundai.data.http.ModelDetailsResponse;
import tn.com.hyundai.data.model.ModelDetailItem;
import tn.com.hyundai.data.model.ModelItem;
import tn.com.hyundai.data.repository.DetailRepository;
import tn.com.hyundai.data.repository.ModelRepository;
import tn.com.hyundai.util.DebugLog;
import tn.com.hyundai.util.Enums;
import tn.com.hyundai.util.FontCache;

/**
 * Implements the three hooks that the parent's splash logic requires, so subclasses inherit a
 * complete promotions screen.
 */
public abstract class BasePromotionsActivity extends HomeParentActivity {

    private static final String TAG = BasePromotionsActivity.class.getSimpleName();

    /**
     * Intent extra keys under which callers pass the page address and the model id that onCreate
     * reads.
     */
    public static final String URL = "URL";
    public static final String MODEL_ID = "MODEL_ID";

    /**
     * Set from the key_deeplink extra; manageBackClick uses it to decide whether back rebuilds the
     * parent stack or just finishes.
     */
    private boolean isComingFromDeepLink = false;

    private Toolbar toolbar;

    private ProgressBar progressBar;

    private WebView webView;
    private View errorLayout;

    private String url;
    private String modelId;
    private ModelItem modelItem;
    /**
     * Held so onDestroy can unsubscribe the model-details request and stop its callbacks once the
     * activity is gone.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotions);

        isComingFromDeepLink = getIntent().getBooleanExtra("key_deeplink", false);

        modelId = getIntent().getStringExtra(BasePromotionsActivity.MODEL_ID);
        url = getIntent().getStringExtra(BasePromotionsActivity.URL);

        // Looked up before setupActionBar so the title can name the model; when no model is found,
        // the title falls back and the details fetch is skipped.
        modelItem = ModelRepository.getInstance(this).getById(modelId);

        toolbar = findViewById(R.id.toolbar);
        webView = findViewById(R.id.webView);
        errorLayout = findViewById(R.id.errorLayout);

        TextView errorTextView = findViewById(R.id.errorTextView);
        Button refreshButton = findViewById(R.id.refreshButton);
        progressBar = findViewById(R.id.progressBar);

        errorTextView.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        errorTextView.setTypeface(FontCache.getLightFont());

        refreshButton.setTypeface(FontCache.getLightFont());
        // Retry reloads the same address read from the intent, running the whole load cycle and
        // its visibility changes again.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshWebPage(url);
            }
        });

        // Runs once modelItem is known, and runs again after the details arrive because the title
        // depends on the model.
        setupActionBar();

        WebSettings webSettings = webView.getSettings();

        // Enables JavaScript, fits the page to the screen width through overview mode and a wide
        // viewport, and turns on pinch zoom.
        if (webSettings != null) {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(true);
        }

        // Details are fetched only for a model that already exists locally, so the response can be
        // merged into it.
        if (modelId != null && modelItem != null) {
            fetchModelDetails();
        }

        // The page load does not wait for the details request; both run at the same time.
        refreshWebPage(url);
    }

    private void setupActionBar() {

        // Layouts without a toolbar get no action bar setup at all.
        if (toolbar == null) {
            return;
        }

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            String actionBarTitle;

            // With a model titled, for example, Tucson, the title is built from the
            // actionbar_model_title format with that name; with no model or no title, the generic
            // promotions string is used.
            if (modelItem != null && modelItem.getTitle() != null) {
                actionBarTitle = getString(R.string.actionbar_model_title, modelItem.getTitle());
            } else {
                actionBarTitle = getString(R.string.hyundai_promotions);
            }

            TextView actionBarTitleView = findViewById(R.id.toolbarTitleTextView);

            // A custom title view in the toolbar takes the text and the bold font, and the
            // built-in title is hidden so the text does not show twice.
            if (actionBarTitleView != null) {
                actionBarTitleView.setTypeface(FontCache.getBoldFont());
                actionBarTitleView.setText(actionBarTitle);
                actionBar.setDisplayShowTitleEnabled(false);
            } else {
                actionBar.setTitle(actionBarTitle);
            }

            // Shows the Up arrow, whose clicks reach onOptionsItemSelected as android.R.id.home.
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    /**
     * Installs a new client on every call, so the failed flag starts false for each load,
     * including a retry after an error.
     */
    private void refreshWebPage(String url) {
        webView.setWebViewClient(new WebViewClient() {
            // set by onReceivedError, so the page-finished callback that follows keeps the error shown
            private boolean failed;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new load hides the page and any earlier error, and shows only the progress
                // bar.
                failed = false;
                progressBar.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                failed = true;
                progressBar.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // If an error arrived first, finishing leaves the error panel up instead of
                // showing a broken page; a clean load shows the page and hides the spinner.
                if (failed) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                // Returning true makes the WebView leave every key event to the activity instead
                // of handling it for the page.
                return true;
            }
        });

        // then load the url
        webView.loadUrl(url);
    }

    /**
     * The request runs on the io scheduler, and its callbacks arrive on the main thread, so they
     * can update modelItem and the toolbar directly.
     */
    private void fetchModelDetails() {
        Observable<ModelDetailsResponse> models = HyundaiApp.getInstance().getModelService().fetchModelById(modelId);

        models.timeout(1000L, TimeUnit.MILLISECONDS);

        subscription = models
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ModelDetailsResponse>() {
                    @Override
                    public void onStart() {
                        DebugLog.i(TAG, "onPreLoadingModel by id=" + modelId);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Failures are only logged; the page and the locally stored model stay as
                        // they are.
                        DebugLog.e(TAG, "onFailureLoadingModel by id=" + modelId, error);
                    }

                    @Override
                    public void onNext(ModelDetailsResponse response) {

                        DebugLog.i(TAG, "onSuccessLoadingModel by id=" + modelId);
                        DebugLog.d(TAG, response.getModel().toString());

                        // All six sections must be present in the response, because each one is
                        // used below without a null check.
                        ModelDetailItem presentation = response.getModel().getPresentation();
                        ModelDetailItem inside = response.getModel().getInside();
                        ModelDetailItem outside = response.getModel().getOutside();
                        ModelDetailItem motorization = response.getModel().getMotorization();
                        ModelDetailItem specifications = response.getModel().getSpecifications();
                        ModelDetailItem gallery = response.getModel().getGallery();

                        // Tags each section with its kind before it is stored and attached.
                        presentation.setType(Enums.ModelDetailsType.PRESENTATION);
                        inside.setType(Enums.ModelDetailsType.INSIDE);
                        outside.setType(Enums.ModelDetailsType.OUTSIDE);
                        motorization.setType(Enums.ModelDetailsType.MOTORIZATION);
                        specifications.setType(Enums.ModelDetailsType.SPECIFICATIONS);
                        gallery.setType(Enums.ModelDetailsType.GALLERY);

                        //Fix for photos with [null]
                        if (presentation.getPhotos() != null && presentation.getPhotos().length == 1 && presentation.getPhotos()[0] == null) {
                            presentation.setPhotos(null);
                        }
                        if (inside.getPhotos() != null && inside.getPhotos().length == 1 && inside.getPhotos()[0] == null) {
                            inside.setPhotos(null);
                        }
                        if (outside.getPhotos() != null && outside.getPhotos().length == 1 && outside.getPhotos()[0] == null) {
                            outside.setPhotos(null);
                        }
                        if (motorization.getPhotos() != null && motorization.getPhotos().length == 1 && motorization.getPhotos()[0] == null) {
                            motorization.setPhotos(null);
                        }
                        if (specifications.getPhotos() != null && specifications.getPhotos().length == 1 && specifications.getPhotos()[0] == null) {
                            specifications.setPhotos(null);
                        }
                        if (gallery.getPhotos() != null && gallery.getPhotos().length == 1 && gallery.getPhotos()[0] == null) {
                            gallery.setPhotos(null);
                        }

                        // Existing rows for this model are removed first, so a repeated fetch
                        // replaces the six sections instead of adding a second set.
                        DetailRepository.getInstance(HyundaiApp.getInstance()).deleteByModelId(modelId);

                        // create returns the new row id, which is copied back onto each section
                        // below so the in-memory sections match the stored rows.
                        int presentationId = DetailRepository.getInstance(HyundaiApp.getInstance()).create(presentation, modelId);
                        int insideId = DetailRepository.getInstance(HyundaiApp.getInstance()).create(inside, modelId);
                        int outsideId = DetailRepository.getInstance(HyundaiApp.getInstance()).create(outside, modelId);
                        int motorizationId = DetailRepository.getInstance(HyundaiApp.getInstance()).create(motorization, modelId);
                        int specificationsId = DetailRepository.getInstance(HyundaiApp.getInstance()).create(specifications, modelId);
                        int galleryId = DetailRepository.getInstance(HyundaiApp.getInstance()).create(gallery, modelId);

                        presentation.setId(presentationId);
                        inside.setId(insideId);
                        outside.setId(outsideId);
                        motorization.setId(motorizationId);
                        specifications.setId(specificationsId);
                        gallery.setId(galleryId);

                        // The fresh sections are attached to the model found in onCreate; the
                        // response model is used as a whole only when there is no such model.
                        if (modelItem != null) {
                            modelItem.setPresentation(presentation);
                            modelItem.setInside(inside);
                            modelItem.setOutside(outside);
                            modelItem.setMotorization(motorization);
                            modelItem.setSpecifications(specifications);
                            modelItem.setGallery(gallery);
                        } else {
                            modelItem = response.getModel();
                        }

                        // Rebuilds the title now that the model holds its new details.
                        setupActionBar();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops a late response from touching the repository and views after
        // destroy; the check covers screens where no fetch was started.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void manageBackClick() {

        if (isComingFromDeepLink) {

            // A deep-link launch has no earlier screen in its task, so the manifest parent and its
            // ancestors are started as a new back stack.
            Intent upIntent = NavUtils.getParentActivityIntent(this);

            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(upIntent)
                    .startActivities();
        } else {
            finish();
        }
    }


    /*************************************************************************************************/
    /********************* O V E R R I D E S  M E T H O D S ******************************************/
    /*************************************************************************************************/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow takes the same path as the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                manageBackClick();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called; manageBackClick alone decides whether to finish or rebuild the
        // stack.
        manageBackClick();
    }

    @Override
    protected boolean isAllOperationsDone() {
        // Reports all work as done at once, so the parent's splash stays only for its minimum
        // time.
        return true;
    }

    @Override
    protected void onShowSplashScreen() {

    }

    @Override
    protected void onHideSplashScreen() {

    }
}
