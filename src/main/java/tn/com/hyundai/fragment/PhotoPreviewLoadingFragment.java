/*
 * Shows a static loading layout and turns off the options menu; it takes no arguments and keeps no
 * state.
 */
package tn.com.hyundai.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tn.com.hyundai.R;

public class PhotoPreviewLoadingFragment extends BaseFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photopreview_loading, container, false);

        return view;
    }
}
