/*
 * Stand-in for the Google Maps SDK (see GoogleMap): a marker image, here a drawable resource.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource drawn for the marker. */
    public int getResourceId() {
        // Only here; the real descriptor exposes no resource id.
        return resourceId;
    }
}
