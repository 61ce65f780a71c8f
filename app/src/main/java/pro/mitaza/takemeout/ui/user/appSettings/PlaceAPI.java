/*
 * Fetches city suggestions for a typed query from the Places autocomplete web service.
 * autocomplete builds the request URL, reads the whole reply, then parses its predictions array.
 * Each description goes into the returned list, and the matching place id goes into the placeIds
 * field, which getPlaceIds exposes. The ids must therefore be read after the autocomplete call
 * they should match.
 */
package pro.mitaza.takemeout.ui.user.appSettings;

import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.mitaza.takemeout.common.networking.ServerHost;

 public class PlaceAPI {

    private static final String logTag = "PlaceAPI";

    /**
     * Null until a response parses. After that it is index-aligned with the list returned by
     * autocomplete. It keeps the previous call's ids if parsing fails before it is reassigned.
     */
    ArrayList <String> placeIds = null;

    public ArrayList<String> getPlaceIds() {
        return placeIds;
    }

    /**
     * Never returns null: URL and connection failures return the empty list. Blocks the calling
     * thread until the reply is fully read.
     */
    public ArrayList<String> autocomplete(String query, String googleKey) {
        ArrayList<String> resultList = new ArrayList<>();

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();

        try {
            StringBuilder googlePlacesUrl = new StringBuilder(ServerHost.url("https://maps.googleapis.com/maps/api/place/autocomplete/json"));
            googlePlacesUrl.append("?key=").append(googleKey);
            googlePlacesUrl.append("&types=(cities)");
            googlePlacesUrl.append("&input=").append(URLEncoder.encode(query, "utf8"));

            URL url = new URL(googlePlacesUrl.toString());
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // read the result from the server
            int read;
            char[] buff = new char[1024];
            // Each append uses the count returned by read, so a short final chunk adds no leftover
            // characters from the buffer; -1 marks end of stream.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }

        } catch (MalformedURLException e) {
            Log.e(logTag, "Error processing Places API URL", e);
            return resultList;
        } catch (IOException e) {
            Log.e(logTag, "Error connecting to Places API", e);
            return resultList;
        } finally {
            // Runs on normal exit and on both early returns above, so the connection is released
            // before parsing starts.
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            // create JSON object from the result and fetch predictions (cities)
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            // A reply without a predictions array throws here, and the method returns the
            // still-empty list.
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // extract the descriptions and place ids from the results
            resultList = new ArrayList<>(predsJsonArray.length());
            placeIds = new ArrayList<>(predsJsonArray.length());
            // Both lists grow in the same iteration, so index i refers to the same prediction in
            // each. An entry missing either field ends the loop, and the descriptions added so far
            // are returned.
            for (int i = 0; i < predsJsonArray.length(); i++) {
                resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
                placeIds.add(predsJsonArray.getJSONObject(i).getString("place_id"));
            }
        } catch (JSONException e) {
            Log.e(logTag, "Cannot process JSON results", e);
        }

        return resultList;
    }
}
