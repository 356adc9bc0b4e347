/*
 * Shows one remote photo with pinch zoom and offers three actions on it: set it as wallpaper
 * through a crop screen, save it to the public Pictures folder, or share it. Glide loads the photo
 * as a bitmap no larger than a square of the screen's longer side. Every outcome is posted as a
 * message to managePhotoHandler: the load result, the button presses and the results of the crop
 * and the permission request. The handler keeps the state flags, sets photoBitmap, and defers any
 * action requested before the bitmap exists. Build the fragment with newInstance so that onCreate
 * finds its arguments.
 */
package tn.com.hyundai.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.material.snackbar.Snackbar;
import com.like.LikeButton;
import com.soundcloud.android.crop.Crop;

import java.io.IOException;

import tn.com.hyundai.R;
import tn.com.hyundai.util.DebugLog;
import tn.com.hyundai.util.Utils;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPreviewFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = PhotoPreviewFragment.class.getSimpleName();

    /**
     * Bundle keys for the arguments that newInstance writes and onCreate reads back.
     */
    private static final String PHOTO_URL = "PHOTO_URL";

    private static final String PHOTO_TITLE = "PHOTO_TITLE";

    /**
     * Message codes handled by managePhotoHandler: 0 and 1 report the load result, 2 to 4 are user
     * requests, and 5 to 8 report the outcome of an action.
     */
    private static final int PHOTO_BITMAP_READY = 0;

    private static final int PHOTO_BITMAP_ERROR = 1;

    private static final int PHOTO_DOWNLOAD_NEEDED = 2;

    private static final int PHOTO_WALLPAPER_NEEDED = 3;

    private static final int PHOTO_SHARE_NEEDED = 4;

    private static final int WALLPAPER_UPDATE_SUCCESS = 5;

    private static final int WALLPAPER_UPDATE_FAILURE = 6;

    private static final int DOWNLOAD_PHOTO_SUCCESS = 7;

    private static final int DOWNLOAD_PHOTO_FAILURE = 8;

    /**
     * Matched in onRequestPermissionsResult to resume a download that was waiting for storage
     * permission.
     */
    private static final int REQUEST_CODE_PERMISSION_SAVE_PHOTO = 4001;

    /**
     * Longer screen side in pixels, used as both the width and height of the Glide target so the
     * bitmap fits either orientation; for example, 1080x1920 gives 1920.
     */
    private int screenSize = 0;

    private String photoUrl = null;

    private String photoTitle = null;

    private ImageView photoPreviewImageView = null;

    /**
     * Stays null until managePhotoHandler handles PHOTO_BITMAP_READY; download, wallpaper and
     * share all read it.
     */
    private Bitmap photoBitmap = null;

    /**
     * Output file of the crop, set by setPhotoWallpaper before the crop starts and read in
     * onActivityResult once it finishes.
     */
    private Uri wallpaperUri = null;

    private LikeButton wallpaperButton = null;

    private LikeButton downloadButton = null;

    private LikeButton shareButton = null;

    public static PhotoPreviewFragment newInstance(String photoUrl, String photoTitle) {
        PhotoPreviewFragment fragment = new PhotoPreviewFragment();

        Bundle args = new Bundle();
        args.putString(PHOTO_URL, photoUrl);
        args.putString(PHOTO_TITLE, photoTitle);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Point screenDimensions = Utils.getScreenDimensions(getContext());
        screenSize = Math.max(screenDimensions.x, screenDimensions.y);

        // getArguments() returns null when no arguments were set, so these reads depend on the
        // fragment being built through newInstance.
        photoUrl = getArguments().getString(PHOTO_URL, null);
        photoTitle = getArguments().getString(PHOTO_TITLE, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful crop applies the wallpaper, using the image the crop wrote to
        // wallpaperUri; a cancelled crop shows no message.
        if ((requestCode == Crop.REQUEST_CROP) && (resultCode == Activity.RESULT_OK)) {
            try {
                Utils.setPhotoAsWallpaper(getContext(), wallpaperUri);
                managePhotoHandler.sendEmptyMessage(WALLPAPER_UPDATE_SUCCESS);
            } catch (Exception e) {
                DebugLog.e(TAG, "Crop wallpaper result", e);
                managePhotoHandler.sendEmptyMessage(WALLPAPER_UPDATE_FAILURE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_SAVE_PHOTO: {
                // The length check runs first, so grantResults[0] is read only when exactly one
                // permission came back; a grant re-enters downloadPhoto, which now passes its
                // permission check.
                if (permissions.length == 1 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadPhoto();
                } else {
                    managePhotoHandler.sendEmptyMessage(DOWNLOAD_PHOTO_FAILURE);
                }

                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photopreview, container, false);

        // Without a URL the layout is returned with no widgets bound and no load started.
        if (photoUrl == null) {
            DebugLog.e(TAG, "onCreateView - photoUrl == null");
            return view;
        }

        photoPreviewImageView = view.findViewById(R.id.photoPreviewImageView);
        wallpaperButton = view.findViewById(R.id.wallpaperButton);
        downloadButton = view.findViewById(R.id.downloadButton);
        shareButton = view.findViewById(R.id.shareButton);

        // Adds zoom and pan to the image view; update() is called after each image change so the
        // attacher recalculates for the new drawable.
        final PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(photoPreviewImageView);

        wallpaperButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // SOURCE caches the original download on disk, and fitCenter scales the bitmap to fit
        // inside the screenSize square.
        Glide.with(getContext()).load(photoUrl).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).fitCenter().into(new SimpleTarget<Bitmap>(screenSize, screenSize) {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                // Shows the logo as a placeholder while loading and again if the load fails.
                photoPreviewImageView.setImageResource(R.drawable.logo_hyundai_transparent_s);
                photoViewAttacher.update();
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                photoPreviewImageView.setImageResource(R.drawable.logo_hyundai_transparent_s);
                photoViewAttacher.update();
                managePhotoHandler.sendEmptyMessage(PHOTO_BITMAP_ERROR);
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                photoPreviewImageView.setImageBitmap(resource);
                photoViewAttacher.update();

                // The bitmap travels in msg.obj, so photoBitmap is assigned only inside the
                // handler together with the ready flag.
                Message msg = new Message();
                msg.what = PHOTO_BITMAP_READY;
                msg.obj = resource;
                managePhotoHandler.sendMessage(msg);
            }
        });

        return view;
    }

    /**
     * Writes the bitmap as a quality-100 image to the public Pictures folder when write permission
     * is held; otherwise it requests permission and returns, and onRequestPermissionsResult calls
     * it again.
     */
    private void downloadPhoto() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            byte[] photoBitmapBytes = Utils.convertBitmapToByteArray(photoBitmap, 100);
            String publicFilename = getString(R.string.download_photo_filename, photoTitle);

            // A null byte array from the conversion is reported as a failed download rather than
            // writing an empty file.
            if (photoBitmapBytes != null) {
                try {
                    Utils.createPublicExternalStorageFile(getContext(), Environment.DIRECTORY_PICTURES, publicFilename, photoBitmapBytes);
                    managePhotoHandler.sendEmptyMessage(DOWNLOAD_PHOTO_SUCCESS);
                } catch (IOException e) {
                    DebugLog.e(TAG, "downloadPhoto", e);
                    managePhotoHandler.sendEmptyMessage(DOWNLOAD_PHOTO_FAILURE);
                }
            } else {
                managePhotoHandler.sendEmptyMessage(DOWNLOAD_PHOTO_FAILURE);
            }
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION_SAVE_PHOTO);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.wallpaperButton) {
            // Runs the LikeButton's own click handling, then setLiked(false) puts it back to
            // unliked so every press starts from the same state; the real work happens in the
            // handler.
            wallpaperButton.onClick(null);
            wallpaperButton.setLiked(false);

            managePhotoHandler.sendEmptyMessage(PHOTO_WALLPAPER_NEEDED);
        } else if (id == R.id.downloadButton) {
            downloadButton.onClick(null);
            downloadButton.setLiked(false);

            managePhotoHandler.sendEmptyMessage(PHOTO_DOWNLOAD_NEEDED);
        } else if (id == R.id.shareButton) {
            shareButton.onClick(null);
            shareButton.setLiked(false);

            managePhotoHandler.sendEmptyMessage(PHOTO_SHARE_NEEDED);
        }
    }

    /**
     * Queues user actions until the bitmap is ready. A "needed" flag stays set only while its
     * action waits, so a later PHOTO_BITMAP_READY message (e.g. for a recreated view) runs no
     * action the user didn't ask for again. An action asked for after the load failed repeats the
     * failure message.
     */
    private Handler managePhotoHandler = new Handler() {
        // Set once the bitmap arrives; a true value sends later requests straight to their action.
        private boolean isPhotoBitmapReady = false;

        // Set when the load failed, so later requests repeat the failure message instead of
        // waiting.
        private boolean isPhotoBitmapError = false;

        // Each of the three "needed" flags marks an action that was requested before the bitmap
        // was ready.
        private boolean isPhotoDownloadNeeded = false;

        private boolean isPhotoWallpaperNeeded = false;

        private boolean isPhotoShareNeeded = false;

        @Override
        public synchronized void handleMessage(Message message) {
            // Messages that arrive after the fragment is detached are dropped, because getString,
            // getContext and the Snackbar need an attached fragment; a dropped PHOTO_BITMAP_READY
            // leaves every flag unchanged.
            if (!isAdded()) {
                return;
            }

            switch (message.what) {
                case PHOTO_BITMAP_READY: {
                    isPhotoBitmapReady = true;
                    photoBitmap = (Bitmap) message.obj;

                    if (isPhotoDownloadNeeded) {
                        downloadPhoto();
                    }

                    if (isPhotoWallpaperNeeded) {
                        setPhotoWallpaper();
                    }

                    if (isPhotoShareNeeded) {
                        sharePhoto();
                    }

                    // Cleared after the pending actions run, so each request runs at most once.
                    isPhotoDownloadNeeded = isPhotoWallpaperNeeded = isPhotoShareNeeded = false;
                    break;
                }

                case PHOTO_BITMAP_ERROR: {
                    isPhotoBitmapError = true;
                    Snackbar.make(photoPreviewImageView, getString(R.string.load_photo_failure), Snackbar.LENGTH_SHORT).show();

                    break;
                }

                case PHOTO_DOWNLOAD_NEEDED: {
                    // Example: a tap before the load ends sets the flag and does nothing else, and
                    // PHOTO_BITMAP_READY later runs the download. A tap after the load runs it at
                    // once with the flag false. A tap after a failed load sets the flag and shows
                    // the load error again.
                    isPhotoDownloadNeeded = !isPhotoBitmapReady;

                    if (isPhotoBitmapReady) {
                        downloadPhoto();
                    } else if (isPhotoBitmapError) {
                        // Posting the error again makes the handler show the load-failure Snackbar
                        // once more.
                        sendEmptyMessage(PHOTO_BITMAP_ERROR);
                    }

                    break;
                }

                case PHOTO_WALLPAPER_NEEDED: {
                    isPhotoWallpaperNeeded = !isPhotoBitmapReady;

                    if (isPhotoBitmapReady) {
                        setPhotoWallpaper();
                    } else if (isPhotoBitmapError) {
                        sendEmptyMessage(PHOTO_BITMAP_ERROR);
                    }

                    break;
                }

                case PHOTO_SHARE_NEEDED: {
                    isPhotoShareNeeded = !isPhotoBitmapReady;

                    if (isPhotoBitmapReady) {
                        sharePhoto();
                    } else if (isPhotoBitmapError) {
                        sendEmptyMessage(PHOTO_BITMAP_ERROR);
                    }

                    break;
                }

                case WALLPAPER_UPDATE_SUCCESS: {
                    Snackbar.make(photoPreviewImageView, getString(R.string.wallpaper_update_success), Snackbar.LENGTH_SHORT).show();

                    break;
                }

                case WALLPAPER_UPDATE_FAILURE: {
                    Snackbar.make(photoPreviewImageView, getString(R.string.wallpaper_update_failure), Snackbar.LENGTH_SHORT).show();

                    break;
                }

                case DOWNLOAD_PHOTO_SUCCESS: {
                    Snackbar.make(photoPreviewImageView, getString(R.string.download_photo_success), Snackbar.LENGTH_SHORT).show();

                    break;
                }

                case DOWNLOAD_PHOTO_FAILURE: {
                    Snackbar.make(photoPreviewImageView, getString(R.string.download_photo_failure), Snackbar.LENGTH_SHORT).show();

                    break;
                }
            }
        }

        // Saves the bitmap to a private file as the crop input and creates an empty private output
        // file. It then starts the crop against the fragment so the result comes back to
        // onActivityResult. Any exception along the way becomes WALLPAPER_UPDATE_FAILURE.
        private void setPhotoWallpaper() {
            try {
                Context context = getContext();
                byte[] photoBitmapBytes = Utils.convertBitmapToByteArray(photoBitmap, 100);
                Uri photoUri = Utils.createPrivateExternalStorageFile(context, Environment.DIRECTORY_PICTURES, getString(R.string.wallpaper_in_photo_filename), photoBitmapBytes);
                wallpaperUri = Utils.createPrivateExternalStorageFile(context, Environment.DIRECTORY_PICTURES, getString(R.string.wallpaper_out_photo_filename), null);

                Crop.of(photoUri, wallpaperUri).start(context, PhotoPreviewFragment.this);
            } catch (Exception e) {
                DebugLog.e(TAG, "setPhotoWallpaper", e);
                managePhotoHandler.sendEmptyMessage(WALLPAPER_UPDATE_FAILURE);
            }
        }

        // Hands the bitmap to the share helper under a name built from two string resources and
        // the photo title; on failure it shows a Snackbar here and posts no message.
        private void sharePhoto() {
            try {
                Utils.sharePhoto(getContext(), photoBitmap, getString(R.string.share_photo_filename, getString(R.string.hyundai_word), photoTitle));
            } catch (Exception e) {
                DebugLog.e(TAG, "", e);
                Snackbar.make(photoPreviewImageView, getString(R.string.share_photo_failure), Snackbar.LENGTH_SHORT).show();
            }
        }
    };
}
