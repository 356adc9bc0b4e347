package tn.com.hyundai.activity;

import android.app.ProgressDialog;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import tn.com.hyundai.R;

/**
 * Common base of the app's screens: a progress dialog, translucent system bars and a destroyed
 * flag that delayed callbacks can check.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;
    /**
     * Set in onDestroy so that callbacks arriving later can check isActivityDestroyed before
     * touching views or dialogs.
     */
    private boolean activityDestroyed = false;

    public void showProgressDialog() {
        showProgressDialog(getString(R.string.please_wait));
    }

    public void showProgressDialog(String message) {
        // No dialog is shown once the activity is destroyed.
        if (isActivityDestroyed()) {
            return;
        }
        // One dialog is created on first use and reused; later calls only change its message. It
        // cannot be cancelled, so only dismissProgressDialog hides it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Lets the content draw under the status bar and, if asked, under the navigation bar.
     */
    public void setTranslucentWindow(boolean status, boolean navigation) {
        if (status) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (navigation) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    public boolean isActivityDestroyed() {
        return activityDestroyed;
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog does not outlive its window.
        dismissProgressDialog();
        activityDestroyed = true;
        super.onDestroy();
    }
}
