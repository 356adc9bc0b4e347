/*
 * Stand-in for the Google Maps SDK (see GoogleMap): makes camera updates.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Unlike the real factory, this works before the Maps SDK is initialized.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Centres the camera on latLng, keeping the zoom. */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(CameraUpdate.CENTRE, latLng, null, 0, 0, 0);
    }

    /** Centres and zooms so bounds fits in the map, padding pixels in from each edge. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(CameraUpdate.BOUNDS, null, bounds, padding, 0, 0);
    }

    /** Moves the camera by this many pixels; a positive x moves it right (the map goes left). */
    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return new CameraUpdate(CameraUpdate.SCROLL, null, null, 0, xPixel, yPixel);
    }
}
