/* Stand-in for the Facebook SDK's GraphResponse (outside service). */
package com.facebook;

/**
 * The reply to a GraphRequest; the callers read the JSON object handed over with it.
 */
public class GraphResponse {

    GraphResponse() {
    }
}
