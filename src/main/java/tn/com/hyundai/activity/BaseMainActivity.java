/*
 * Wires the phone and tablet main screens together. onCreate sets the activity_main layout and
 * registers a local broadcast receiver, which onDestroy unregisters. Subclasses call
 * setupResideMenu to build the menu and supply displayView and onSuperClick. Every menu click goes
 * through one shared listener to onSuperClick, while a SWITCH_VIEW_ACTION broadcast turns its
 * TARGET_FRAGMENT_SCREEN extra into an enum value for displayView. Screen switching relies on
 * performFragmentTransaction and the mainFragments array, which must be filled before the first
 * switch.
 */
package tn.com.hyundai.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import tn.com.hyundai.R;
import tn.com.hyundai.fragment.BaseMainFragment;
import tn.com.hyundai.residemenu.ResideMenu;
import tn.com.hyundai.residemenu.ResideMenuItem;
import tn.com.hyundai.util.Enums;

/**
 * Main screen shared by phones and tablets: the reside menu with its seven items and one content
 * container where each main fragment is added once and then shown or hidden. The home tiles ask
 * for a screen through a local SWITCH_VIEW_ACTION broadcast.
 */
public abstract class BaseMainActivity extends HomeParentActivity {

    /**
     * The receiver is registered only with LocalBroadcastManager, so senders must broadcast
     * through it with this action.
     */
    public static final String SWITCH_VIEW_ACTION = "SWITCH_VIEW_ACTION";
    /**
     * Extra holding the name of a MainTargetScreen constant.
     */
    public static final String TARGET_FRAGMENT_SCREEN = "TARGET_FRAGMENT_SCREEN";

    protected ResideMenu resideMenu;
    protected ResideMenuItem itemMenu;
    protected ResideMenuItem itemCars;
    protected ResideMenuItem itemQuotation;
    protected ResideMenuItem itemTestDrive;
    protected ResideMenuItem itemNetwork;
    protected ResideMenuItem itemHyundai;
    protected ResideMenuItem itemAbout;

    /**
     * Null entries are skipped when hiding, but the array itself must be assigned before
     * performFragmentTransaction iterates it.
     */
    protected BaseMainFragment[] mainFragments;

    private final BroadcastReceiver switchViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String target = intent.getStringExtra(TARGET_FRAGMENT_SCREEN);
            // A missing extra becomes a null target that is left to displayView. A name matching
            // no constant makes valueOf throw IllegalArgumentException.
            displayView(target != null ? Enums.MainTargetScreen.valueOf(target) : null, true);
        }
    };

    private final View.OnClickListener menuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Receives the clicked ResideMenuItem view, which can be compared with the item fields
            // to find the target.
            onSuperClick(view);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Because registration lasts from onCreate to onDestroy, broadcasts are delivered for as
        // long as the activity exists, even while it is stopped.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(switchViewReceiver, new IntentFilter(SWITCH_VIEW_ACTION));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(switchViewReceiver);
        super.onDestroy();
    }

    protected void setupResideMenu() {
        // Must run after setContentView, since attachToActivity wraps the decor view's first child
        // as the content.
        resideMenu = new ResideMenu(this);
        resideMenu.attachToActivity(this);

        // Items are appended in call order, so this order is the order the menu shows.
        itemMenu = addMenuItem(R.drawable.logo_hyundai_transparent_s, R.string.menu_view_title);
        itemCars = addMenuItem(R.drawable.menu_gamme, R.string.cars_view_title);
        itemQuotation = addMenuItem(R.drawable.menu_devis, R.string.devis_view_title);
        itemTestDrive = addMenuItem(R.drawable.menu_test_drive, R.string.test_drive_view_title);
        itemNetwork = addMenuItem(R.drawable.menu_reseaux, R.string.reseaux_view_title);
        itemHyundai = addMenuItem(R.drawable.menu_hyundai_vous, R.string.hyundai_vous_view_title);
        itemAbout = addMenuItem(R.drawable.menu_about, R.string.about_view_title);
    }

    private ResideMenuItem addMenuItem(int icon, int title) {
        ResideMenuItem item = new ResideMenuItem(this, icon, title);
        item.setOnClickListener(menuItemClickListener);
        resideMenu.addMenuItem(item, ResideMenu.SwipeDirection.DIRECTION_LEFT);
        return item;
    }

    /**
     * Shows the fragment in the content container, adding it on its first use, and hides the
     * other main fragments.
     */
    protected void performFragmentTransaction(BaseMainFragment fragment, String tag, boolean animated) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animated) {
            // Custom animations apply only to operations added after this call, which is why it
            // comes before the hide, show and add steps.
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        for (BaseMainFragment mainFragment : mainFragments) {
            // Only fragments already added can be hidden. The target is skipped so that it is not
            // both hidden and shown in one transaction.
            if (mainFragment != null && mainFragment != fragment && mainFragment.isAdded()) {
                transaction.hide(mainFragment);
            }
        }
        // Adding on first use and showing afterwards keeps each fragment's view and state alive
        // across switches; the tag is used only on that first add.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.contentFrameLayout, fragment, tag);
        }
        // commit runs asynchronously and throws IllegalStateException if called after the activity
        // has saved its state.
        transaction.commit();
    }

    protected abstract void displayView(Enums.MainTargetScreen target, boolean animated);

    protected abstract void onSuperClick(View view);

    /**
     * Returns true unconditionally; together with the empty splash hooks below, the main screen
     * adds no pending work or splash behaviour of its own.
     */
    @Override
    protected boolean isAllOperationsDone() {
        return true;
    }

    @Override
    protected void onShowSplashScreen() {
    }

    @Override
    protected void onHideSplashScreen() {
    }
}
