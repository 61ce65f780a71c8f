/* Stand-in for Google Play services' Places (not served). */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The place lookups answer from places.json next to this class on the class path (place id ->
 * name, lat, lng). A lookup succeeds when every id is known, and fails with no places otherwise.
 */
public final class Places {

    /** Status code of a lookup with an unknown place id. */
    private static final int NOT_FOUND = 9003;

    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");
    public static final Api PLACE_DETECTION_API = new Api("Places.PLACE_DETECTION_API");

    public static final GeoDataApi GeoDataApi = new GeoDataApi() {
        @Override
        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
            if (!client.hasConnectedApi(GEO_DATA_API)) {
                throw new IllegalArgumentException("The GoogleApiClient was not built with Places.GEO_DATA_API");
            }
            // places.json is read and parsed again on every lookup, and the answer comes from that
            // file alone, unlike the Places API, which asks Google's servers.
            JSONObject known = knownPlaces();
            List<Place> found = new ArrayList<>();
            for (String placeId : placeIds) {
                JSONObject place = known.optJSONObject(placeId);
                if (place == null) {
                    return new PendingResult<>(new PlaceBuffer(new Status(NOT_FOUND), new ArrayList<Place>()));
                }
                final LatLng latLng = new LatLng(place.optDouble("lat"), place.optDouble("lng"));
                found.add(new Place() {
                    @Override
                    public LatLng getLatLng() {
                        return latLng;
                    }
                });
            }
            return new PendingResult<>(new PlaceBuffer(Status.SUCCESS, found));
        }
    };

    private Places() {
    }

    private static JSONObject knownPlaces() {
        InputStream in = Places.class.getResourceAsStream("places.json");
        if (in == null) {
            throw new IllegalStateException("places.json is not on the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("places.json can't be read", e);
        }
    }
}
