package tn.com.hyundai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import tn.com.hyundai.R;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * <p>{@link PagerAdapter} used to display the PDF pages: it renders each page into a bitmap,
 * with pinch zoom from PhotoViewAttacher.</p>
 */
public class PdfViewerAdapter extends PagerAdapter {

    private Context context;
    private PdfRenderer pdfRenderer;
    private PdfRenderer.Page currentPage;

    public PdfViewerAdapter(Context context, PdfRenderer pdfRenderer) {
        this.context = context;
        this.pdfRenderer = pdfRenderer;
    }

    public void setPdfRenderer(PdfRenderer pdfRenderer) {
        this.pdfRenderer = pdfRenderer;
    }

    @Override
    public int getCount() {
        // The count follows the renderer, so replacing it needs notifyDataSetChanged for the pager
        // to follow.
        return pdfRenderer != null ? pdfRenderer.getPageCount() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_pdf_page, container, false);
        ImageView imageView = view.findViewById(R.id.pageImageView);
        PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(imageView);

        // close current page
        if (currentPage != null) {
            currentPage.close();
        }

        // use `openPage` to open a specific page in PDF
        currentPage = pdfRenderer.openPage(position);
        // The bitmap is sized to the page's own dimensions, one pixel per point.
        Bitmap bitmap = Bitmap.createBitmap(currentPage.getWidth(), currentPage.getHeight(), Bitmap.Config.ARGB_8888);
        // important: set rendered destination to `RENDER_MODE_FOR_DISPLAY`
        currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // the bitmap holds the page now, so no page stays open when the renderer is replaced or closed
        currentPage.close();
        currentPage = null;
        // show the rendered page
        imageView.setImageBitmap(bitmap);
        // The attacher has to be told that the drawable changed so it can reset its zoom matrix.
        photoViewAttacher.update();

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, which is needed after a new renderer is set.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
