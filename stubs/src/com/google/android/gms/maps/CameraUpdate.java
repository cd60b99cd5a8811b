// Stands for Google Maps' CameraUpdate (com.google.android.gms:play-services-maps).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Can only move the camera target, keeping its zoom.
 */
public final class CameraUpdate {

    private final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }

    CameraPosition apply(CameraPosition current) {
        return new CameraPosition(target, current.zoom);
    }
}
