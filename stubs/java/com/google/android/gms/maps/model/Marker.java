/* Stand-in for Google Maps' Marker (not served in a support-library build). */
package com.google.android.gms.maps.model;

/**
 * A marker on the map; its info window shows its title.
 */
public final class Marker {

    private final LatLng position;
    private final String title;
    private final Runnable onChange;
    private boolean infoWindowShown = false;

    /**
     * onChange runs when the marker's look changes, so its map redraws.
     */
    public Marker(MarkerOptions options, Runnable onChange) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        onChange.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
