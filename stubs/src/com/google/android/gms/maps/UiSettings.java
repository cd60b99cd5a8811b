// Stands for Google Maps' UiSettings (com.google.android.gms:play-services-maps).
package com.google.android.gms.maps;

/**
 * Holds only the map toolbar flag.
 */
public final class UiSettings {

    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }
}
