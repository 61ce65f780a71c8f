/* Stand-in for the Tapjoy SDK's TJConnectListener (not served; outside service: ads). */
package com.tapjoy;

public interface TJConnectListener {

    void onConnectSuccess();
}
