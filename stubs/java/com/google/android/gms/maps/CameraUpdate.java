/*
 * Stand-in for the Google Maps SDK (see GoogleMap): one change of the camera, made by
 * CameraUpdateFactory. Its text, e.g. "newLatLng((36.8,10.1))", is what GoogleMap records.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    static final int CENTRE = 0;
    static final int BOUNDS = 1;
    static final int SCROLL = 2;

    final int kind;
    final LatLng latLng;
    final LatLngBounds bounds;
    final int padding;
    final float scrollX;
    final float scrollY;

    CameraUpdate(int kind, LatLng latLng, LatLngBounds bounds, int padding, float scrollX, float scrollY) {
        this.kind = kind;
        this.latLng = latLng;
        this.bounds = bounds;
        this.padding = padding;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }

    @Override
    public String toString() {
        switch (kind) {
            case CENTRE:
                return "newLatLng(" + latLng + ")";
            case BOUNDS:
                return "newLatLngBounds(" + bounds + "," + padding + ")";
            default:
                return "scrollBy(" + scrollX + "," + scrollY + ")";
        }
    }
}
