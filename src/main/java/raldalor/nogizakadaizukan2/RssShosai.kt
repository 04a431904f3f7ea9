/*
 * Shows the page whose address arrives in the "url" extra in a WebView, with share menu support, a
 * progress overlay during loads and an interstitial ad. onCreate loads the ad, hides the action
 * bar when asked, loads the page and hands the WebView to the share base class. Back walks the
 * WebView history before leaving, onPause clears cached data when a preference is set, and
 * onDestroy shows the interstitial if it has loaded.
 */
package raldalor.nogizakadaizukan2

import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import biz.soushu.sharemenu_bar.ShareMenuActivity
import raldalor.util.AdMobUtility
import raldalor.util.CreateMenu
import raldalor.util.Utility
import com.google.android.gms.ads.InterstitialAd

class RssShosai : ShareMenuActivity() {
    private lateinit var mWebView: WebView
    private lateinit var progressbar: FrameLayout
    private lateinit var shareUrl: String

    private lateinit var mInterstitialAd: InterstitialAd
    private val createMenu = CreateMenu(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps the progress overlay visible from the start of each page load until it finishes.
        val wc  = object: WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                progressbar.visibility = View.GONE
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                progressbar.visibility = View.VISIBLE
            }
        }

        setContentView(R.layout.webview_rssshosai)

        //ProgressBarをセット
        progressbar = findViewById<FrameLayout>(R.id.progress_bar)

        //Admobの初期化
        mInterstitialAd = AdMobUtility.loadInterstitialAd(this)

//        ActionBarの非表示設定
        val extra = intent.extras
        // Throws if the activity is started without extras. Only "disable" hides the bar, and
        // RssNewsList never sends this key, so the bar stays visible when opened from there.
        val actionBar = extra!!.getString("ActionBar")
        if (!Utility.isNull(actionBar) && actionBar == "disable") {
            supportActionBar!!.hide()
        }
        //AdMobのロード
        Utility.adMobLoad(this)

        mWebView = findViewById<WebView>(R.id.web_view)

        mWebView.webViewClient = wc

        val bundle = intent.extras

        // A missing "url" extra becomes the text "null" through toString.
        shareUrl = bundle!!.getString("url").toString()
        mWebView.loadUrl(shareUrl)

        //シェア機能の設定
        settingShareLibrary()

    }

    private fun settingShareLibrary() {
        setWebView(mWebView)
        setAppName(getString(R.string.app_name))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        createMenu.addMenu(menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The base result is ignored; createMenu decides whether the item was handled.
        super.onOptionsItemSelected(item)

        //共通処理
        return createMenu.jikkoMenu(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)
        return true
    }

    override fun onPause() {
        super.onPause()

        // The flag defaults to false, so nothing is cleared until the user sets it.
        val pref = getSharedPreferences("cacheCheckbox", MODE_PRIVATE)
        val cacheCheck = pref.getBoolean("cacheCheckbox", false)

        if (cacheCheck) {
            //キャッシュの処理
            mWebView.clearCache(true)
            mWebView.clearHistory()
            mWebView.clearMatches()
        }

    }

    /**
     * Back first goes to the previous WebView page; only when there is none does the activity
     * handle the key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        /*
         * キーが押された時の動作判定
         */

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            /*
             * バックキーが押された
             */
            if (mWebView.canGoBack()) {
                /*
                 * 戻るページがある場合はページを戻る
                 */
                mWebView.goBack()
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Shows the ad on leaving if it is ready; otherwise it starts another load.
        if (mInterstitialAd.isLoaded) {
            AdMobUtility.showInterstitialAd(mInterstitialAd)
        } else {
            mInterstitialAd = AdMobUtility.loadInterstitialAd(this)
        }
        super.onDestroy()
    }
}
