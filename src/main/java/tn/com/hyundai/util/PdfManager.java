/*
 * Downloads PDF files from URLs on a pool of background threads and caches each one under the
 * app's external Downloads directory. Results are handed back on the main thread. getPdfFile wraps
 * a URL and callback in a PdfLoader and submits it to the pool. The loader calls
 * loadPdfFileFromUrl, then posts the resulting file to mainHandler for delivery. A cached file
 * with nonzero length is returned without any network access.
 */
package tn.com.hyundai.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PdfManager {
    private static final String TAG = PdfManager.class.getName();
    /**
     * Used in milliseconds for both the connect and read timeouts, so each phase waits up to 15
     * seconds.
     */
    private static final int TIME_OUT = 15000;

    private static PdfManager instance;
    private Context context;
    private ExecutorService executorService;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private PdfManager(Context context) {
        this.context = context;
        // At most three downloads run at once; further submissions wait in the pool's queue.
        this.executorService = Executors.newFixedThreadPool(3);
    }

    /**
     * The first call builds the instance with its context; later calls return that same instance
     * and ignore their argument.
     */
    public static PdfManager getInstance(Context context) {
        if (instance == null) {
            instance = new PdfManager(context);
        }
        return instance;
    }

    /**
     * Returns at once; the outcome arrives later through the callback. With a null callback the
     * download still runs and fills the cache.
     */
    public void getPdfFile(String pdfUrl, PdfLoaderCallback pdfLoaderCallback) {
        PdfLoader pdfLoader = new PdfLoader(pdfUrl, pdfLoaderCallback);
        executorService.submit(pdfLoader);
    }

    public class PdfLoader implements Runnable {
        private String pdfUrl;
        private PdfLoaderCallback pdfLoaderCallback;

        public PdfLoader(String pdfUrl, PdfLoaderCallback pdfLoaderCallback) {
            this.pdfUrl = pdfUrl;
            this.pdfLoaderCallback = pdfLoaderCallback;
        }

        @Override
        public void run() {
            File pdfFile = loadPdfFileFromUrl(pdfUrl);
            deliverPdfFile(pdfUrl, pdfFile);
        }

        private void deliverPdfFile(final String pdfUrl, final File pdfFile) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null callback means nothing is delivered.
                    if (pdfLoaderCallback == null) {
                        return;
                    } else if (pdfFile != null && pdfFile.length() > 0) {
                        pdfLoaderCallback.onSuccessLoadingPdfFile(pdfUrl, pdfFile);
                    } else {
                        pdfLoaderCallback.onFailedLoadingPdfFile(pdfUrl);
                    }
                }
            });
        }
    }

    private File loadPdfFileFromUrl(String urlString) {
        // String.hashCode makes the same URL string always map to the same cache file; a negative
        // hash yields a leading minus sign in the name.
        String fileName = urlString.hashCode() + ".pdf";
        File privateDirectory = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "");
        if (!privateDirectory.exists()) {
            if (!privateDirectory.mkdirs()) {
                DebugLog.e(TAG, "Private Directory not created");
                return null;
            }
        }
        File pdfFile = new File(privateDirectory, fileName);
        // length() is 0 for a file that does not exist, so this single check rejects both missing
        // and empty cache entries.
        if (pdfFile.length() > 0) {
            DebugLog.i(TAG, "Pdf file loaded from file cache");
            return pdfFile;
        }
        HttpURLConnection urlConnection = null;
        // Each download writes its own part file, renamed to the cached name only once complete,
        // so a concurrent request for the same URL never sees a partial file.
        File partFile = null;
        try {
            DebugLog.i(TAG, "Pdf url= " + urlString);
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(TIME_OUT);
            urlConnection.setReadTimeout(TIME_OUT);
            urlConnection.setInstanceFollowRedirects(true);
            // createTempFile inserts random characters between prefix and suffix, which keeps
            // concurrent part files distinct.
            partFile = File.createTempFile(fileName, ".part", privateDirectory);
            // Both streams are closed by try-with-resources before the rename, so the part file is
            // complete when it is moved.
            try (InputStream inputStream = urlConnection.getInputStream();
                 OutputStream outputStream = new FileOutputStream(partFile)) {
                Utils.CopyStream(inputStream, outputStream);
            }
            partFile.renameTo(pdfFile);
            DebugLog.i(TAG, "Pdf file loaded from web");
            return pdfFile;
        } catch (Exception e) {
            DebugLog.e(TAG, "loadPdfFileFromUrl", e);
            // drop a partially written file
            if (partFile != null) {
                partFile.delete();
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Both methods are called on the main thread through mainHandler.
     */
    public interface PdfLoaderCallback {
        void onSuccessLoadingPdfFile(String pdfUrl, File pdfFile);

        void onFailedLoadingPdfFile(String pdfUrl);
    }

}
