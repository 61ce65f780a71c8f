/*
 * Shows one place on a Google map inside a dialog and closes the dialog when the map is tapped.
 * newInstance copies the place's latitude, longitude and name into the arguments bundle.
 * onCreateView adds a new SupportMapFragment as a child inside the frame container and asks it for
 * the map asynchronously. onMapReady then sets the map style, drops a marker with its info window
 * open, centres the camera on it at zoom 15 and installs the tap-to-dismiss listener. businessRef
 * is set, but the marker data comes only from the arguments.
 */
package pro.mitaza.takemeout.ui.popups.place_information_dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.ref.WeakReference;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.networking.model.yelp_response.YELPBusiness;

public class FullMapFragment extends DialogFragment implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs and assigns the map delivered by the child fragment.
     */
    protected GoogleMap map;

    /**
     * Held weakly. onMapReady reads the coordinates and name from the fragment arguments, which
     * survive recreation.
     */
    WeakReference<YELPBusiness> businessRef;

    /**
     * The business and its coordinates must be non-null, because both are read here.
     */
    public static FullMapFragment newInstance(YELPBusiness business) {

        FullMapFragment f = new FullMapFragment();

        f.businessRef = new WeakReference<>(business);

        // These keys must match the ones onMapReady reads back.
        Bundle args = new Bundle();
        args.putDouble("latitude", business.getCoordinates().getLatitude());
        args.putDouble("longitude", business.getCoordinates().getLongitude());
        args.putString("name", business.getName());
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frame_full_map, container, false);

        // A new child map fragment is added every time the view is created;
        // commitAllowingStateLoss lets the add go through even after the host has saved its state.
        SupportMapFragment mapFragment = new SupportMapFragment();

        getChildFragmentManager().beginTransaction().add(R.id.frameLayoutMapContainer, mapFragment).commitAllowingStateLoss();

        if (mapFragment != null) {
            // This fragment is the callback, so onMapReady runs once the map is ready.
            mapFragment.getMapAsync(this);
        }

        return v;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;

        // Plain road map; the traffic, indoor and building layers are switched off, and only the
        // zoom buttons are added.
        map.setMapType(
                GoogleMap.MAP_TYPE_NORMAL);

        map.setTrafficEnabled(false);
        map.setIndoorEnabled(false);
        map.setBuildingsEnabled(false);

        map.getUiSettings().setZoomControlsEnabled(true);

        // Coordinates and name are both taken from the fragment arguments.
        Bundle args = getArguments();
        // Bundle.getDouble returns 0.0 for a missing key, so absent coordinates would put the
        // marker at 0,0.
        LatLng location = new LatLng(args.getDouble("latitude"), args.getDouble("longitude"));

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position((location));
        markerOptions.title(args.getString("name"));
        // showInfoWindow opens the title bubble at once instead of waiting for a marker tap.
        map.addMarker(markerOptions).showInfoWindow();

        // moveCamera jumps without animation, centred on the marker at zoom level 15.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, (float) 15.0));

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap that arrives after the fragment has left its activity does nothing.
                if (FullMapFragment.this.getActivity() != null) {
                    FullMapFragment.this.dismiss();
                }
            }
        });
    }
}
