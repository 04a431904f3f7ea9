/*
 * Places banner ads inside list data, and loads and randomly shows interstitial ads.
 * addBannerAdsToListData copies the items and inserts AdView objects at a fixed stride. It then
 * hands the first ad slot to loadBannerAd, which loads one ad at a time and moves on to the next
 * slot from the load callback, whether the load succeeded or failed. An interstitial gets an ad
 * unit id chosen by the activity's type and starts loading at once; showInterstitialAd later shows
 * it on a coin flip.
 */
package raldalor.util

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.AbsListView
import raldalor.nogizakadaizukan2.Listmain
import raldalor.nogizakadaizukan2.R
import raldalor.nogizakadaizukan2.RssData
import raldalor.nogizakadaizukan2.RssShosai
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import java.util.Random

object AdMobUtility {

    /**
     *     リストデータのlistに広告用のAdViewを張り付ける
     * @param data
     * @param automatically_ad
     * @param context
     * @param rssArray
     * @param div
     * @return
     */
    fun addBannerAdsToListData(data: List<RssData>?,
                               automatically_ad: Int, context: Context?,
                               rssArray: List<Any?>?, div: String, activity: Activity?): List<Any> {
        // The items are copied into a new list so that inserting ads does not change the caller's
        // list; a null data argument throws here.
        val list = ArrayList<Any>()
        for (adapterData in data!!) {
            list.add(adapterData)
        }

        // 広告の表示
        var i = automatically_ad - rssArray!!.size % automatically_ad
        // Because each insert grows the list, the bound moves too. With 10 items and the example
        // above, ads go in at 3 (size 11) and at 8 (size 12), and 13 ends the loop. The <= test
        // allows an ad at the very end.
        while (i <= list.size) {
            val mAdView = AdView(context)

            val r1 = Random()
            // nextInt(2) returns 0 or 1, so each banner has an even chance of taking the size from
            // Utility.getAdSize or the fixed LARGE_BANNER size.
            val rand1 = r1.nextInt(2)
            when (rand1) {
                0 -> mAdView.setAdSize(Utility.getAdSize(activity))

                1 ->
                    // バナーサイズ 320x100
                    mAdView.setAdSize(AdSize.LARGE_BANNER)
            }

            mAdView.setAdUnitId(Utility.getTLBannerUnitId(context, div))
            val layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT)
            mAdView.setLayoutParams(layoutParams)
            // add(index, element) shifts the later items right, so the stride counts previously
            // inserted ads as positions.
            list.add(i, mAdView)
            i += automatically_ad
        }

        // The start index repeats the formula used for the first insert, so the chain begins
        // exactly on the first AdView.
        loadBannerAd(automatically_ad - rssArray.size % automatically_ad, list, automatically_ad)
        return list
    }

    /**
     * 再帰的にバナー広告を読み込む
     *
     * @param index 広告を読み込みを始めるアイテムの位置
     * @param objects リストビューのアイテム
     * @param automatically_ad 何番目のデータ毎に広告の枠を張り付けるか
     */
    fun loadBannerAd(index: Int, objects: List<Any>, automatically_ad: Int) {
        // 指定した index が objects の要素数を超えていたら終了
        if (index >= objects.size) {
            return
        }

        val adView = objects[index]

        // index で指定した位置のアイテムが AdView であることを確認してから処理を継続します。
        if (adView !is AdView) {
            // A slot that is not an AdView ends the chain, so no later banner is loaded either.
            Log.w("AdMobBannerTL", "loadBannerAd not is AdView")
            return
        }

        // The next load starts only from these callbacks, so banner requests run one after another
        // rather than all at once.
        adView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()

                // 広告の読み込みに成功したら引き続き次の AdView の読み込みを開始します。
                loadBannerAd(index + automatically_ad, objects, automatically_ad)
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // 広告の読み込みに失敗した場合は再読み込みせず、別の AdView の読み込みを開始
                loadBannerAd(index + automatically_ad, objects, automatically_ad)
            }
        })

        // AdView の内容をロードします。
        adView.loadAd(AdRequest.Builder().build())
    }

    /**
     * loadAd works asynchronously, so the returned object may not be ready yet; the caller keeps
     * it and passes it to showInterstitialAd later.
     */
    fun loadInterstitialAd(activity: Activity): InterstitialAd {
        val mInterstitialAd = InterstitialAd(activity)
        mInterstitialAd.setAdUnitId(getInterstitialId(activity))
        // Build an AdRequest.
        val adRequest = AdRequest.Builder().build()
        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest)
        return mInterstitialAd
    }

    /**
     * Only Listmain gets its own ad unit id; RssShosai and every other activity get the rssshosai
     * id.
     */
    private fun getInterstitialId(activity: Activity): String {
        var id = ""
        if (activity is Listmain) {
            id = activity.getString(R.string.interstitial_id_listmain)
        } else if (activity is RssShosai) {
            id = activity.getString(R.string.interstitial_id_rssshosai)
        } else {
            id = activity.getString(R.string.interstitial_id_rssshosai)
        }
        return id
    }

    fun showInterstitialAd(mInterstitialAd: InterstitialAd) {
        val r5 = Random()
        // The ad is shown only when the draw is 0, which is about half of the calls; a draw of 1
        // does nothing.
        var rand5 = r5.nextInt(2)
        when (rand5) {
            0 -> mInterstitialAd.show()

            1 -> {
            }
        }// 表示しない・・・・

    }

}
