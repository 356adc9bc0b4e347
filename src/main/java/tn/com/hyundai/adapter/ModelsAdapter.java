/*
 * Shows the list of car models in a RecyclerView and reports taps back to a
 * ModelsListViewListener. Each card shows the title and citation, plus a starting price when that
 * value parses to a positive integer. Its background shows whether its id equals selectedModelId.
 * onBindViewHolder stores the row position in the card's tag, and the click handlers attached once
 * in getItemViewHolder read that tag to find the ModelItem in the shared items list.
 * setSelectedModelId only stores the id, so the highlight changes on the next bind and the caller
 * has to request a refresh.
 */
package tn.com.hyundai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tn.com.hyundai.R;
import tn.com.hyundai.data.model.ModelItem;
import tn.com.hyundai.util.FontCache;

public class ModelsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /**
     * Id of the highlighted model; null means no row is highlighted.
     */
    private String selectedModelId = null;
    private Context context;
    /**
     * Held by reference, not copied, so a caller that changes this list must notify the adapter
     * itself.
     */
    private List<ModelItem> items;

    private static final int TYPE_ITEM = 0;
    private ModelsListViewListener modelsListViewListener;

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public ModelsAdapter(Context context, List<ModelItem> items) {
        this.context = context;
        this.items = items;
    }

    public String getSelectedModelId() {
        return selectedModelId;
    }

    /**
     * Does not notify the adapter; visible rows keep their old background until they are rebound.
     */
    public void setSelectedModelId(String selectedModelId) {
        this.selectedModelId = selectedModelId;
    }

    public void setModelsListViewListener(ModelsListViewListener modelsListViewListener) {
        this.modelsListViewListener = modelsListViewListener;
    }

    private ItemViewHolder getItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_model, parent, false);
        final ItemViewHolder viewHolder = new ItemViewHolder(view);

        viewHolder.itemView = view.findViewById(R.id.itemView);

        viewHolder.titleTextView = view.findViewById(R.id.titleTextView);
        viewHolder.citationTextView = view.findViewById(R.id.citationTextView);
        viewHolder.priceTextView = view.findViewById(R.id.priceTextView);
        viewHolder.availabilityTextView = view.findViewById(R.id.availabilityTextView);

        viewHolder.titleTextView.setTypeface(FontCache.getBoldFont());
        viewHolder.citationTextView.setTypeface(FontCache.getLightFont());
        viewHolder.priceTextView.setTypeface(FontCache.getMediumFont());
        viewHolder.availabilityTextView.setTypeface(FontCache.getMediumFont());

        // Listeners are attached once per holder and look up the current row through the tag,
        // because the same holder is reused for different positions.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modelsListViewListener != null) {
                    // A card that has never been bound has no tag yet, so the click is ignored.
                    if (viewHolder.itemView.getTag() == null) return;

                    final int position = (int) viewHolder.itemView.getTag();
                    modelsListViewListener.onModelItemClicked(items.get(position), position);
                }
            }
        });

        // The position comes from the card's tag, not from this view, because onBindViewHolder
        // only tags the card.
        viewHolder.availabilityTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modelsListViewListener != null) {
                    if (viewHolder.itemView.getTag() == null) return;

                    final int position = (int) viewHolder.itemView.getTag();
                    modelsListViewListener.onModelItemAvailabilityClicked(items.get(position), position);
                }
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ItemViewHolder)) return;

        final ModelItem item = items.get(position);

        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.titleTextView.setText(context.getString(R.string.actionbar_model_title, item.getTitle()));
        itemViewHolder.citationTextView.setText(item.getCitation());

        // item selected state
        if (selectedModelId != null && item.getId().equals(selectedModelId)) {
            // Highlighted when the model's id equals selectedModelId; the else branch resets the
            // colour so a recycled card loses a stale highlight.
            itemViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.model_item_selected));
        } else {
            itemViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.model_item_background));
        }

        // price details
        int startingPrice = -1;

        try {
            // A value that is not a plain integer leaves startingPrice at -1, e.g. "45000" gives
            // 45000 but "abc" or null throws NumberFormatException and is ignored.
            startingPrice = Integer.parseInt(item.getStartingPrice());
        } catch (NumberFormatException ignored) {}

        // Zero, negative or unparsable prices hide the view with INVISIBLE, which keeps its space
        // so the card layout does not shift.
        if (startingPrice <= 0) {
            itemViewHolder.priceTextView.setVisibility(View.INVISIBLE);
        } else {
            itemViewHolder.priceTextView.setVisibility(View.VISIBLE);
            // "" + startingPrice turns the parsed int back into text, so "045000" in the data is
            // shown as 45000.
            itemViewHolder.priceTextView.setText(context.getString(R.string.model_starting_price, "" + startingPrice));
        }

        // Tagged at the end of each bind, so the click handlers see this bind's position until the
        // list changes and rows are rebound.
        itemViewHolder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        if (items != null && items.size() > 0) {
            return items.size();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getItemViewHolder(parent);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        ViewGroup itemView;
        TextView titleTextView;
        TextView citationTextView;
        TextView priceTextView;
        TextView availabilityTextView;

        ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Both callbacks receive the tapped ModelItem and its adapter position as read from the card's
     * tag.
     */
    public interface ModelsListViewListener {

        void onModelItemClicked(ModelItem item, int position);

        void onModelItemAvailabilityClicked(ModelItem item, int position);

    }

}
