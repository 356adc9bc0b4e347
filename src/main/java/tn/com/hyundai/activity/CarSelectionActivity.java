/*
 * Shows car models as thumbnails in a three-column grid, with each thumbnail sized from the screen
 * width and orientation. At start and on the refresh button, the model list is requested from the
 * web service. Cached models are shown while the request runs, and a successful response replaces
 * both the list on screen and the stored models. The single list modelItems feeds both adapters,
 * and after each update the thumbnails move to the model the app currently has selected.
 */
package tn.com.hyundai.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import tn.com.hyundai.HyundaiApp;
import tn.com.hyundai.R;
import tn.com.hyundai.adapter.ModelThumbsAdapter;
import tn.com.hyundai.adapter.ModelsPreviewAdapter;
import tn.com.hyundai.data.http.ModelsResponse;
import tn.com.hyundai.data.model.ModelItem;
import tn.com.hyundai.data.repository.GammeRepository;
import tn.com.hyundai.data.repository.ModelRepository;
import tn.com.hyundai.data.repository.VersionRepository;
import tn.com.hyundai.util.Utils;

public class CarSelectionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Thumbnail width in pixels; it is 0 until populateViewForOrientation computes it, and it is
     * also the step that turns a position into a scroll offset.
     */
    private int itemWidth = 0;
    private long previousScrollX = 0;
    private int selectedItemPosition = 0;

    private RecyclerView modelThumbsRecyclerView;

    /**
     * One list shared with the preview adapter, so it is cleared and refilled in place and never
     * replaced.
     */
    private List<ModelItem> modelItems = new ArrayList<>();

    private ModelsPreviewAdapter modelsPreviewAdapter;
    private ModelThumbsAdapter modelThumbsAdapter;

    private Subscription subscription;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_selection);

        modelsPreviewAdapter = new ModelsPreviewAdapter(this, modelItems, 0);
        // The adapter is built with width 0 because the width is computed only afterwards, in
        // populateViewForOrientation, which then sets the real value.
        modelThumbsAdapter = new ModelThumbsAdapter(this, itemWidth, R.layout.item_car_selection);

        populateViewForOrientation();
        refreshData();
    }

    @Override
    protected void onDestroy() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void populateViewForOrientation() {

        modelThumbsRecyclerView = findViewById(R.id.modelThumbsRecyclerView);
        modelThumbsRecyclerView.setHasFixedSize(true);
        modelThumbsRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        modelThumbsRecyclerView.setAdapter(modelThumbsAdapter);

        // The two arrow widths are taken off the screen width. For example, a 1080 px screen with
        // 60 px arrows gives 960, so thumbnails are 320 px in portrait and 240 px in landscape.
        int listWidth = Utils.getScreenDimensions(modelThumbsRecyclerView.getContext()).x - (getResources().getDimensionPixelSize(R.dimen.model_thumbs_arrow_width) * 2);

        if (!Utils.isLandscape(modelThumbsRecyclerView.getContext())) {
            itemWidth = listWidth / 3;
        } else {
            itemWidth = listWidth / 4;
        }

        modelThumbsAdapter.setItemWidth(itemWidth);
    }

    private void scrollThumbListToPosition(final int position) {

        // Target offset is itemWidth times position. For example, with 320 px items and position 2
        // the target is 640; if the current offset is 635, dx is 5, which is under 10, so no
        // scroll happens.
        long currentScrollX = itemWidth * position;
        long dx = currentScrollX - modelThumbsRecyclerView.computeHorizontalScrollOffset();
        long distance = Math.abs(dx) < 10 ? 0 : dx;

        if (distance != 0) {
            modelThumbsRecyclerView.smoothScrollBy((int) distance, 0);
        }

        selectedItemPosition = position;
        previousScrollX = currentScrollX;

        modelThumbsAdapter.selectModelThumbItem(position);
    }

    /**
     * Do refresh data from webservice
     */
    private void refreshData() {

        Observable<ModelsResponse> models = HyundaiApp.getInstance().getModelService().fetchModels();

        models.timeout(1000L, TimeUnit.MILLISECONDS);

        subscription = models
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ModelsResponse>() {
                    @Override
                    public void onStart() {

                        Timber.i("onPreLoadingModels");

                        // Cached models, if there are any, are shown right away while the request
                        // is still running.
                        showProgressDialog();

                        // check cache for data
                        List<ModelItem> items = ModelRepository.getInstance(HyundaiApp.getInstance()).get();

                        if (items != null && items.size() > 0) {
                            updateModelsList(items);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // The progress dialog is closed on both completion and error, so it does
                        // not stay up after a failure.
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable error) {
                        Timber.e(error, "onFailureLoadingModels");
                        dismissProgressDialog();
                    }

                    @Override
                    public void onNext(ModelsResponse response) {

                        Timber.i("onSuccessLoadingModels");
                        Timber.d(response.getModels().toString());

                        // The list is updated before the cache is rewritten, because create stores
                        // modelItems, which now holds the response models.
                        updateModelsList(response.getModels());

                        // Versions, gammes and models are all cleared before the fresh models are
                        // stored.
                        VersionRepository.getInstance(HyundaiApp.getInstance()).deleteAll();
                        GammeRepository.getInstance(HyundaiApp.getInstance()).deleteAll();
                        ModelRepository.getInstance(HyundaiApp.getInstance()).deleteAll();

                        ModelRepository.getInstance(HyundaiApp.getInstance()).create(modelItems);
                    }
                });
    }

    private void updateModelsList(List<ModelItem> items) {

        // Clearing and refilling keeps the same list object that modelsPreviewAdapter was built
        // with, so notifyDataSetChanged sees the new items.
        modelItems.clear();
        modelItems.addAll(items);

        int currentModelPosition = getModelPositionById(HyundaiApp.getInstance().getCurrentModelId());

        modelsPreviewAdapter.notifyDataSetChanged();

        modelThumbsAdapter.setModelThumbItems(modelItems);

        // With two items or fewer, nothing is scrolled or marked selected here.
        if (modelThumbsAdapter.getItemCount() > 2) {
            scrollThumbListToPosition(currentModelPosition);
        }
    }

    /**
     * Retrieves the position of the selected car model
     *
     * @return Selected model position
     */
    private int getModelPositionById(String currentSelectedModelId) {

        // A null id means nothing is selected yet, so the first position is used.
        if (currentSelectedModelId == null) {
            return 0;
        }

        for (int i = 0; i < modelItems.size(); i++) {

            // Each id is compared with the app's current model id, read again on every pass; the
            // first match wins, and no match gives position 0.
            if (modelItems.get(i).getId().equals(HyundaiApp.getInstance().getCurrentModelId())) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public void onClick(View v) {

        // Only the refresh button is handled; it repeats the whole cache-then-network load.
        if (v.getId() == R.id.refreshButton) {
            refreshData();
        }
    }
}
