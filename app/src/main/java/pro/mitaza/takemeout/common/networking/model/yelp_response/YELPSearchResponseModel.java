/*
 * Wraps the businesses list of a search response; Gson fills it from "businesses", and it stays
 * null if that key is absent.
 */
package pro.mitaza.takemeout.common.networking.model.yelp_response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Stores the YELP Search Response
 */
public class YELPSearchResponseModel {

    @SerializedName("businesses") private List<YELPBusiness> businesses;

    public List<YELPBusiness> getBusinesses() {
        return businesses;
    }
}
