// Stands for Google Maps' Marker (com.google.android.gms:play-services-maps).
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    /** Only in this stand-in: the icon the marker is drawn with. */
    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }
}
