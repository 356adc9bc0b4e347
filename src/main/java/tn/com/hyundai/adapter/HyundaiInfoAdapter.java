/*
 * Turns a list of info entries into pager pages, one content fragment per entry. Each entry's
 * title serves both as the page title and as the text of a custom tab view. getCount treats a null
 * list as empty, so the pager then requests no pages or titles.
 */
package tn.com.hyundai.adapter;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import tn.com.hyundai.HyundaiApp;
import tn.com.hyundai.R;
import tn.com.hyundai.data.model.HyundaiInfo;
import tn.com.hyundai.fragment.ContentHyundaiFragment;
import tn.com.hyundai.util.FontCache;

public class HyundaiInfoAdapter extends FragmentPagerAdapter
{
	private final List<HyundaiInfo> data;

	public HyundaiInfoAdapter(FragmentManager fm, List<HyundaiInfo> data)
	{
		super(fm);
		this.data = data;
	}

	@Override
	public Fragment getItem(int position)
	{
		HyundaiInfo hyundaiInfo = data.get(position);
		// FragmentPagerAdapter calls this only when no fragment exists yet for the position; later
		// visits reuse the one kept by the fragment manager.
		return ContentHyundaiFragment.newInstance(hyundaiInfo);
	}

	@Override
	public int getCount()
	{
		return data != null ? data.size() : 0;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		return data.get(position).getTitle();
	}

	public View getTabView(int position)
	{
		TextView textView = new TextView(HyundaiApp.getInstance());
		textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		textView.setGravity(Gravity.CENTER);
		textView.setTypeface(FontCache.getMediumFont());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, HyundaiApp.getInstance().getResources().getDimensionPixelSize(R.dimen.model_details_tabs_textsize));
		// A color state list, so the tab text color can change with the tab's state.
		textView.setTextColor(ContextCompat.getColorStateList(HyundaiApp.getInstance(), R.color.model_details_tab));
		textView.setText(data.get(position).getTitle());
		textView.setAllCaps(true);
		return textView;
	}

}
