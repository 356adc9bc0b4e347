package tn.com.hyundai.residemenu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import tn.com.hyundai.R;

/**
 * Side menu placed behind the activity's content: opening it shrinks the content and slides it to
 * the right, uncovering the menu items on the left. It is attached to the window's decor view and
 * sees every touch first, through the activity's dispatchTouchEvent.
 */
public class ResideMenu extends FrameLayout {

    public enum SwipeDirection {
        DIRECTION_LEFT
    }

    /**
     * Content shrinks to 70% around its left edge and moves right by 55% of the screen width. On a
     * 1080 px screen it starts at 594 px and ends at 1350 px, uncovering the menu on the left.
     */
    private static final float CONTENT_SCALE = 0.7f;
    private static final long ANIMATION_DURATION = 250;

    private final LinearLayout menuItemsLayout;
    /**
     * Scaled per device; a swipe must move more than three times this distance.
     */
    private final int touchSlop;
    private View contentView;
    private boolean opened = false;

    private float downX;
    private float downY;
    private boolean swiping = false;
    private boolean swipeConsumed = false;

    public ResideMenu(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.residemenu, this);
        menuItemsLayout = findViewById(R.id.menuItemsLayout);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Moves the activity's content view into this menu and puts the menu in its place.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // Child 0 of the decor view is taken as the content, so this must run after
        // setContentView. The view must leave the decor view before it can be added here, since a
        // view takes only one parent.
        contentView = decorView.getChildAt(0);
        decorView.removeViewAt(0);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decorView.addView(this, 0, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addMenuItem(ResideMenuItem menuItem, SwipeDirection direction) {
        menuItemsLayout.addView(menuItem);
    }

    public boolean isOpened() {
        return opened;
    }

    public void openMenu(SwipeDirection direction) {
        opened = true;
        // Made visible before the animation so the items show as the content slides off them.
        menuItemsLayout.setVisibility(VISIBLE);
        // Pivot on the left edge at mid height, so the content shrinks toward the left middle and
        // the translation alone sets where it starts.
        contentView.setPivotX(0);
        contentView.setPivotY(getResources().getDisplayMetrics().heightPixels / 2f);
        contentView.animate()
                .scaleX(CONTENT_SCALE).scaleY(CONTENT_SCALE)
                .translationX(getResources().getDisplayMetrics().widthPixels * 0.55f)
                .setDuration(ANIMATION_DURATION)
                .start();
    }

    public void closeMenu() {
        opened = false;
        contentView.animate()
                .scaleX(1f).scaleY(1f).translationX(0f)
                .setDuration(ANIMATION_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // If the menu is reopened during the 250 ms animation, its items stay
                        // visible.
                        if (!opened) {
                            menuItemsLayout.setVisibility(INVISIBLE);
                        }
                    }
                })
                .start();
    }

    /**
     * A horizontal swipe opens (to the right, from the left edge) or closes (to the left) the menu.
     * While it is open a tap on the shrunk content closes it; touches on the menu reach its items.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Opening must start in the left sixth of the view, e.g. under 180 px on a 1080 px
                // width; while open, a swipe from any point may close.
                swiping = opened || downX < getWidth() / 6f;
                swipeConsumed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                // The horizontal move must exceed three times the touch slop and be more than
                // twice the vertical move, so scrolling is not taken for a swipe. At most one open
                // or close per gesture.
                if (swiping && !swipeConsumed && Math.abs(dx) > 3 * touchSlop
                        && Math.abs(dx) > 2 * Math.abs(event.getY() - downY)) {
                    // A right swipe while open or a left swipe while closed does nothing.
                    if (dx > 0 && !opened) {
                        cancelChildrenTouch(event);
                        openMenu(SwipeDirection.DIRECTION_LEFT);
                    } else if (dx < 0 && opened) {
                        cancelChildrenTouch(event);
                        closeMenu();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap on the shrunk content that did not follow a swipe closes the menu and is
                // not passed on.
                if (!swipeConsumed && opened && isOnContent(event)) {
                    closeMenu();
                    return true;
                }
                break;
        }
        // After a swipe the rest of the gesture is kept from the children. While open, touches on
        // the content never reach it; only those left of it reach the menu items.
        if (swipeConsumed || (opened && isOnContent(event))) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    // The children stop getting this gesture, so they are told it was cancelled.
    private void cancelChildrenTouch(MotionEvent event) {
        swipeConsumed = true;
        // A copy gets the cancel action so the original event is left unchanged; the copy is
        // recycled after use.
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private boolean isOnContent(MotionEvent event) {
        // getX includes translationX, so the boundary follows the content while it slides.
        return event.getX() >= contentView.getX();
    }
}
