// Stands for Google Maps' BitmapDescriptor (com.google.android.gms:play-services-maps): names the image it stands for.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    /** Only in this stand-in: the drawable resource, or 0. */
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
