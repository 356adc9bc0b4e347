/*
 * Feeds a spinner from a list of car items and shows each item's name. The closed spinner uses the
 * platform's simple spinner row in bold white text. The open list inflates its own dropdown row in
 * the medium font. Both methods reuse the recycled view when one is passed in.
 */
package tn.com.hyundai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import tn.com.hyundai.R;
import tn.com.hyundai.data.model.CarItem;
import tn.com.hyundai.util.FontCache;

public class CarsSpinnerAdapter extends BaseAdapter
{

	private List<CarItem> items;

	private Context context;

	private LayoutInflater inflater;

	public CarsSpinnerAdapter(Context context, List<CarItem> items)
	{
		this.items = items;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty, so the spinner shows no rows.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// Inflated without a parent, so no layout params from the spinner are applied; later
			// calls reuse this view and only restyle it and refill its text.
			convertView = inflater.inflate(android.R.layout.simple_spinner_item, null);
		}

		TextView textView = convertView.findViewById(android.R.id.text1);
		textView.setTypeface(FontCache.getBoldFont());
		textView.setTextColor(ContextCompat.getColor(context, android.R.color.white));
		textView.setText(((CarItem) getItem(position)).getName());

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.cars_spinner_dropdown_item, null);
		}

		TextView textView = convertView.findViewById(android.R.id.text1);
		textView.setTypeface(FontCache.getMediumFont());
		textView.setText(((CarItem) getItem(position)).getName());

		return convertView;
	}
}
