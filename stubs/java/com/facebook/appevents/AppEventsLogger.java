/* Stand-in for the Facebook SDK's AppEventsLogger (outside service): keeps what it is given, sends nothing. */
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    private static Application activatedApplication;

    public static synchronized void activateApp(Application application) {
        activatedApplication = application;
    }
}
