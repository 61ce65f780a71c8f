/* Stand-in for Google Play services' PlaceBuffer (not served). */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

/**
 * The places a lookup found, with the lookup's status. After release it holds none.
 */
public class PlaceBuffer implements Result {

    private final Status status;
    private List<Place> places;

    PlaceBuffer(Status status, List<Place> places) {
        this.status = status;
        this.places = places;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public Place get(int index) {
        if (places == null) {
            throw new IllegalStateException("The buffer was released");
        }
        return places.get(index);
    }

    public void release() {
        places = null;
    }
}
