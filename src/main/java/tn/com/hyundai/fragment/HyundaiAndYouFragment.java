/*
 * Builds a tabbed pager once per view: the infos are read synchronously from LocalDataManager and
 * handed with the child fragment manager to HyundaiInfoAdapter. The TabLayout is then bound to the
 * pager, and each tab gets the adapter's custom view. Showing the fragment logs a content-view
 * event with its screen tag.
 */
package tn.com.hyundai.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import tn.com.hyundai.R;
import tn.com.hyundai.adapter.HyundaiInfoAdapter;
import tn.com.hyundai.data.LocalDataManager;
import tn.com.hyundai.data.model.HyundaiInfo;
import tn.com.hyundai.util.DebugLog;
import tn.com.hyundai.util.Utils;

/**
 * Brand information: one tab per entry of the bundled infos.
 */
public class HyundaiAndYouFragment extends BaseMainFragment {

    private static final String TAG = HyundaiAndYouFragment.class.getSimpleName();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        TabLayout tabLayout = rootView.findViewById(R.id.tabLayout);
        ViewPager viewPager = rootView.findViewById(R.id.viewPager);

        // Stays null if loading throws, and the null list is passed to the adapter as is.
        List<HyundaiInfo> infos = null;
        try {
            infos = LocalDataManager.getInstance(getContext()).loadInfos();
        } catch (Exception e) {
            DebugLog.e(TAG, "loadInfos", e);
        }
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        HyundaiInfoAdapter adapter = new HyundaiInfoAdapter(getChildFragmentManager(), infos);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Must follow setupWithViewPager, which creates the tabs from the adapter; before that
        // call there would be no tabs to customize.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }
        return rootView;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_hyundai_and_you;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.hyundai_vous_view_title);
    }

    @Override
    public void onShowFragment() {
        super.onShowFragment();
        Utils.logContentViewEvent(getString(R.string.tag_hyundai_vous_screen));
    }
}
