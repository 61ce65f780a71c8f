/* Stand-in for the Tapjoy SDK (not served; outside service: ads). */
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

/**
 * Connects at once: keeps the key and flags and tells the listener, if any.
 */
public final class Tapjoy {

    private static String sdkKey;
    private static Hashtable<String, ?> connectFlags;

    private Tapjoy() {
    }

    public static synchronized boolean connect(Context context, String sdkKey, Hashtable<String, ?> connectFlags, TJConnectListener listener) {
        Tapjoy.sdkKey = sdkKey;
        Tapjoy.connectFlags = connectFlags;
        if (listener != null) {
            listener.onConnectSuccess();
        }
        return true;
    }
}
