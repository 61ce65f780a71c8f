/*
 * Holds a business's address parts as Gson fills them from JSON; any key missing from the response
 * leaves its field null.
 */
package pro.mitaza.takemeout.common.networking.model.yelp_response;

import com.google.gson.annotations.SerializedName;

/**
 * YELP Location model
 */
public class YELPLocation {

    @SerializedName("address1") private String address1;
    @SerializedName("city") private String city;
    @SerializedName("zip_code") private String zipCode;
    @SerializedName("country") private String country;

    public String getAddress1() {
        return address1;
    }

    public String getCity() {
        return city;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Always returns null, since no state value is read from JSON.
     */
    public String getState() {
        return null;
    }

}
