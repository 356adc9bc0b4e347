/*
 * Phone main screen that switches between seven sections through the side ResideMenu that
 * BaseMainActivity provides. Menu item clicks and Back both lead into displayView. displayView
 * maps a section to its menu item and lazily creates that section's fragment in the shared
 * mainFragments array. It then marks only that item selected and asks the base class to swap the
 * fragment in. The selected state of the menu items records which section is showing, and Back
 * reads it to return to the ACCEUIL section before leaving.
 */
package tn.com.hyundai.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import tn.com.hyundai.fragment.AboutFragment;
import tn.com.hyundai.fragment.BaseMainFragment;
import tn.com.hyundai.fragment.DevisFragment;
import tn.com.hyundai.fragment.HyundaiAndYouFragment;
import tn.com.hyundai.fragment.HyundaiNetworkFragment;
import tn.com.hyundai.fragment.MenuFragment;
import tn.com.hyundai.fragment.PhoneModelsFragment;
import tn.com.hyundai.fragment.TestDriveFragment;
import tn.com.hyundai.residemenu.ResideMenu;
import tn.com.hyundai.residemenu.ResideMenuItem;
import tn.com.hyundai.util.Enums;

public class MainPhoneActivity extends BaseMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupResideMenu must run before displayView, which reads resideMenu and the menu items.
        setupResideMenu();
        displayView(Enums.MainTargetScreen.ACCEUIL, false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is handed to the reside menu, which decides how it is handled; the default
        // activity dispatch is not called here.
        return resideMenu.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The action bar home button opens the menu from the left instead of navigating
                // up.
                resideMenu.openMenu(ResideMenu.SwipeDirection.DIRECTION_LEFT);
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onSuperClick(View view) {
        // Clicks on other views are ignored; each menu item maps to exactly one section, always
        // shown without animation.
        if (view instanceof ResideMenuItem) {
            if (view == itemMenu) {
                displayView(Enums.MainTargetScreen.ACCEUIL, false);
            } else if (view == itemCars) {
                displayView(Enums.MainTargetScreen.GAMME, false);
            } else if (view == itemQuotation) {
                displayView(Enums.MainTargetScreen.DEVIS, false);
            } else if (view == itemTestDrive) {
                displayView(Enums.MainTargetScreen.TEST_DRIVE, false);
            } else if (view == itemNetwork) {
                displayView(Enums.MainTargetScreen.RESEAU, false);
            } else if (view == itemHyundai) {
                displayView(Enums.MainTargetScreen.HYUNDAI_ET_VOUS, false);
            } else if (view == itemAbout) {
                displayView(Enums.MainTargetScreen.A_PROPOS, false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Outside the ACCEUIL section, Back returns to it with animation; only from ACCEUIL does
        // the default Back behaviour run.
        if (!itemMenu.isSelected()) {
            displayView(Enums.MainTargetScreen.ACCEUIL, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void displayView(Enums.MainTargetScreen target, boolean animated) {

        // Stays null for a null target, so such a call only closes the menu.
        ResideMenuItem selectedItem = null;
        if (target != null) {
            switch (target) {
                case ACCEUIL:
                    selectedItem = itemMenu;
                    break;
                case GAMME:
                    selectedItem = itemCars;
                    break;
                case DEVIS:
                    selectedItem = itemQuotation;
                    break;
                case TEST_DRIVE:
                    selectedItem = itemTestDrive;
                    break;
                case RESEAU:
                    selectedItem = itemNetwork;
                    break;
                case HYUNDAI_ET_VOUS:
                    selectedItem = itemHyundai;
                    break;
                case A_PROPOS:
                    selectedItem = itemAbout;
                    break;
            }
        }

        // Re-selecting the section already showing skips the transaction; e.g. tapping itemCars
        // twice creates and shows PhoneModelsFragment once, and the second tap only closes the
        // menu.
        if (selectedItem != null && !selectedItem.isSelected()) {
            // The seven slots follow the switch order ACCEUIL, GAMME, DEVIS, TEST_DRIVE, RESEAU,
            // HYUNDAI_ET_VOUS, A_PROPOS; each fragment is built on first use and the same instance
            // is reused later.
            if (mainFragments == null)
                mainFragments = new BaseMainFragment[7];
            BaseMainFragment fragment = null;
            if (selectedItem == itemMenu) {
                if (mainFragments[0] == null)
                    mainFragments[0] = new MenuFragment();

                fragment = mainFragments[0];

            } else if (selectedItem == itemCars) {
                if (mainFragments[1] == null)
                    mainFragments[1] = new PhoneModelsFragment();

                fragment = mainFragments[1];

            } else if (selectedItem == itemQuotation) {
                if (mainFragments[2] == null)
                    mainFragments[2] = new DevisFragment();

                fragment = mainFragments[2];

            } else if (selectedItem == itemTestDrive) {
                if (mainFragments[3] == null)
                    mainFragments[3] = new TestDriveFragment();

                fragment = mainFragments[3];

            } else if (selectedItem == itemNetwork) {
                if (mainFragments[4] == null)
                    mainFragments[4] = new HyundaiNetworkFragment();

                fragment = mainFragments[4];

            } else if (selectedItem == itemHyundai) {
                if (mainFragments[5] == null)
                    mainFragments[5] = new HyundaiAndYouFragment();

                fragment = mainFragments[5];

            } else if (selectedItem == itemAbout) {
                if (mainFragments[6] == null)
                    mainFragments[6] = new AboutFragment();

                fragment = mainFragments[6];

            }

            if (fragment != null) {
                // Clearing all seven items before selecting one keeps exactly one selected, which
                // onBackPressed and the re-select check rely on.
                itemMenu.setSelected(false);
                itemCars.setSelected(false);
                itemQuotation.setSelected(false);
                itemTestDrive.setSelected(false);
                itemNetwork.setSelected(false);
                itemHyundai.setSelected(false);
                itemAbout.setSelected(false);

                selectedItem.setSelected(true);

                super.performFragmentTransaction(fragment, null, animated);
            }

            // The menu is closed whether or not a new section was shown.
            if (resideMenu.isOpened())
                resideMenu.closeMenu();
        } else if (resideMenu.isOpened())
            resideMenu.closeMenu();
    }
}
