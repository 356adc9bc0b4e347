/*
 * Pages through model preview photos in a ViewPager and builds matching thumbnail views for tabs.
 * instantiateItem inflates a page, shifts it sideways by pageMargin and loads the model's preview
 * photo with Glide. If a listener was set before the page was built, it also forwards image taps
 * with the model and position. getTabView is called separately for each position and builds a
 * fixed-width thumbnail with a logo placeholder. getItemPosition returns POSITION_NONE, so each
 * notifyDataSetChanged recreates the pages from the items list.
 */
package tn.com.hyundai.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import tn.com.hyundai.R;
import tn.com.hyundai.data.model.ModelItem;

/**
 * {@link PagerAdapter} used to display the preview photos of a list of models
 */
public class ModelsPreviewAdapter extends PagerAdapter {

    private Context context;
    private List<ModelItem> items;
    /**
     * Horizontal shift in pixels applied to every page; the two-argument constructor leaves it at
     * 0, so pages are not moved.
     */
    private int pageMargin = 0;

    private ModelPreviewItemViewListener itemListener;

    public ModelsPreviewAdapter(Context context, List<ModelItem> items) {
        this.context = context;
        this.items = items;
    }

    public ModelsPreviewAdapter(Context context, List<ModelItem> items, int pageMargin) {
        this.context = context;
        this.items = items;
        this.pageMargin = pageMargin;
    }

    /**
     * Sets the listener for clicks on a model preview item
     *
     * @param itemListener single item listener
     */
    public void setItemViewListener(ModelPreviewItemViewListener itemListener) {
        // Only pages built after this call get the click handler, because instantiateItem reads
        // the field when it creates each page.
        this.itemListener = itemListener;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_model_preview, container, false);

        ImageView imageView = view.findViewById(R.id.previewImageView);

        // set the padding margin needed
        ObjectAnimator translation = ObjectAnimator.ofFloat(view, "translationX", 0, pageMargin);
        // A zero-duration animation sets translationX to pageMargin at once; e.g. a pageMargin of
        // 24 moves each page 24 pixels to the right.
        translation.setDuration(0);
        translation.start();

        // load the preview model photo
        final ModelItem item = items.get(position);
        // SOURCE keeps the downloaded original on disk, and fitCenter scales the photo to fit
        // inside the view without cropping.
        Glide.with(context)
                .load(item.getPreviewPhoto())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .fitCenter()
                .into(imageView);

        if (itemListener == null) {
            // image listener is not set
        } else {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is fixed when the page is built; it stays right because a notified
                    // data change rebuilds every page through POSITION_NONE.
                    itemListener.onModelPreviewItemClicked(item, position);
                }
            });
        }

        // The page has to be added to the container here; the returned view is the key that
        // isViewFromObject compares and destroyItem removes.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Returns a thumbnail tab view for the model
     *
     * @param position model position
     * @return tab view
     */
    public View getTabView(int position) {
        // Inflated with no parent, so layout params are set by hand: a fixed width from
        // model_thumbs_item_width and the parent's full height.
        View view = LayoutInflater.from(context).inflate(R.layout.item_model_thumb, null, false);
        view.setLayoutParams(
            new FrameLayout.LayoutParams(
                context.getResources().getDimensionPixelSize(R.dimen.model_thumbs_item_width),
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        );

        ImageView imageView = view.findViewById(R.id.imageView);

        // RESULT caches the resized image, thumbnail(0.9f) first loads a version at 90% of the
        // size, and the logo shows both while loading and on failure.
        Glide.with(context)
            .load(items.get(position).getThumbPhoto())
            .diskCacheStrategy(DiskCacheStrategy.RESULT)
            .crossFade()
            .thumbnail(0.9f)
            .placeholder(R.drawable.logo_hyundai_transparent_s)
            .error(R.drawable.logo_hyundai_transparent_s)
            .into(imageView);

        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    /**
     * Listener for clicks on a model preview
     */
    public interface ModelPreviewItemViewListener {
        void onModelPreviewItemClicked(final ModelItem item, final int position);
    }

}
