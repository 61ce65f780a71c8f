/* Stand-in for Google Play services' ConnectionResult (not served in a support-library build). */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
