/* Stand-in for the AdColony SDK (not served; outside service: ads): keeps what it is given. */
package com.jirbo.adcolony;

import android.app.Activity;

public final class AdColony {

    private static String clientOptions;
    private static String appId;
    private static String[] zoneIds;

    private AdColony() {
    }

    public static synchronized void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        AdColony.clientOptions = clientOptions;
        AdColony.appId = appId;
        AdColony.zoneIds = zoneIds;
    }
}
