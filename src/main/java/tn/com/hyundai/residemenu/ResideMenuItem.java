/*
 * Builds one horizontal, vertically centred menu row by inflating the residemenu_item layout into
 * itself, then fills its icon and title from resource ids and sets the title in FontCache's shared
 * medium typeface.
 */
package tn.com.hyundai.residemenu;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tn.com.hyundai.R;
import tn.com.hyundai.util.FontCache;

/**
 * One entry of the reside menu: an icon and a title; its background shows the selected entry.
 */
public class ResideMenuItem extends LinearLayout {

    public ResideMenuItem(Context context, int icon, int title) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.residemenu_item_background);
        // Inflating with this as root attaches the layout's views to the row; the findViewById
        // calls below rely on that.
        LayoutInflater.from(context).inflate(R.layout.residemenu_item, this);
        ImageView iconImageView = findViewById(R.id.menuItemIconImageView);
        TextView titleTextView = findViewById(R.id.menuItemTitleTextView);
        iconImageView.setImageResource(icon);
        titleTextView.setTypeface(FontCache.getMediumFont());
        titleTextView.setText(title);
    }
}
