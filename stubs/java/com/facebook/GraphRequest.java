/* Stand-in for the Facebook SDK's GraphRequest (outside service). */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A /me request answered from the account's data: the top-level fields named in the "fields"
 * parameter (id and name without one) that the account has, leaving out those whose permission
 * the token lacks. Without a token the callback gets a null object.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    /** Fields the Graph API gives only with a permission. */
    private static final Map<String, String> FIELD_PERMISSIONS = new HashMap<>();

    static {
        FIELD_PERMISSIONS.put("email", "email");
        FIELD_PERMISSIONS.put("birthday", "user_birthday");
        FIELD_PERMISSIONS.put("albums", "user_photos");
        FIELD_PERMISSIONS.put("photos", "user_photos");
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * The callback runs on the main thread, after the caller's current work.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = answerMe();
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse());
                }
            }
        });
    }

    private JSONObject answerMe() {
        if (accessToken == null) {
            return null;
        }
        String fields = parameters.getString("fields", "id,name");
        JSONObject account = FacebookSdk.account();
        JSONObject me = new JSONObject();
        try {
            for (String field : topLevelFields(fields)) {
                String permission = FIELD_PERMISSIONS.get(field);
                if (account.has(field) && (permission == null || accessToken.getPermissions().contains(permission))) {
                    me.put(field, account.get(field));
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return me;
    }

    /**
     * "id,picture.width(720),albums.fields(name,photos.fields(images))" gives id, picture and
     * albums: commas inside brackets don't split, and a field's modifiers are dropped.
     */
    private static List<String> topLevelFields(String fields) {
        List<String> names = new ArrayList<>();
        int depth = 0;
        StringBuilder name = new StringBuilder();
        boolean inModifier = false;
        for (char c : (fields + ",").toCharArray()) {
            if (c == '(' || c == '{') {
                depth++;
            } else if (c == ')' || c == '}') {
                depth--;
            } else if (c == ',' && depth == 0) {
                if (name.length() > 0) {
                    names.add(name.toString().trim());
                }
                name.setLength(0);
                inModifier = false;
            } else if (depth == 0 && c == '.') {
                inModifier = true;
            } else if (depth == 0 && !inModifier) {
                name.append(c);
            }
        }
        return names;
    }
}
