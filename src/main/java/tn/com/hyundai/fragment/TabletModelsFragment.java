/*
 * Shows a tablet screen that pages through car models: a view pager of previews, a strip of
 * thumbnail tabs, an info panel with title, citation and starting price, and a list of the model's
 * versions. The root is a bare FrameLayout that is emptied and inflated again on each
 * configuration change, so populateViewForOrientation reassigns every view field while modelItems,
 * the list shared with the preview adapter, keeps its contents. refreshData first shows models
 * read from the local repository, then replaces them with the fetched response and rewrites the
 * stored copy. updateModelsList is the only code that refills modelItems, and with it the info
 * panel, the pager and the tabs. Page changes, arrow clicks and taps on the background all go
 * through selectedItemPosition, and a tap opens the details activity for that model.
 */
package tn.com.hyundai.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import tn.com.hyundai.HyundaiApp;
import tn.com.hyundai.R;
import tn.com.hyundai.activity.TabletModelDetailsActivity;
import tn.com.hyundai.adapter.ModelVersionsAdapter;
import tn.com.hyundai.adapter.ModelsPreviewAdapter;
import tn.com.hyundai.data.http.ModelsResponse;
import tn.com.hyundai.data.model.ModelItem;
import tn.com.hyundai.data.repository.GammeRepository;
import tn.com.hyundai.data.repository.ModelRepository;
import tn.com.hyundai.data.repository.VersionRepository;
import tn.com.hyundai.util.CustomViewPager;
import tn.com.hyundai.util.DebugLog;
import tn.com.hyundai.util.FontCache;
import tn.com.hyundai.util.Utils;

/**
 * Acts as its own listener, both for preview clicks reported by the adapter and for the refresh
 * and arrow buttons.
 */
public class TabletModelsFragment extends BaseMainFragment implements ModelsPreviewAdapter.ModelPreviewItemViewListener, View.OnClickListener {

    private static final String TAG = PhoneModelsFragment.class.getSimpleName();

    private ModelsPreviewAdapter modelsPreviewAdapter;
    private ModelVersionsAdapter modelVersionsAdapter;
    private ProgressBar progressBar;
    private TabLayout thumbsTabLayout;
    private CustomViewPager modelsViewPager;
    private ViewGroup infoLayout;
    private TextView titleTextView;
    private TextView citationTextView;
    private TextView startingPriceTextView;
    private TextView startingPriceLabelTextView;
    private TextView versionsEmptyTextView;
    private View versionsLayout;
    private LinearLayout errorLayout;

    /**
     * Index of the page the pager last reported as selected; it starts at 0 and is written only in
     * onPageSelected, so the arrows and taps follow the pager's own page events.
     */
    private int selectedItemPosition = 0;
    private View modelThumbsLayout;
    private RecyclerView modelVersionsRecyclerView;
    /**
     * This same list object is handed to ModelsPreviewAdapter, so it is changed in place (clear,
     * then addAll) and never reassigned; the adapter sees the new contents once
     * notifyDataSetChanged is called.
     */
    private List<ModelItem> modelItems = new ArrayList<>();
    /**
     * Set by refreshData; each refresh overwrites it with the newest fetch, so onDestroyView can
     * only unsubscribe that one.
     */
    private Subscription modelsSubscription;

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.cars_view_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // A bare FrameLayout lets onConfigurationChanged empty it and inflate the layout for the
        // new orientation without recreating the fragment; container must be non-null because its
        // context is used here.
        ViewGroup v = new FrameLayout(container.getContext());
        // The adapter is created before populateViewForOrientation, which sets it on the freshly
        // inflated pager.
        modelsPreviewAdapter = new ModelsPreviewAdapter(container.getContext(), modelItems);
        modelsPreviewAdapter.setItemViewListener(this);
        populateViewForOrientation(inflater, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fetch starts only once the view exists, because the subscriber's onStart runs on
        // this thread during subscribe and at once touches progressBar, errorLayout and
        // infoLayout.
        refreshData();
    }

    @Override
    public void onDestroyView() {
        // The fetch's callbacks fill this view, so they end with it.
        modelsSubscription.unsubscribe();
        super.onDestroyView();
    }

    @Override
    public void onShowFragment() {
        super.onShowFragment();
        Utils.logContentViewEvent(getString(R.string.tag_models_screen));
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_models;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // getView() is the FrameLayout built in onCreateView, so the cast holds; re-inflating
        // rebinds every view field and puts the same adapter on the new pager.
        populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
        modelsPreviewAdapter.notifyDataSetChanged();
        // The new views are filled again from a copy, as updateModelsList clears modelItems first.
        updateModelsList(new ArrayList<>(modelItems));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {

        // Drops the views of the previous orientation without requesting a layout pass; the
        // inflate below adds the new ones straight away.
        viewGroup.removeAllViewsInLayout();

        // Inflating with a root attaches the layout to viewGroup and returns viewGroup itself, so
        // the lookups below search the whole new tree.
        View mainView = inflater.inflate(getContentLayout(), viewGroup);
        setupActionBar(mainView);

        final ImageButton leftArrowButton = mainView.findViewById(R.id.leftArrowButton);
        final ImageButton rightArrowButton = mainView.findViewById(R.id.rightArrowButton);
        final TextView hyundaiTitleTextView = mainView.findViewById(R.id.hyundaiTitleTextView);
        final TextView errorTextView = mainView.findViewById(R.id.errorTextView);
        final Button refreshButton = mainView.findViewById(R.id.refreshButton);
        final View backgroundView = mainView.findViewById(R.id.backgroundView);

        modelsViewPager = mainView.findViewById(R.id.modelsViewPager);
        thumbsTabLayout = mainView.findViewById(R.id.thumbsTabLayout);
        progressBar = mainView.findViewById(R.id.progressBar);
        infoLayout = mainView.findViewById(R.id.infosLayout);
        titleTextView = mainView.findViewById(R.id.titleTextView);
        citationTextView = mainView.findViewById(R.id.citationTextView);
        startingPriceTextView = mainView.findViewById(R.id.startingPriceTextView);
        startingPriceLabelTextView = mainView.findViewById(R.id.startingPriceLabelTextView);
        modelThumbsLayout = mainView.findViewById(R.id.modelThumbsLayout);

        errorLayout = mainView.findViewById(R.id.errorLayout);

        populateVersionsLayout(mainView);

        errorTextView.setTypeface(FontCache.getLightFont());
        refreshButton.setTypeface(FontCache.getLightFont());
        refreshButton.setOnClickListener(this);

        hyundaiTitleTextView.setTypeface(FontCache.getBoldFont());

        titleTextView.setTypeface(FontCache.getLightFont());
        citationTextView.setTypeface(FontCache.getLightFont());
        startingPriceTextView.setTypeface(FontCache.getLightFont());
        startingPriceLabelTextView.setTypeface(FontCache.getMediumFont());

        // Recognises a plain tap on the background and opens the details of the selected model,
        // but only when selectedItemPosition is inside modelItems; for example, before any models
        // are loaded the list is empty and the tap does nothing.
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                DebugLog.d(TAG, "onSingleTapUp");
                if(modelItems.size() > selectedItemPosition) {
                    onModelPreviewItemClicked(modelItems.get(selectedItemPosition), selectedItemPosition);
                    return false;
                }
                return true;
            }
        });

        // Every touch on the background is forwarded to the pager, so swipes on it still page the
        // models, while down and up events are also passed to the gesture detector to recognise
        // taps.
        backgroundView.setOnTouchListener(new View.OnTouchListener() {

            // Set by any ACTION_MOVE and cleared on each down or up, so in a down, move, up
            // sequence only the DOWN reaches the detector and no tap fires, while a plain down
            // then up passes both events.
            private boolean isMoving = false;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                modelsViewPager.onTouchEvent(motionEvent);
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!isMoving) {
                            gestureDetector.onTouchEvent(motionEvent);
                        }
                        isMoving = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        this.isMoving = true;
                        break;
                }
                // Returning true consumes the gesture, so the background keeps receiving the move
                // and up events that follow the down.
                return true;
            }
        });

        leftArrowButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        rightArrowButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        leftArrowButton.setOnClickListener(this);
        rightArrowButton.setOnClickListener(this);

        modelsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // True only while the user is dragging; it starts true and is updated from each scroll
            // state change.
            private boolean isScrollStateDragging = true;

            @Override
            public void onPageSelected(int position) {
                DebugLog.i(TAG, "onPageSelected= " + position);
                // The info panel is made fully opaque again and refilled for the new page, and
                // that page's thumbnail is highlighted.
                selectedItemPosition = position;
                applyAlphaOnInfosViews(1.0f);
                updateModelInfo(position);
                selectModelThumb(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While settling or idle the panel stays opaque; while dragging, an offset below
                // 0.5 becomes 1 minus the offset, so the panel fades towards the middle of a
                // swipe: 0.2 gives alpha 0.8, 0.7 stays 0.7, and 0.5 is the faintest at 0.5.
                if (!isScrollStateDragging) {
                    positionOffset = 1;
                } else if (positionOffset >= 0 && positionOffset < 0.5) {
                    positionOffset = 1 - positionOffset;
                }

                applyAlphaOnInfosViews(positionOffset);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                isScrollStateDragging = (state == ViewPager.SCROLL_STATE_DRAGGING);
            }

            private void applyAlphaOnInfosViews(float alpha) {
                infoLayout.setAlpha(alpha);
            }
        });

        // Keeps up to two pages on each side of the current one attached, so nearby previews need
        // not be rebuilt while paging.
        modelsViewPager.setOffscreenPageLimit(2);
        modelsViewPager.setScrollDurationFactor(2.0);
        modelsViewPager.setAdapter(modelsPreviewAdapter);
        // Links the tabs to the pager so that selecting a tab moves the pager and paging selects
        // the matching tab; updateModelsList later replaces the tabs with custom thumbnail views.
        thumbsTabLayout.setupWithViewPager(modelsViewPager);
    }

    private void populateVersionsLayout(View rootView) {
        versionsLayout = rootView.findViewById(R.id.versionsLayout);
        modelVersionsRecyclerView = rootView.findViewById(R.id.modelVersionsRecyclerView);
        versionsEmptyTextView = rootView.findViewById(R.id.emptyTextView);
        versionsEmptyTextView.setTypeface(FontCache.getLightFont());

        modelVersionsRecyclerView.setHasFixedSize(true);
        // A single-column vertical staggered grid, which lays the versions out as a plain vertical
        // list.
        modelVersionsRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        modelVersionsAdapter = new ModelVersionsAdapter(modelVersionsRecyclerView.getContext());
        modelVersionsRecyclerView.setAdapter(modelVersionsAdapter);
    }

    private void updateModelInfo(int modelPosition) {
        // modelPosition must be a valid index into modelItems; the model's id is also stored as
        // the app's current model id, which updateModelsList reads to bring back the same model
        // after a reload or rotation.
        final ModelItem modelItem = modelItems.get(modelPosition);
        HyundaiApp.getInstance().setCurrentModelId(modelItem.getId());
        titleTextView.setText(modelItem.getTitle());
        citationTextView.setText(modelItem.getCitation());

        // A price is shown only when present and not "0" after trimming; for example " 0 " is
        // shown as unavailable and hides the label, while "0.0" is still shown as a price.
        if (modelItem.getStartingPrice() != null && !modelItem.getStartingPrice().trim().equals("0")) {
            startingPriceTextView.setBackgroundResource(android.R.color.white);
            startingPriceTextView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            startingPriceTextView.setText(getString(R.string.starting_price_value, modelItem.getStartingPrice()));
            startingPriceLabelTextView.setVisibility(View.VISIBLE);
        } else {
            startingPriceTextView.setBackgroundResource(R.color.model_non_available);
            startingPriceTextView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            startingPriceTextView.setText(R.string.starting_price_unavailable);
            startingPriceLabelTextView.setVisibility(View.GONE);
        }

        // With no versions the adapter is cleared as well, so the previous model's versions do not
        // stay in the list behind the empty text.
        if (modelItem.getVersions() != null && modelItem.getVersions().length != 0) {
            versionsEmptyTextView.setVisibility(View.GONE);
            modelVersionsRecyclerView.setVisibility(View.VISIBLE);
            modelVersionsAdapter.setVersionItems(modelItem);
        } else {
            versionsEmptyTextView.setVisibility(View.VISIBLE);
            modelVersionsRecyclerView.setVisibility(View.GONE);
            modelVersionsAdapter.clearVersionItems();
        }
    }

    private void refreshData() {
        Observable<ModelsResponse> observable = HyundaiApp.getInstance() //
                .getModelService() //
                .fetchModels();
        observable.timeout(1000, TimeUnit.MILLISECONDS);
        // Work is subscribed on the io scheduler and observed on the main thread, so onNext,
        // onCompleted and onError can touch views directly.
        modelsSubscription = observable //
                .subscribeOn(Schedulers.io()) //
                .observeOn(AndroidSchedulers.mainThread()) //
                .subscribe(new Subscriber<ModelsResponse>() {

                    @Override
                    public void onStart() {
                        DebugLog.i(TAG, "onPreLoadingModels");
                        progressBar.setVisibility(View.VISIBLE);

                        errorLayout.setVisibility(View.GONE);
                        infoLayout.setVisibility(View.GONE);

                        // Models stored by an earlier successful fetch are shown at once while the
                        // request is pending, so the screen is filled even if the network fails.
                        final List<ModelItem> items = ModelRepository.getInstance(HyundaiApp.getInstance()).get();
                        if (items != null && items.size() > 0) {
                            infoLayout.setVisibility(View.VISIBLE);
                            updateModelsList(items);
                        }
                    }

                    @Override
                    public void onNext(ModelsResponse modelResponse) {
                        DebugLog.i(TAG, "onSuccessLoadingModels");
                        DebugLog.d(TAG, modelResponse.getModels().toString());

                        // The response replaces whatever cached models were shown from onStart.
                        updateModelsList(modelResponse.getModels());

                        // Visibility follows the adapter's count after the update, so an empty
                        // response hides the pager, thumbnails, info panel and versions.
                        if (modelsPreviewAdapter.getCount() > 0) {
                            infoLayout.setVisibility(View.VISIBLE);
                            modelThumbsLayout.setVisibility(View.VISIBLE);
                            modelsViewPager.setVisibility(View.VISIBLE);
                            versionsLayout.setVisibility(View.VISIBLE);
                        } else {
                            infoLayout.setVisibility(View.GONE);
                            modelThumbsLayout.setVisibility(View.GONE);
                            modelsViewPager.setVisibility(View.GONE);
                            versionsLayout.setVisibility(View.GONE);
                        }

                        // The stored versions, gammes and models are deleted in this order, then
                        // models are written back from modelItems, which updateModelsList has just
                        // filled from the response.
                        VersionRepository.getInstance(HyundaiApp.getInstance()).deleteAll();
                        GammeRepository.getInstance(HyundaiApp.getInstance()).deleteAll();
                        ModelRepository.getInstance(HyundaiApp.getInstance()).deleteAll();
                        ModelRepository.getInstance(HyundaiApp.getInstance()).create(modelItems);
                    }

                    @Override
                    public void onCompleted() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        DebugLog.e(TAG, "onFailureLoadingModels", throwable);
                        progressBar.setVisibility(View.INVISIBLE);
                        // The error layout appears only when nothing is on screen; if cached
                        // models are already shown, a failure only hides the progress bar.
                        if (modelsPreviewAdapter.getCount() == 0) {
                            infoLayout.setVisibility(View.GONE);
                            modelThumbsLayout.setVisibility(View.GONE);
                            modelsViewPager.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                            versionsLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Copies items into the shared list, works out which model to show from the app's current
     * model id, and rebuilds the pager, info panel and thumbnail tabs around that position.
     */
    private void updateModelsList(final List<ModelItem> items) {

        modelItems.clear();
        modelItems.addAll(items);

        /* Restore current model */
        int modelPosition = getModelPositionById(HyundaiApp.getInstance().getCurrentModelId());

        // updateModelInfo needs a valid index, so it is skipped for an empty list, in which case
        // getModelPositionById has returned 0.
        if (!modelItems.isEmpty()) {
            updateModelInfo(modelPosition);
        }
        modelsPreviewAdapter.notifyDataSetChanged();
        modelsViewPager.setCurrentItem(modelPosition);

        // Tabs are rebuilt by hand with custom thumbnail views after setupWithViewPager, one per
        // adapter page; only the current model's tab is selected, as selecting a tab moves the
        // pager to it.
        thumbsTabLayout.removeAllTabs();
        for (int i = 0; i < modelsPreviewAdapter.getCount(); i++) {
            thumbsTabLayout.newTab();
        }

        for (int i = 0; i < modelsPreviewAdapter.getCount(); i++) {
            // Each tab shows the adapter's thumbnail view for page i, and the second argument
            // selects only the tab at modelPosition.
            thumbsTabLayout.addTab(thumbsTabLayout.newTab().setCustomView(modelsPreviewAdapter.getTabView(i)), i == modelPosition);
        }

        selectModelThumb(modelPosition);
    }

    /**
     * Tints the selected thumbnail by drawing its custom view through a hardware layer whose paint
     * applies the tint colour with SRC_ATOP; every other tab's layer is removed so its tint goes
     * away, and a position outside the tab range leaves all of them untinted.
     */
    private void selectModelThumb(int modelPosition) {

        final Paint paint = new Paint();
        paint.setColorFilter(
                new PorterDuffColorFilter(
                        ContextCompat.getColor(HyundaiApp.getInstance(), R.color.model_thumb_selected_tint),
                        PorterDuff.Mode.SRC_ATOP));

        for (int i = 0; i < thumbsTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = thumbsTabLayout.getTabAt(i);
            if (tab != null) {
                final View customView = tab.getCustomView();
                if (customView != null) {
                    if (i == modelPosition) {
                        customView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
                    } else {
                        customView.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                }
            }
        }
    }

    /**
     * A null id gives 0; otherwise each item's id is compared with the app's current model id and
     * the first match is returned, and no match also gives 0, for example when the stored model is
     * absent from a new response, the first model is shown.
     */
    private int getModelPositionById(final String modelId) {
        if (modelId == null) {
            return 0;
        }
        for (int i = 0; i < modelItems.size(); i++) {
            if (modelItems.get(i).getId().equals(HyundaiApp.getInstance().getCurrentModelId())) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public void onModelPreviewItemClicked(ModelItem modelItem, int index) {
        DebugLog.i(TAG, "onModelPreviewItemClicked at position=" + index);
        showModelDetailsActivity(modelItem);
    }

    private void showModelDetailsActivity(final ModelItem modelItem) {
        // A tap can arrive after the fragment is detached, when there is no activity to start
        // from, so nothing is started then.
        if(isAdded()) {
            Intent intent = new Intent(getActivity(), TabletModelDetailsActivity.class);
            // The details activity receives only the model's id, under the "MODEL_ID" extra.
            intent.putExtra("MODEL_ID", modelItem.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refreshButton:
                // A new fetch replaces modelsSubscription and starts again with the stored models
                // and the progress bar.
                refreshData();
                break;
            case R.id.leftArrowButton:
                // The arrows wrap around: with five models, left from index 0 goes to index 4, and
                // right from index 4 goes back to 0.
                if (selectedItemPosition == 0) {
                    modelsViewPager.setCurrentItem(modelItems.size() - 1);
                } else {
                    modelsViewPager.setCurrentItem(selectedItemPosition - 1);
                }
                break;
            case R.id.rightArrowButton:
                if (selectedItemPosition == modelItems.size() - 1) {
                    modelsViewPager.setCurrentItem(0);
                } else {
                    modelsViewPager.setCurrentItem(selectedItemPosition + 1);
                }
                break;
        }
    }
}
