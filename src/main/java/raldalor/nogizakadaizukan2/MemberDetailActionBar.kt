/*
 * Shows one member's detail pages inside a WebView, with a row of icon tabs that switch between
 * the profile, photo and SNS pages. onCreate takes the member name from the "member" extra and
 * POSTs it to a search URL. The parsed reply fills the per-kind IDs and flags and the graduate
 * flag; only then are the tabs wired and the profile page loaded. Each tab touch re-inflates the
 * layout, rewires the icons and loads that tab's URL. A progress dialog, kept in companion fields,
 * is opened through an AsyncTask when a page starts and closed when it finishes or the activity
 * pauses.
 */
package raldalor.nogizakadaizukan2

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import raldalor.resourse.Const
import raldalor.util.CreateMenu
import raldalor.util.SearchMemberSnsDto
import raldalor.util.Utility

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import org.json.JSONException

class MemberDetailActionBar : AppCompatActivity(),View.OnTouchListener{
    private lateinit var activity: Activity
    var progressDialog: ProgressDialog? = null
    private val createMenu = CreateMenu(this)
    /**
     * Member name from the launching intent; it is sent as the POST "name" value, matched against
     * each record's eijiName, and appended into the profile and photo URLs.
     */
    var intentData: String? = null
    private lateinit var profileButton: ImageView
    private lateinit var photoButton: ImageView
    private lateinit var blogButton: ImageView
    private lateinit var twitterButton: ImageView
    private lateinit var nanagogoButton: ImageView
    private lateinit var instagramButton: ImageView
    /**
     * The four IDs are written only by judgeSNS, and only when a matching record exists; otherwise
     * they stay null.
     */
    private var blogId: String? = null
    private var twitterId: String? = null
    private var nanagogoId: String? = null
    private var instagramId: String? = null
    private var blogFlg: Boolean = false
    private var twitterFlg: Boolean = false
    private var nanagogoFlg: Boolean = false
    private var instagramFlg: Boolean = false
    /**
     * True when the first search record's sotsugyosei value parses to a nonzero number; createView
     * uses it to choose how the blog URL is built.
     */
    private var sotsugyoseiFlg: Boolean = false
    private var snsDataList: List<SearchMemberSnsDto>? = null
    private var myWebView: WebView? = null
    /**
     * URL of the page that last started loading, set only by onPageStarted, because createView
     * declares a local variable of the same name. shouldOverrideUrlLoading reads it to decide
     * where a link goes.
     */
    private var startUrl: String? = null
    /**
     * These strings must equal a record's kind exactly for judgeSNS to count it.
     */
    private val SNS_KIND_BLOG = "ブログ"
    private val SNS_KIND_TWITTER = "Twitter"
    private val SNS_KIND_755 = "755"
    private val SNS_KIND_INSTAGRAM = "Instagram"




    /**
     * Held in the companion object, so the dialog and its task are shared by every instance of
     * this activity rather than owned by one.
     */
    companion object {
        var mProgressDialog: ProgressDialog? = null
        var pdTask: ProgressDialogTask? = null
        /**
         * Tag value put on the WebView when a link is handed to an outside viewer; onKeyDown skips
         * history navigation while the tag is set.
         */
        private val BACK_755 = "755"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity = this
        intentData = intent.getStringExtra("member")
        // The request is only queued here. Volley delivers its reply on the main thread later, so
        // the layout set on the next lines exists before the reply handler looks up views.
        searchSns()

        setContentView(R.layout.webview_kokoku_nashi)

        // アクションバー左上の操作
        val actionBar = supportActionBar!!

        // タイトルの表示
        actionBar.setTitle(getString(R.string.member_list))
    }



    /**
     * A new request queue is created on every call. Nothing is shown until the reply arrives, and
     * on an error only a toast appears, so no page is loaded.
     */
    private fun searchSns(){
        // SNS検索
        val queue = Volley.newRequestQueue(this)
        val urlSns = getString(R.string.search_sns_file_url)

        // 指定したURLへPOSTでリクエスト送信
        val stringRequest: StringRequest = object : StringRequest(Request.Method.POST, urlSns, Response.Listener { response ->
            try {
                // JSONデータ取得
                snsDataList = Utility.parseSnsJson(response)
            } catch (e:JSONException){
                // An unreadable answer is told like a failed one; the code below needs snsDataList.
                e.printStackTrace()
                Toast.makeText(this@MemberDetailActionBar, getString(R.string.search_err_msg), Toast.LENGTH_SHORT).show()
                return@Listener
            }

            // SNS有無判定
            blogFlg = judgeSNS(SNS_KIND_BLOG)
            twitterFlg = judgeSNS(SNS_KIND_TWITTER)
            nanagogoFlg = judgeSNS(SNS_KIND_755)
            instagramFlg = judgeSNS(SNS_KIND_INSTAGRAM)

            // Only the first record decides the graduate flag; for example "0" gives false and "2"
            // gives true.
            var snsData = snsDataList!![0]
            var sotsugyosei = snsData.sotsugyosei!!
            sotsugyoseiFlg = (0 != Integer.valueOf(sotsugyosei))

            // The tabs must be prepared after the flags are set, because iconTabJunbi hides the
            // icon of any kind whose flag is false.
            iconTabJunbi("profile")
            createView("profile")

        }, //Error Listener
                Response.ErrorListener {
                    Toast.makeText(this@MemberDetailActionBar, getString(R.string.search_err_msg), Toast.LENGTH_SHORT).show()
                }) {
            override fun getParams(): Map<String, String> {
                // POSTするデータの用意
                val param: MutableMap<String, String> = HashMap()

                // The POST body carries only the member name under the key "name".
                param["name"] = intentData!!

                return param
            }
        }

        queue.add(stringRequest)
    }


    // ***** 分岐 *****
    // SNS有無判定
    private fun judgeSNS(sns: String): Boolean {
        for (snsData: SearchMemberSnsDto in snsDataList!!) {
            var eijiName = snsData.eijiName!!
            if (intentData == eijiName) {
                var snsKind = snsData.kind
                if (sns == snsKind) {
                    when (sns) {
                        SNS_KIND_BLOG -> { blogId = snsData.snsId; return true }
                        SNS_KIND_TWITTER -> { twitterId = snsData.snsId; return true }
                        SNS_KIND_755 -> { nanagogoId = snsData.snsId; return true }
                        SNS_KIND_INSTAGRAM -> { instagramId = snsData.snsId; return true }
                        else -> return false
                    }
                }
            }
        }
        return false
    }




    // ボタン初期
    private fun iconTabJunbi(active: String) {
        this.profileButton = findViewById(R.id.profile_icon)
        this.photoButton = findViewById(R.id.photo_icon)
        this.blogButton = findViewById(R.id.blog_icon)
        this.twitterButton = findViewById(R.id.twitter_icon)
        this.nanagogoButton = findViewById(R.id.nanagogo_icon)
        this.instagramButton = findViewById(R.id.instagram_icon)

        if ("profile" != active) profileButton.setOnTouchListener(this)
        else profileButton.setImageResource(R.drawable.profile_icon_on)
        if ("photo" != active) photoButton.setOnTouchListener(this)
        else photoButton.setImageResource(R.drawable.photo_icon_on)

        if ("blog" != active){
            if (blogFlg) {
                blogButton.setOnTouchListener(this)
            } else {
                findViewById<ImageView>(R.id.blog_icon).visibility = View.GONE
            }
        } else blogButton.setImageResource(R.drawable.blog_icon_on)

        if ("twitter" != active){
            if (twitterFlg) {
                twitterButton.setOnTouchListener(this)
            } else {
                findViewById<ImageView>(R.id.twitter_icon).visibility = View.GONE
            }
        } else twitterButton.setImageResource(R.drawable.twitter_icon_on)

        if ("nanagogo" != active){
            if (nanagogoFlg) {
                nanagogoButton.setOnTouchListener(this)
            } else {
                findViewById<ImageView>(R.id.nanagogo_icon).visibility = View.GONE
            }
        } else nanagogoButton.setImageResource(R.drawable.nanagogo_icon_on)

        if ("instagram" != active){
            if (instagramFlg) {
                instagramButton.setOnTouchListener(this)
            } else {
                findViewById<ImageView>(R.id.instagram_icon).visibility = View.GONE
            }
        } else instagramButton.setImageResource(R.drawable.instagram_icon_on)
    }



    // ***** リスナ *****
    override fun onTouch(selectedImage: View, event: MotionEvent): Boolean {
        val action = event.action
        if (action == MotionEvent.ACTION_DOWN) {
            when (selectedImage.id) {
                R.id.profile_icon -> {
                    setContentView(R.layout.webview_kokoku_nashi)
                    iconTabJunbi("profile")
                    createView("profile")
                }
                R.id.photo_icon -> {
                    setContentView(R.layout.webview_kokoku_nashi)
                    iconTabJunbi("photo")
                    createView("photo")
                }
                R.id.blog_icon -> {
                    setContentView(R.layout.webview_kokoku_nashi)
                    iconTabJunbi("blog")
                    createView("blog")
                }
                R.id.twitter_icon -> {
                    setContentView(R.layout.webview_kokoku_nashi)
                    iconTabJunbi("twitter")
                    createView("twitter")
                }
                R.id.nanagogo_icon -> {
                    setContentView(R.layout.webview_kokoku_nashi)
                    iconTabJunbi("nanagogo")
                    createView("nanagogo")
                }
                R.id.instagram_icon -> {
                    setContentView(R.layout.webview_kokoku_nashi)
                    iconTabJunbi("instagram")
                    createView("instagram")
                }
            }
        }
        return false
    }




    //WebViewアプリ内表示
    private fun createView(selectIcon: String) {
        // Clearing the task lets the next onPageStarted start a fresh dialog task. Later page
        // starts within the same view reuse the existing task and open no new dialog.
        pdTask = null

        val mWebClient: WebViewClient = object : WebViewClient() {
            // Closes the dialog only while it is showing and a task exists.
            override fun onPageFinished(view: WebView, url: String) {
                if (mProgressDialog!!.isShowing && pdTask != null) {
                    pdTask!!.dismissDialog()
                }
            }
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                //実行中のURLを格納
                startUrl = url

                // プログレスダイアログを起動
                if (pdTask == null) {
                    pdTask = ProgressDialogTask()
                    pdTask!!.execute()
                }
            }

            // An http or https link stays in the WebView unless the current page began at the
            // photo URL head. Any other case stops loading and opens an outside viewer.
            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                when {
                    (url.startsWith("http:") || url.startsWith("https:")) -> {
                        if (!startUrl!!.startsWith(Const.URL_CONST.PHOTO_IMAGE_URL_HEAD.str))
                            return false
                    }
                }
                webView.stopLoading()

                var intent: Intent

                // For a non-http link on a non-photo page, the current page URL is opened rather
                // than the tapped one, and the WebView is tagged so the back key stops walking
                // history. For example, on the photo page a tapped https link falls to the else
                // branch and opens that link itself.
                if (""!= startUrl && !startUrl!!.startsWith(Const.URL_CONST.PHOTO_IMAGE_URL_HEAD.str)) {
                    intent = Intent(Intent.ACTION_VIEW, Uri.parse(startUrl))
                    webView.tag = BACK_755 //通常戻り無効
                    startActivity(intent)
                    return true
                } else {
                    intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                    return true
                }
            }
        }

        val mWebChromeClient: WebChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, progress: Int) {
                // Forwards load progress to the shared dialog while a task exists.
                if (!Utility.isNull(mProgressDialog) && pdTask != null) {
                    pdTask!!.setProgressValue(progress)
                }
            }
        }

        // WebViewクライアントの指定
        myWebView = findViewById<WebView>(R.id.webView_photo)
        myWebView!!.webViewClient = mWebClient
        myWebView!!.webChromeClient = mWebChromeClient

        // JavaScript有効化
        val myWebViewSettings = myWebView!!.settings
        myWebViewSettings.javaScriptEnabled = true

        // ロードするページを指定
        var startUrl: String? = null
        if (selectIcon == "profile") {
            // Each tab builds its URL from a prefix, an ID or name, and for profile and photo a
            // suffix.
            startUrl = getString(R.string.profile_url) + intentData + Const.URL_CONST.PROFILE_URL_BACK.str
        } else if (selectIcon == "photo") {
            startUrl = Const.URL_CONST.PHOTO_IMAGE_URL_HEAD.str + intentData + Const.URL_CONST.PHOTO_IMAGE_URL_BACK.str
        } else if (selectIcon == "blog") {
            var blogUrl = blogId
            // For a current member, the blog ID is wrapped into an RSS address with a trailing
            // slash. For a graduate, blogId is used as the full URL as it stands.
            if (!sotsugyoseiFlg) blogUrl = Const.URL_CONST.BLOG_URL_RSS_HEAD.str + blogId + "/"
            startUrl = blogUrl
        } else if (selectIcon == "twitter") {
            startUrl = Const.URL_CONST.TWITTER_URL_HEAD.str + twitterId
        } else if (selectIcon == "nanagogo") {
            startUrl = Const.URL_CONST.NANAGOGO_URL_HEAD.str + nanagogoId
        } else if (selectIcon == "instagram") {
            startUrl = Const.URL_CONST.INSTAGRAM_URL_HEAD.str + instagramId
        }
        myWebView!!.loadUrl(startUrl!!)

        // ピンチインアウトをサポートするかどうか
        if (selectIcon != "photo" && selectIcon != "profile")
            myWebViewSettings.builtInZoomControls = true
    }




    // ***** メニュー作成 *****
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Menu contents and the handling of selections are delegated to CreateMenu.
        createMenu.addMenu(menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return createMenu.jikkoMenu(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)
        return true
    }

    override fun onOptionsMenuClosed(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
    }



    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // 戻るボタンが押された場合
        if(!Utility.isNull(myWebView)){
            // History is walked back only for an untagged WebView that can go back; otherwise the
            // default handling runs.
            if (keyCode == KeyEvent.KEYCODE_BACK && BACK_755 != myWebView!!.tag && !Utility.isNull(myWebView)) {
                if (myWebView!!.canGoBack()) {
                    // Web履歴をひとつ戻る
                    myWebView!!.goBack()
                    return true
                }
            }
        }
        // Any other key, or back with no history left, gets the default activity handling.
        return super.onKeyDown(keyCode, event)
    }






    /**
     * Override onPause activity
     */
    override fun onPause() {
        super.onPause()
        // When the "cacheCheckbox" preference is true, the WebView's cache, history and find
        // matches are cleared every time the activity pauses.
        val pref = getSharedPreferences("cacheCheckbox", Activity.MODE_PRIVATE)
        if (pref.getBoolean("cacheCheckbox", false) && !Utility.isNull(myWebView)) {
            myWebView!!.clearCache(true)
            myWebView!!.clearHistory()
            myWebView!!.clearMatches()
        }

        if (!Utility.isNull(mProgressDialog) && mProgressDialog!!.isShowing && !Utility.isNull(pdTask))
            pdTask!!.dismissDialog()
        // Dropping the task after closing the dialog lets the next page load start a new one.
        pdTask = null
    }


    //非同期処理を行うクラスを定義します。
    inner class ProgressDialogTask : AsyncTask<Void, Void, Boolean>() {
        // doInBackgroundの前処理で呼び出されます。
        override fun onPreExecute() {
            // ダイアログを起動し、doInBackground()を実行します。
            showDialog() //progressBarの開始
        }

        // 非同期処理を行います。
        override fun doInBackground(vararg p0: Void): Boolean {
            // There is no background work, so onPostExecute follows almost at once and closes the
            // dialog if it is still showing.
            return true
        }

        // 非同期処理完了時に呼び出されます。
        override fun onPostExecute(result: Boolean) {
            // ダイアログを閉じます
            if (mProgressDialog!!.isShowing) {
                dismissDialog()
            }
        }



        /**
         * Creates a new dialog on each run and replaces the shared reference; the user can cancel
         * it.
         */
        private fun showDialog() {
            mProgressDialog = ProgressDialog(activity)
            mProgressDialog!!.setMessage(getString(R.string.progress_loading))
            mProgressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            mProgressDialog!!.setCancelable(true)
            mProgressDialog!!.show()
        }






        /**
         * Called both by the page-finished callback and by onPause through the shared task
         * reference.
         */
        fun dismissDialog() {
            mProgressDialog!!.dismiss()
        }

        fun setProgressValue(progress: Int) {
            mProgressDialog!!.progress = progress
        }

    }


}
