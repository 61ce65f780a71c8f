/* Stand-in for AdColony's AdMob mediation adapter (not served; outside service: ads). */
package com.jirbo.adcolony;

/**
 * Names the AdColony network in AdRequest.Builder.addNetworkExtrasBundle.
 */
public final class AdColonyAdapter {
}
