/*
 * Shows model thumbnails in a RecyclerView with one selectable item, padded by an empty spacer
 * view at each end. Callers add or replace models, which are copied into thumb items that carry a
 * selection flag, and they select by index into that list. Adapter positions are shifted by one
 * against list indexes. Binding subtracts the leading spacer and stores the list index as the
 * view's tag. The click handler reads the tag back to report the model, its index and the tapped
 * view.
 */
package tn.com.hyundai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tn.com.hyundai.R;
import tn.com.hyundai.data.model.ModelItem;

public class ModelThumbsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

	/**
	 * The layout inflated for each thumbnail; it must contain views with the ids itemView and
	 * imageView.
	 */
	private final int layoutResId;
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_EMPTY_ITEM = 1;

	private List<ModelThumbItem> items;

	private Context context;

	/**
	 * Width applied to new thumbnails and spacers; zero or less leaves thumbnails at the layout's
	 * own width.
	 */
	private int itemWidth;

	public ModelThumbsAdapter(Context context, int itemWidth, int layoutResId)
	{
		items = new ArrayList<>();
		this.context = context;
		this.itemWidth = itemWidth;
		this.layoutResId = layoutResId;
	}

	public void setItemWidth(int itemWidth)
	{
		this.itemWidth = itemWidth;
		notifyDataSetChanged();
	}

	public void addModelThumbItem(ModelItem modelItem)
	{
		items.add(new ModelThumbItem(modelItem));
		notifyDataSetChanged();
	}

	/**
	 * The position is a list index, not an adapter position, since the spacer is not in the list.
	 */
	public void addModelThumbItem(ModelItem modelItem, int position)
	{
		items.add(position, new ModelThumbItem(modelItem));
		notifyDataSetChanged();
	}

	public void addModelThumbItems(List<ModelItem> modelItems)
	{
		for (ModelItem modelItem : modelItems)
		{
			items.add(new ModelThumbItem(modelItem));
		}

		notifyDataSetChanged();
	}

	public void setModelThumbItems(List<ModelItem> modelItems)
	{
		items.clear();
		for (ModelItem modelItem : modelItems)
		{
			items.add(new ModelThumbItem(modelItem));
		}

		notifyDataSetChanged();
	}

	public void selectModelThumbItem(int position)
	{
		// Marks only the given index selected and clears all others; an index outside the list,
		// such as -1, clears every selection.
		for (int i = 0; i < items.size(); i++)
		{
			if (items.get(i) != null) items.get(i).setSelected(i == position);
		}

		notifyDataSetChanged();
	}

	public int getSelectedModelThumbPosition()
	{
		for (int i = 0; i < items.size(); i++)
		{
			if (items.get(i) != null && items.get(i).isSelected())
			{
				return i;
			}
		}

		// Nothing is selected, which includes an empty list.
		return -1;
	}

	public ModelItem getModelThumbItem(int position)
	{
		// Takes a list index, the same value the click listener reports.
		return items.get(position);
	}

	/**
	 * Copies id, title, gamme, citation, versions, thumb and preview photos and starting price
	 * from the given model. It adds the selection flag that decides the tint on bind.
	 */
	private class ModelThumbItem extends ModelItem
	{
		private boolean isSelected = false;

		ModelThumbItem()
		{
		}

		ModelThumbItem(ModelItem modelItem)
		{
			super.setId(modelItem.getId());
			super.setTitle(modelItem.getTitle());
			super.setGamme(modelItem.getGamme());
			super.setCitation(modelItem.getCitation());
			super.setVersions(modelItem.getVersions());
			super.setThumbPhoto(modelItem.getThumbPhoto());
			super.setPreviewPhoto(modelItem.getPreviewPhoto());
			super.setStartingPrice(modelItem.getStartingPrice());
		}

		public boolean isSelected()
		{
			return isSelected;
		}

		public void setSelected(boolean selected)
		{
			isSelected = selected;
		}

		@Override
		public String toString()
		{
			return "ModelThumbItem{" +
					"isSelected=" + isSelected +
					"id='" + getId() + '\'' +
					", title='" + getTitle() + '\'' +
					(getGamme() != null ? ", gamme=" + getGamme().toString() : "") +
					", citation='" + getCitation() + '\'' +
					", thumbPhoto='" + getThumbPhoto() + '\'' +
					", previewPhoto='" + getPreviewPhoto() + '\'' +
					", startingPrice=" + getStartingPrice() +
					(getVersions() != null ? ", versions=" + Arrays.toString(getVersions()) : "") +
					'}';
		}
	}



	private ModelThumbItemViewListener itemViewListener;

	public void setItemViewListener(ModelThumbItemViewListener itemViewListener)
	{
		this.itemViewListener = itemViewListener;
	}

	public interface ModelThumbItemViewListener
	{
		public void onModelThumbItemClicked(ModelItem modelItem, int position, View view);
	}

	public class EmptyItemViewHolder extends RecyclerView.ViewHolder
	{
		public EmptyItemViewHolder(View itemView)
		{
			super(itemView);
		}
	}

	public class ItemViewHolder extends RecyclerView.ViewHolder
	{
		ViewGroup itemView;
		ImageView imageView;

		public ItemViewHolder(View itemView)
		{
			super(itemView);
		}
	}

	private ItemViewHolder getItemViewHolder(ViewGroup parent)
	{
		View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);

		final ItemViewHolder itemViewHolder = new ItemViewHolder(itemView);
		itemViewHolder.itemView = itemView.findViewById(R.id.itemView);
		itemViewHolder.imageView = itemView.findViewById(R.id.imageView);

		if (itemWidth > 0)
		{
			itemViewHolder.itemView.getLayoutParams().width = itemWidth;
		}

		itemViewHolder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (itemViewListener != null && view.getTag() != null)
				{
					int position = (Integer) view.getTag();
					// The tag is already a list index, so no spacer offset is applied here.
					ModelThumbItem modelItem = items.get(position);
					itemViewListener.onModelThumbItemClicked(modelItem, position, itemViewHolder.itemView);
				}
			}
		});

		return itemViewHolder;
	}

	private EmptyItemViewHolder getEmptyItemViewHolder(ViewGroup parent)
	{
		LinearLayout itemView = new LinearLayout(context);
		// The spacer is built in code with the current item width and no content, and
		// onBindViewHolder leaves it untouched.
		itemView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

		return new EmptyItemViewHolder(itemView);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		switch (viewType)
		{
			// Any view type other than the empty one gets a thumbnail holder.
			default:
			{
				return getItemViewHolder(parent);
			}
			case TYPE_EMPTY_ITEM:
			{
				return getEmptyItemViewHolder(parent);
			}
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		if (holder instanceof ItemViewHolder)
		{
			// skip the leading empty item
			position--;
			final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

			itemViewHolder.itemView.setTag(position);

			ModelThumbItem item = items.get(position);
			// Selected thumbnails get a tint filter; others get a transparent one, which clears a
			// tint left on a recycled view.
			itemViewHolder.imageView.setColorFilter(ContextCompat.getColor(context, item.isSelected ? R.color.model_thumb_selected_tint : android.R.color.transparent));

			// RESULT caches the resized image rather than the source, and the 0.9 thumbnail
			// request shows a smaller load first.
			Glide.with(context).load(item.getThumbPhoto()).diskCacheStrategy(DiskCacheStrategy.RESULT).crossFade().thumbnail(0.9f)
			     .placeholder(R.drawable.logo_hyundai_transparent_s).error(R.drawable.logo_hyundai_transparent_s)
			     .into(itemViewHolder.imageView);
		}
	}

	@Override
	public int getItemViewType(int position)
	{
		// Example: with three items the count is 5, so positions 0 and 4 are spacers and adapter
		// position 2 binds list index 1.
		return (position == 0 || position == getItemCount() - 1 ? TYPE_EMPTY_ITEM : TYPE_ITEM);
	}

	@Override
	public int getItemCount()
	{
		// the items plus an empty item at each end
		return items != null && items.size() > 0 ? items.size() + 2 : 0;
	}
}
