/*
 * Holds one business suggestion from an autocomplete response; Gson fills name from the "name"
 * JSON key.
 */
package pro.mitaza.takemeout.common.networking.model.yelp_response;

import com.google.gson.annotations.SerializedName;

/**
 * Yelp auto complete business suggestion
 */
public class YELPAutoCompleteBusinessesModel {

    @SerializedName("name") private String name;

    public String getName() {
        return name;
    }
}
