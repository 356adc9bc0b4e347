/*
 * Lists a model detail's photos, except the first, in a single-column RecyclerView and opens
 * ModelPhotosPreviewActivity for the tapped photo. Positions differ by one between the two: a tap
 * at list position p opens photo p + 1, and a returned index i scrolls to list position i − 1, not
 * below 0. While the view exists, a local PHOTO_PREVIEW_RECEIVER broadcast opens the preview at
 * index 0, the photo left out of the list. The preview is started for a result, so
 * onActivityResult scrolls the list back near the photo last viewed.
 */
package tn.com.hyundai.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import tn.com.hyundai.R;
import tn.com.hyundai.activity.BaseModelDetailsActivity;
import tn.com.hyundai.activity.ModelPhotosPreviewActivity;
import tn.com.hyundai.adapter.DetailPhotosAdapter;
import tn.com.hyundai.util.DebugLog;

public class ModelGalleryFragment extends BaseModelDetailsFragment implements DetailPhotosAdapter.PhotoItemViewListener {

    private static final String TAG = ModelGalleryFragment.class.getSimpleName();

    /**
     * Matched in onActivityResult to pick out the preview's result from any other.
     */
    private static final int PHOTOS_PREVIEW_REQUEST_CODE = 1;

    /**
     * Action name that a local broadcast uses to open the preview at its first photo.
     */
    public static final String PHOTO_PREVIEW_RECEIVER = "tn.com.hyundai.PHOTO_PREVIEW_RECEIVER";

    private RecyclerView photosRecyclerView;

    private DetailPhotosAdapter detailPhotosAdapter;

    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so it only reacts while the
     * view exists.
     */
    private BroadcastReceiver actionsReceiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case PHOTO_PREVIEW_RECEIVER:
                        showModelPhotosPreview(0);
                        break;
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_model_gallery, container, false);

        // One column, vertical orientation.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        photosRecyclerView = view.findViewById(R.id.photosRecyclerView);
        photosRecyclerView.setLayoutManager(staggeredGridLayoutManager);

        detailPhotosAdapter = new DetailPhotosAdapter(getContext());
        detailPhotosAdapter.setPhotoItemViewListener(this);
        detailPhotosAdapter.setPhotos(detailItem.getPhotos());
        // The first photo is not shown in the gallery list
        if (detailPhotosAdapter.getPhotos() != null && detailPhotosAdapter.getPhotos().size() > 0) {
            // Example: photos [a, b, c] leave [b, c], so list position 0 shows b, which is index 1
            // in the preview.
            detailPhotosAdapter.getPhotos().remove(0);
        }
        photosRecyclerView.setAdapter(detailPhotosAdapter);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        IntentFilter actionsIntentFilter = new IntentFilter();
        actionsIntentFilter.addAction(PHOTO_PREVIEW_RECEIVER);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(actionsReceiver, actionsIntentFilter);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(actionsReceiver);
        super.onDestroyView();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PHOTOS_PREVIEW_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The preview returns an index into the full photo list. The list lacks the first
            // photo, so index 3 scrolls to list position 2, and index 0 to the list's top.
            int currentPosition = data.getIntExtra("PHOTO_CURRENT_POSITION", 0);
            photosRecyclerView.smoothScrollToPosition(currentPosition > 0 ? currentPosition - 1 : 0);
        }
    }

    @Override
    public void onPhotoItemClicked(String imageUrl, int position, View view) {
        // List position 0 holds photo 1 of the full list, so one is added; a tap at position 2
        // opens index 3.
        int photoPosition = position + 1;
        DebugLog.i(TAG, "onPhotoItemClicked, position=" + photoPosition);
        showModelPhotosPreview(photoPosition);
    }

    public void showModelPhotosPreview(int currentPosition) {
        // Skipped when detached, since there would be no host activity to build the intent from.
        if (isAdded()) {
            // The host must be a BaseModelDetailsActivity, as it supplies the model id for the
            // preview.
            BaseModelDetailsActivity activity = (BaseModelDetailsActivity) getActivity();
            Intent intent = new Intent(activity, ModelPhotosPreviewActivity.class);
            intent.putExtra(ModelPhotosPreviewActivity.MODEL_ID, activity.getModelItem().getId());
            intent.putExtra(ModelPhotosPreviewActivity.MODEL_DETAIL_ID, detailItem.getId());
            // onActivityResult reads the returned index under this same extra name.
            intent.putExtra("PHOTO_CURRENT_POSITION", currentPosition);
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult.
            startActivityForResult(intent, PHOTOS_PREVIEW_REQUEST_CODE);
        }
    }
}
