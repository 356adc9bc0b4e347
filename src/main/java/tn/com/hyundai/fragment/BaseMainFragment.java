/*
 * Adds a toolbar-backed action bar to BaseFragment. Subclasses supply a layout and a title; the
 * view is inflated from that layout, and once it exists, the toolbar inside it becomes the
 * activity's support action bar. That bar shows the title and a home button with a custom icon.
 * The title is read once at attach time and reused for every new view.
 */
package tn.com.hyundai.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import tn.com.hyundai.R;
import tn.com.hyundai.util.FontCache;

public abstract class BaseMainFragment extends BaseFragment{

    protected Toolbar mToolbar;
    protected TextView mToolbarTitleTextView;
    private String mTitle;

    @CallSuper
    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // cache action bar title
        mTitle = getActionBarTitle();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getContentLayout(), container, false);
        mToolbar = rootView.findViewById(R.id.toolbar);
        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // super runs first, so onShowFragment fires before the toolbar and title are set up.
        super.onViewCreated(view, savedInstanceState);
        setupActionBar(view);
    }

    protected void setupActionBar(View rootView) {
        if (isAdded()) {
            // The host must be an AppCompatActivity for this cast. A layout without a toolbar view
            // leaves the activity's action bar untouched.
            final AppCompatActivity activity = (AppCompatActivity) getActivity();
            mToolbar = rootView.findViewById(R.id.toolbar);
            if (mToolbar == null) {
                return;
            }
            activity.setSupportActionBar(mToolbar);
            final ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                mToolbarTitleTextView = mToolbar.findViewById(R.id.toolbarTitleTextView);
                if (mToolbarTitleTextView != null) {
                    mToolbarTitleTextView.setTypeface(FontCache.getBoldFont());
                    actionBar.setDisplayShowTitleEnabled(false);
                    // A null cached title shows as an empty string. The built-in title is disabled
                    // when the custom title view exists, so only one title is drawn.
                    mToolbarTitleTextView.setText(mTitle != null ? mTitle : "");
                } else {
                    activity.getSupportActionBar().setTitle(mTitle != null ? mTitle : "");
                }
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.menu_logo);
            }
        }
    }

    @LayoutRes
    protected abstract int getContentLayout();

    protected abstract String getActionBarTitle();
}
