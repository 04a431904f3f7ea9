/*
 * Wraps an optional RewardedAd in a Serializable class; the field stays null unless one is passed
 * in.
 */
package raldalor.util

import com.google.android.gms.ads.rewarded.RewardedAd

import java.io.Serializable

class RewardAdSerialize : Serializable {
    var rewardAd: RewardedAd? = null

    constructor() {}
    constructor(_rewardAd: RewardedAd?) {
        rewardAd = _rewardAd
    }
}
