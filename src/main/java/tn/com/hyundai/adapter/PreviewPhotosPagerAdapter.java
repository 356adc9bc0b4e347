/*
 * Backs a ViewPager of photo preview pages with a list of fragments that callers add and remove.
 * addFragment and removeFragment only edit the list, so the pager sees the change after the
 * caller's notifyDataSetChanged.
 */
package tn.com.hyundai.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import tn.com.hyundai.fragment.PhotoPreviewFragment;
import tn.com.hyundai.fragment.PhotoPreviewLoadingFragment;

/**
 * {@link FragmentPagerAdapter} for the Model Photos preview fragments
 */
public class PreviewPhotosPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager fragmentManager;
    private List<Fragment> fragments = new ArrayList<>();

    public PreviewPhotosPagerAdapter(FragmentManager fm) {
        super(fm);

        fragmentManager = fm;
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    public void removeFragment(Fragment fragment) {
        fragments.remove(fragment);
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // On a data change, preview and loading fragments keep their page, while any other
        // fragment returns POSITION_NONE and is destroyed.
        if (object instanceof PhotoPreviewFragment || object instanceof PhotoPreviewLoadingFragment) return POSITION_UNCHANGED;
        else return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The fragment is removed in its own committed transaction instead of being detached, so
        // it leaves the FragmentManager entirely.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove((Fragment) object);
        transaction.commit();
    }
}
