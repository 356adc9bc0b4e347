/*
 * Tablet screen for one car model, with a vertical model list beside a tabbed pager of model
 * details and a header photo pager above. onCreate wires the views and adapters once, then reloads
 * the details. The loading hooks and model-list clicks feed back into updateUI, which rebuilds the
 * tabs, switches between content and error layout, and resizes the app bar. The selected tab
 * (currentPosition) decides which detail's photos fill the header. A Handler loop advances those
 * photos every ANIM_DURATION: it starts on resume, stops on pause and restarts from any photo the
 * user swipes to.
 */
package tn.com.hyundai.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import tn.com.hyundai.R;
import tn.com.hyundai.adapter.HeaderDetailPhotosAdapter;
import tn.com.hyundai.adapter.ModelDetailsAdapter;
import tn.com.hyundai.adapter.ModelsAdapter;
import tn.com.hyundai.data.model.ModelDetailItem;
import tn.com.hyundai.data.model.ModelItem;
import tn.com.hyundai.fragment.VersionsDialogFragment;
import tn.com.hyundai.util.DebugLog;
import tn.com.hyundai.util.FontCache;
import tn.com.hyundai.util.Utils;

public class TabletModelDetailsActivity extends BaseModelDetailsActivity implements ViewPager.OnPageChangeListener,
        ModelsAdapter.ModelsListViewListener {

    private static final String TAG = TabletModelDetailsActivity.class.getSimpleName();

    /**
     * Handler message codes: ANIMATE_PHOTOS advances the header one step, while
     * PAUSE_ANIMATE_PHOTOS and RESUME_ANIMATE_PHOTOS stop or restart the loop.
     */
    private static final int ANIMATE_PHOTOS = 0;

    /**
     * Milliseconds between header photo changes, also used as the delay before the loop restarts
     * in onResume.
     */
    private static final int ANIM_DURATION = 2000;

    private static final int PAUSE_ANIMATE_PHOTOS = 1;

    private static final int RESUME_ANIMATE_PHOTOS = 2;

    private AppBarLayout appBarLayout;

    private FragmentManager fragmentManager;

    private HeaderDetailPhotosAdapter headerDetailPhotosAdapter;

    private ViewPager headerPhotosViewPager;

    private MenuItem brochureMenuItem;

    /**
     * Index of the selected details tab; it picks the detail whose photos the header shows and
     * whose item a header click opens.
     */
    private int currentPosition = 0;

    /**
     * Index of the header photo being shown, written by the header pager listener and by each
     * handler message that carries a position.
     */
    private int currentHeaderDetailsPosition = 0;

    private MenuItem flyerMenuItem;

    private View errorLayout;

    private TextView errorTextView;

    private ModelDetailsAdapter modelDetailsAdapter;

    private ModelsAdapter modelsAdapter;

    private ProgressBar progressBar;

    private TabLayout tabLayout;

    private Toolbar toolbar;

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentManager = getSupportFragmentManager();

        initViews();

        setupActionBar();

        updateUI();

        refreshModelDetails();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Delayed so the first photo change after returning waits a full interval; RESUME also
        // removes any pending pause message.
        photosAnimationHandler.sendEmptyMessageDelayed(RESUME_ANIMATE_PHOTOS, ANIM_DURATION);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Sent without delay so pending ANIMATE and RESUME messages are removed as the activity
        // leaves the foreground.
        photosAnimationHandler.sendEmptyMessage(PAUSE_ANIMATE_PHOTOS);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.model_details, menu);

        // Each field keeps the item of the id assigned here: updateMenuItemsVisibility shows the
        // action_brochure_view item by the model's brochure and the action_flyer_view item by its
        // flyer.
        this.flyerMenuItem = menu.findItem(R.id.action_brochure_view);
        this.brochureMenuItem = menu.findItem(R.id.action_flyer_view);

        // The menu can be created before or after a load finishes, so visibility is set here as
        // well as in the load hooks, and whichever runs last decides.
        updateMenuItemsVisibility();

        return true;
    }

    @Override
    public void onModelItemClicked(ModelItem modelItem, int position) {
        DebugLog.i(TAG, "onModelItemClicked");

        // The list highlight moves to the tapped model before the reload, so the list shows the
        // choice even if loading then fails.
        this.modelsAdapter.setSelectedModelId(modelItem.getId());
        this.modelsAdapter.notifyDataSetChanged();

        setModelItem(modelItem);
        setModelId(modelItem.getId());

        refreshModelDetails();
    }

    @Override
    public void onModelItemAvailabilityClicked(final ModelItem modelItem, int position) {
        DebugLog.i(TAG, "onModelItemAvailabilityClicked");

        VersionsDialogFragment fragment = VersionsDialogFragment.newInstance(modelItem.getId());

        // Logs the availability check when the dialog appears, and logs the models screen view
        // again when it is dismissed.
        fragment.setVisibilityChangeListener(new VersionsDialogFragment.VisibilityChangeListener() {

            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    Utils.logModelAvailabilityCheckEvent(modelItem.getTitle());
                } else {
                    Utils.logContentViewEvent(getString(R.string.tag_models_screen));
                }
            }
        });

        fragment.show(getSupportFragmentManager(), VersionsDialogFragment.class.getSimpleName());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // ignore event
    }

    @Override
    public void onPageSelected(int position) {
        // Stored before refreshing the header, because updateHeaderSlideshow reads
        // currentPosition.
        this.currentPosition = position;

        updateHeaderSlideshow();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // ignore event
    }

    @Override
    protected void onStartLoadingModel() {
        // While loading, progress replaces any earlier error, and the pager keeps whatever
        // visibility it had.
        this.progressBar.setVisibility(View.VISIBLE);
        this.errorLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onSuccessLoadingModel() {
        this.progressBar.setVisibility(View.INVISIBLE);
        this.viewPager.setVisibility(View.VISIBLE);

        // Re-run after a successful load so the toolbar title uses the loaded model's name.
        setupActionBar();

        updateUI();

        updateMenuItemsVisibility();
    }

    @Override
    protected void onFailureLoadingModel() {
        this.progressBar.setVisibility(View.INVISIBLE);

        this.tabLayout.setVisibility(View.GONE);
        this.viewPager.setVisibility(View.GONE);

        this.errorLayout.setVisibility(View.VISIBLE);
        this.errorTextView.setText(getString(R.string.error_loading));

        // A zero height collapses the header area so the error layout takes the screen.
        this.appBarLayout.getLayoutParams().height = 0;

        updateMenuItemsVisibility();

        // With no detail tabs, updateUI sees that error_loading is already shown and keeps it
        // instead of writing the empty-data message.
        updateUI();
    }

    /**
     * Loads the layout and the toolbar here; the remaining views are wired by the orientation
     * setup below.
     */
    private void initViews() {
        setContentView(R.layout.activity_model_details);

        setTranslucentWindow(true, true);

        this.appBarLayout = this.findViewById(R.id.appBarLayout);

        this.toolbar = findViewById(R.id.toolbar);

        ViewCompat.setOnApplyWindowInsetsListener(this.toolbar, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                // Inset the toolbar down by the status bar height
                view.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);

                // Pass any insets to the view behind
                return insets.consumeSystemWindowInsets();
            }
        });

        // Both orientations wire the same views, adapters and listeners, which other methods
        // dereference.
        if (Utils.isLandscape(this)) {
            setupViewsForLandscapeMode();
        } else {
            setupViewsForPortraitMode();
        }
    }

    private void setupActionBar() {
        if (this.toolbar == null) {
            return;
        }

        setSupportActionBar(this.toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            String toolbarTitle;

            // Falls back to the hyundai_word string when no model or model title is known.
            if (getModelItem() != null && getModelItem().getTitle() != null) {
                toolbarTitle = getString(R.string.actionbar_model_title, getModelItem().getTitle());
            } else {
                toolbarTitle = getString(R.string.hyundai_word);
            }

            TextView toolbarTitleTextView = findViewById(R.id.toolbarTitleTextView);
            if (toolbarTitleTextView != null) {
                toolbarTitleTextView.setTypeface(FontCache.getBoldFont());
                toolbarTitleTextView.setText(toolbarTitle);
                // The custom title view replaces the built-in title, which is hidden so the title
                // does not appear twice.
                actionBar.setDisplayShowTitleEnabled(false);
            } else {
                actionBar.setTitle(toolbarTitle);
            }

            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    private void setupViewsForLandscapeMode() {
        // activity
        this.headerPhotosViewPager = findViewById(R.id.headerPhotosViewPager);
        this.tabLayout = findViewById(R.id.tabLayout);
        this.viewPager = findViewById(R.id.viewPager);
        this.progressBar = findViewById(R.id.progressBar);
        this.errorLayout = findViewById(R.id.errorLayout);
        this.errorTextView = findViewById(R.id.errorTextView);

        // error layout
        Button refreshButton = findViewById(R.id.refreshButton);

        // modelsRecyclerView
        RecyclerView recyclerView = findViewById(R.id.modelsRecyclerView);

        // style
        this.errorTextView.setTypeface(FontCache.getLightFont());
        refreshButton.setTypeface(FontCache.getLightFont());

        // listeners
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshModelDetails();
            }
        });

        // Cancels the pager's horizontal slide and cross-fades instead: a translationX of width
        // times -position keeps each page in place, and alpha is 1 - |position|, e.g. position
        // 0.25 gives alpha 0.75; pages more than one step away are fully transparent.
        this.headerPhotosViewPager.setPageTransformer(true, new ViewPager.PageTransformer() {

            @Override
            public void transformPage(View page, float position) {

                page.setTranslationX(page.getWidth() * -position);

                if (position < -1 || position > 1) {
                    page.setAlpha(0);
                } else {
                    page.setAlpha(1 - Math.abs(position));
                }
            }
        });

        this.headerPhotosViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                TabletModelDetailsActivity.this.currentHeaderDetailsPosition = position;

                // A user swipe restarts the timer from the chosen photo: RESUME clears queued
                // steps, and obj carries the position into the handler.
                Message message = new Message();
                message.what = RESUME_ANIMATE_PHOTOS;
                message.obj = position;

                photosAnimationHandler.sendMessage(message);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // nothing to do
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // nothing to do
            }
        });

        this.headerDetailPhotosAdapter = new HeaderDetailPhotosAdapter(this);
        this.headerDetailPhotosAdapter.setClickListener(new HeaderDetailPhotosAdapter.HeaderDetailsItemClickListener() {
            @Override
            public void onHeaderDetailsItemClicked(int position) {
                DebugLog.i(TAG, String.format("onHeaderDetailsItemClicked, position=%s", position));

                // The detail comes from the selected tab, not from the header; the header position
                // is only passed on as the photo index.
                ModelDetailItem modelDetailItem = TabletModelDetailsActivity.this.modelDetailsAdapter
                        .getDetailItem(TabletModelDetailsActivity.this.currentPosition);

                switch (modelDetailItem.getType()) {
                    case GALLERY:
                        // Gallery details are handled by a local broadcast with this action; any
                        // other detail type opens the full-screen preview at the clicked photo.
                        Intent intent = new Intent();
                        intent.setAction("tn.com.hyundai.PHOTO_PREVIEW_RECEIVER");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        break;
                    default:
                        Intent previewIntent = new Intent(TabletModelDetailsActivity.this,
                                ModelPhotosPreviewActivity.class);

                        previewIntent.putExtra(ModelPhotosPreviewActivity.MODEL_ID, getModelId());
                        previewIntent.putExtra(ModelPhotosPreviewActivity.MODEL_DETAIL_ID, modelDetailItem.getId());
                        previewIntent.putExtra("PHOTO_CURRENT_POSITION", position);

                        startActivity(previewIntent);
                        break;
                }

            }
        });

        this.headerPhotosViewPager.setAdapter(this.headerDetailPhotosAdapter);

        // viewPager
        this.modelDetailsAdapter = new ModelDetailsAdapter(this.fragmentManager);

        this.viewPager.addOnPageChangeListener(this);
        this.viewPager.setAdapter(this.modelDetailsAdapter);

        // Tabs follow the pager, so selecting a tab fires onPageSelected in this activity.
        this.tabLayout.setupWithViewPager(this.viewPager);

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());

        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setReverseLayout(false);

        recyclerView.setLayoutManager(layoutManager);

        // Scrolls the list to the first model whose id matches getModelId; with no match the list
        // stays at the top. Each listed model's id must be non-null for equals.
        for (int i = 0; i < getModels().size(); i++) {
            ModelItem modelItem = getModels().get(i);

            if (modelItem.getId().equals(getModelId())) {
                layoutManager.scrollToPosition(i);
                break;
            }
        }

        this.modelsAdapter = new ModelsAdapter(recyclerView.getContext(), getModels());
        this.modelsAdapter.setModelsListViewListener(TabletModelDetailsActivity.this);
        // The selected id decides which row is highlighted; onModelItemClicked changes it later.
        this.modelsAdapter.setSelectedModelId(getModelId());

        recyclerView.setAdapter(this.modelsAdapter);
    }

    private void setupViewsForPortraitMode() {
        // the tablet layout holds the same views in portrait, e.g. in split screen
        setupViewsForLandscapeMode();
    }

    private void updateUI() {
        // The adapter gets the current model first, because the slideshow and the tab loop below
        // read its count and items.
        this.modelDetailsAdapter.setModelItem(getModelItem());

        updateHeaderSlideshow();

        this.tabLayout.removeAllTabs();

        for (int i = 0; i < this.modelDetailsAdapter.getCount(); i++) {
            this.tabLayout.newTab();
        }

        // Tabs are rebuilt from the adapter, each one with its custom view and title.
        for (int i = 0; i < this.modelDetailsAdapter.getCount(); i++) {
            this.tabLayout.addTab(this.tabLayout.newTab().setCustomView(this.modelDetailsAdapter.getTabView(i))
                    .setText(this.modelDetailsAdapter.getTabTitle(i)));
        }

        // No tabs means nothing to show: the empty-data message is written unless the load-failure
        // message is already visible, so error_loading is not overwritten here.
        if (this.modelDetailsAdapter.getCount() == 0) {
            if (this.errorLayout.getVisibility() != View.VISIBLE
                    || !TextUtils.equals(this.errorTextView.getText(), getString(R.string.error_loading))) {
                this.tabLayout.setVisibility(View.GONE);
                this.viewPager.setVisibility(View.GONE);

                this.errorLayout.setVisibility(View.VISIBLE);
                this.errorTextView.setText(getString(R.string.message_empty_data));

                this.appBarLayout.getLayoutParams().height = 0;
            }
        } else {
            this.tabLayout.setVisibility(View.VISIBLE);
            this.viewPager.setVisibility(View.VISIBLE);

            this.errorLayout.setVisibility(View.GONE);

            // Restores the header height that a failure or an empty state had set to zero.
            this.appBarLayout.getLayoutParams().height = this.getResources()
                    .getDimensionPixelSize(R.dimen.appbar_height);
        }
    }

    private void updateHeaderSlideshow() {
        // A missing detail, type or photo list clears the header, so the previous detail's photos
        // don't linger.
        ModelDetailItem modelDetailItem = this.modelDetailsAdapter.getDetailItem(this.currentPosition);
        if (modelDetailItem == null || modelDetailItem.getType() == null || modelDetailItem.getPhotos() == null
                || modelDetailItem.getPhotos().length == 0) {
            this.headerDetailPhotosAdapter.clearPhotos();

            return;
        }

        // update photos
        switch (modelDetailItem.getType()) {
            case GALLERY:
                // A gallery detail shows only its first photo in the header.
                this.headerDetailPhotosAdapter.setPhoto(modelDetailItem.getPhotos()[0]);
                break;
            case PRESENTATION:
            case INSIDE:
            case OUTSIDE:
            case MOTORIZATION:
            case SPECIFICATIONS:
                // Details with content cycle through all their photos; without content only the
                // first photo is shown.
                if (modelDetailItem.getContent() != null) {
                    this.headerDetailPhotosAdapter.setPhotos(modelDetailItem.getPhotos());

                    // Rewinds to the first photo whenever the photo set is replaced.
                    this.headerPhotosViewPager.setCurrentItem(0, true);

                    if (modelDetailItem.getPhotos() != null && modelDetailItem.getPhotos().length > 1) {
                        // Keeps every photo page attached, e.g. 4 photos give a limit of 3, so the
                        // pager's child count matches the photo count used by the slideshow wrap.
                        this.headerPhotosViewPager.setOffscreenPageLimit(modelDetailItem.getPhotos().length - 1);
                    }
                } else {
                    this.headerDetailPhotosAdapter.setPhoto(modelDetailItem.getPhotos()[0]);
                }
                break;
        }
    }

    /**
     * Drives the header slideshow: RESUME and ANIMATE both call animatePhotosToPosition, which
     * shows a photo and queues the next ANIMATE. This forms a loop that ends on PAUSE, is reset by
     * RESUME and stops once the activity is destroyed.
     */
    private Handler photosAnimationHandler = new Handler() {
        boolean isPaused = false;

        @Override
        public void handleMessage(Message message) {
            // Once the activity is gone nothing new is queued after this return, so the loop dies
            // out.
            if (isActivityDestroyed()) {
                return;
            }

            // When a message carries obj, it is the position to show and replaces the stored one.
            if (message.obj != null) {
                TabletModelDetailsActivity.this.currentHeaderDetailsPosition = (int) message.obj;
            }

            switch (message.what) {
                case ANIMATE_PHOTOS:
                    animatePhotosToPosition(TabletModelDetailsActivity.this.currentHeaderDetailsPosition);
                    break;
                case PAUSE_ANIMATE_PHOTOS:
                    isPaused = true;

                    // Removing the queued steps is what actually stops the slideshow.
                    photosAnimationHandler.removeMessages(ANIMATE_PHOTOS);
                    photosAnimationHandler.removeMessages(RESUME_ANIMATE_PHOTOS);
                    break;
                case RESUME_ANIMATE_PHOTOS:
                    isPaused = false;

                    // The old chain is cleared before a new step is queued, so only one ANIMATE
                    // chain stays pending.
                    photosAnimationHandler.removeMessages(ANIMATE_PHOTOS);
                    photosAnimationHandler.removeMessages(PAUSE_ANIMATE_PHOTOS);

                    animatePhotosToPosition(TabletModelDetailsActivity.this.currentHeaderDetailsPosition);
                    break;
            }
        }

        private void animatePhotosToPosition(int pos) {
            // While the header pager is missing (it is looked up in onCreate), the loop keeps
            // ticking from position 0 so it starts once a pager exists.
            if (TabletModelDetailsActivity.this.headerPhotosViewPager == null) {
                Message message = new Message();
                message.what = ANIMATE_PHOTOS;
                message.obj = 0;

                photosAnimationHandler.sendMessageDelayed(message, ANIM_DURATION);

                return;
            }

            // The jump back to photo 0 is instant; all other steps are animated.
            TabletModelDetailsActivity.this.headerPhotosViewPager.setCurrentItem(pos, pos == 0 ? false : true);

            Message message = new Message();
            message.what = ANIMATE_PHOTOS;
            // The next position wraps to 0 at the pager's child count: with 3 children, 0 goes to
            // 1, 1 goes to 2, and 2 goes back to 0.
            message.obj = pos + 1 < TabletModelDetailsActivity.this.headerPhotosViewPager.getChildCount() ? pos + 1 : 0;

            photosAnimationHandler.sendMessageDelayed(message, ANIM_DURATION);
        }
    };

    private void updateMenuItemsVisibility() {
        // Both items are hidden while the error layout shows or no model is loaded; otherwise each
        // needs its own document string to be non-empty.
        if (this.flyerMenuItem != null) {
            this.flyerMenuItem.setVisible(errorLayout.getVisibility() != View.VISIBLE && getModelItem() != null
                    && getModelItem().getBrochure() != null && getModelItem().getBrochure().length() > 0);
        }
        if (this.brochureMenuItem != null) {
            this.brochureMenuItem.setVisible(errorLayout.getVisibility() == View.VISIBLE || getModelItem() == null
                    || getModelItem().getFlyer() == null || getModelItem().getFlyer().length() <= 0 ? false : true);
        }
    }
}
