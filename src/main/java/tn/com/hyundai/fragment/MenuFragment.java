/*
 * Shows a six-entry menu whose labels and images come from the Firebase Realtime Database node
 * "menu", with built-in text and drawables as fallbacks. onCreateView binds the six buttons,
 * labels and image views, gives the labels a medium typeface and sends every click to onClick.
 * onViewCreated paints the defaults first, then attaches a value listener; each update is turned
 * into a key-to-Menu map and handed to updateMenuItems, and a cancelled read repaints the
 * defaults. onDestroyView detaches that same listener. A click sends a local SWITCH_VIEW_ACTION
 * broadcast naming the chosen screen.
 */
package tn.com.hyundai.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

import tn.com.hyundai.R;
import tn.com.hyundai.util.Enums;
import tn.com.hyundai.util.FontCache;
import tn.com.hyundai.util.Utils;

public class MenuFragment extends BaseMainFragment implements View.OnClickListener {

    /**
     * Kept as fields because updateMenuItems rewrites their text after every database update, long
     * after onCreateView has returned.
     */
    private TextView menuGammeTextView;
    private TextView menuDevisTextView;
    private TextView menuTestDriveTextView;
    private TextView menuReseauxTextView;
    private TextView menuHyundaiEtVousTextView;
    private TextView menuAProposTextView;

    /**
     * Targets that updateMenuItems loads into with Glide, either a remote image or the entry's
     * built-in drawable.
     */
    private ImageView menuCarsImageView;
    private ImageView menuDevisImageView;
    private ImageView menuTestDriveImageView;
    private ImageView menuReseauxImageView;
    private ImageView menuHyundaiVousImageView;
    private ImageView menuAboutImageView;

    /**
     * Stored so onDestroyView can detach the very listener instance that loadMenuData attached to
     * "menu".
     */
    private ValueEventListener menuListener;

    @Override
    protected int getContentLayout() {
        // Layout id handed to the base class, whose onCreateView supplies the view searched below.
        return R.layout.fragment_menu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A null view from the base class is passed on as is, and no views or listeners are bound.
        if (view == null)
            return null;

        // The containers stay local: onClick tells them apart only by view id, so these ids must
        // match the cases there.
        ViewGroup menuGammeButton = view.findViewById(R.id.carsButton);
        ViewGroup menuDevisButton = view.findViewById(R.id.devisButton);
        ViewGroup menuTestDriveButton = view.findViewById(R.id.testDriveButton);
        ViewGroup menuReseauxButton = view.findViewById(R.id.reseauxButton);
        ViewGroup menuHyundaiEtVousButton = view.findViewById(R.id.hyundaiVousButton);
        ViewGroup menuAProposButton = view.findViewById(R.id.aboutButton);


        menuGammeTextView = view.findViewById(R.id.carsButtonText);
        menuDevisTextView = view.findViewById(R.id.devisButtonText);
        menuTestDriveTextView = view.findViewById(R.id.testDriveButtonText);
        menuReseauxTextView = view.findViewById(R.id.reseauxButtonText);
        menuHyundaiEtVousTextView = view.findViewById(R.id.hyundaiVousButtonText);
        menuAProposTextView = view.findViewById(R.id.aboutButtonText);

        menuCarsImageView = view.findViewById(R.id.menuCarsImageView);
        menuDevisImageView = view.findViewById(R.id.menuDevisImageView);
        menuTestDriveImageView = view.findViewById(R.id.menuTestDriveImageView);
        menuReseauxImageView = view.findViewById(R.id.menuReseauxImageView);
        menuHyundaiVousImageView = view.findViewById(R.id.menuHyundaiVousImageView);
        menuAboutImageView = view.findViewById(R.id.menuAboutImageView);

        // One typeface is fetched once and shared by all six labels.
        Typeface mediumTypeface = FontCache.getMediumFont();
        menuGammeTextView.setTypeface(mediumTypeface);
        menuDevisTextView.setTypeface(mediumTypeface);
        menuTestDriveTextView.setTypeface(mediumTypeface);
        menuReseauxTextView.setTypeface(mediumTypeface);
        menuHyundaiEtVousTextView.setTypeface(mediumTypeface);
        menuAProposTextView.setTypeface(mediumTypeface);

        // All six share this fragment as listener, which is why onClick has to switch on the
        // clicked view's id.
        menuGammeButton.setOnClickListener(this);
        menuDevisButton.setOnClickListener(this);
        menuTestDriveButton.setOnClickListener(this);
        menuReseauxButton.setOnClickListener(this);
        menuHyundaiEtVousButton.setOnClickListener(this);
        menuAProposButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Defaults go in at once so the menu is filled before the database has answered.
        updateMenuItems(null);
        // The listener added here stays attached until onDestroyView and fires again on every
        // change to "menu".
        loadMenuData();
    }

    @Override
    public void onDestroyView() {
        // The same path and listener object as in loadMenuData; this stops callbacks from reaching
        // views that are being released.
        FirebaseDatabase.getInstance().getReference("menu").removeEventListener(menuListener);
        super.onDestroyView();
    }

    /**
     * Passing null selects the built-in text and drawable for every entry. A missing key or a
     * null Menu in a non-null map is filled with an empty Menu, so that entry gets its defaults.
     * An empty label or image falls back to the default for that field only.
     */
    private void updateMenuItems(Map<String, tn.com.hyundai.data.model.Menu> menus) {
        // Normalising first makes every later menus.get(key) in the non-null branch return a Menu,
        // not null. Keys outside this array are left in the map but never read.
        for (String key : new String[]{"gamme", "devis", "testDrive", "reseaux", "hyundaiEtVous", "aPropos"}) {
            if (menus != null && menus.get(key) == null) {
                menus.put(key, new tn.com.hyundai.data.model.Menu());
            }
        }
        // When the fragment is not attached, for example on a late database callback, no text is
        // set and no Glide load starts.
        if (isAdded()) {
            // Example: a "gamme" entry with an empty label and a set image shows "Gamme Hyundai"
            // as text but loads the remote image; the entries below follow the same rule.
            menuGammeTextView.setText(menus != null && !TextUtils.isEmpty(menus.get("gamme").getLabel()) ? menus.get("gamme").getLabel() : "Gamme Hyundai");
            // The small logo shows while loading, and the entry's own drawable shows if the load
            // fails, so a broken remote image still ends on the default picture. SOURCE keeps the
            // original downloaded data in the disk cache.
            Glide.with(this)
                    .load(menus != null && !TextUtils.isEmpty(menus.get("gamme").getImage()) ? menus.get("gamme").getImage() : R.drawable.menu_gamme)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .placeholder(R.drawable.logo_hyundai_transparent_s)
                    .error(R.drawable.menu_gamme)
                    .into(menuCarsImageView);

            menuDevisTextView.setText(menus != null && !TextUtils.isEmpty(menus.get("devis").getLabel()) ? menus.get("devis").getLabel() : "Devis");
            Glide.with(this)
                    .load(menus != null && !TextUtils.isEmpty(menus.get("devis").getImage()) ? menus.get("devis").getImage() : R.drawable.menu_devis)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .placeholder(R.drawable.logo_hyundai_transparent_s)
                    .error(R.drawable.menu_devis)
                    .into(menuDevisImageView);

            menuTestDriveTextView.setText(menus != null && !TextUtils.isEmpty(menus.get("testDrive").getLabel()) ? menus.get("testDrive").getLabel() : "Test Drive");
            Glide.with(this)
                    .load(menus != null && !TextUtils.isEmpty(menus.get("testDrive").getImage()) ? menus.get("testDrive").getImage() : R.drawable.menu_test_drive)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .placeholder(R.drawable.logo_hyundai_transparent_s)
                    .error(R.drawable.menu_test_drive)
                    .into(menuTestDriveImageView);

            menuReseauxTextView.setText(menus != null && !TextUtils.isEmpty(menus.get("reseaux").getLabel()) ? menus.get("reseaux").getLabel() : "Réseau");
            Glide.with(this)
                    .load(menus != null && !TextUtils.isEmpty(menus.get("reseaux").getImage()) ? menus.get("reseaux").getImage() : R.drawable.menu_reseaux)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop()
                    .placeholder(R.drawable.logo_hyundai_transparent_s)
                    .error(R.drawable.menu_reseaux)
                    .into(menuReseauxImageView);

            menuHyundaiEtVousTextView.setText(menus != null && !TextUtils.isEmpty(menus.get("hyundaiEtVous").getLabel()) ? menus.get("hyundaiEtVous").getLabel() : "Hyundai et Vous");
            Glide.with(this)
                    .load(menus != null && !TextUtils.isEmpty(menus.get("hyundaiEtVous").getImage()) ? menus.get("hyundaiEtVous").getImage() : R.drawable.menu_hyundai_vous)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop()
                    .placeholder(R.drawable.logo_hyundai_transparent_s)
                    .error(R.drawable.menu_hyundai_vous)
                    .into(menuHyundaiVousImageView);

            // Last of the six entries, with the same per-field fallback as the ones above.
            menuAProposTextView.setText(menus != null && !TextUtils.isEmpty(menus.get("aPropos").getLabel()) ? menus.get("aPropos").getLabel() : "A Propos");
            Glide.with(this)
                    .load(menus != null && !TextUtils.isEmpty(menus.get("aPropos").getImage()) ? menus.get("aPropos").getImage() : R.drawable.menu_about)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop()
                    .placeholder(R.drawable.logo_hyundai_transparent_s)
                    .error(R.drawable.menu_about)
                    .into(menuAboutImageView);
        }
    }

    private void loadMenuData() {
        // The same "menu" path that onDestroyView uses to remove the listener.
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("menu");
        // Keeps this node's local copy updated, so later reads can be served from the client
        // cache.
        databaseReference.keepSynced(true);
        // addValueEventListener returns the listener it was given, which is kept for removal.
        menuListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Entries parsed before a DatabaseException stay in the map and are still passed
                // on; updateMenuItems gives the missing ones their defaults.
                Map<String, tn.com.hyundai.data.model.Menu> menus = new HashMap<>();

                try {
                    for (DataSnapshot menuSnapshot : dataSnapshot.getChildren()) {
                        // Child keys such as "gamme" become map keys; children under other keys
                        // are stored but not shown.
                        String key = menuSnapshot.getKey();

                        // Maps the child's fields onto Menu; a child that cannot be mapped throws
                        // DatabaseException, which ends the loop.
                        tn.com.hyundai.data.model.Menu menu = menuSnapshot.getValue(tn.com.hyundai.data.model.Menu.class);

                        menus.put(key, menu);
                    }
                } catch (DatabaseException ex) {
                    Timber.e(ex);
                }
                // Called even when nothing was parsed: an empty map gets empty Menus for all six
                // keys, so every entry shows its defaults.
                updateMenuItems(menus);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // The error is logged, then the built-in entries are repainted; any exception from
                // that repaint is only printed.
                Timber.w(databaseError.toException());
                try {
                    updateMenuItems(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected String getActionBarTitle() {
        // Title string the base class shows in the action bar for this screen.
        return getString(R.string.menu_view_title);
    }

    @Override
    public void onShowFragment() {
        super.onShowFragment();

        // Records a content-view event under the menu screen tag each time this fragment is shown.
        Utils.logContentViewEvent(getString(R.string.tag_menu_screen));
    }


    @Override
    public void onClick(View view) {
        // No target component is set; LocalBroadcastManager delivers it only to receivers
        // registered in this process for SWITCH_VIEW_ACTION.
        Intent intent = new Intent();
        intent.setAction("SWITCH_VIEW_ACTION");
        // An id not listed below still sends the action, just without a TARGET_FRAGMENT_SCREEN
        // extra.
        switch (view.getId()) {
            case R.id.carsButton:
                // The extra carries the target enum constant as a string rather than as the enum
                // itself.
                intent.putExtra("TARGET_FRAGMENT_SCREEN", Enums.MainTargetScreen.GAMME.toString());
                break;
            case R.id.devisButton:
                intent.putExtra("TARGET_FRAGMENT_SCREEN", Enums.MainTargetScreen.DEVIS.toString());
                break;
            case R.id.testDriveButton:
                intent.putExtra("TARGET_FRAGMENT_SCREEN", Enums.MainTargetScreen.TEST_DRIVE.toString());
                break;
            case R.id.reseauxButton:
                intent.putExtra("TARGET_FRAGMENT_SCREEN", Enums.MainTargetScreen.RESEAU.toString());
                break;
            case R.id.hyundaiVousButton:
                intent.putExtra("TARGET_FRAGMENT_SCREEN", Enums.MainTargetScreen.HYUNDAI_ET_VOUS.toString());
                break;
            case R.id.aboutButton:
                intent.putExtra("TARGET_FRAGMENT_SCREEN", Enums.MainTargetScreen.A_PROPOS.toString());
                break;
        }
        // Sent for every click, after the switch has set the target screen.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
}
