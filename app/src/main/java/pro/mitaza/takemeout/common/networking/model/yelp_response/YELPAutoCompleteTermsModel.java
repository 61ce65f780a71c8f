/*
 * Holds one suggested search term; Gson fills text from the "text" key, leaving it null if absent.
 */
package pro.mitaza.takemeout.common.networking.model.yelp_response;

import com.google.gson.annotations.SerializedName;

/**
 * Yelp Auto Complete Term
 */
public class YELPAutoCompleteTermsModel {

    @SerializedName("text") private String text;

    public String getText() {
        return text;
    }
}
