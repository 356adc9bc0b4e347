/*
 * Stand-in for the Google Maps SDK, which is not served here: a plain map view with no tiles.
 * Each marker is a tappable pin (an ImageView showing its icon) placed by a linear projection
 * around the camera; the adapter's info window is shown beside the selected pin until a tap
 * elsewhere on the map; camera updates are applied to a simple camera (centre and zoom) and
 * recorded.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleMap {

    public interface OnMarkerClickListener {
        /** Returns true when the tap is handled, false to also get the default behaviour. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /** At zoom 0 the whole world (360 degrees of longitude) is this many dp wide. */
    private static final float WORLD_DP = 256f;
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Map<Marker, Pin> pins = new LinkedHashMap<>();
    private final List<String> cameraUpdates = new ArrayList<>();

    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapLoadedCallback mapLoadedCallback;
    private boolean mapLoadedPosted;

    private Marker infoWindowMarker;
    private View infoWindow;
    private FrameLayout infoWindowFrame;

    GoogleMap(Context context) {
        view = new MapView(context);
    }

    View getView() {
        return view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * The callback is called once, on the main thread, when the map view has been laid out with a
     * size (on the next main-thread turn if it already is). A later call replaces it.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (hasSize()) {
            postMapLoaded();
        }
    }

    /** Insets the area the camera centres in, and so where pins and bounds are placed. */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        view.requestLayout();
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("a marker needs a position");
        }
        final Marker marker = new Marker(this, options.getPosition(), options.getTitle());
        Pin pin = new Pin(new ImageView(view.getContext()));
        // With no icon the pin shows no image; the real map draws its default marker here.
        if (options.getIcon() != null) {
            pin.image.setImageResource(options.getIcon().getResourceId());
        }
        pin.image.setContentDescription(options.getTitle());
        pin.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markerTapped(marker);
            }
        });
        pins.put(marker, pin);
        view.addView(pin.image, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    /** Removes every marker and the info window. */
    public void clear() {
        hideInfoWindow();
        for (Pin pin : pins.values()) {
            view.removeView(pin.image);
        }
        pins.clear();
    }

    /** Applies the update at once and records it as "moveCamera " + update. */
    public void moveCamera(CameraUpdate update) {
        apply(update);
        cameraUpdates.add("moveCamera " + update);
    }

    /** Applies the update at once (there is no animation) and records it as "animateCamera " + update. */
    public void animateCamera(CameraUpdate update) {
        apply(update);
        cameraUpdates.add("animateCamera " + update);
    }

    // ---- Called by Marker ----

    public void setMarkerIcon(Marker marker, BitmapDescriptor icon) {
        Pin pin = pins.get(marker);
        if (pin != null) {
            pin.image.setImageResource(icon.getResourceId());
            view.requestLayout();
        }
    }

    public void setMarkerAnchor(Marker marker, float u, float v) {
        Pin pin = pins.get(marker);
        if (pin != null) {
            pin.anchorU = u;
            pin.anchorV = v;
            view.requestLayout();
        }
    }

    public void setMarkerInfoWindowAnchor(Marker marker, float u, float v) {
        Pin pin = pins.get(marker);
        if (pin != null) {
            pin.infoWindowU = u;
            pin.infoWindowV = v;
            view.requestLayout();
        }
    }

    /**
     * Shows the adapter's getInfoWindow view for the marker (its getInfoContents view when that
     * is null, the title with no adapter), replacing any window shown before.
     */
    public void showInfoWindow(Marker marker) {
        if (!pins.containsKey(marker)) {
            return;
        }
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                // The contents view is shown bare; the real map puts it inside its default window
                // frame.
                window = infoWindowAdapter.getInfoContents(marker);
            }
        } else if (marker.getTitle() != null) {
            TextView titleView = new TextView(view.getContext());
            titleView.setText(marker.getTitle());
            titleView.setBackgroundColor(Color.WHITE);
            titleView.setTextColor(Color.BLACK);
            titleView.setPadding(16, 8, 16, 8);
            window = titleView;
        }
        hideInfoWindow();
        // When both adapter views are null nothing is shown; the real map falls back to its
        // default window.
        if (window == null) {
            return;
        }
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        // The frame takes taps on the window, so they don't reach the map.
        infoWindowFrame = new FrameLayout(view.getContext());
        infoWindowFrame.setClickable(true);
        // The window is a live view here; the real map draws it as an image, so its child views
        // never get taps.
        infoWindowFrame.addView(window);
        view.addView(infoWindowFrame, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        infoWindow = window;
        infoWindowMarker = marker;
    }

    // ---- For tests ----

    /** The markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(pins.keySet());
    }

    /** The pin drawn for the marker (performClick() on it taps the marker), or null once removed. */
    public View getMarkerView(Marker marker) {
        Pin pin = pins.get(marker);
        return pin == null ? null : pin.image;
    }

    /** The info window view shown now, or null when none is. */
    public View getInfoWindowView() {
        return infoWindow;
    }

    /** The camera updates applied so far, oldest first, e.g. "animateCamera newLatLng((36.8,10.1))". */
    public List<String> getCameraUpdates() {
        return new ArrayList<>(cameraUpdates);
    }

    /** The point at the centre of the camera. */
    public LatLng getCameraTarget() {
        return target;
    }

    // ---- Inside ----

    private void markerTapped(Marker marker) {
        if (!pins.containsKey(marker)) {
            return;
        }
        boolean handled = markerClickListener != null && markerClickListener.onMarkerClick(marker);
        if (!handled && pins.containsKey(marker)) {
            // The default tap centres the camera at once; the real map moves it there with an
            // animation.
            target = marker.getPosition();
            view.requestLayout();
            showInfoWindow(marker);
        }
    }

    private void hideInfoWindow() {
        if (infoWindowFrame != null) {
            infoWindowFrame.removeAllViews();
            view.removeView(infoWindowFrame);
        }
        infoWindowFrame = null;
        infoWindow = null;
        infoWindowMarker = null;
    }

    private void apply(CameraUpdate update) {
        switch (update.kind) {
            case CameraUpdate.CENTRE:
                target = update.latLng;
                break;
            case CameraUpdate.BOUNDS:
                if (!hasSize()) {
                    throw new IllegalStateException("Map size can't be 0: the map view has not been laid out yet");
                }
                fit(update.bounds, update.padding);
                break;
            default:
                double scale = pixelsPerDegree();
                target = new LatLng(target.latitude - update.scrollY / scale,
                        target.longitude + update.scrollX / scale);
                break;
        }
        view.requestLayout();
    }

    private void fit(LatLngBounds bounds, int padding) {
        double width = Math.max(1, view.getWidth() - paddingLeft - paddingRight - 2 * padding);
        double height = Math.max(1, view.getHeight() - paddingTop - paddingBottom - 2 * padding);
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double scale = Double.POSITIVE_INFINITY;
        if (lngSpan > 0) {
            scale = width / lngSpan;
        }
        if (latSpan > 0) {
            scale = Math.min(scale, height / latSpan);
        }
        if (Double.isInfinite(scale)) {
            zoom = MAX_ZOOM;
        } else {
            double worldPixels = WORLD_DP * view.getResources().getDisplayMetrics().density;
            double fitted = Math.log(scale * 360 / worldPixels) / Math.log(2);
            zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, fitted));
        }
        target = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
    }

    private double pixelsPerDegree() {
        return WORLD_DP * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom) / 360;
    }

    private float centreX() {
        return paddingLeft + (view.getWidth() - paddingLeft - paddingRight) / 2f;
    }

    private float centreY() {
        return paddingTop + (view.getHeight() - paddingTop - paddingBottom) / 2f;
    }

    private boolean hasSize() {
        return view.getWidth() > 0 && view.getHeight() > 0;
    }

    private void postMapLoaded() {
        if (mapLoadedCallback == null || mapLoadedPosted) {
            return;
        }
        mapLoadedPosted = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                mapLoadedPosted = false;
                OnMapLoadedCallback callback = mapLoadedCallback;
                mapLoadedCallback = null;
                if (callback != null) {
                    callback.onMapLoaded();
                }
            }
        });
    }

    private static final class Pin {
        final ImageView image;
        float anchorU = 0.5f;
        float anchorV = 1f;
        float infoWindowU = 0.5f;
        float infoWindowV = 0f;

        Pin(ImageView image) {
            this.image = image;
        }
    }

    /** The map's view: a plain background with the pins and the info window laid out on it. */
    private final class MapView extends FrameLayout {

        private final int touchSlop;
        private float downX;
        private float downY;

        MapView(Context context) {
            super(context);
            setBackgroundColor(0xFFE8E6E1);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            double scale = pixelsPerDegree();
            for (Map.Entry<Marker, Pin> entry : pins.entrySet()) {
                LatLng position = entry.getKey().getPosition();
                Pin pin = entry.getValue();
                float x = centreX() + (float) ((position.longitude - target.longitude) * scale);
                // Latitude maps linearly to pixels here, unlike the real map's Mercator
                // projection, where a degree of latitude grows towards the poles.
                float y = centreY() - (float) ((position.latitude - target.latitude) * scale);
                int width = pin.image.getMeasuredWidth();
                int height = pin.image.getMeasuredHeight();
                int pinLeft = Math.round(x - pin.anchorU * width);
                int pinTop = Math.round(y - pin.anchorV * height);
                pin.image.layout(pinLeft, pinTop, pinLeft + width, pinTop + height);
            }
            Pin shown = infoWindowMarker == null ? null : pins.get(infoWindowMarker);
            if (shown != null && infoWindowFrame != null) {
                // The window's bottom centre sits on the info window anchor of the pin.
                float x = shown.image.getLeft() + shown.infoWindowU * shown.image.getWidth();
                float y = shown.image.getTop() + shown.infoWindowV * shown.image.getHeight();
                int width = infoWindowFrame.getMeasuredWidth();
                int height = infoWindowFrame.getMeasuredHeight();
                int windowLeft = Math.round(x - width / 2f);
                int windowTop = Math.round(y - height);
                infoWindowFrame.layout(windowLeft, windowTop, windowLeft + width, windowTop + height);
            }
            if (hasSize()) {
                postMapLoaded();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (Math.abs(event.getX() - downX) <= touchSlop
                            && Math.abs(event.getY() - downY) <= touchSlop) {
                        performClick();
                        tapped(event.getX(), event.getY());
                    }
                    return true;
                default:
                    return true;
            }
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }

        private void tapped(float x, float y) {
            // As on the real map, a tap away from the pins closes the info window shown.
            hideInfoWindow();
            if (mapClickListener == null) {
                return;
            }
            double scale = pixelsPerDegree();
            mapClickListener.onMapClick(new LatLng(target.latitude - (y - centreY()) / scale,
                    target.longitude + (x - centreX()) / scale));
        }
    }
}
