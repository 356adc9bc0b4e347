/*
 * Photo preview for one detail entry of a car model. onCreate reads both ids from the intent and
 * fetches the model, and loadPhotosFromCache fetches the detail and returns its photo list.
 * getPhotoTitle combines the model title, the detail title and the photo position.
 */
package tn.com.hyundai.activity;

import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

import tn.com.hyundai.R;
import tn.com.hyundai.callback.PhotosLoaderCallback;
import tn.com.hyundai.data.model.ModelDetailItem;
import tn.com.hyundai.data.model.ModelItem;
import tn.com.hyundai.data.repository.DetailRepository;
import tn.com.hyundai.data.repository.ModelRepository;
import tn.com.hyundai.util.DebugLog;

public class ModelPhotosPreviewActivity extends BasePhotosPreviewActivity {

	private static final String TAG = ModelPhotosPreviewActivity.class.getSimpleName();

	public static String MODEL_ID = "MODEL_ID";
	public static String MODEL_DETAIL_ID = "MODEL_DETAIL_ID";

	private ModelDetailItem detailItem;
	private ModelItem modelItem;

	/**
	 * -1 means no detail id was passed, and loadPhotosFromCache then returns null.
	 */
	private int modelDetailId = -1;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		DebugLog.d(TAG, "onCreate");
		modelDetailId = getIntent().getIntExtra(MODEL_DETAIL_ID, -1);
		
		modelItem = ModelRepository.getInstance(this).getById(getIntent().getStringExtra(MODEL_ID));
	}

	@Override
	public String getPhotoTitle(int position) {
		// detailItem is assigned only in loadPhotosFromCache, so this needs that call to have
		// found the detail first.
		return getString(R.string.model_photopreview_title, modelItem.getTitle(), detailItem.getTitle(), position);
	}
	
	@Override
	protected List<String> loadPhotosFromCache() {

		DebugLog.d(TAG, "loadPhotosFromCache for modelDetailId=" + modelDetailId);

		if (modelDetailId == -1)
			return null;

		detailItem = DetailRepository.getInstance(this).getById(modelDetailId);
		// Arrays.asList gives a fixed-size list backed by the photos array.
		if (detailItem != null && detailItem.getPhotos() != null)
			return Arrays.asList(detailItem.getPhotos());

		return null;
	}

	@Override
	protected void submitLoadRequest(int page, PhotosLoaderCallback callback) {

		DebugLog.d(TAG, String.format("submitLoadRequest for modelDetailId=%s - page=%s", modelDetailId, page));
	}

}
