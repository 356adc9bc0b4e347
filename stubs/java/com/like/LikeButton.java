/*
 * Stand-in for the LikeButton library, whose served build needs the old support library: an
 * image button with a liked state, shown as the view's selected and activated state. A tap (or
 * onClick) toggles the state and plays a short scale and fade animation.
 */
package com.like;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Unlike the library, whose LikeButton is a FrameLayout, this one is an image view.
 */
public class LikeButton extends AppCompatImageView implements View.OnClickListener {

    private static final long ANIMATION_MS = 300;

    private boolean liked;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        // Until the app sets its own listener, a tap toggles the button by itself.
        super.setOnClickListener(this);
    }

    /** Toggles the liked state and plays the like animation. */
    @Override
    public void onClick(View view) {
        setLiked(!liked);
        animate().cancel();
        setScaleX(0.6f);
        setScaleY(0.6f);
        setAlpha(0.5f);
        animate().scaleX(1f).scaleY(1f).alpha(1f)
                .setDuration(ANIMATION_MS)
                .setInterpolator(new OvershootInterpolator(3f))
                .start();
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        setSelected(liked);
        setActivated(liked);
    }
}
