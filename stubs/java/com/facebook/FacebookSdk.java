/* Stand-in for the Facebook SDK's FacebookSdk (outside service). */
package com.facebook;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps the application context it is given. The Facebook this stand-in serves has the accounts
 * described in account.json next to this class on the class path (the first there, or the one
 * FacebookActivity.setAccount picks).
 */
public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * The account: its Graph fields plus "granted_permissions", the permissions its user grants
     * when asked.
     */
    static JSONObject account() {
        InputStream in = FacebookSdk.class.getResourceAsStream("account.json");
        if (in == null) {
            throw new IllegalStateException("com/facebook/account.json is not on the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            String json = out.toString("UTF-8");
            // the photos are served where the app's setting takemeout.server points (README)
            String server = System.getProperty("takemeout.server");
            if (server != null && server.length() > 0) {
                json = json.replace("http://photos.example", server + "/photos");
            }
            JSONArray accounts = new JSONObject(json).getJSONArray("accounts");
            String chosen = FacebookActivity.account();
            for (int i = 0; i < accounts.length(); i++) {
                if (accounts.getJSONObject(i).getString("id").equals(chosen)) {
                    return accounts.getJSONObject(i);
                }
            }
            return accounts.getJSONObject(0);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("account.json can't be read", e);
        }
    }
}
