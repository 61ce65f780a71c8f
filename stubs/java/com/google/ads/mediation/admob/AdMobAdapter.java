/* Stand-in for AdMob's AdMobAdapter mediation adapter (outside service: ads). */
package com.google.ads.mediation.admob;

/**
 * Names the AdMob network in AdRequest.Builder.addNetworkExtrasBundle.
 */
public final class AdMobAdapter {
}
