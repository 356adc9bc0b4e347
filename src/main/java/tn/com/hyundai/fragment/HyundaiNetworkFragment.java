/*
 * Shows car agencies as pins on a Google map and lets the user pick one to open a bar of mail,
 * phone and info actions for it. onCreateView finds the views and asks for the map. onMapReady
 * configures it and starts loadAgenciesData, whose Firebase listener rebuilds every marker through
 * updateMap on each change to "agencies", using LocalDataManager's list when the snapshot is
 * empty, cannot be read as Agency objects, or is cancelled. agenciesByMarker and selectedMarker
 * are the shared state read by the click handlers and the info window adapter. Selecting a pin
 * animates the map's bottom padding up to the action bar's height, and deselecting resets it to
 * zero.
 */
package tn.com.hyundai.fragment;

import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

import tn.com.hyundai.HyundaiApp;
import tn.com.hyundai.R;
import tn.com.hyundai.data.LocalDataManager;
import tn.com.hyundai.data.model.Agency;
import tn.com.hyundai.util.DebugLog;
import tn.com.hyundai.util.FontCache;
import tn.com.hyundai.util.Utils;

/**
 * The single instance serves as map-ready callback, marker and map click listener, info window
 * adapter, map-loaded callback and click listener for the three action buttons, so each of these
 * callbacks reads the same fields.
 */
public class HyundaiNetworkFragment extends BaseMainFragment
        implements OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.InfoWindowAdapter,
        GoogleMap.OnMapClickListener,
        View.OnClickListener,
        GoogleMap.OnMapLoadedCallback {

    /**
     * Used as the log tag in onMapLoaded and callNumber.
     */
    private static final String TAG = HyundaiNetworkFragment.class.getSimpleName();

    // Pin anchor points for marker and infoWindow
    private static final float MARKER_ANCHOR_U = 0.5f;
    /**
     * An anchor of (0.5, 1) puts the bottom centre of the pin image on the agency's coordinates,
     * so the pin's tip marks the spot.
     */
    private static final float MARKER_ANCHOR_V = 1f;
    /**
     * U of -1.7 lies outside the 0 to 1 image range, placing the info window's anchor point 1.7
     * icon widths left of the image's left edge, level with its bottom (V = 1).
     */
    private static final float INFO_WINDOW_ANCHOR_U = -1.7f;
    private static final float INFO_WINDOW_ANCHOR_V = 1f;

    /**
     * Null until onMapReady; updateMap only runs from the listener that onMapReady registers, so
     * it never sees null here.
     */
    private GoogleMap mMap;
    private LinearLayout menuLinearLayout;
    private View separatorView;
    private ImageButton mailImageButton;

    /**
     * Null means nothing is selected, the action bar is hidden and the bottom padding is zero.
     * onMarkerClick relies on that to decide whether to animate the padding.
     */
    private Marker selectedMarker;
    /**
     * Holds whichever dialog was built last; the OnShowListener callbacks read this field rather
     * than their own argument.
     */
    private AlertDialog alertDialog;
    private ImageButton mPhoneImageButton;
    /**
     * Kept so onDestroyView can unregister exactly the listener that loadAgenciesData added.
     */
    private ValueEventListener agenciesListener;

    /**
     * Filled by addAgencyMarker and emptied by updateMap before each rebuild. The mail, phone and
     * info actions and getInfoWindow all find their agency through it by marker.
     */
    private HashMap<Marker, Agency> agenciesByMarker = new HashMap<>();

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_hyundai_network;
    }

    @Override
    public void onShowFragment() {
        super.onShowFragment();
        Utils.logContentViewEvent(getString(R.string.tag_reseaux_screen));
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.reseaux_view_title);
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        //init fragment views
        mPhoneImageButton = rootView.findViewById(R.id.phoneImageButton);
        ImageButton mInfoImageButton = rootView.findViewById(R.id.infosImageButton);
        // The map is a child fragment declared in the layout, so it is looked up through the child
        // fragment manager. getMapAsync below calls onMapReady later, and agency loading waits for
        // that callback.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        menuLinearLayout = rootView.findViewById(R.id.menuLinearLayout);
        mailImageButton = rootView.findViewById(R.id.mailImageButton);
        separatorView = rootView.findViewById(R.id.separatorView);

        //set colors
        mPhoneImageButton.setColorFilter(ContextCompat.getColor(mPhoneImageButton.getContext(),
                android.R.color.white));

        //attach listeners
        mailImageButton.setOnClickListener(this);
        mPhoneImageButton.setOnClickListener(this);
        mInfoImageButton.setOnClickListener(this);

        //init map
        mapFragment.getMapAsync(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The agencies listener fills this view's map, so it ends with it; none is added until
        // the map is ready.
        if (agenciesListener != null) {
            FirebaseDatabase.getInstance().getReference("agencies").removeEventListener(agenciesListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The map toolbar appears after a marker tap because onMarkerClick returns false, letting
        // the default tap handling run too.
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setAllGesturesEnabled(true);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnMapClickListener(this);

        //load agencies
        loadAgenciesData();
    }

    /**
     * Swaps the old selection back to a plain pin, highlights the tapped one, moves the camera to
     * it, shows its info window and sets which actions appear. Tapping the already selected pin
     * resets and re-highlights the same marker.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        // Every marker on the map came from addAgencyMarker, which stored its agency under that
        // marker.
        Agency agency = agenciesByMarker.get(marker);

        //reset old selected agency marker
        if (selectedMarker != null) {
            selectedMarker.setIcon(BitmapDescriptorFactory
                    .fromResource(R.drawable.agency_pin));
            selectedMarker.setAnchor(MARKER_ANCHOR_U, MARKER_ANCHOR_V);
        }

        //make room for the menu
        if (selectedMarker == null) {
            //get height of the map actions bar
            int height = getResources().getDimensionPixelSize(R.dimen.map_actions_height);
            // Runs only when coming from no selection. When switching between pins the padding
            // already equals the bar height, and restarting the animation would make it jump to 0
            // and grow again.
            animationMapControls(height);
        }

        //center marker on map
        mMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));

        //change marker background
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.visited_agency_pin));

        //add marker in agenciesByMarker
        agenciesByMarker.put(marker, agency);

        //set detailed selected agency
        selectedMarker = marker;
        // The anchors are set again so the highlighted icon sits the same way as the plain one.
        selectedMarker.setAnchor(MARKER_ANCHOR_U, MARKER_ANCHOR_V);
        selectedMarker.setInfoWindowAnchor(INFO_WINDOW_ANCHOR_U, INFO_WINDOW_ANCHOR_V);

        // This makes the map ask getInfoWindow for the view to show.
        selectedMarker.showInfoWindow();

        //show mail action only if agency has an email, phone action only if it has a phone
        if (agency.hasEmail()) showActionMail();
        else hideActionEmail();
        // GONE rather than INVISIBLE, so the remaining buttons close the gap.
        mPhoneImageButton.setVisibility(agency.hasPhone() ? View.VISIBLE : View.GONE);

        //Visible map menu
        menuLinearLayout.setVisibility(View.VISIBLE);

        // False keeps the map's default tap handling (camera move, info window, toolbar) on top of
        // the work done here.
        return false;
    }

    /**
     * Animates the map's bottom padding from 0 up to value over 150 ms, for example 0 to 120 px,
     * pushing the map's controls and its centre above the action bar.
     */
    private void animationMapControls(int value) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, value);
        valueAnimator.setDuration(150);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // ofInt yields Integer values, so going through toString and parseInt returns the
                // same int.
                mMap.setPadding(0, 0, 0, Integer.parseInt(valueAnimator.getAnimatedValue().toString()));
            }
        });
        valueAnimator.start();
    }

    /**
     * Adds one pin and records it in agenciesByMarker. When isSelectable is true it also selects
     * the pin the way a tap would, except the camera is left alone because updateMap frames all
     * pins afterwards.
     */
    private void addAgencyMarker(Agency agency, boolean isSelectable) {
        // Null or unparseable coordinates throw here. The exception leaves updateMap and is logged
        // by the listener's catch, so pins added before it stay and the camera is not framed.
        Double lat = Double.parseDouble(agency.getLatitude());
        Double lng = Double.parseDouble(agency.getLongitude());

        LatLng latLng = new LatLng(lat, lng);

        MarkerOptions markerOptions = new MarkerOptions();
        // The selectable pin starts with the highlighted icon; the others get the plain one.
        if (isSelectable) {
            markerOptions.position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.visited_agency_pin))
                    .title(agency.getName());
        } else {
            markerOptions.position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.agency_pin))
                    .title(agency.getName());
        }

        // The returned Marker is the key used for every later lookup of this agency.
        Marker marker = mMap.addMarker(markerOptions);

        agenciesByMarker.put(marker, agency);
        marker.setInfoWindowAnchor(INFO_WINDOW_ANCHOR_U, INFO_WINDOW_ANCHOR_V);
        marker.setAnchor(MARKER_ANCHOR_U, MARKER_ANCHOR_V);

        // Set again for every marker, but each call installs the same object, so the last call
        // simply stays in effect.
        mMap.setInfoWindowAdapter(this);
        mMap.setOnMapLoadedCallback(this);

        // Select this marker by default
        if (isSelectable) {
            // Visible menu
            menuLinearLayout.setVisibility(View.VISIBLE);

            // Move map a bit
            //get height of the map actions bar
            int height = getResources().getDimensionPixelSize(R.dimen.map_actions_height);
            // selectedMarker is always null at this point because updateMap deselects first, so
            // the padding animates up from 0 as it does for a first tap.
            animationMapControls(height);

            // Active marker by default
            selectedMarker = marker;
            // Calls getInfoWindow, which already finds this marker because it was put in
            // agenciesByMarker above.
            marker.showInfoWindow();

            // Show actions icon
            if (agency.hasEmail()) showActionMail();
            else hideActionEmail();
            mPhoneImageButton.setVisibility(agency.hasPhone() ? View.VISIBLE : View.GONE);
        }
    }

    // Load data from Firebase server else from local data
    private void loadAgenciesData() {

        // The same path is used again in onDestroyView to remove the listener.
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("agencies");

        // Keeps a local copy of "agencies" in sync, so the listener can also be served from that
        // cache when the device is offline.
        mDatabase.keepSynced(true);

        // addValueEventListener stays registered until onDestroyView and fires on every change
        // under "agencies", so each server update rebuilds all markers.
        agenciesListener = mDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Local values only; a failure part way through the loop leaves the map unchanged,
                // since nothing has been drawn yet.
                List<Agency> agencyList = new ArrayList<>();
                try {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        // Throws DatabaseException when a child cannot be mapped onto Agency,
                        // which sends control to the local fallback below.
                        Agency mAgency = ds.getValue(Agency.class);
                        agencyList.add(mAgency);
                    }

                    // An empty or missing "agencies" node gives an empty list, so the local data
                    // is shown instead.
                    if (!agencyList.isEmpty()) {
                        HyundaiNetworkFragment.this.updateMap(agencyList);
                    } else {
                        HyundaiNetworkFragment.this.updateMap(LocalDataManager.getInstance(HyundaiNetworkFragment.this.getActivity()).loadAgencies());
                    }
                } catch (DatabaseException databaseException) {
                    // The whole server list is dropped for the local one, even if only one child
                    // failed to convert.
                    Timber.e(databaseException);
                    try {
                        HyundaiNetworkFragment.this.updateMap(LocalDataManager.getInstance(HyundaiNetworkFragment.this.getActivity()).loadAgencies());
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }

            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Called when the read is refused or fails. The listener is then removed by the
                // database, so the local list is shown once and no further updates arrive.
                Timber.w(error.toException());
                try {
                    HyundaiNetworkFragment.this.updateMap(LocalDataManager.getInstance(HyundaiNetworkFragment.this.getActivity()).loadAgencies());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // Show data on Google Map and scroll map
    private void updateMap(final List<Agency> agenciesList) {

        // The value listener can fire many times. Clearing the map and the lookup first stops
        // markers from piling up on each refresh, and stops entries pointing at markers that were
        // removed; the selection goes with its marker, as on a tap on the map.
        onMapClick(null);
        // Removes every marker, including the one onMapClick just deselected.
        mMap.clear();
        agenciesByMarker.clear();

        //Add all markers on agenciesByMarker and zoom to fit all agencies
        if (agenciesList != null) {

            // Add all agency markers to map
            for (int i = 0; i < agenciesList.size(); i++) {

                Agency mAgency = agenciesList.get(i);

                // Only index 0, and only on non-tablets, starts selected. With three agencies on a
                // phone, the first is highlighted and the bar is shown; on a tablet none is.
                boolean isSelectable = i == 0 && !(Utils.isTablet(HyundaiApp.getInstance()));

                // Add marker
                addAgencyMarker(mAgency, isSelectable);
            }

            //Get latLng Bounds
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // The bounds cover every marker added above. When none were added, build() throws
            // IllegalStateException, which is not inside the try below and so reaches the
            // listener's catch.
            for (Marker currentMarker : agenciesByMarker.keySet()) {
                builder.include(currentMarker.getPosition());
            }
            LatLngBounds bounds = builder.build();
            // The edge padding is 1.7 times the bar height, for example 170 px for a 100 px bar.
            // getHeight returns 0 before the bar has been laid out, giving no padding.
            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, (int) (menuLinearLayout.getHeight() * 1.7));

            // Fitting bounds throws IllegalStateException when the map view has no size yet. The
            // catch then defers the same two camera steps to onMapLoaded.
            try {
                //Zoom in and out and scroll a bit
                mMap.moveCamera(cu);
                // A negative x scroll pans the camera left by the bar's height in pixels, which
                // shifts the pins to the right on screen.
                mMap.animateCamera(CameraUpdateFactory.scrollBy(-menuLinearLayout.getHeight(), 0));
            } catch (IllegalStateException e) {
                //retry on map loaded
                mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        //Zoom in and out
                        mMap.moveCamera(cu);
                        // This callback replaces the one addAgencyMarker set, so onMapLoaded below
                        // is not called for this load.
                        mMap.animateCamera(CameraUpdateFactory.scrollBy(-menuLinearLayout.getHeight(), 0));
                    }
                });
            }

        }

    }

    // Info window showing the agency name
    @Override
    public View getInfoWindow(Marker marker) {
        // Returning a complete view here replaces the default info window frame and stops
        // getInfoContents from being consulted.
        Agency agency = agenciesByMarker.get(marker);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no parent, because the map draws the returned view itself.
        View infoWindowLayout = inflater.inflate(R.layout.agency_info_window, null);

        TextView agencyTitleTextView = infoWindowLayout.findViewById(R.id.agencyTitleTextView);
        agencyTitleTextView.setTypeface(FontCache.getBoldFont());
        agencyTitleTextView.setText(agency.getName());

        return infoWindowLayout;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The map only asks for this when getInfoWindow returns null, which it never does.
        return null;
    }

    // On Click map when one marker is selected
    @Override
    public void onMapClick(LatLng latLng) {
        // Deselect selected agency marker
        if (selectedMarker != null) {
            // The latLng argument is never read, which is why updateMap can pass null. The padding
            // drops straight to 0 here without the animation used when selecting.
            selectedMarker.setIcon(
                    BitmapDescriptorFactory.fromResource(R.drawable.agency_pin));
            selectedMarker.setAnchor(MARKER_ANCHOR_U, MARKER_ANCHOR_V);

            // Hide menu
            menuLinearLayout.setVisibility(View.INVISIBLE);

            // Reset map padding
            mMap.setPadding(0, 0, 0, 0);

            // Clear selected agency marker
            selectedMarker = null;
        }
    }

    @Override
    public void onMapLoaded() {
        DebugLog.i(TAG, "onMapLoaded");
    }

    /**
     * The separator shows and hides together with the mail button, so no divider is left next to a
     * missing button.
     */
    private void showActionMail() {
        mailImageButton.setVisibility(View.VISIBLE);
        separatorView.setVisibility(View.VISIBLE);
    }

    /**
     * GONE removes both views from the bar's layout, not just their drawing.
     */
    private void hideActionEmail() {
        mailImageButton.setVisibility(View.GONE);
        separatorView.setVisibility(View.GONE);
    }

    // On Click on one of three icons (Email, phone, infos)
    @Override
    public void onClick(View view) {
        // Each action checks for a selection before acting. Its agency comes from agenciesByMarker
        // through selectedMarker.
        switch (view.getId()) {
            // On Click Email icon
            case R.id.mailImageButton:
                {
                    if (selectedMarker != null) {
                        //get current agency
                        Agency mAgency = agenciesByMarker.get(selectedMarker);

                        // Send Email
                        sendMail(mAgency);
                    }
                }
                break;

            // On Click Phone icon
            case R.id.phoneImageButton:
                {
                    if (selectedMarker != null) {
                        //get current agency
                        Agency mAgency = agenciesByMarker.get(selectedMarker);

                        //confirm Call
                        confirmCall(mAgency);
                    }
                }
                break;

            // On Click Info icon
            case R.id.infosImageButton:
                {
                    if (selectedMarker != null) {
                        //get current agency
                        Agency mAgency = agenciesByMarker.get(selectedMarker);

                        //show agency info
                        alertInfoAgency(mAgency);
                    }
                }
                break;
        }
    }

    // Send Mail function
    private void sendMail(Agency mAgency) {
        // ACTION_SEND with the message/rfc822 type limits the chooser to apps that handle email
        // messages.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        // EXTRA_EMAIL expects an array of recipient addresses, here just the agency's one.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mAgency.getEmail()});
        intent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(intent, getString(R.string.send_mail)));
    }

    // Alert show agency info function
    private void alertInfoAgency(Agency mAgency) {
        String phoneNumber = mAgency.getPhone();
        String fax = mAgency.getFax();
        String email = mAgency.getEmail();
        // The message is HTML, rendered through Utils.fromHtml. An agency with a phone and an
        // email but no fax gives "<h6>address</h6><b>Tél:</b> phone<br/><b>Email:</b> email".
        String message = "<h6>" + mAgency.getAddress() + "</h6>";
        // The phone line needs no leading break because it comes straight after the block-level h6
        // heading.
        if (mAgency.hasPhone()) message = message.concat("<b>Tél:</b> " + phoneNumber);
        if (mAgency.hasFax()) message = message.concat("<br/><b>Fax:</b> " + fax);
        if (mAgency.hasEmail()) message = message.concat("<br/><b>Email:</b> " + email);

        alertDialog = new AlertDialog.Builder(getActivity())
                .setMessage(Utils.fromHtml(message))
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        // A custom title TextView is used so the agency name can be centred, coloured and shown in
        // the bold font.
        TextView alertTitle = new TextView(getActivity());
        alertTitle.setText(mAgency.getName());
        alertTitle.setPadding(10, 40, 10, 0);
        alertTitle.setTextSize(18f);
        alertTitle.setGravity(Gravity.CENTER);
        alertTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_primary));
        alertTitle.setTypeface(FontCache.getBoldFont());
        alertDialog.setCustomTitle(alertTitle);
        // The dialog's buttons only exist once it is shown, so their colour and font are set in
        // the OnShowListener.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(ContextCompat.getColor(getActivity(), R.color.color_primary));
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(FontCache.getBoldFont());
            }
        });
        alertDialog.show();
        // The message view is only found after show(), which builds the dialog's content.
        TextView messageText = alertDialog.findViewById(android.R.id.message);
        messageText.setTypeface(FontCache.getLightFont());
    }

    // Alert Call function
    private void confirmCall(final Agency mAgency) {
        TextView alertTitle = new TextView(getActivity());
        alertTitle.setPadding(10, 40, 10, 0);
        alertTitle.setTextSize(20f);
        alertTitle.setGravity(Gravity.CENTER);
        alertTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_primary));
        alertTitle.setTypeface(FontCache.getBoldFont());
        alertTitle.setText(Utils.fromHtml(getString(R.string.confirm_call)));
        // Asks for confirmation with the agency name in the message. Only the positive button goes
        // on to callNumber.
        alertDialog = new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.question_call) + " " + mAgency.getName() + "?")
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Uses getPhone even though the phone button appears only for
                                // agencies where hasPhone is true.
                                callNumber(mAgency.getPhone());
                            }
                        }
                )
                .setCustomTitle(alertTitle)
                .create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(ContextCompat.getColor(getActivity(), R.color.color_primary));
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(ContextCompat.getColor(getActivity(), R.color.color_primary));

                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(FontCache.getLightFont());
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(FontCache.getLightFont());
            }
        });
        alertDialog.show();
        TextView messageText = alertDialog.findViewById(android.R.id.message);
        messageText.setTypeface(FontCache.getLightFont());
    }

    // Call intent function
    public void callNumber(String phoneNumber) {
        try {
            // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
            // to the user, so no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        } catch (ActivityNotFoundException | ParseException ex) {
            // Thrown, for example, when no app can handle the dial intent. The error is only
            // logged and nothing is shown to the user.
            DebugLog.e(TAG, "" + ex);
        }
    }

}
