package pro.mitaza.takemeout.common.networking.model.yelp_response;

import com.google.gson.annotations.SerializedName;

/**
 * Yelp Category model.
 * Stores a YELP category label.
 */
public class YELPCategory {

    /**
     * Null when the category object has no "title".
     */
    @SerializedName("title") private String title;

    public String getTitle() {
        return title;
    }

}
