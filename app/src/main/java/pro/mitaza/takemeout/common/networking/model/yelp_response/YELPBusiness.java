/*
 * Holds one business from a search response, filled by Gson, plus helpers that turn its fields
 * into display strings. joinCategoryTitles reads the categories list. getDistanceLabel combines
 * location, distance and the distance-unit flag from UserProfileManager. The name-only constructor
 * sets price from UtilityClass.getCategoryPriceSymbol rather than from JSON.
 */
package pro.mitaza.takemeout.common.networking.model.yelp_response;

import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;
import java.util.List;

import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

/**
 * Yelp individual business model
 */
public class YELPBusiness {

    @SerializedName("review_count") private int reviewCount;
    /**
     * The -1 default applies to objects made with the name constructor. The class has no
     * no-argument constructor, so Gson creates instances without running initializers, and a
     * missing JSON rating then reads as 0.
     */
    @SerializedName("rating") private double rating = -1;
    @SerializedName("price") private String price;
    @SerializedName("id") private String id;
    @SerializedName("categories") private List<YELPCategory> categories;
    @SerializedName("name") private String name;
    @SerializedName("url") private String url;
    @SerializedName("photos") private List<String> photos;
    @SerializedName("coordinates") private YELPCoordinates coordinates;
    @SerializedName("image_url") private String imageUrl;
    @SerializedName("location") private YELPLocation location;
    /**
     * Treated as metres by getDistanceLabel, which divides it by 1000.
     */
    @SerializedName("distance") private double distance;

    public YELPBusiness(String name) {
        this.name = name;
        // The price symbol is looked up only when a Context is available, and price stays null
        // otherwise; newlines are stripped from the name before the lookup.
        if (UserProfileManager.getInstance().getContext() != null)
            this.price = UtilityClass.getCategoryPriceSymbol(name.replace("\n", ""), UserProfileManager.getInstance().getContext());
    }

    public double getRating() {
        return rating;
    }

    public String getPrice() {
        return price;
    }

    public String getId() {
        return id;
    }

    public List<YELPCategory> getCategories() {
        return categories;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public YELPCoordinates getCoordinates() {
        return coordinates;
    }

    public String getLargeImageUrl() {
        // Rewrites the size suffix so both "ms.jpg" and "o.jpg" become "l.jpg", e.g. ".../ms.jpg"
        // becomes ".../l.jpg". With no image URL it returns an empty string, never null.
        if (imageUrl != null) {
            return imageUrl.replace("ms.jpg", "l.jpg").replace("o.jpg", "l.jpg");
        }
        return "";
    }

    public YELPLocation getLocation() {
        return location;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Takes at most limit titles and prepends each later one, so titles A, B, C with limit 3 give
     * "C | B | A". The result is an empty string when categories is null or limit is 0 or less.
     */
    public String joinCategoryTitles(int limit) {
        String tmp = "";
        if (categories != null) {
            for (int i = 0; i < Math.min(categories.size(), limit); i++) {
                if (i == 0) {
                    tmp = categories.get(i).getTitle();
                } else {
                    tmp = categories.get(i).getTitle() + " | " + tmp;
                }
            }

        }
        return tmp;
    }

    public String getDistanceLabel() {
        String result = "";
        if (location != null) {
            DecimalFormat df = new DecimalFormat("#.##");
            // Converts metres to km, then to miles when the unit flag is true: 3218.68 m gives
            // 3.21868 km, then 2.0 mi. The "#.##" pattern keeps at most two decimals.
            double distance = (getDistance() / 1000) / (UserProfileManager.getInstance().getDistanceUnit() ? 1.60934 : 1);
            String unit = UserProfileManager.getInstance().getDistanceUnit() ? "mi" : "km";

            //Some languages use unicode float point
            String tmp = toLatinDigits(df.format(distance));
            tmp = tmp.replace(",", ".");
            tmp = tmp.replace("\u066B", ".");


            // Prefers the street address and falls back to the city. Double.valueOf prints e.g.
            // "2.0mi", with no space before the unit.
            result = location.getAddress1() != null
                    ? location.getAddress1() + " | " + Double.valueOf(tmp) + unit
                    : location.getCity() + " | " + Double.valueOf(tmp) + unit;
        }
        return result;
    }

    /**
     * Maps Arabic-Indic (U+0660–0669) and extended Arabic-Indic (U+06F0–06F9) digits to ASCII by
     * offset, e.g. U+0663 becomes '3'; other characters pass through unchanged.
     */
    private static String toLatinDigits(String digits)
    {
        char[] ld = new char[digits.length()];
        for (int i = 0; i < digits.length(); i++)
        {
            int cp = digits.charAt(i);
            int newVal;
            if (cp >= 0x660 && cp <= 0x669) // arabic-indic digits
                newVal = cp - 0x660 + '0';
            else if (cp >= 0x6F0 && cp <= 0x6F9) // extended arabic-indic digits
                newVal = cp - 0x6F0 + '0';
            else
                newVal = cp;
            ld[i] = (char) newVal;
        }
        return new String(ld);
    }

}
