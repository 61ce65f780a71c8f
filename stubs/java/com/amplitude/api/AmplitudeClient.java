/* Stand-in for Amplitude's AmplitudeClient (outside service): keeps what it is given, sends nothing. */
package com.amplitude.api;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AmplitudeClient {

    private String apiKey;
    private Application trackedApplication;
    private final List<String> events = new ArrayList<>();

    AmplitudeClient() {
    }

    public synchronized AmplitudeClient initialize(Context context, String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    /**
     * Only stores the application, whereas the real client registers for activity lifecycle
     * callbacks to track sessions.
     */
    public synchronized AmplitudeClient enableForegroundTracking(Application application) {
        trackedApplication = application;
        return this;
    }

    /**
     * Only appends the event name to a list; the real client queues the event and uploads it to
     * Amplitude.
     */
    public synchronized void logEvent(String eventType) {
        events.add(eventType);
    }
}
