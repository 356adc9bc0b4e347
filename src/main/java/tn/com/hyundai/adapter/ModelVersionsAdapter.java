/*
 * Lists the versions of a car model in a RecyclerView, one card per version showing its
 * specifications, price and availability. Callers fill the list through one of the two
 * setVersionItems overloads, from a raw array or from a ModelItem's versions. Both overloads drop
 * null entries and refresh the whole list, and a null source empties it through clearVersionItems.
 * onCreateViewHolder inflates each card and sets its fonts once, while onBindViewHolder only fills
 * text and colours, reading the items list by position. The Context given to the constructor is
 * used to format strings during binding.
 */
package tn.com.hyundai.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tn.com.hyundai.R;
import tn.com.hyundai.data.model.ModelItem;
import tn.com.hyundai.data.model.VersionItem;
import tn.com.hyundai.util.FontCache;

public class ModelVersionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    private Context context;
    /**
     * Backing list owned by the adapter; the setters copy elements into it, so later edits to the
     * source array only show after a setter is called again.
     */
    private List<VersionItem> items = new ArrayList<>();

    /**
     * The only view type, returned for every position, so onCreateViewHolder never needs to look
     * at viewType.
     */
    private static final int TYPE_ITEM = 0;

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public ModelVersionsAdapter(Context context) {
        this.context = context;
    }

    public void clearVersionItems() {
        items.clear();

        // Full refresh: the adapter does not track which rows changed, so RecyclerView rebinds
        // every visible row.
        notifyDataSetChanged();
    }

    /**
     * Example: the array {a, null, b} leaves items as [a, b], so getItemCount returns 2 and b
     * moves to position 1.
     */
    public void setVersionItems(VersionItem[] _versions) {
        if (_versions == null) {
            clearVersionItems();
            return;
        }

        this.items.clear();

        for (VersionItem item : _versions) {
            if (item != null) this.items.add(item);
        }

        notifyDataSetChanged();
    }

    public void setVersionItems(ModelItem modelItem) {
        if (modelItem == null || modelItem.getVersions() == null) {
            clearVersionItems();
            return;
        }

        this.items.clear();

        // length is read once, but getVersions() is called again for each element; null versions
        // are skipped, as in the array overload.
        for (int i = 0 , length = modelItem.getVersions().length ; i < length ; i++) {
            if (modelItem.getVersions()[i] != null) this.items.add(modelItem.getVersions()[i]);
        }

        notifyDataSetChanged();
    }

    private ItemViewHolder getItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_model_version, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(view);

        viewHolder.itemView = view.findViewById(R.id.itemView);

        viewHolder.specificationsTextView = view.findViewById(R.id.specificationsTextView);
        viewHolder.priceLabelTextView = view.findViewById(R.id.priceLabelTextView);
        viewHolder.priceTextView = view.findViewById(R.id.priceTextView);
        viewHolder.availabilityTextView = view.findViewById(R.id.availabilityTextView);

        // Fonts are set here, once per inflated card, because recycled holders keep them across
        // binds.
        viewHolder.specificationsTextView.setTypeface(FontCache.getLightFont());
        viewHolder.priceLabelTextView.setTypeface(FontCache.getLightFont());
        viewHolder.priceTextView.setTypeface(FontCache.getMediumFont());
        viewHolder.availabilityTextView.setTypeface(FontCache.getMediumFont());

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Guard against holders of another type; with a single view type every holder built here
        // is an ItemViewHolder.
        if (!(holder instanceof ItemViewHolder)) return;

        final VersionItem item = items.get(position);

        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        // Specifications are joined with single spaces, e.g. ["1.6L", "Auto"] becomes "1.6L Auto".
        itemViewHolder.specificationsTextView.setText(TextUtils.join(" ", item.getSpecifications()));
        // The price is passed as an argument to the price_label format string rather than set as
        // raw text.
        itemViewHolder.priceTextView.setText(context.getString(R.string.price_label, item.getPrice()));

        // Both branches set the background and the text, so a recycled card never keeps the
        // previous version's availability.
        if (item.isAvailable()) {
            itemViewHolder.availabilityTextView.setBackgroundResource(R.color.model_available);
            itemViewHolder.availabilityTextView.setText(context.getString(R.string.version_available));
        } else {
            itemViewHolder.availabilityTextView.setBackgroundResource(R.color.model_non_available);
            itemViewHolder.availabilityTextView.setText(context.getString(R.string.version_non_available));
        }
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

        CardView itemView;
        TextView specificationsTextView;
        TextView priceLabelTextView;
        TextView priceTextView;
        TextView availabilityTextView;

        ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

}
