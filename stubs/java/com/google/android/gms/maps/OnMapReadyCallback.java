/* Stand-in for Google Maps' OnMapReadyCallback (not served in a support-library build). */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
