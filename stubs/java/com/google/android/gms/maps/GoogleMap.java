/* Stand-in for Google Maps' GoogleMap (not served in a support-library build). */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A plain map: it keeps the settings, markers and camera it is given and redraws its view (see
 * SupportMapFragment) when they change. A tap on the view is passed to the click listener.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled = false;
    private boolean indoorEnabled = true;
    private boolean buildingsEnabled = true;
    private LatLng cameraTarget = new LatLng(0, 0);
    private float zoom = 2f;
    private OnMapClickListener clickListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        view.invalidate();
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    /**
     * True: the setting took.
     */
    public boolean setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
        return true;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, new Runnable() {
            @Override
            public void run() {
                view.invalidate();
            }
        });
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        zoom = update.zoom;
        view.invalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    LatLng getCameraTarget() {
        return cameraTarget;
    }

    float getZoom() {
        return zoom;
    }

    /**
     * The tap's place on the map, from the camera and the view-relative offset in pixels.
     */
    void onTap(float dx, float dy) {
        if (clickListener != null) {
            clickListener.onMapClick(SupportMapFragment.offsetToLatLng(cameraTarget, zoom, dx, dy));
        }
    }
}
