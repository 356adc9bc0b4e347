/*
 * Shows one model detail as a text block: onCreateView inflates its own layout, sets the light
 * font, fixed pixel padding and a 16 sp size, then fills the text from the inherited detailItem's
 * HTML content.
 */
package tn.com.hyundai.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tn.com.hyundai.R;
import tn.com.hyundai.util.FontCache;
import tn.com.hyundai.util.Utils;

public class ModelDetailsFragment extends BaseModelDetailsFragment {

    private static final float TEXT_SIZE = 16f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_model_details, container, false);

        TextView contentTextView = view.findViewById(R.id.contentTextView);
        contentTextView.setTypeface(FontCache.getLightFont());
        contentTextView.setPadding(10, 15, 10, 0);
        contentTextView.setTextSize(TEXT_SIZE);

        // With no detailItem or no content, the text view keeps whatever the layout gives it.
        if (detailItem != null && detailItem.getContent() != null) {
            contentTextView.setText(Utils.fromHtml(detailItem.getContent()));
        }
        return view;
    }
}
