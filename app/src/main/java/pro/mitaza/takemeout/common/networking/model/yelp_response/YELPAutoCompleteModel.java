/*
 * Holds an autocomplete response as three lists that Gson fills from the "terms", "businesses" and
 * "categories" keys. Each list stays null when its key is absent, so callers must check before
 * iterating.
 */
package pro.mitaza.takemeout.common.networking.model.yelp_response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Yelp Auto Complete Model
 */
public class YELPAutoCompleteModel {

    @SerializedName("terms") private List<YELPAutoCompleteTermsModel> terms;
    @SerializedName("businesses") private List<YELPAutoCompleteBusinessesModel> businesses;
    @SerializedName("categories") private List<YELPCategory> categories;

    public List<YELPAutoCompleteTermsModel> getTerms() {
        return terms;
    }

    public List<YELPAutoCompleteBusinessesModel> getBusinesses() {
        return businesses;
    }

    public List<YELPCategory> getCategories() {
        return categories;
    }
}
