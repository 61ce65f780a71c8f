/* Stand-in for Google Play services' ResultCallback (not served in a support-library build). */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {

    void onResult(R result);
}
