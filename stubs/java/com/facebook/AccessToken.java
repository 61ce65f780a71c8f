/* Stand-in for the Facebook SDK's AccessToken (outside service). */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The permissions the account's user granted. The current token is set by a successful login and
 * cleared by LoginManager.logOut.
 */
public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final Set<String> permissions;

    public AccessToken(Collection<String> permissions) {
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    /**
     * On the main thread, replaces the current token by one holding only those of its permissions
     * the user still grants. Does nothing without a current token.
     */
    public static void refreshCurrentAccessTokenAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken current = getCurrentAccessToken();
                if (current != null) {
                    Set<String> stillGranted = new HashSet<>(current.permissions);
                    stillGranted.retainAll(grantedByUser());
                    setCurrentAccessToken(new AccessToken(stillGranted));
                }
            }
        });
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    /**
     * The permissions the account's user grants when asked.
     */
    static Set<String> grantedByUser() {
        Set<String> granted = new HashSet<>();
        try {
            JSONArray list = FacebookSdk.account().getJSONArray("granted_permissions");
            for (int i = 0; i < list.length(); i++) {
                granted.add(list.getString(i));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("account.json has no granted_permissions", e);
        }
        return granted;
    }
}
