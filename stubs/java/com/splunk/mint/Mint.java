/* Stand-in for Splunk Mint crash reporting (not served; outside service): keeps what it is given, sends nothing. */
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The reported exceptions are kept and written to the log.
 */
public final class Mint {

    private static String apiKey;
    private static final List<Exception> loggedExceptions = new ArrayList<>();

    private Mint() {
    }

    public static synchronized void initAndStartSession(Context context, String apiKey) {
        Mint.apiKey = apiKey;
    }

    public static synchronized void logExceptionMessage(String key, String value, Exception exception) {
        loggedExceptions.add(exception);
        Log.w("Mint", key + (value != null ? "=" + value : ""), exception);
    }
}
