/*
 * Pages through a list of photo URLs in a ViewPager, one page per photo, and forwards page taps to
 * an optional listener by position. Each page is an inflated layout that also serves as the page
 * key. It is added to the container on creation and removed on destruction. Because every page
 * reports POSITION_NONE, a call to setPhotos, setPhoto or clearPhotos makes the pager rebuild its
 * pages from the new list.
 */
package tn.com.hyundai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import tn.com.hyundai.R;
import tn.com.hyundai.util.DebugLog;

public class HeaderDetailPhotosAdapter extends PagerAdapter implements View.OnClickListener
{
	private static final String TAG = HeaderDetailPhotosAdapter.class.getSimpleName();
	private Context        context;
	private List<String>   photos;
	private HeaderDetailsItemClickListener clickListener;

	public HeaderDetailPhotosAdapter(Context context)
	{
		this.photos = new ArrayList<>();
		this.context = context;
	}

	public void setClickListener(HeaderDetailsItemClickListener clickListener)
	{
		this.clickListener = clickListener;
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
		for (String photo : photos)
		{
			if (photo != null)
			{
				this.photos.add(photo);
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Replaces the list with a single photo; a null photo empties the pager instead.
	 */
	public void setPhoto(String photo)
	{
		if (photo == null)
		{
			clearPhotos();
			return;
		}

		this.photos.clear();
		this.photos.add(photo);

		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return photos != null ? photos.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// The object returned by instantiateItem is the page view itself, so an identity check is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View layout = LayoutInflater.from(context).inflate(R.layout.item_detail_photo, container, false);

		View              photoItem      = layout.findViewById(R.id.photoItemView);
		final ImageView        photoImageView = layout.findViewById(R.id.photoImageView);

		Glide.with(context).load(photos.get(position)).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().fitCenter()
		     .into(photoImageView);

		photoItem.setTag(position);
		photoItem.setOnClickListener(this);

		container.addView(layout);

		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object)
	{
		// Forces every existing page to be rebuilt after notifyDataSetChanged, which keeps click
		// tags and images in step with the new list.
		return POSITION_NONE;
	}

	@Override
	public void onClick(View view)
	{
		if (view != null && view.getTag() != null && clickListener != null)
		{
			// A failure in the tag cast or in the listener is logged and swallowed rather than
			// escaping the tap.
			try
			{
				int position = (Integer) view.getTag();
				clickListener.onHeaderDetailsItemClicked(position);
			}
			catch (Exception e)
			{
				DebugLog.w(TAG, "onClick", e);
			}
		}
	}

	public interface HeaderDetailsItemClickListener
	{
		public void onHeaderDetailsItemClicked(int position);
	}
}
