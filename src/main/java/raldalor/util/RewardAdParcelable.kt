/*
 * Wraps a nullable RewardedAd as a Parcelable. writeToParcel writes nothing and describeContents
 * returns 0, so no ad data enters the parcel.
 */
package raldalor.util

import android.os.Parcel
import android.os.Parcelable

import com.google.android.gms.ads.rewarded.RewardedAd

class RewardAdParcelable(rewardedAd: RewardedAd?) : Parcelable {
    var rewardedAd: RewardedAd? = null

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {}

    init {
        this.rewardedAd = rewardedAd
    }
}
