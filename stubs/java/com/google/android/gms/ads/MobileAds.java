/* Stand-in for AdMob's MobileAds (outside service: ads). */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {

    private static String applicationCode;
    private static RewardedVideoAd rewardedVideoAd;

    private MobileAds() {
    }

    public static synchronized void initialize(Context context, String applicationCode) {
        MobileAds.applicationCode = applicationCode;
    }

    /**
     * The one rewarded video ad of the app.
     */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }
}
