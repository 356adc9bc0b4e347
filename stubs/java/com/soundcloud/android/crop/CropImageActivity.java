/*
 * Stand-in for the SoundCloud image-cropping library (see Crop): with no user interface, it
 * cuts the largest centred part of the source image that has the screen's shape, writes it to
 * the output (PNG when the output's name ends in ".png", JPEG otherwise) and finishes with
 * RESULT_OK, or with RESULT_CANCELED when the source can't be read or the output written.
 */
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private static final String TAG = "CropImageActivity";

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getData();
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap image = source == null ? null : decode(source);
        if (image == null || output == null) {
            Log.w(TAG, "Can't read the image " + source + " or no output given");
            // The library's own activity reports a failed read or write with its error result code
            // and the exception in the result intent; this stub answers RESULT_CANCELED here and
            // on a failed write, the code the library gives when the user backs out, so a failure
            // can't be told apart from a cancel.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Bitmap cropped = cropToScreenShape(image);
        boolean png = output.getPath() != null && output.getPath().toLowerCase().endsWith(".png");
        try (OutputStream out = open(output)) {
            if (!cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("the image could not be encoded");
            }
        } catch (IOException e) {
            Log.w(TAG, "Can't write the cropped image to " + output, e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        result.putExtra(MediaStore.EXTRA_OUTPUT, output);
        setResult(RESULT_OK, result);
        finish();
    }

    private Bitmap decode(Uri source) {
        try (InputStream in = "file".equals(source.getScheme())
                ? new FileInputStream(source.getPath())
                : getContentResolver().openInputStream(source)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private OutputStream open(Uri output) throws IOException {
        if ("file".equals(output.getScheme())) {
            return new FileOutputStream(output.getPath());
        }
        OutputStream out = getContentResolver().openOutputStream(output);
        if (out == null) {
            throw new IOException("no stream for " + output);
        }
        return out;
    }

    private Bitmap cropToScreenShape(Bitmap image) {
        DisplayMetrics screen = getResources().getDisplayMetrics();
        int width = image.getWidth();
        int height = image.getHeight();
        if (screen.widthPixels <= 0 || screen.heightPixels <= 0) {
            return image;
        }
        double screenRatio = (double) screen.widthPixels / screen.heightPixels;
        int cropWidth = width;
        int cropHeight = height;
        if ((double) width / height > screenRatio) {
            cropWidth = Math.max(1, (int) Math.round(height * screenRatio));
        } else {
            cropHeight = Math.max(1, (int) Math.round(width / screenRatio));
        }
        if (cropWidth == width && cropHeight == height) {
            return image;
        }
        return Bitmap.createBitmap(image, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);
    }
}
