/*
 * Displays the HTML content of one HyundaiInfo. newInstance turns the object into a JSON string
 * with Gson and stores it in the arguments bundle, which the system keeps when the fragment is
 * recreated. onCreate parses it back, and onCreateView renders it in the medium font.
 */
package tn.com.hyundai.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import tn.com.hyundai.R;
import tn.com.hyundai.data.model.HyundaiInfo;
import tn.com.hyundai.util.FontCache;
import tn.com.hyundai.util.Utils;

public class ContentHyundaiFragment extends BaseFragment {

    private static final String SERIALIZED_DATA = "SERIALIZED_DATA";
    private HyundaiInfo hyundaiInfo;

    public static ContentHyundaiFragment newInstance(HyundaiInfo hyundaiInfo) {
        ContentHyundaiFragment fragment = new ContentHyundaiFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        // Gson writes a null object as the JSON text null, which parses back to null. The view
        // then keeps the layout's default text.
        args.putString(SERIALIZED_DATA, gson.toJson(hyundaiInfo));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes creation through newInstance, because getArguments() is null for a fragment
        // built with the bare constructor.
        String serializedData = getArguments().getString(SERIALIZED_DATA);
        Gson gson = new Gson();
        hyundaiInfo = gson.fromJson(serializedData, HyundaiInfo.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_content_hyundai, container, false);
        TextView contentTextView = rootView.findViewById(R.id.contentTextView);
        contentTextView.setTypeface(FontCache.getMediumFont());
        if (hyundaiInfo != null) {
            contentTextView.setText(Utils.fromHtml(hyundaiInfo.getContent()));
        }
        return rootView;
    }
}
