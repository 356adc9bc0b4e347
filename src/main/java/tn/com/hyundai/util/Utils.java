package tn.com.hyundai.util;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

import timber.log.Timber;

import tn.com.hyundai.R;

/**
 * Static helpers for screen metrics, files, sharing and analytics events.
 */
public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getBoolean(R.bool.is_landscape);
    }

    public static void showKeyboard(AppCompatActivity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(AppCompatActivity activity) {
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            Timber.w(TAG, "hideKeyboard", e);
        }
    }

    /**
     * @param context A context
     * @return The height of the {@link androidx.appcompat.app.ActionBar}
     */
    public static int getActionBarHeight(Context context) {
        final TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * @param context A context
     * @return The height of the status bar
     */
    public static int getStatusBarHeight(final Context context) {
        int result = 0;
        // Reads the platform's internal dimension by name; a resource id of 0 means it was not
        // found, and the height is then 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * @param context A context
     * @return the height of the navigation bar if present
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Get real screen dimensions (only X and Y relevant) in pixels
     *
     * @param context The context.
     * @return The width and height of the screen
     */
    @SuppressLint("NewApi")
    public static Point getScreenDimensions(Context context) {
        Point size = new Point();
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth;
        int screenHeight;
        // API 13 added Display.getSize; older versions use the deprecated getWidth and getHeight.
        // Both give the usable area, which can be smaller than the physical screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            w.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            Display d = w.getDefaultDisplay();
            screenWidth = d.getWidth();
            screenHeight = d.getHeight();
        }
        return new Point(screenWidth, screenHeight);
    }

    public static byte[] convertBitmapToByteArray(Bitmap bitmap, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        return baos.toByteArray();
    }

    public static byte[] convertFileToByteArray(File file) throws Exception {
        // Assumes the file is under 2 GB; a longer length overflows the int cast.
        byte[] bytes = new byte[(int) file.length()];
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
        // A single read call is not guaranteed to fill the array, so a short read leaves trailing
        // zero bytes.
        bis.read(bytes, 0, bytes.length);
        bis.close();
        return bytes;
    }

    /**
     * @param context A context.
     * @param type    The type of the directory, or null if you want the type of the root externals folder
     * @param name    The name of the file to create.
     * @param content The content of the file to create.
     * @return The uri of the new external storage file.
     * @throws IOException
     */
    public static Uri createPublicExternalStorageFile(Context context, String type, String name, byte[] content) throws IOException {
        // Files go under a folder named after the app inside the shared public directory for the
        // given type.
        File extFile = new File(Environment.getExternalStoragePublicDirectory(
                type), context.getString(R.string.app_name));
        if (!extFile.exists()) {
            if (!extFile.mkdirs()) {
                throw new IOException("Public Directory not created");
            }
        }
        File file = new File(extFile, name);
        FileOutputStream fos = new FileOutputStream(file);
        // A null content still creates or truncates the file, leaving it empty.
        if (content != null) {
            fos.write(content);
        }
        fos.flush();
        fos.close();
        return Uri.fromFile(file);
    }

    /**
     * @param context A context.
     * @param type    The type of the directory, or null if you want the type of the root externals folder
     * @param name    The name of the file to create.
     * @param content The content of the file to create.
     * @return The uri of the new private external storage file.
     * @throws IOException
     */
    public static Uri createPrivateExternalStorageFile(Context context, String type, String name, byte[] content) throws IOException {
        // getExternalFilesDir creates the directory itself and returns null when external storage
        // is unavailable.
        File extFile = new File(context.getExternalFilesDir(type), "");
        if (!extFile.exists()) {
            if (!extFile.mkdirs()) {
                throw new IOException("Private Directory not created");
            }
        }
        File file = new File(extFile, name);
        FileOutputStream fos = new FileOutputStream(file);
        if (content != null) {
            fos.write(content);
        }
        fos.flush();
        fos.close();
        return Uri.fromFile(file);
    }

    /**
     * @param context A context.
     * @param uri The photo uri.
     * @throws Exception
     */
    public static void setPhotoAsWallpaper(Context context, Uri uri) throws Exception{
        FileInputStream fis = new FileInputStream(new File(uri.getPath()));
        BufferedInputStream bis = new BufferedInputStream(fis);
        Bitmap bitmap = BitmapFactory.decodeStream(bis);
        bis.close();
        // Copies the decoded bitmap before scaling. decodeStream returns null for data it cannot
        // decode, and the copy then throws.
        setPhotoAsWallpaper(context, Bitmap.createBitmap(bitmap));
    }

    /**
     * @param context A context.
     * @param bitmap The bitmap to be set as wallpaper.
     * @throws Exception
     */
    public static void setPhotoAsWallpaper(Context context, Bitmap bitmap) throws Exception{
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        // Keeps the aspect ratio and matches the screen height. For example, a 1000x500 image on a
        // 1920-pixel-high screen becomes 3840x1920. The integer math truncates, and a zero-height
        // bitmap would divide by zero.
        int width = bitmap.getWidth() * height / bitmap.getHeight();
        Bitmap scaledbitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        wallpaperManager.setBitmap(scaledbitmap);
    }

    /**
     * @param context A context.
     * @param bitmap The bitmap to be shared.
     * @param name The name of the photo to be shared.
     * @throws Exception
     */
    public static void sharePhoto(Context context, Bitmap bitmap, String name) throws Exception{
        // The image is saved as JPEG at quality 70 in the app's private Pictures folder, and that
        // file URI is passed to the receiving app.
        Uri outputFileUri = createPrivateExternalStorageFile(context, android.os.Environment.DIRECTORY_PICTURES, name, convertBitmapToByteArray(bitmap, 70));
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_photo_message));
        sharingIntent.setType("image/jpeg");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, outputFileUri);
        Intent chooserIntent = Intent.createChooser(sharingIntent, context.getString(R.string.share_photo_chooser_text));
        // Needed when the context is not an Activity, because starting an activity from such a
        // context requires a new task.
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooserIntent);
    }

    /**
     * Copies until end of stream in 1 KB chunks. It neither flushes nor closes either stream; the
     * caller owns both.
     */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException{
        final int buffer_size=1024;
        byte[] bytes = new byte[buffer_size];
        while (true) {
            int count=is.read(bytes, 0, buffer_size);
            if(count==-1)
                return;
            os.write(bytes, 0, count);
        }
    }

    //check if permanent keys are present
    public static boolean hasPermanentKeys(AppCompatActivity activity) {
        int rawHeight = 0;
        Display display = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // On these versions heightPixels excludes the on-screen navigation bar. Equal raw and
        // usable heights therefore mean there is no such bar.
        int usableHeight = metrics.heightPixels;

        // Raw height is read by reflection: getRawHeight on API 14 to 16 and getRealSize from API
        // 17. Below API 14 it stays 0, so the result is false unless heightPixels is also 0.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                rawHeight = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                rawHeight = 0;
            }
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Method mGetRawH = Display.class.getMethod("getRealSize", Point.class);
                Point size = new Point();
                mGetRawH.invoke(display, size);
                rawHeight = size.y;
            } catch (Exception e) {
            }
        }

        return usableHeight == rawHeight;
    }

    /**
     * @param target A string to be validated as an email.
     */
    public static boolean isValidEmail(String target) {
        // Empty or null input is invalid and is never passed to the pattern.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * @param htmlString A string in html format to be parsed from html
     * @return The string converted from html string
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String htmlString) {
        // FROM_HTML_MODE_LEGACY on API 24+ matches the parsing of the deprecated single-argument
        // call used on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(htmlString);
        }
    }

    public static void logContentViewEvent(String contentName) {
        // Null or empty names are logged as a warning and no event is sent. The model-event
        // methods below follow the same rule.
        if (TextUtils.isEmpty(contentName)) {
            DebugLog.w(TAG, "logContentViewEvent - TextUtils.isEmpty(contentName)");
            return;
        }
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName(contentName));
    }

    public static void logModelDetailsViewEvent(String modelName) {
        if (TextUtils.isEmpty(modelName)) {
            DebugLog.w(TAG, "logModelDetailsViewEvent - TextUtils.isEmpty(modelName");
            return;
        }
        // Event and attribute names are the keys under which analytics groups these events;
        // renaming them splits the data.
        Answers.getInstance().logCustom(new CustomEvent("Model View Details").putCustomAttribute("Model", modelName));
    }

    public static void logModelAvailabilityCheckEvent(String modelName) {
        if (TextUtils.isEmpty(modelName)) {
            DebugLog.w(TAG, "logModelAvailabilityCheckEvent - TextUtils.isEmpty(modelName)");
            return;
        }
        Answers.getInstance().logCustom(new CustomEvent("Model Availability Check").putCustomAttribute("Model", modelName));
    }

    public static void logModelBrochurePreviewEvent(String modelName) {
        if (TextUtils.isEmpty(modelName)) {
            DebugLog.w(TAG, "logModelBrochurePreviewEvent - TextUtils.isEmpty(modelName)");
            return;
        }
        Answers.getInstance().logCustom(new CustomEvent("Model Brochure Preview").putCustomAttribute("Model", modelName));
    }

    public static void logModelFlyerPreviewEvent(String modelName) {
        if (TextUtils.isEmpty(modelName)) {
            DebugLog.w(TAG, "logModelFlyerPreviewEvent - TextUtils.isEmpty(modelName)");
            return;
        }
        Answers.getInstance().logCustom(new CustomEvent("Model Flyer Preview").putCustomAttribute("Model", modelName));
    }
}
