/*
 * Holds a business's latitude and longitude as Gson fills them from JSON; being primitives, they
 * read 0.0 when a key is missing.
 */
package pro.mitaza.takemeout.common.networking.model.yelp_response;

import com.google.gson.annotations.SerializedName;

/**
 * YELP Coordinates model
 */
public class YELPCoordinates {

    @SerializedName("latitude") private double latitude;
    @SerializedName("longitude") private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
