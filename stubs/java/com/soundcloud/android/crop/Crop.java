/*
 * Stand-in for the SoundCloud image-cropping library, whose served build needs the old support
 * library: starts CropImageActivity, which crops the source image to the screen's shape into
 * the output, for a result with the request code REQUEST_CROP.
 */
package com.soundcloud.android.crop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

public class Crop {

    /**
     * The library's own request code is 6709; this stub uses another.
     */
    public static final int REQUEST_CROP = 6170;

    private final Uri source;
    private final Uri output;

    private Crop(Uri source, Uri output) {
        this.source = source;
        this.output = output;
    }

    public static Crop of(Uri source, Uri output) {
        return new Crop(source, output);
    }

    /** Starts the crop for a result delivered to the fragment's onActivityResult. */
    @SuppressWarnings("deprecation")
    public void start(Context context, Fragment fragment) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.setData(source);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        fragment.startActivityForResult(intent, REQUEST_CROP);
    }
}
