/*
 * Shows a PDF one page per screen in a ViewPager and lets the user save a copy to the public
 * Downloads folder. onCreate reads the intent extras, builds the pager with an adapter that has no
 * renderer yet, shows the progress bar and asks PdfManager for the file with this activity as
 * callback. onSuccessLoadingPdfFile opens a PdfRenderer on the file and hands it to the adapter,
 * while onFailedLoadingPdfFile shows the error text. Page changes refresh the page-numbered title
 * and the previous/next buttons. A null pdfFile marks "not loaded", which the download menu checks
 * before copying the file out through a permission request and a Handler that reports the result.
 */
package tn.com.hyundai.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;

import tn.com.hyundai.R;
import tn.com.hyundai.adapter.PdfViewerAdapter;
import tn.com.hyundai.util.DebugLog;
import tn.com.hyundai.util.Enums;
import tn.com.hyundai.util.FontCache;
import tn.com.hyundai.util.PdfManager;
import tn.com.hyundai.util.Utils;

/**
 * The activity is at once the loader callback for PdfManager, the page-change listener of the
 * pager and the click listener of both navigation buttons.
 */
public class PdfViewerActivity extends BaseActivity implements PdfManager.PdfLoaderCallback, ViewPager.OnPageChangeListener, View.OnClickListener {

    private final static String TAG = PdfViewerActivity.class.getSimpleName();

    /**
     * Intent extra keys; PDF_TYPE must hold the exact name of an Enums.PdfFileType constant,
     * because valueOf throws on any other name or on null.
     */
    public static final String PDF_URL = "PDF_URL";
    public static final String PDF_TYPE = "PDF_TYPE";
    public static final String PDF_TITLE = "PDF_TITLE";

    /**
     * Opened together once a load succeeds and closed in onDestroy; both stay null until then.
     */
    private ParcelFileDescriptor parcelFileDescriptor;
    private PdfRenderer pdfRenderer;

    /**
     * Null while loading or after a failed load; the download menu uses this to decide whether
     * there is anything to save.
     */
    private File pdfFile = null;
    private Enums.PdfFileType pdfType;
    private String pdfTitle;

    //Views
    private Toolbar toolbar;
    private TextView errorTextView;
    private ProgressBar progressBar;

    private ViewPager pdfViewPager;
    private PdfViewerAdapter pdfViewerAdapter;

    private ImageButton previousButton;
    private ImageButton nextButton;

    //---------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfviewer);

        String pdfFileURL = getIntent().getStringExtra(PDF_URL);
        pdfType = Enums.PdfFileType.valueOf(getIntent().getStringExtra(PDF_TYPE));
        pdfTitle = getIntent().getStringExtra(PDF_TITLE);

        toolbar = findViewById(R.id.toolbar);
        // setupActionBar reads pdfTitle, so the extras must be read before it runs.
        setupActionBar();

        pdfViewPager = findViewById(R.id.pdfViewPager);
        errorTextView = findViewById(R.id.errorTextView);
        progressBar = findViewById(R.id.progressBar);

        nextButton = findViewById(R.id.nextButton);
        previousButton = findViewById(R.id.previousButton);

        //The view adapter
        pdfViewerAdapter = new PdfViewerAdapter(this, pdfRenderer);
        pdfViewPager.setAdapter(pdfViewerAdapter);
        // ViewPager treats limits below 1 as 1, so one neighbour page on each side is still kept
        // alive.
        pdfViewPager.setOffscreenPageLimit(0);
        pdfViewPager.addOnPageChangeListener(this);

        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);

        // A visible progress bar is what the download menu takes to mean the file is still
        // loading.
        progressBar.setVisibility(View.VISIBLE);
        // The result comes back through onSuccessLoadingPdfFile or onFailedLoadingPdfFile.
        PdfManager.getInstance(this).getPdfFile(pdfFileURL, this);
    }

    @Override
    protected void onDestroy() {
        // The descriptor is closed first; an exception from either close is logged so
        // super.onDestroy still runs, though a throw from the first skips the second.
        try {
            parcelFileDescriptor.close();
            pdfRenderer.close();
        }
        catch(Exception ex) {
            DebugLog.e(TAG, "", ex);
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pdf_viewer, menu);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_SAVE_FILE: {
                // Counts as granted only when exactly one permission, external storage write, came
                // back granted; a cancelled request gives empty arrays, and the length check stops
                // grantResults[0] from being read.
                if ((permissions.length == 1) && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    downloadPdfFile();
                }
                else {
                    managePdfFileHandler.sendEmptyMessage(DOWNLOAD_PDF_FAILURE);
                }
            } break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

                break;
        }
    }

    /**
     * Returns early when the layout has no toolbar or no action bar is set, leaving the default
     * title.
     */
    private void setupActionBar()
    {
        if(toolbar == null) {
            return;
        }

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar == null) {
            return;
        }

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        setActionbarTitle(pdfTitle == null ? "" : pdfTitle);
    }

    /**
     * With a custom title view in the layout the text goes there in the bold font and the built-in
     * title is hidden; otherwise the action bar's own title is used.
     */
    private void setActionbarTitle(String title)
    {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar == null) {
            return;
        }

        //Custom font to the title
        TextView toolbarTitleTextView = findViewById(R.id.toolbarTitleTextView);

        if(toolbarTitleTextView != null) {
            toolbarTitleTextView.setTypeface(FontCache.getBoldFont());
            toolbarTitleTextView.setText(title);

            actionBar.setDisplayShowTitleEnabled(false);
        }
        else {
            actionBar.setTitle(title);
        }
    }

    private void updateNavigationButtonsVisibility()
    {
        if(pdfViewerAdapter == null || pdfViewerAdapter.getCount() <= 1) {
            nextButton.setVisibility(View.GONE);
            previousButton.setVisibility(View.GONE);
        }

        // Next shows unless on the last page, previous unless on the first; with 3 pages, page 0
        // shows only next and page 2 only previous.
        nextButton.setVisibility(pdfViewPager.getCurrentItem() < (pdfViewerAdapter.getCount() - 1) ? View.VISIBLE : View.GONE);
        previousButton.setVisibility(pdfViewPager.getCurrentItem() > 0 ? View.VISIBLE : View.GONE);
    }

    //---------------------------------------------------------------------------------------------

    private final static int DOWNLOAD_PDF_FAILURE = 2;
    private final static int DOWNLOAD_PDF_SUCCESS = 1;

    /**
     * Built with no Looper argument, so it runs on the thread that created the activity; the
     * isDestroyed check keeps a late message from showing a snackbar on a finished activity.
     */
    private Handler managePdfFileHandler = new Handler() {
        @Override
        public synchronized void handleMessage(Message msg) {
            if(isDestroyed()) {
                return;
            }

            switch(msg.what) {
                case DOWNLOAD_PDF_SUCCESS:
                {
                    Snackbar.make(pdfViewPager, getString(R.string.download_pdf_success), Snackbar.LENGTH_SHORT).show();
                } break;

                case DOWNLOAD_PDF_FAILURE:
                {
                    Snackbar.make(pdfViewPager, getString(R.string.download_pdf_failure), Snackbar.LENGTH_SHORT).show();
                } break;
            }
        }
    };

    /**
     * Matched in onRequestPermissionsResult, which calls downloadPdfFile again once the permission
     * is granted.
     */
    private final static int REQUEST_CODE_PERMISSION_SAVE_FILE = 0;

    private void downloadPdfFile()
    {
        // Without the permission this only starts the request and returns; the copy happens on the
        // later callback.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION_SAVE_FILE);
        }
        else {

            // Both name patterns are formatted with the title; FLYER uses the flyer pattern and
            // every other type the brochure one.
            String downloadFilename = getString(R.string.download_pdfbrochure_filename, pdfTitle);

            if(pdfType == Enums.PdfFileType.FLYER) {
                downloadFilename = getString(R.string.download_pdfflyer_filename, pdfTitle);
            }

            // A read failure leaves pdfData null, which is reported as a failed download below.
            byte[] pdfData = null;
            try {
                pdfData = Utils.convertFileToByteArray(pdfFile);
            }
            catch(Exception ex) {
                DebugLog.e(TAG, "", ex);
            }

            if (pdfData != null) {
                try {

                    // The outcome goes through the handler rather than a direct snackbar, so both
                    // result paths show their message the same way.
                    Utils.createPublicExternalStorageFile(this, Environment.DIRECTORY_DOWNLOADS, downloadFilename, pdfData);
                    managePdfFileHandler.sendEmptyMessage(DOWNLOAD_PDF_SUCCESS);

                } catch (IOException ex) {
                    DebugLog.e(TAG, "downloadPdfFile", ex);
                    managePdfFileHandler.sendEmptyMessage(DOWNLOAD_PDF_FAILURE);
                }
            } else {
                managePdfFileHandler.sendEmptyMessage(DOWNLOAD_PDF_FAILURE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch(id) {

            // The up arrow just closes the viewer.
            case android.R.id.home: {
                finish();
                return true;
            }

            case R.id.action_download: {

                // With no file, a visible progress bar means the load is still running; otherwise
                // the load failed.
                if(pdfFile == null) {
                    if(progressBar.getVisibility() == View.VISIBLE) {
                        Snackbar.make(pdfViewPager, getString(R.string.pdf_download_wait), Snackbar.LENGTH_SHORT).show();
                    }
                    else {
                        Snackbar.make(pdfViewPager, getString(R.string.error_loading_pdf_file), Snackbar.LENGTH_SHORT).show();
                    }
                }
                else {
                    downloadPdfFile();
                    Snackbar.make(pdfViewPager, getString(R.string.pdf_download_success), Snackbar.LENGTH_SHORT).show();
                }

            } break;
        }

        // The download case breaks rather than returning, so it also reaches the superclass
        // handling.
        return super.onOptionsItemSelected(item);
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public void onSuccessLoadingPdfFile(String pdfFileURL, File pdfFile) {

        DebugLog.d(TAG, "onSuccessLoadingPdfFile - pdfUrl=" + pdfFileURL);

        progressBar.setVisibility(View.GONE);
        errorTextView.setVisibility(View.GONE);

        pdfViewPager.setVisibility(View.VISIBLE);

        nextButton.setVisibility(View.GONE);
        previousButton.setVisibility(View.GONE);

        // Stored before the renderer is opened; if opening fails, onFailedLoadingPdfFile sets it
        // back to null.
        this.pdfFile = pdfFile;
        try {
            parcelFileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
            this.pdfRenderer = new PdfRenderer(parcelFileDescriptor);

            pdfViewerAdapter.setPdfRenderer(pdfRenderer);
            pdfViewerAdapter.notifyDataSetChanged();

            // Filling the adapter does not fire a page selection, so the first page's title and
            // buttons are set by hand; a one-page document leaves the buttons hidden as set above.
            onPageSelected(0);

        }
        catch(Exception ex) {
            DebugLog.e(TAG, "", ex);
            // a file the renderer refuses, e.g. a corrupt PDF, is shown as a failed load
            onFailedLoadingPdfFile(pdfFileURL);
        }
    }

    @Override
    public void onFailedLoadingPdfFile(String pdfFileURL) {
        DebugLog.e(TAG, "onFailedLoadingPdfFile - pdfUrl=" + pdfFileURL);
        // Clearing the file makes the download menu report a load error instead of saving.
        pdfFile = null;

        progressBar.setVisibility(View.GONE);
        errorTextView.setVisibility(View.VISIBLE);

        pdfViewPager.setVisibility(View.GONE);

        nextButton.setVisibility(View.GONE);
        previousButton.setVisibility(View.GONE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //Nothing
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //Nothing
    }

    @Override
    public void onPageSelected(int position) {
        // With zero or one page the plain title stays and the buttons stay hidden.
        if(pdfViewerAdapter == null || pdfViewerAdapter.getCount() <= 1) {
            return;
        }

        //Update the navigation buttons visibility
        updateNavigationButtonsVisibility();

        //Update the toolbar title with current page
        String title = this.pdfTitle == null ? "" : this.pdfTitle;

        // Example: title "Sonata" on position 1 of 5 pages gives "Sonata - " plus the page string
        // formatted with 2 and 5; an empty title gets only the page string.
        if(!title.isEmpty()) {
            title += " - ";
            title += getString(R.string.pdf_title_page, position + 1, pdfViewerAdapter.getCount());
        }
        else {
            title += getString(R.string.pdf_title_page, position + 1, pdfViewerAdapter.getCount());
        }

        setActionbarTitle(title);
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        // Each button moves one page with a smooth scroll; the pager keeps the index within its
        // page range, and the change comes back through onPageSelected.
        switch(v.getId()) {

            case R.id.nextButton: {
                pdfViewPager.setCurrentItem(pdfViewPager.getCurrentItem() + 1, true);
            } break;

            case R.id.previousButton: {
                pdfViewPager.setCurrentItem(pdfViewPager.getCurrentItem() - 1, true);
            } break;
        }
    }
}
