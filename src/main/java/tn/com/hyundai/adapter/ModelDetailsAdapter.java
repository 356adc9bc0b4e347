/*
 * Builds the tabs of a model's detail pager from a model item. setModelItem picks the sections
 * worth showing, numbers them densely in a fixed order and sizes a fragment array to match.
 * getItem then creates a text details fragment or a gallery fragment for each tab and passes it
 * the section as JSON. getCount comes from that array, so it is zero until setModelItem has run.
 * Tab views and titles read from the same position map.
 */
package tn.com.hyundai.adapter;

import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.gson.Gson;

import tn.com.hyundai.HyundaiApp;
import tn.com.hyundai.R;
import tn.com.hyundai.data.model.ModelDetailItem;
import tn.com.hyundai.data.model.ModelItem;
import tn.com.hyundai.fragment.ModelDetailsFragment;
import tn.com.hyundai.fragment.ModelGalleryFragment;
import tn.com.hyundai.util.FontCache;

public class ModelDetailsAdapter extends FragmentStatePagerAdapter
{
	private Gson gson;

	private Fragment[] fragments;

	/**
	 * Maps tab position to section; keys run from 0 without gaps because each kept section takes
	 * the next index.
	 */
	private SparseArray<ModelDetailItem> tabsMap;

	public ModelDetailsAdapter(FragmentManager fm)
	{
		super(fm);
		gson = new Gson();
		tabsMap = new SparseArray<>();
	}

	public void setModelItem(ModelItem modelItem)
	{
		int index = 0;
		tabsMap.clear();

		if (modelItem != null)
		{
			// A text section is kept when it has content or at least one photo. Example:
			// presentation with content, no inside, outside with only photos, and a gallery give
			// tabs 0, 1 and 2 for presentation, outside and gallery.
			if (modelItem.getPresentation() != null && (modelItem.getPresentation().getContent() != null || (modelItem.getPresentation().getPhotos() != null && modelItem.getPresentation().getPhotos().length > 0)))
			{
				tabsMap.put(index++, modelItem.getPresentation());
			}

			if (modelItem.getInside() != null && (modelItem.getInside().getContent() != null || (modelItem.getInside().getPhotos() != null && modelItem.getInside().getPhotos().length > 0)))
			{
				tabsMap.put(index++, modelItem.getInside());
			}

			if (modelItem.getOutside() != null && (modelItem.getOutside().getContent() != null || (modelItem.getOutside().getPhotos() != null && modelItem.getOutside().getPhotos().length > 0)))
			{
				tabsMap.put(index++, modelItem.getOutside());
			}

			if (modelItem.getMotorization() != null && (modelItem.getMotorization().getContent() != null || (modelItem.getMotorization().getPhotos() != null && modelItem.getMotorization().getPhotos().length > 0)))
			{
				tabsMap.put(index++, modelItem.getMotorization());
			}

			if (modelItem.getSpecifications() != null && (modelItem.getSpecifications().getContent() != null || (modelItem.getSpecifications().getPhotos() != null && modelItem.getSpecifications().getPhotos().length > 0)))
			{
				tabsMap.put(index++, modelItem.getSpecifications());
			}

			// The gallery needs photos; content does not count for it.
			if (modelItem.getGallery() != null && modelItem.getGallery().getPhotos() != null && modelItem.getGallery().getPhotos().length > 0)
			{
				tabsMap.put(index++, modelItem.getGallery());
			}
		}

		// Slots start empty and getItem fills them lazily; a new array drops the fragments of the
		// previous model.
		fragments = new Fragment[index];

		notifyDataSetChanged();
	}

	public View getTabView(int position)
	{
		TextView textView = new TextView(HyundaiApp.getInstance());
		textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		textView.setGravity(Gravity.CENTER);
		textView.setTypeface(FontCache.getMediumFont());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, HyundaiApp.getInstance().getResources().getDimensionPixelSize(R.dimen.model_details_tabs_textsize));
		textView.setTextColor(ContextCompat.getColorStateList(HyundaiApp.getInstance(), R.color.model_details_tab));
		textView.setText(tabsMap.get(position).getTitle());
		textView.setAllCaps(true);
		return textView;
	}

	public String getTabTitle(int position)
	{
		return tabsMap.get(position).getTitle();
	}

	public ModelDetailItem getDetailItem(int position)
	{
		return tabsMap.get(position);
	}


	@Override
	public Fragment getItem(int position)
	{
		Fragment fragment = fragments[position];

		ModelDetailItem detailItem = tabsMap.get(position);

		switch (tabsMap.get(position).getType())
		{
			case PRESENTATION:
			case INSIDE:
			case OUTSIDE:
			case MOTORIZATION:
			case SPECIFICATIONS:
			{
				// With content a text fragment is made; without it, control falls through to the
				// gallery case, so the outside tab in the example above becomes a gallery.
				if (detailItem.getContent() != null)
				{
					if (fragment == null)
					{
						fragments[position] = fragment = new ModelDetailsFragment();
					}
					break;
				}
			}
			// without content, the details are shown as a gallery
			case GALLERY:
			{
				if (fragment == null)
				{
					fragments[position] = fragment = new ModelGalleryFragment();
				}
				break;
			}
		}

		Bundle args = new Bundle();
		// Arguments are rebuilt on every call from the current section, including for a fragment
		// already created for this slot.
		args.putString("MODEL_DETAIL_SERIALIZED", gson.toJson(tabsMap.get(position)));
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public int getItemPosition(Object object)
	{
		// pages of a previous setModelItem are dropped and rebuilt from getItem
		return POSITION_NONE;
	}

	@Override
	public int getCount()
	{
		return fragments != null ? fragments.length : 0;
	}
}
