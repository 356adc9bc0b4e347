/*
 * Stand-in for android.graphics.pdf.PdfRenderer, whose native PDF engine is not part of
 * Robolectric: a shadow (registered in src/test/resources/robolectric.properties) that reads the
 * PDF, counts its page objects and takes each page's size from its MediaBox (in points, as the
 * real renderer gives them), and renders every page as a blank white page of that size. Like the
 * real renderer it refuses a file that is not a PDF, a page index out of range, and opening a page
 * while another one is still open. Page objects inside compressed object streams are not seen.
 */
package tn.com.hyundai.standin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");
    /** US Letter, in points: the size of a page that names no MediaBox anywhere. */
    private static final int[] DEFAULT_SIZE = {612, 792};

    @RealObject
    private PdfRenderer realRenderer;

    private final List<int[]> pageSizes = new ArrayList<>();
    private PdfRenderer.Page openPage;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        if (input == null) {
            throw new NullPointerException("File descriptor cannot be null!");
        }
        // the descriptor stays open: it belongs to the caller, who closes it
        InputStream in = new FileInputStream(input.getFileDescriptor());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count; (count = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, count);
        }
        String pdf = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        if (!pdf.startsWith("%PDF-")) {
            throw new IOException("file not in PDF format or corrupted");
        }
        Matcher anyBox = MEDIA_BOX.matcher(pdf);
        int[] inherited = anyBox.find() ? size(anyBox) : DEFAULT_SIZE;
        Matcher page = PAGE.matcher(pdf);
        while (page.find()) {
            int start = Math.max(0, pdf.lastIndexOf(" obj", page.start()));
            int end = pdf.indexOf("endobj", page.end());
            Matcher box = MEDIA_BOX.matcher(pdf.substring(start, end < 0 ? pdf.length() : end));
            pageSizes.add(box.find() ? size(box) : inherited);
        }
    }

    private static int[] size(Matcher box) {
        double width = Double.parseDouble(box.group(3)) - Double.parseDouble(box.group(1));
        double height = Double.parseDouble(box.group(4)) - Double.parseDouble(box.group(2));
        return new int[]{(int) Math.abs(width), (int) Math.abs(height)};
    }

    @Implementation
    protected int getPageCount() {
        return pageSizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (openPage != null) {
            throw new IllegalStateException("Current page not closed");
        }
        if (index < 0 || index >= pageSizes.size()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        openPage = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
        return openPage;
    }

    @Implementation
    protected void close() {
        // Android's PdfRenderer.close throws IllegalStateException while a page is still open;
        // this one just forgets that page.
        openPage = null;
    }

    @Implementation
    protected void finalize() {
        // nothing native to free
    }

    /** A page of the document: the size from its MediaBox, rendered blank. */
    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {

        @RealObject
        private PdfRenderer.Page realPage;
        private ShadowPdfRenderer renderer;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.renderer = Shadow.extract(renderer);
            this.index = index;
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return renderer.pageSizes.get(index)[0];
        }

        @Implementation
        protected int getHeight() {
            return renderer.pageSizes.get(index)[1];
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            // The clip, transform and mode are ignored, and the whole bitmap is erased. Android's
            // renderer also requires an ARGB_8888 bitmap and throws IllegalArgumentException
            // otherwise.
            destination.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {
            if (renderer.openPage == realPage) {
                renderer.openPage = null;
            }
        }

        @Implementation
        protected void finalize() {
            // nothing native to free
        }
    }
}
