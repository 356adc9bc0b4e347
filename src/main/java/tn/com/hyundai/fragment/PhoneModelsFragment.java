/*
 * Shows a catalogue of car models as a swipeable pager of previews with a horizontal thumbnail
 * strip under it, plus an info panel with title, citation, starting price and an availability
 * button. Models come from a network fetch through an RxJava Observable: models cached in
 * ModelRepository are shown before the request runs, and a successful response replaces both the
 * list and the cache. The pager, the strip and the arrow buttons stay in step through
 * selectedItemPosition, which scrollThumbListToPosition keeps current. The whole content layout is
 * inflated again on each configuration change, so every view field is rebound then while the
 * adapters and modelItems are kept.
 */
package tn.com.hyundai.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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
import tn.com.hyundai.activity.PhoneModelDetailsActivity;
import tn.com.hyundai.adapter.ModelThumbsAdapter;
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
 * Acts as the click listener for thumbnails, pager previews and its own buttons, so every
 * selection path ends in this class.
 */
public class PhoneModelsFragment extends BaseMainFragment implements ModelThumbsAdapter.ModelThumbItemViewListener,
        ModelsPreviewAdapter.ModelPreviewItemViewListener, View.OnClickListener {

    private static final String TAG = PhoneModelsFragment.class.getSimpleName();

    private View modelThumbsLayout;
    private CustomViewPager modelsViewPager;
    private RecyclerView modelThumbsRecyclerView;
    private ProgressBar progressBar;
    private ViewGroup infoLayout;
    private TextView startingPriceTextView;
    private TextView startingPriceLabelTextView;
    private TextView titleTextView;
    private TextView citationTextView;
    private LinearLayout errorLayout;
    private TextView availabilityTextView;
    private ModelsPreviewAdapter modelsPreviewAdapter;
    private ModelThumbsAdapter modelThumbsAdapter;

    /**
     * Pixel width of one thumbnail; it is 0 until populateViewForOrientation derives it from the
     * screen width, and it is recomputed on each rotation.
     */
    private int itemWidth = 0;
    /**
     * Strip offset that scrollThumbListToPosition last targeted; an idle strip at this same offset
     * is not treated as a user scroll.
     */
    private long previousScrollX = 0;
    /**
     * Index into modelItems of the model shown now; the arrows, the background tap and rotation
     * read it, so it can be stale for a moment after the list is replaced.
     */
    private int selectedItemPosition = 0;
    /**
     * One tenth of the screen width, e.g. 108 px on a 1080 px wide screen, used as the pager's
     * page gap and given to the preview adapter.
     */
    private int pageMargin = 0;

    /**
     * Cleared and refilled in place, never reassigned, because this same instance is handed to the
     * preview adapter and the thumb adapter.
     */
    private List<ModelItem> modelItems = new ArrayList<>();
    private Subscription modelsSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Computed here because onCreateView, which runs later, passes it to the preview adapter's
        // constructor.
        pageMargin = (int) (Utils.getScreenDimensions(getContext()).x * 0.1F);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_models;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty frame is returned as the fragment's root so that rotation can clear it and
        // inflate the new layout into the same root view.
        FrameLayout rootView = new FrameLayout(container.getContext());

        modelsPreviewAdapter = new ModelsPreviewAdapter(container.getContext(), modelItems, pageMargin);
        // On first creation itemWidth is still 0 here; the real width is set through setItemWidth
        // at the end of populateViewForOrientation.
        modelThumbsAdapter = new ModelThumbsAdapter(container.getContext(), itemWidth, R.layout.item_model_thumb);

        modelsPreviewAdapter.setItemViewListener(this);
        modelThumbsAdapter.setItemViewListener(this);

        populateViewForOrientation(inflater, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fetch starts only once the views exist, since the subscriber's onStart writes to
        // them at once.
        refreshData();
    }

    @Override
    public void onDestroyView() {
        // The fetch's callbacks fill this view, so they end with it.
        modelsSubscription.unsubscribe();
        super.onDestroyView();
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.cars_view_title);
    }

    @Override
    public void onShowFragment() {
        super.onShowFragment();
        Utils.logContentViewEvent(getString(R.string.tag_models_screen));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // getView() is the frame from onCreateView, so the layout for the new orientation replaces
        // the old one inside it.
        populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());

        // Both adapters rebind so their items pick up the new views and the thumb width just
        // recomputed.
        modelThumbsAdapter.notifyDataSetChanged();
        modelsPreviewAdapter.notifyDataSetChanged();
        // The new info views are filled here, as no page is selected below when the new pager is
        // already on the selected page.
        if (!modelItems.isEmpty()) {
            updateModelInfo(selectedItemPosition);
        }

        //ignore events of scrolling and page selected after rotation by sleeping 200 ms before setting the current item
        modelThumbsRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                modelsViewPager.setCurrentItem(selectedItemPosition, true);
            }
        }, 200);
    }

    /**
     * Inflates the content layout into the container and binds its views and listeners.
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup container) {
        // Clears the previous orientation's layout; on the first call the frame is still empty.
        container.removeAllViewsInLayout();

        // Inflating with the container as parent attaches the layout and returns the container, so
        // the lookups below search the new tree.
        View rootView = inflater.inflate(getContentLayout(), container);

        setupActionBar(rootView);

        TextView errorTextView = rootView.findViewById(R.id.errorTextView);
        Button refreshButton = rootView.findViewById(R.id.refreshButton);
        modelsViewPager = rootView.findViewById(R.id.modelsViewPager);
        modelThumbsRecyclerView = rootView.findViewById(R.id.modelThumbsRecyclerView);
        progressBar = rootView.findViewById(R.id.progressBar);
        ImageButton leftArrowButton = rootView.findViewById(R.id.leftArrowButton);
        ImageButton rightArrowButton = rootView.findViewById(R.id.rightArrowButton);
        final View backgroundView = rootView.findViewById(R.id.backgroundView);
        infoLayout = rootView.findViewById(R.id.infosLayout);
        TextView hyundaiTitleTextView = rootView.findViewById(R.id.hyundaiTitleTextView);
        titleTextView = rootView.findViewById(R.id.titleTextView);
        citationTextView = rootView.findViewById(R.id.citationTextView);
        startingPriceTextView = rootView.findViewById(R.id.startingPriceTextView);
        startingPriceLabelTextView = rootView.findViewById(R.id.startingPriceLabelTextView);
        modelThumbsLayout = rootView.findViewById(R.id.modelThumbsLayout);
        errorLayout = rootView.findViewById(R.id.errorLayout);
        availabilityTextView = rootView.findViewById(R.id.availabilityTextView);

        errorTextView.setTypeface(FontCache.getLightFont());
        refreshButton.setTypeface(FontCache.getLightFont());
        refreshButton.setOnClickListener(this);
        availabilityTextView.setOnClickListener(this);
        hyundaiTitleTextView.setTypeface(FontCache.getBoldFont());
        titleTextView.setTypeface(FontCache.getLightFont());
        citationTextView.setTypeface(FontCache.getLightFont());
        startingPriceTextView.setTypeface(FontCache.getLightFont());
        startingPriceLabelTextView.setTypeface(FontCache.getMediumFont());
        availabilityTextView.setTypeface(FontCache.getMediumFont());

        // A single tap on the background opens the version dialog when it falls inside the
        // on-screen bounds of the visible availability view, and otherwise opens the details of
        // the selected model if that position still exists in the list.
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                DebugLog.d(TAG, "onSingleTapUp");
                Rect viewRect = new Rect();
                availabilityTextView.getGlobalVisibleRect(viewRect);

                if (availabilityTextView.getVisibility() == View.VISIBLE && viewRect.contains((int) e.getRawX(), ((int) e.getRawY()))) {
                    PhoneModelsFragment.this.onClick(availabilityTextView);

                } else if (modelItems.size() > selectedItemPosition) {
                    onModelPreviewItemClicked(modelItems.get(selectedItemPosition), selectedItemPosition);
                }
                return false;
            }
        });

        // Every touch on the background is forwarded to the pager, so swipes anywhere move pages;
        // down and up events reach the tap detector only while no move has been seen since the
        // last down or up.
        backgroundView.setOnTouchListener(new View.OnTouchListener() {
            boolean isMoving = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                try {
                    // An IllegalArgumentException from the pager is logged and dropped so the
                    // gesture carries on.
                    modelsViewPager.onTouchEvent(event);

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!isMoving) {
                                gestureDetector.onTouchEvent(event);
                            }
                            isMoving = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            isMoving = true;
                            break;
                    }

                } catch (IllegalArgumentException e) {
                    DebugLog.e(TAG, e.toString());
                }
                // Returning true keeps this listener receiving the later move and up events of the
                // gesture.
                return true;
            }
        });

        leftArrowButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        rightArrowButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        leftArrowButton.setOnClickListener(this);
        rightArrowButton.setOnClickListener(this);

        modelsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Starts true so scrolling before any state change fades like a drag.
            boolean isScrollStateDragging = true;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // While dragging, the info views fade toward the page midpoint and back: offset
                // 0.2 gives alpha 0.8, 0.5 gives 0.5, 0.7 gives 0.7; when settling or idle they
                // stay fully opaque.
                float alpha = positionOffset;

                if (!isScrollStateDragging) {
                    alpha = 1f;
                } else if (positionOffset >= 0 && positionOffset < 0.5) {
                    alpha = 1f - positionOffset;
                }

                applyAlphaOnInfosViews(alpha);
            }

            @Override
            public void onPageSelected(int position) {
                DebugLog.i(TAG, "onPageSelected= " + position);
                // Moves the strip and records selectedItemPosition before the info views are
                // refreshed for the new page.
                scrollThumbListToPosition(position);
                applyAlphaOnInfosViews(1f);

                updateModelInfo(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                isScrollStateDragging = state == ViewPager.SCROLL_STATE_DRAGGING;
            }

            private void applyAlphaOnInfosViews(float alpha) {
                infoLayout.setAlpha(alpha);
                availabilityTextView.setAlpha(alpha);
            }
        });

        // Keeps two pages on each side of the current one built.
        modelsViewPager.setOffscreenPageLimit(2);
        modelsViewPager.setScrollDurationFactor(2);
        modelsViewPager.setPageMargin(pageMargin);
        modelsViewPager.setAdapter(modelsPreviewAdapter);

        modelThumbsRecyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(modelThumbsRecyclerView.getContext(), LinearLayout.HORIZONTAL, false);
        modelThumbsRecyclerView.setLayoutManager(linearLayoutManager);

        modelThumbsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                long currentScrollX = recyclerView.computeHorizontalScrollOffset();

                // Acts only when the user leaves the strip at an offset other than the one last
                // set in code.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && currentScrollX != previousScrollX) {

                    //switchToModelThumbPosition after the scrolling is idle
                    int selectedPosition = (int) Math.ceil((currentScrollX - getResources().getDimensionPixelSize(R.dimen.model_thumbs_arrow_width) * 2.f) / itemWidth);

                    scrollThumbListToPosition(selectedPosition);
                    // Paging the pager brings its onPageSelected, which refreshes the info views
                    // for this position.
                    modelsViewPager.setCurrentItem(selectedPosition);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        modelThumbsRecyclerView.setAdapter(modelThumbsAdapter);

        //the arrows of the recycler view are taking each one a precise width which is defined in the "model_thumbs_arrow_width" dimension
        //we should take that into account when we want to calculate the size of each item in the recycler view
        int thumbListWidth = Utils.getScreenDimensions(modelThumbsRecyclerView.getContext()).x - getResources().getDimensionPixelSize(R.dimen.model_thumbs_arrow_width) * 2;
        if (!Utils.isLandscape(modelThumbsRecyclerView.getContext())) {
            itemWidth = thumbListWidth / 3;
        } else {
            itemWidth = thumbListWidth / 4;
        }

        modelThumbsAdapter.setItemWidth(itemWidth);
    }

    /**
     * Scrolls the strip so the item at itemPosition sits at offset itemWidth * itemPosition, then
     * records that as the selection and highlights the thumb.
     */
    private void scrollThumbListToPosition(int itemPosition) {
        long currentScrollX = itemWidth * itemPosition;
        long dx = currentScrollX - modelThumbsRecyclerView.computeHorizontalScrollOffset();

        // Gaps under 10 px are ignored; e.g. thumbs 333 px, position 2 targets 666, and a current
        // offset of 660 gives no scroll.
        if (Math.abs(dx) < 10) {
            dx = 0;
        }

        if (dx != 0) {
            modelThumbsRecyclerView.smoothScrollBy((int) dx, 0);
        }

        //storing the selected position so that onClick listeners can access the current model item
        //without having to define another local variable in the inline methods
        selectedItemPosition = itemPosition;
        previousScrollX = currentScrollX;
        modelThumbsAdapter.selectModelThumbItem(itemPosition);
    }

    /**
     * Requires position to be inside modelItems, which get would reject otherwise; the model id is
     * stored in the app so later refreshes and list reloads return to this model.
     */
    private void updateModelInfo(int position) {
        ModelItem modelItem = modelItems.get(position);

        if (modelItem != null) {
            HyundaiApp.getInstance().setCurrentModelId(modelItem.getId());

            titleTextView.setText(modelItem.getTitle());
            citationTextView.setText(modelItem.getCitation());
            // A null price, or one that trims to "0" (e.g. " 0 "), shows the unavailable style and
            // hides both the price label and the availability button; "0.0" still counts as a
            // price.
            if (modelItem.getStartingPrice() != null && !modelItem.getStartingPrice().trim().equals("0")) {
                startingPriceTextView.setBackgroundResource(android.R.color.white);
                startingPriceTextView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
                startingPriceTextView.setText(getString(R.string.starting_price_value, modelItem.getStartingPrice()));
                startingPriceLabelTextView.setVisibility(View.VISIBLE);

                availabilityTextView.setVisibility(View.VISIBLE);

            } else {
                startingPriceTextView.setBackgroundResource(R.color.model_non_available);
                startingPriceTextView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                startingPriceTextView.setText(R.string.starting_price_unavailable);
                startingPriceLabelTextView.setVisibility(View.GONE);

                availabilityTextView.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Each call builds a new subscription and stores it over the previous one; the request runs on
     * the io scheduler and every callback below runs on the main thread.
     */
    private void refreshData() {
        Observable<ModelsResponse> observable = HyundaiApp.getInstance().getModelService().fetchModels();
        observable.timeout(1000, TimeUnit.MILLISECONDS);
        modelsSubscription = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ModelsResponse>() {
                    @Override
                    public void onStart() {
                        DebugLog.i(TAG, "onPreLoadingModels");
                        progressBar.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                        availabilityTextView.setVisibility(View.GONE);
                        infoLayout.setVisibility(View.GONE);

                        List<ModelItem> result = ModelRepository.getInstance(HyundaiApp.getInstance()).get();

                        // The info panel appears only when the cache holds at least one model;
                        // otherwise only the progress bar is visible.
                        if (result != null && result.size() > 0) {
                            infoLayout.setVisibility(View.VISIBLE);
                            updateModelsList(result);

                        }
                    }

                    @Override
                    public void onCompleted() {
                        // INVISIBLE keeps the bar's space in the layout, unlike GONE.
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e(TAG, "onFailureLoadingModels", e);
                        progressBar.setVisibility(View.INVISIBLE);

                        // The error layout replaces the content only when the preview adapter
                        // reports no pages, so cached models stay on screen after a failed fetch.
                        if (modelsPreviewAdapter.getCount() == 0) {
                            infoLayout.setVisibility(View.GONE);
                            modelThumbsLayout.setVisibility(View.GONE);
                            modelsViewPager.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                            availabilityTextView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNext(ModelsResponse modelResponse) {
                        DebugLog.i(TAG, "onSuccessLoadingModels");
                        DebugLog.d(TAG, modelResponse.getModels().toString());

                        // The response's list must not be null, as updateModelsList requires.
                        updateModelsList(modelResponse.getModels());

                        if (modelsPreviewAdapter.getCount() > 0) {
                            infoLayout.setVisibility(View.VISIBLE);
                            modelThumbsLayout.setVisibility(View.VISIBLE);
                            modelsViewPager.setVisibility(View.VISIBLE);
                        } else {
                            infoLayout.setVisibility(View.GONE);
                            modelThumbsLayout.setVisibility(View.GONE);
                            modelsViewPager.setVisibility(View.GONE);
                            availabilityTextView.setVisibility(View.GONE);
                        }

                        // Versions, gammes and models are wiped and the models stored again from
                        // modelItems, which updateModelsList has just filled with this response.
                        VersionRepository.getInstance(HyundaiApp.getInstance()).deleteAll();
                        GammeRepository.getInstance(HyundaiApp.getInstance()).deleteAll();
                        ModelRepository.getInstance(HyundaiApp.getInstance()).deleteAll();
                        ModelRepository.getInstance(HyundaiApp.getInstance()).create(modelItems);
                    }
                });
    }

    /**
     * Update adapters with the new list of models
     * @param models must not be null
     */
    private void updateModelsList(List<ModelItem> models) {
        modelItems.clear();
        modelItems.addAll(models);

        int savedModelPosition = getModelPositionById(HyundaiApp.getInstance().getCurrentModelId());
        // Info is updated directly because setCurrentItem does not fire onPageSelected when the
        // pager is already on that page; an empty list has no position 0 to show.
        if (!modelItems.isEmpty()) {
            updateModelInfo(savedModelPosition);
        }
        // The pager learns the new page count before setCurrentItem, so the saved position is
        // within range.
        modelsPreviewAdapter.notifyDataSetChanged();
        modelsViewPager.setCurrentItem(savedModelPosition);

        modelThumbsAdapter.setModelThumbItems(modelItems);

        // With one or two thumbs the strip is not scrolled, and selectedItemPosition is not
        // updated here.
        if (modelThumbsAdapter.getItemCount() > 2) {
            scrollThumbListToPosition(savedModelPosition);
        }
    }

    /**
     * Linear search of modelItems; a null id or no match gives 0, e.g. ids a, b, c with b stored
     * gives 1.
     */
    private int getModelPositionById(String id) {
        if(id == null)
            return 0;

        for (int i = 0; i < modelItems.size(); i++) {
            if (modelItems.get(i).getId().equals(HyundaiApp.getInstance().getCurrentModelId())) {
                return i;
            }
        }
        return 0;
    }

    private void showModelDetailsActivity(ModelItem modelItem) {
        // A click that arrives after the fragment has been detached starts nothing.
        if (isAdded()) {
            Intent intent = new Intent(getActivity(), PhoneModelDetailsActivity.class);
            // The details screen receives the model id under the key "MODEL_ID".
            intent.putExtra("MODEL_ID", modelItem.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onModelThumbItemClicked(ModelItem modelItem, int position, View v) {
        DebugLog.i(TAG, "onModelThumbItemClicked at position=" + position);

        // A tap on an unselected thumb only pages the pager, whose onPageSelected then moves the
        // strip; a tap on the thumb already selected opens its details.
        if(modelThumbsAdapter.getSelectedModelThumbPosition() != position)
            modelsViewPager.setCurrentItem(position);
        else
            showModelDetailsActivity(modelItem);
    }

    @Override
    public void onModelPreviewItemClicked(ModelItem modelItem, int position) {
        DebugLog.i(TAG, "onModelPreviewItemClicked at position=" + position);
        showModelDetailsActivity(modelItem);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.availabilityTextView:
                // Uses the pager's current page rather than selectedItemPosition to choose the
                // model.
                final ModelItem modelItem = modelItems.get(modelsViewPager.getCurrentItem());
                VersionsDialogFragment versionsDialogFragment = VersionsDialogFragment.newInstance(modelItem.getId());
                // The dialog logs an availability check for the model when shown and logs this
                // screen's view again when hidden.
                versionsDialogFragment.setVisibilityChangeListener(new VersionsDialogFragment.VisibilityChangeListener() {
                    @Override
                    public void onVisibilityChanged(boolean isVisible) {
                        if (isVisible) {
                            Utils.logModelAvailabilityCheckEvent(modelItem.getTitle());
                        } else {
                            Utils.logContentViewEvent(getString(R.string.tag_models_screen));
                        }
                    }
                });
                versionsDialogFragment.show(getChildFragmentManager(), VersionsDialogFragment.class.getSimpleName());
                break;

            case R.id.leftArrowButton:
                // Skips when the list is empty or shorter than the stored position; from the first
                // model it wraps to the last, e.g. 0 goes to 4 among five models.
                if (modelItems.size() > selectedItemPosition) {
                    if (selectedItemPosition == 0) {
                        modelsViewPager.setCurrentItem(modelItems.size() - 1);
                    } else {
                        modelsViewPager.setCurrentItem(selectedItemPosition - 1);
                    }

                }
                break;

            case R.id.rightArrowButton:
                if (modelItems.size() > selectedItemPosition) {
                    // From the last model it wraps to the first; the strip follows through
                    // onPageSelected.
                    if (selectedItemPosition == modelItems.size() - 1) {
                        modelsViewPager.setCurrentItem(0);
                    } else {
                        modelsViewPager.setCurrentItem(selectedItemPosition + 1);
                    }
                }
                break;

            case R.id.refreshButton:
                // Retries the fetch; the cached models are shown again first by onStart.
                refreshData();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
