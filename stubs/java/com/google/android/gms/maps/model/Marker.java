/*
 * Stand-in for the Google Maps SDK (see GoogleMap): a marker on a map. Its pin is drawn by the
 * map, to which each change is passed on. Markers compare by identity.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private final LatLng position;
    private final String title;

    /** Made by GoogleMap.addMarker. */
    public Marker(GoogleMap map, LatLng position, String title) {
        this.map = map;
        this.position = position;
        this.title = title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        map.setMarkerIcon(this, icon);
    }

    /** (u, v) is the point of the pin image, as fractions of its size, put on the position. */
    public void setAnchor(float u, float v) {
        map.setMarkerAnchor(this, u, v);
    }

    /** (u, v) is the point of the pin image, as fractions of its size, under the info window. */
    public void setInfoWindowAnchor(float u, float v) {
        map.setMarkerInfoWindowAnchor(this, u, v);
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    @Override
    public String toString() {
        return "Marker " + title + " " + position;
    }
}
