/* Stand-in for Google Play services' Result (not served in a support-library build). */
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
