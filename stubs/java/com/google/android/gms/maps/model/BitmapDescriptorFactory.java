/*
 * Stand-in for the Google Maps SDK (see GoogleMap): makes marker images.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        // The real factory throws until the Maps SDK is initialized; this one never does.
        return new BitmapDescriptor(resourceId);
    }
}
