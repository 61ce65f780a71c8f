/* Stand-in for Google Play services' Api (not served in a support-library build). */
package com.google.android.gms.common.api;

/**
 * An API a GoogleApiClient can be built with.
 */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
