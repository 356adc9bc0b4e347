/*
 * Full-screen pager of photos with endless paging. onCreate reads the start position and page from
 * the intent and installs the adapter, then onPostCreate fills it with the subclass's cached
 * photos and jumps to the position. Selecting the last page asks the subclass, through
 * submitLoadRequest, for the next page, with this activity as the callback. The callbacks append a
 * loading placeholder page, then remove it and append the new photos, or step the page back on
 * failure. Up and back return the current position and page to the caller as the result.
 */
package tn.com.hyundai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import tn.com.hyundai.R;
import tn.com.hyundai.adapter.PreviewPhotosPagerAdapter;
import tn.com.hyundai.callback.PhotosLoaderCallback;
import tn.com.hyundai.fragment.PhotoPreviewFragment;
import tn.com.hyundai.fragment.PhotoPreviewLoadingFragment;
import tn.com.hyundai.util.DebugLog;

public abstract class BasePhotosPreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener, PhotosLoaderCallback {
    private static final String TAG = BasePhotosPreviewActivity.class.getSimpleName();

    /**
     * Extra keys used both for the launching intent and for the result sent back in
     * manageBackClick.
     */
    public static final String PHOTO_CURRENT_POSITION = "PHOTO_CURRENT_POSITION";
    public static final String PHOTO_CURRENT_PAGE = "PHOTO_CURRENT_PAGE";

    private Toolbar toolbar;
    private ViewPager viewPager;
    private PreviewPhotosPagerAdapter previewPhotosPagerAdapter;

    /**
     * Index of the selected pager page, kept up to date by onPageSelected.
     */
    private int photoPosition = -1;
    /**
     * Last page number loaded; onCreate overwrites it from the intent, with 0 if the extra is
     * missing.
     */
    private int currentPage = 1;

    /**
     * Adapter count when the last load was requested. A new request is made only after the count
     * has changed or the load failed, so landing on the last page again does not fetch the same
     * page twice.
     */
    private int previousTotalItemCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DebugLog.d(TAG, "onCreate");

        setContentView(R.layout.activity_photospreview);

        super.setTranslucentWindow(true, true);

        FragmentManager fm = getSupportFragmentManager();

        initViews();

        setupActionBar();

        photoPosition = getIntent().getIntExtra(PHOTO_CURRENT_POSITION, 0);
        // The page number lets later requests continue after the pages the caller already loaded.
        currentPage = getIntent().getIntExtra(PHOTO_CURRENT_PAGE, 0);

        previewPhotosPagerAdapter = new PreviewPhotosPagerAdapter(fm);
        viewPager.setAdapter(previewPhotosPagerAdapter);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        DebugLog.d(TAG, "onPostCreate");

        // Runs after onCreate has created the adapter; a null list means nothing is cached, and
        // the pager stays empty.
        List<String> photos = loadPhotosFromCache();

        if (photos != null) {
            addPhotos(photos);
            viewPager.setCurrentItem(photoPosition);
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.viewPager);
        if (viewPager != null) {
            // Keeps one page on each side of the current one alive.
            viewPager.setOffscreenPageLimit(1);
            viewPager.addOnPageChangeListener(this);
        }
    }

    private void setupActionBar() {
        if (toolbar == null) return;

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The close icon replaces the usual Up arrow.
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                manageBackClick();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        manageBackClick();
    }

    /**
     * Up and back both finish with RESULT_OK and carry the position and page, so the calling
     * screen can sync to where the user stopped.
     */
    private void manageBackClick() {
        Intent intent = new Intent();
        intent.putExtra(PHOTO_CURRENT_POSITION, photoPosition);
        intent.putExtra(PHOTO_CURRENT_PAGE, currentPage);
        setResult(RESULT_OK, intent);
        finish();
    }


    protected abstract String getPhotoTitle(int position);

    protected abstract List<String> loadPhotosFromCache();

    protected abstract void submitLoadRequest(int page, PhotosLoaderCallback listener);

    // ///////////////////////////Page change handler/////////////////////////////////////////////    
    @Override
    public void onPageScrollStateChanged(int arg0) {
        // method not implemented
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // method not implemented
    }

    @Override
    public void onPageSelected(int position) {
        photoPosition = position;
        // Example: with 20 photos and previousTotalItemCount 0, selecting index 19 stores 20,
        // raises the page, say from 1 to 2, and requests it. Selecting index 19 again while the
        // count is still 20 requests nothing. The loading placeholder at index 20 is skipped by
        // the instanceof check.
        if (position == (previewPhotosPagerAdapter.getCount() - 1)) {
            Fragment fragment = previewPhotosPagerAdapter.getItem(position);
            if (!(fragment instanceof PhotoPreviewLoadingFragment)) {
                if (previewPhotosPagerAdapter.getCount() != previousTotalItemCount) {
                    previousTotalItemCount = previewPhotosPagerAdapter.getCount();
                    // submit request for new data only if current is the last page and not loading yet
                    currentPage++;
                    submitLoadRequest(currentPage, BasePhotosPreviewActivity.this);
                }
            }
        }
    }


    // ////////////////////////////Loader Callback//////////////////////////////////////////////
    @Override
    public void onPreLoadingPhotos(int page) {
        // The loader calls this before fetching; a placeholder page is appended at the end of the
        // pager.
        DebugLog.i(TAG, "onPreLoadingPhotos");
        showLoadingPage();
    }

    @Override
    public void onDoneLoadingCachedPhotos(List<String> cachedPhotos) {
        // Cached photos reported here are not added; the initial cache comes from
        // loadPhotosFromCache in onPostCreate instead.
        DebugLog.i(TAG, "onDoneLoadingCachedPhotos");
        // method not implemented
    }

    @Override
    public void onSuccessLoadingPhotos(List<String> items, int page) {
        DebugLog.i(TAG, "onSuccessLoadingPhotos");
        // Uses the page number from the loader, which may differ from the page that was requested.
        currentPage = page;
        hideLoadingPage();
        addPhotos(items);
    }

    @Override
    public void onFailureLoadingPhotos(int errorCode) {
        DebugLog.i(TAG, "onFailureLoadingPhotos");
        // the requested page was not loaded: step back, and let reaching the last page ask again
        currentPage--;
        // With the count reset, the next selection of the last page passes the count check even
        // though the adapter did not grow.
        previousTotalItemCount = 0;
        hideLoadingPage();
    }

    private void addPhotos(List<String> items) {
        // i counts from 0 within this batch, not from the adapter position, so the first photo of
        // every batch asks getPhotoTitle for index 0 and falls back to "PHOTO_0".
        for (int i = 0; i < items.size(); i++) {
            String url = items.get(i);
            String title;
            if (getPhotoTitle(i) != null) {
                title = getPhotoTitle(i);
            } else {
                title = String.format("PHOTO_%s", i);
            }

            previewPhotosPagerAdapter.addFragment(PhotoPreviewFragment.newInstance(url, title));
        }

        // A single notify after the whole batch, rather than one per photo.
        previewPhotosPagerAdapter.notifyDataSetChanged();
    }

    private void showLoadingPage() {
        previewPhotosPagerAdapter.addFragment(new PhotoPreviewLoadingFragment());
        previewPhotosPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Removes loading placeholders from the adapter, then refreshes the pager once.
     */
    private void hideLoadingPage() {
        int i;
        Fragment fragment;
        for (i = 0; i < previewPhotosPagerAdapter.getCount(); i++) {
            fragment = previewPhotosPagerAdapter.getItem(i);
            if (fragment instanceof PhotoPreviewLoadingFragment) {
                previewPhotosPagerAdapter.removeFragment(fragment);
            }
        }
        previewPhotosPagerAdapter.notifyDataSetChanged();
    }
}
