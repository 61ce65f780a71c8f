package pro.mitaza.takemeout.ui.popups.place_information_dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.networking.model.yelp_response.YELPBusiness;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

/**
 * Map page of the place information pager: the business with one titled marker at zoom 15, as
 * tall as the info page so the pages line up. A tap on the map opens it full screen in
 * FullMapFragment.
 */
public class PlacesMapFragment extends Fragment implements OnMapReadyCallback {

    YELPBusiness business;

    /**
     * Height the dialog's buttons and tabs take from the screen.
     */
    int controlsHeight;

    /**
     * Height of the info page; 0 when it was not computed.
     */
    int infoCardHeight;

    FullMapFragment fullMapFragment;

    public static PlacesMapFragment newInstance(YELPBusiness business, int controlsHeight, int infoCardHeight) {
        PlacesMapFragment fragment = new PlacesMapFragment();
        fragment.business = business;
        fragment.controlsHeight = controlsHeight;
        fragment.infoCardHeight = infoCardHeight;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frame_places_map, container, false);

        int availableHeight = UtilityClass.getContentHeight(getContext()) - controlsHeight;
        int height = infoCardHeight > 0 ? Math.min(infoCardHeight, availableHeight) : availableHeight;
        UtilityClass.setLayoutSize(v.findViewById(R.id.places_map_container),
                (int) (PlaceInformationDialog.widthRatio * UtilityClass.getScreenWidth(getContext())), height);

        SupportMapFragment mapFragment = new SupportMapFragment();
        getChildFragmentManager().beginTransaction().add(R.id.places_map_container, mapFragment).commitAllowingStateLoss();
        mapFragment.getMapAsync(this);

        return v;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        if (business == null) {
            // Recreated by the system without newInstance: no place to mark, and its dialog closes.
            return;
        }
        LatLng location = new LatLng(business.getCoordinates().getLatitude(), business.getCoordinates().getLongitude());

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(location);
        markerOptions.title(business.getName());
        map.addMarker(markerOptions);

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, (float) 15.0));

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // One full-screen map at a time.
                if (getActivity() != null && (fullMapFragment == null || !fullMapFragment.isAdded())) {
                    fullMapFragment = FullMapFragment.newInstance(business);
                    fullMapFragment.show(getFragmentManager(), FullMapFragment.class.getName());
                }
            }
        });
    }
}
