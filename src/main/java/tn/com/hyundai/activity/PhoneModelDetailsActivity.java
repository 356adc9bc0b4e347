/*
 * Shows a car model's details on a phone as a tab strip and pager of category pages, below a
 * header photo slideshow that crossfades by itself. The loading overrides switch between the
 * progress, error and content views, then rebuild the tabs, header and menu through updateUI and
 * updateMenuItemsVisibility. Selecting a category page stores currentPosition and reloads the
 * header photos for that category. A Handler runs the slideshow with delayed messages it posts to
 * itself; onPause stops it and onResume starts it again. Tapping a header photo either sends a
 * local broadcast (gallery category) or opens the photo preview screen.
 */
package tn.com.hyundai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import tn.com.hyundai.R;
import tn.com.hyundai.adapter.HeaderDetailPhotosAdapter;
import tn.com.hyundai.adapter.ModelDetailsAdapter;
import tn.com.hyundai.data.model.ModelDetailItem;
import tn.com.hyundai.util.DebugLog;
import tn.com.hyundai.util.FontCache;
import tn.com.hyundai.util.Utils;

public class PhoneModelDetailsActivity extends BaseModelDetailsActivity implements ViewPager.OnPageChangeListener {

    private static final String TAG = PhoneModelDetailsActivity.class.getSimpleName();

    // events
    private final static int ANIMATE_PHOTOS = 0;
    private final static int PAUSE_ANIMATE_PHOTOS = 1;
    private final static int RESUME_ANIMATE_PHOTOS = 2;
    /**
     * Delay in milliseconds between slideshow steps, and before the first step after onResume.
     */
    private static final int ANIM_DURATION = 2000;

    private MenuItem flyerMenuItem;
    private MenuItem brochureMenuItem;

    private ProgressBar progressBar;
    private View errorLayout;
    private TextView errorTextView;
    private ViewPager headerPhotosViewPager;
    private HeaderDetailPhotosAdapter headerDetailPhotosAdapter;

    /*
     * current selected tab in the viewPager
     */
    private int currentPosition = 0;

    /*
     * current selected tab in the header
     */
    private int currentHeaderDetailsPosition = 0;

    private ModelDetailsAdapter modelDetailsAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private AppBarLayout mAppBarLayout;
    private Toolbar mToolBar;

    /**
     * Runs the header slideshow on the main thread: each ANIMATE_PHOTOS step shows one slide and
     * posts the next step ANIM_DURATION later, so only one chain of steps should be queued at a
     * time.
     */
    private Handler photosAnimationHandler = new Handler() {
        boolean isPaused = false;

        @Override
        public void handleMessage(Message msg) {

            // Drops late messages once the activity is gone, so the chain stops and no view is
            // touched.
            if (isActivityDestroyed())
                return;

            // The slide index travels as an Integer in obj; messages without one, such as those
            // from onResume and onPause, reuse the last stored index.
            if (msg.obj != null)
                currentHeaderDetailsPosition = (int) msg.obj;

            switch (msg.what) {

                case PAUSE_ANIMATE_PHOTOS:
                    isPaused = true;
                    // Removing the queued steps is what actually halts the slideshow, because
                    // every step posts the next one.
                    photosAnimationHandler.removeMessages(ANIMATE_PHOTOS);
                    photosAnimationHandler.removeMessages(RESUME_ANIMATE_PHOTOS);

                    break;

                // No break: after clearing queued messages, a resume falls through and shows the
                // current slide at once, restarting the chain.
                case RESUME_ANIMATE_PHOTOS:
                    isPaused = false;
                    photosAnimationHandler.removeMessages(ANIMATE_PHOTOS);
                    photosAnimationHandler.removeMessages(PAUSE_ANIMATE_PHOTOS);

                case ANIMATE_PHOTOS:
                    animatePhotosToPosition(currentHeaderDetailsPosition);
                    break;

            }
        }


        // Shows the given slide and schedules the following one, wrapping to the first slide after
        // the last.
        private void animatePhotosToPosition(int currentPhotoPosition) {

            // Before the pager exists, retries later from slide 0 instead of stopping the chain.
            if (headerPhotosViewPager == null) {
                Message message = new Message();
                message.what = ANIMATE_PHOTOS;
                message.obj = 0;
                photosAnimationHandler.sendMessageDelayed(message, ANIM_DURATION);
                return;
            }

            // Smooth scrolling is used for forward steps only; returning to slide 0 jumps straight
            // there.
            headerPhotosViewPager.setCurrentItem(currentPhotoPosition, currentPhotoPosition != 0);

            Message message = new Message();
            message.what = ANIMATE_PHOTOS;

            // Example: with 3 child pages, slide 0 gives next 1, and slide 2 gives 3, which is not
            // below 3, so next is 0.
            int nextPosition = ((currentPhotoPosition + 1) < headerPhotosViewPager.getChildCount()) ? (currentPhotoPosition + 1) : 0;

            message.obj = nextPosition;

            photosAnimationHandler.sendMessageDelayed(message, ANIM_DURATION);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // allow drawing underneath status bar
        setTranslucentWindow(true, false);

        setContentView(R.layout.activity_model_details);
        setupViewsForPortraitMode();
        setupActionBar();

        // modelDetailsAdapter and the tab, error and header views used by updateUI are created in
        // setupViewsForPortraitMode, so that call must come first.
        updateUI();
        refreshModelDetails();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Waits one interval before restarting; a pause arriving before then removes this pending
        // resume.
        photosAnimationHandler.sendEmptyMessageDelayed(RESUME_ANIMATE_PHOTOS, ANIM_DURATION);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Sent without delay, so the pause is handled before any step still queued for the paused
        // screen.
        photosAnimationHandler.sendEmptyMessage(PAUSE_ANIMATE_PHOTOS);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.model_details, menu);

        flyerMenuItem = menu.findItem(R.id.action_brochure_view);
        brochureMenuItem = menu.findItem(R.id.action_flyer_view);

        // The menu can be created after loading has finished, so visibility is applied here as
        // well as in the loading callbacks.
        updateMenuItemsVisibility();

        return true;
    }

    /**
     * Also called after a successful load, so the title is rebuilt from the model item once it is
     * available.
     */
    private void setupActionBar() {
        mToolBar = findViewById(R.id.toolbar);
        if (mToolBar == null) {
            return;
        }
        // Runs once, after the first layout, then removes itself; it makes the toolbar tall enough
        // for the action bar plus the tab strip.
        mToolBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mToolBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mToolBar.getLayoutParams().height = Utils.getActionBarHeight(PhoneModelDetailsActivity.this) + getResources().
                        getDimensionPixelSize(R.dimen.model_details_tablayout_height);

                mToolBar.requestLayout();
            }
        });
        setSupportActionBar(mToolBar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            String title;

            // Falls back to a generic title while the model item or its title is missing.
            if (getModelItem() != null && getModelItem().getTitle() != null) {
                title = getString(R.string.actionbar_model_title, getModelItem().getTitle());
            } else {
                title = getString(R.string.hyundai_word);
            }

            TextView centeredTitleTextView = findViewById(R.id.toolbarTitleTextView);

            // With a custom centred title view, the built-in title is hidden so the text is not
            // shown twice.
            if (centeredTitleTextView != null) {
                centeredTitleTextView.setTypeface(FontCache.getBoldFont());
                centeredTitleTextView.setText(title);
                actionBar.setDisplayShowTitleEnabled(false);
            } else {
                actionBar.setTitle(title);
            }

            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    private void setupViewsForPortraitMode() {

        mAppBarLayout = findViewById(R.id.appBarLayout);

        headerPhotosViewPager = findViewById(R.id.headerPhotosViewPager);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        progressBar = findViewById(R.id.progressBar);
        errorLayout = findViewById(R.id.errorLayout);

        errorTextView = findViewById(R.id.errorTextView);
        Button refreshButton = findViewById(R.id.refreshButton);
        errorTextView.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        errorTextView.setTypeface(FontCache.getLightFont());
        refreshButton.setTypeface(FontCache.getLightFont());
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshModelDetails();
            }
        });
        // The window draws under the status bar, so the app bar is padded by the top inset;
        // consuming the insets keeps child views from padding again.
        ViewCompat.setOnApplyWindowInsetsListener(mAppBarLayout, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                v.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
                return insets.consumeSystemWindowInsets();
            }
        });

        // setup ViewPager for header images
        headerPhotosViewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {

                // Counteract the default slide transition
                page.setTranslationX(page.getWidth() * -position);

                // But Also Fade the page relative to its distance from center
                if (position < -1.0f || position > 1.0f) {
                    page.setAlpha(0.0f);
                } else {
                    // Example: a page a quarter of the way off centre (position 0.25) gets alpha
                    // 0.75, so neighbouring slides crossfade in place.
                    page.setAlpha(1 - Math.abs(position));
                }

            }
        });
        headerPhotosViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A manual swipe is sent as a resume with the new index, which clears queued steps
                // and restarts the interval from this slide.
                currentHeaderDetailsPosition = position;

                Message message = new Message();
                message.what = RESUME_ANIMATE_PHOTOS;
                message.obj = position;

                photosAnimationHandler.sendMessage(message);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        headerDetailPhotosAdapter = new HeaderDetailPhotosAdapter(this);
        headerDetailPhotosAdapter.setClickListener(new HeaderDetailPhotosAdapter.HeaderDetailsItemClickListener() {
            @Override
            public void onHeaderDetailsItemClicked(int position) {

                DebugLog.i(TAG, String.format("onHeaderDetailsItemClicked, position=%s", position));

                // The action depends on the selected category page, not on the tapped photo.
                ModelDetailItem detailItem = modelDetailsAdapter.getDetailItem(currentPosition);

                switch (detailItem.getType()) {
                    case GALLERY:

                        // Gallery pages get a local broadcast with no extras; other categories
                        // open the preview at the tapped photo.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("tn.com.hyundai.PHOTO_PREVIEW_RECEIVER");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);

                        break;

                    default:

                        Intent intent = new Intent(PhoneModelDetailsActivity.this, ModelPhotosPreviewActivity.class);
                        intent.putExtra(ModelPhotosPreviewActivity.MODEL_ID, getModelId());
                        intent.putExtra(ModelPhotosPreviewActivity.MODEL_DETAIL_ID, detailItem.getId());
                        intent.putExtra("PHOTO_CURRENT_POSITION", position);
                        startActivity(intent);

                        break;

                }


            }
        });
        headerPhotosViewPager.setAdapter(headerDetailPhotosAdapter);

        // setup ViewPager for model detail categories
        modelDetailsAdapter = new ModelDetailsAdapter(getSupportFragmentManager());

        // The activity listens to the category pager itself, see onPageSelected below.
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(modelDetailsAdapter);

        // Links the tab strip to the pager; updateUI later replaces the tabs with custom tab
        // views.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onStartLoadingModel() {
        progressBar.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    /*
     * (non-Javadoc)
     *
     * @see tn.com.hyundai.activity.BaseModelDetailsActivity#
     * onSuccessLoadingModel()
     */
    @Override
    protected void onSuccessLoadingModel() {
        // The error layout is not hidden here; updateUI decides that from the adapter's page
        // count.
        progressBar.setVisibility(View.INVISIBLE);
        viewPager.setVisibility(View.VISIBLE);

        setupActionBar();

        updateUI();

        updateMenuItemsVisibility();
    }

    /*
     * (non-Javadoc)
     *
     * @see tn.com.hyundai.activity.BaseModelDetailsActivity#
     * onFailureLoadingModel()
     */
    @Override
    protected void onFailureLoadingModel() {
        progressBar.setVisibility(View.INVISIBLE);
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorTextView.setText(getString(R.string.error_loading));
        // With no content to show, the app bar shrinks to status bar, action bar and tab strip
        // height.
        mAppBarLayout.getLayoutParams().height = Utils.getActionBarHeight(getApplicationContext()) +
                Utils.getStatusBarHeight(getApplicationContext()) +
                getResources().getDimensionPixelSize(R.dimen.model_details_tablayout_height);

        updateMenuItemsVisibility();

        updateUI();
    }

    /**
     * Pushes the current model item into the category adapter, then rebuilds the header photos,
     * the tabs and the error or content state from the adapter's page count.
     */
    private void updateUI() {
        /*
         * update slide show and tab layout
         */
        modelDetailsAdapter.setModelItem(getModelItem());
        updateHeaderSlideshow();

        tabLayout.removeAllTabs();
        for (int i = 0; i < modelDetailsAdapter.getCount(); i++) {
            tabLayout.newTab();
        }

        for (int i = 0; i < modelDetailsAdapter.getCount(); i++) {
            tabLayout.addTab(tabLayout
                    .newTab()
                    .setCustomView(modelDetailsAdapter.getTabView(i))
                    .setText(modelDetailsAdapter.getTabTitle(i)));
        }

        if (modelDetailsAdapter.getCount() == 0) {
            // Keeps a loading error on screen: the empty-data message is shown only if the error
            // layout is hidden or shows other text, so after onFailureLoadingModel the loading
            // error stays.
            if ((errorLayout.getVisibility() != View.VISIBLE)
                    || !getString(R.string.error_loading).equals(String.valueOf(errorTextView.getText()))) {
                errorLayout.setVisibility(View.VISIBLE);
                errorTextView.setText(getString(R.string.message_empty_data));
                mAppBarLayout.getLayoutParams().height = Utils.getActionBarHeight(this) + Utils.getStatusBarHeight(this) +
                        getResources().getDimensionPixelSize(R.dimen.model_details_tablayout_height);
            }
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            // With data, the app bar goes back to its full height, which includes the header
            // slideshow.
            mAppBarLayout.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.appbar_height);
        }
    }

    /**
     * Picks the header photos for the category page at currentPosition; an item with no type or no
     * photos clears the header.
     */
    private void updateHeaderSlideshow() {

        ModelDetailItem detailItem = modelDetailsAdapter.getDetailItem(currentPosition);

        if (detailItem == null || detailItem.getType() == null || detailItem.getPhotos() == null
                || detailItem.getPhotos().length == 0) {
            headerDetailPhotosAdapter.clearPhotos();
            return;
        }

        switch (detailItem.getType()) {
            case GALLERY:
                // The gallery category shows only its first photo in the header.
                headerDetailPhotosAdapter.setPhoto(detailItem.getPhotos()[0]);

                break;

            case PRESENTATION:
            case INSIDE:
            case OUTSIDE:
            case SPECIFICATIONS:
            case MOTORIZATION:

                if (detailItem.getContent() != null) {

                    // Categories with content show all their photos as slides, starting again from
                    // the first.
                    headerDetailPhotosAdapter.setPhotos(detailItem.getPhotos());
                    headerPhotosViewPager.setCurrentItem(0, true);

                    if (detailItem.getPhotos() != null) {

                        if (detailItem.getPhotos().length > 1) {
                            // Keeps every slide alive off screen; for example, 4 photos give a
                            // limit of 3.
                            headerPhotosViewPager.setOffscreenPageLimit(detailItem.getPhotos().length - 1);
                        }
                    }


                } else {
                    // Without content, only the first photo is shown, as for the gallery.
                    headerDetailPhotosAdapter.setPhoto(detailItem.getPhotos()[0]);

                }

            default:
                break;
        }
    }

    /*
     * update action bar menu items visibilty
     */
    private void updateMenuItemsVisibility() {

        // A menu item is shown only when no error is displayed and the model has a non-empty value
        // for it; items not yet created are skipped.
        if (flyerMenuItem != null) {
            flyerMenuItem.setVisible((errorLayout.getVisibility() != View.VISIBLE) && (getModelItem() != null)
                    && (getModelItem().getBrochure() != null) && (getModelItem().getBrochure().length() > 0));
        }

        if (brochureMenuItem != null) {

            brochureMenuItem.setVisible((errorLayout.getVisibility() == View.VISIBLE) || (getModelItem() == null)
                    || (getModelItem().getFlyer() == null) || (getModelItem().getFlyer().length() <= 0) ? false : true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stored first because updateHeaderSlideshow and header taps read the selected category
        // from currentPosition.
        currentPosition = position;
        updateHeaderSlideshow();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
