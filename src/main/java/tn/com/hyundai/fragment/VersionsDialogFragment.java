/*
 * Dialog built from a model id: newInstance stores the id in the arguments, and onCreateView looks
 * the model up in ModelRepository, sets the title from it and lets ModelVersionsAdapter take the
 * versions from the model. Based on the adapter's item count, either the list or the empty message
 * is shown. A listener registered through setVisibilityChangeListener hears true from onStart and
 * false from onDismiss.
 */
package tn.com.hyundai.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tn.com.hyundai.R;
import tn.com.hyundai.adapter.ModelVersionsAdapter;
import tn.com.hyundai.data.model.ModelItem;
import tn.com.hyundai.data.repository.ModelRepository;
import tn.com.hyundai.util.FontCache;

/**
 * Lists the versions of a stored model with their price and availability.
 */
public class VersionsDialogFragment extends DialogFragment {

    /**
     * Argument key; keeping the id in the arguments lets it survive recreation of the fragment.
     */
    private static final String MODEL_ID = "MODEL_ID";

    /**
     * Not stored in the arguments, so it is lost if the system recreates the dialog and has to be
     * set again.
     */
    private VisibilityChangeListener visibilityChangeListener;

    public static VersionsDialogFragment newInstance(String modelId) {
        VersionsDialogFragment fragment = new VersionsDialogFragment();
        Bundle args = new Bundle();
        args.putString(MODEL_ID, modelId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setVisibilityChangeListener(VisibilityChangeListener visibilityChangeListener) {
        this.visibilityChangeListener = visibilityChangeListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_versions_dialog, container, false);
        TextView titleTextView = view.findViewById(R.id.titleTextView);
        TextView emptyTextView = view.findViewById(R.id.emptyTextView);
        RecyclerView recyclerView = view.findViewById(R.id.modelVersionsRecyclerView);

        // Assumes the arguments are present, which holds when the fragment comes from newInstance.
        ModelItem modelItem = ModelRepository.getInstance(getContext()).getById(getArguments().getString(MODEL_ID));
        titleTextView.setTypeface(FontCache.getBoldFont());
        // An unknown id leaves the title as laid out, and the adapter then receives null.
        if (modelItem != null) {
            titleTextView.setText(getString(R.string.actionbar_model_title, modelItem.getTitle()));
        }

        ModelVersionsAdapter adapter = new ModelVersionsAdapter(view.getContext());
        // Passed even when null; an empty result is handled by the visibility switch below.
        adapter.setVersionItems(modelItem);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(adapter);

        // Read right after filling the adapter, so it reflects the versions the stored model had
        // when the view was created.
        boolean empty = adapter.getItemCount() == 0;
        emptyTextView.setTypeface(FontCache.getLightFont());
        emptyTextView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the dialog becomes visible again, for example after returning
        // from another app, so the listener can hear true more than once.
        if (visibilityChangeListener != null) {
            visibilityChangeListener.onVisibilityChanged(true);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reached whenever the dialog closes, whatever closed it.
        if (visibilityChangeListener != null) {
            visibilityChangeListener.onVisibilityChanged(false);
        }
    }

    public interface VisibilityChangeListener {
        void onVisibilityChanged(boolean visible);
    }
}
