/*
 * Shows a list of photo URLs as fixed-size tiles in a RecyclerView and reports taps on them to an
 * optional listener. Tile width is the screen width, less a side panel width on tablets, and the
 * height follows from a fixed ratio. Both are computed once in the constructor and applied to
 * every new holder. setPhotos replaces the list and drops null entries. The position stored as a
 * tag on bind is what a click uses to look the photo up again.
 */
package tn.com.hyundai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import tn.com.hyundai.R;
import tn.com.hyundai.util.Utils;

public class DetailPhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

	private List<String> photos;
	private Context      context;
	private int photoItemWidth  = 0;
	private int photoItemHeight = 0;

	public DetailPhotosAdapter(Context context)
	{
		photos = new ArrayList<>();
		this.context = context;
		photoItemWidth = Utils.getScreenDimensions(context).x;
		if (Utils.isTablet(context)) // is tablet
		{
			// On tablets the tiles share the screen with a side list, so that list's width is
			// taken off.
			photoItemWidth -= context.getResources().getDimensionPixelSize(R.dimen.tablet_model_details_list_width);
		}
		// Example: a 1080-pixel-wide phone gives 1080 / 2.349765, about 459.6, which is truncated
		// to a 459-pixel height.
		photoItemHeight = (int) (photoItemWidth / 2.349765f); // fixed width-to-height ratio of the photos
	}

	public void clearPhotos()
	{
		photos.clear();
		notifyDataSetChanged();
	}

	public void setPhotos(String[] photos)
	{
		if (photos == null)
		{
			clearPhotos();
			return;
		}

		this.photos.clear();
		for (int i = 0; i < photos.length; i++)
		{
			// Null entries are skipped, so positions reported by clicks count only the non-null
			// photos.
			if (photos[i] != null)
			{
				this.photos.add(photos[i]);
			}
		}

		notifyDataSetChanged();
	}

	public List<String> getPhotos()
	{
		// Returns the adapter's own list, so changes made through it bypass notifyDataSetChanged.
		return photos;
	}

	private PhotoItemViewListener photoItemViewListener;

	public void setPhotoItemViewListener(PhotoItemViewListener photoItemViewListener)
	{
		this.photoItemViewListener = photoItemViewListener;
	}

	public interface PhotoItemViewListener
	{
		public void onPhotoItemClicked(String photo, int position, View view);
	}

	public class ItemViewHolder extends RecyclerView.ViewHolder
	{
		FrameLayout photoItem;
		ImageView   photoImageView;

		public ItemViewHolder(View itemView)
		{
			super(itemView);
		}
	}

	private ItemViewHolder getItemViewHolder(ViewGroup parent)
	{
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);

		final ItemViewHolder itemViewHolder = new ItemViewHolder(itemView);
		itemViewHolder.photoItem = itemView.findViewById(R.id.photoItemView);
		itemViewHolder.photoImageView = itemView.findViewById(R.id.photoImageView);

		// Size is fixed here at creation; binding only changes the tag and the image.
		itemViewHolder.photoItem.getLayoutParams().width = photoItemWidth;
		itemViewHolder.photoItem.getLayoutParams().height = photoItemHeight;

		itemViewHolder.photoItem.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (photoItemViewListener != null && view.getTag() != null)
				{
					// The tag holds the position set by the latest bind, so a recycled holder
					// reports its current photo.
					int position = (Integer) view.getTag();
					photoItemViewListener.onPhotoItemClicked(photos.get(position), position, itemViewHolder.photoItem);
				}
			}
		});

		return itemViewHolder;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return getItemViewHolder(parent);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		if (holder instanceof ItemViewHolder)
		{
			final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

			itemViewHolder.photoItem.setTag(position);

			Glide.with(context).load(photos.get(position)).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade()
			     .placeholder(R.drawable.logo_hyundai_transparent_s).error(R.drawable.logo_hyundai_transparent_s)
			     .into(itemViewHolder.photoImageView);
		}
	}

	@Override
	public int getItemCount()
	{
		return photos != null ? photos.size() : 0;
	}
}
