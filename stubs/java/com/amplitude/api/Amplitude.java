/* Stand-in for Amplitude's Amplitude (outside service): keeps what it is given, sends nothing. */
package com.amplitude.api;

public final class Amplitude {

    private static AmplitudeClient instance;

    private Amplitude() {
    }

    public static synchronized AmplitudeClient getInstance() {
        if (instance == null) {
            instance = new AmplitudeClient();
        }
        return instance;
    }
}
