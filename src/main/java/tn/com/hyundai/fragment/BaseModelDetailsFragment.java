package tn.com.hyundai.fragment;

import android.os.Bundle;

import com.google.gson.Gson;

import tn.com.hyundai.data.model.ModelDetailItem;

/**
 * A page of the model details pager; its section arrives as JSON in the MODEL_DETAIL_SERIALIZED
 * argument that ModelDetailsAdapter sets.
 */
public abstract class BaseModelDetailsFragment extends BaseFragment {

    public static final String MODEL_DETAIL_SERIALIZED = "MODEL_DETAIL_SERIALIZED";

    protected ModelDetailItem detailItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments detailItem stays null, and a missing string also makes fromJson return
        // null; subclasses must allow for both.
        if (getArguments() != null) {
            detailItem = new Gson().fromJson(getArguments().getString(MODEL_DETAIL_SERIALIZED), ModelDetailItem.class);
        }
    }
}
