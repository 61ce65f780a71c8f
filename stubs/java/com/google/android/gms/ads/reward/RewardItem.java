/* Stand-in for AdMob's RewardItem (outside service: ads). */
package com.google.android.gms.ads.reward;

/**
 * The reward a watched video earns; the callers read nothing from it.
 */
public interface RewardItem {
}
