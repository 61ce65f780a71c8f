/* Stand-in for Google Maps' UiSettings (not served in a support-library build). */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean zoomControlsEnabled = false;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
