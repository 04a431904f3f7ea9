/*
 * Shows a stored team HTML page in a WebView, with a spinner progress dialog while pages load and
 * an options menu built by CreateMenu. The team extra picks which file under the download
 * directory opens. Links that start with the app schema go through handleUri, which opens
 * MemberDetailActionBar for the chosen member under request code 100; an OK result from there
 * closes this screen with OK as well. The dialog and its task live in the companion object, and
 * onPause resets pdTask so the next page load after resuming shows a dialog again.
 */
package raldalor.nogizakadaizukan2

import android.annotation.TargetApi
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import raldalor.util.CreateMenu
import raldalor.util.Utility

import java.net.URLDecoder

/**
 * チームページのActivityクラス<br></br>
 * <br></br>
 */
class TeamPage : AppCompatActivity() {
    private var activity: Activity? = null
    private var myWebView: WebView? = null
    private var teamMei: String? = null
    private val createMenu = CreateMenu(this)
    /**
     * File URL of the app's files/download directory; onCreate appends a page file name from
     * resources.
     */
    private val dataDirPath = "file:///data/data/raldalor.nogizakadaizukan2/files/download/"

    /**
     * Does no real background work: it shows the dialog in onPreExecute and hides it in
     * onPostExecute. The dialog is therefore closed by whichever of this or onPageFinished runs
     * first while it is showing.
     */
    internal inner class ProgressDialogTask : AsyncTask<Void, Void, Boolean>() {

        private fun showDialog() {
            // Writes the shared companion field, which onPageFinished and onProgressChanged read.
            mProgressDialog = ProgressDialog(activity)
            mProgressDialog!!.setMessage(getString(R.string.progress_loading))
            mProgressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            mProgressDialog!!.setCancelable(true)
            mProgressDialog!!.show()
        }

        fun dismissDialog() {
            mProgressDialog!!.dismiss()
        }

        fun setProgressValue(value: Int) {
            mProgressDialog!!.setProgress(value)
        }

        override fun onPreExecute() {
            showDialog()
        }

        override fun doInBackground(vararg params: Void): Boolean? {
            return true
        }

        override fun onPostExecute(result: Boolean?) {
            // The check skips the dismiss when onPageFinished has already closed the dialog.
            if (mProgressDialog!!.isShowing) {
                dismissDialog()
            }
        }
    }

    /**
     * チームページクラス<br></br>
     * WebViewにてチームページのhtml表示<br></br>
     * 広告表示<br></br>
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity = this
        // Compared below with the member_list string to choose which page file loads.
        teamMei = intent.getStringExtra("team")

        setContentView(R.layout.team_page)

        // 広告読込み
        Utility.adMobLoad(activity!!)

        val actionBar = supportActionBar
        actionBar!!.title = getString(R.string.member_list)

        // WebViewClientクラスの作成
        val wvClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {

                // プログレス非表示
                if (mProgressDialog!!.isShowing && !Utility.isNull(pdTask)) {
                    // mProgressDialog must already be set here; onPageStarted creates it through
                    // the task before a page can finish.
                    pdTask!!.dismissDialog()
                }
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {

                // プログレス表示開始
                if (pdTask == null) {
                    // Only the first page start after onCreate or onPause creates a task. Later
                    // starts find pdTask set and show no new dialog.
                    pdTask = ProgressDialogTask()
                    pdTask!!.execute()
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                val uri = Uri.parse(url)
                return handleUri(view, uri)
            }

            // Newer platform versions call this overload with a request instead of a string; both
            // overloads feed the same handleUri.
            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                val uri = request.url
                return handleUri(view, uri)
            }

            // Decodes the URL first, then handles only links that start with the app schema. The
            // member id is taken from the text after the first '?', split on '='. For example,
            // "<schema>...?member=abc" gives "abc". A schema link returns true, so the WebView never
            // loads it as a page; other links load as usual.
            private fun handleUri(view: WebView, uri: Uri): Boolean {
                var url: String? = ""

                try {
                    url = URLDecoder.decode(uri.toString(), "UTF-8")
                } catch (e: Exception) {
                    println(e)
                }

                val APP_SCHEMA = getString(R.string.app_schema)
                // link clicked -> call intent
                if (url!!.startsWith(APP_SCHEMA)) {
                    var urls: Array<String>? = url.split("\\?".toRegex(), 0).toTypedArray()
                    urls = urls!![1].split("=".toRegex(), 0).toTypedArray()

                    if (Utility.isNetworkAvailable(applicationContext)) {
                        val detailIntent = Intent(activity, MemberDetailActionBar::class.java)
                        detailIntent.putExtra("member", urls!![1])
                        // Request code 100 is the one onActivityResult checks.
                        startActivityForResult(detailIntent, 100)
                    } else {
                        Toast.makeText(
                            activity,
                            getString(R.string.network_error),
                            Toast.LENGTH_LONG
                        )
                            .show()
                        // With no network the link is still consumed, so nothing loads and no
                        // detail screen opens.
                        return true
                    }
                }
                view.stopLoading()
                return url.startsWith(APP_SCHEMA)
            }
        }

        // WebChromeClientクラスの作成
        val wcClient = object : WebChromeClient() {
            //onProgressChanged(view, newProgress) : ページの読み込み状況を通知するAPI

            override fun onProgressChanged(view: WebView, newProgress: Int) {

                // プログレスダイアログ存在しているか
                if (!Utility.isNull(mProgressDialog) && !Utility.isNull(pdTask)) {
                    pdTask!!.setProgressValue(newProgress)
                }
            }
        }

        // WebView関連の設定
        myWebView = findViewById(R.id.webView_photo)
        myWebView!!.webViewClient = wvClient
        myWebView!!.webChromeClient = wcClient

        val ws = myWebView!!.settings
        ws.javaScriptEnabled = true

        // When the team extra equals the member_list string, the team page file loads. Any other
        // value, including a missing extra, loads the sotsugyosei page file.
        val pageUrl = if (teamMei == getString(R.string.member_list)) {
            dataDirPath + getString(R.string.team_page_file)
        } else {
            dataDirPath + getString(R.string.sotsugyosei_page_file)
        }
        myWebView!!.loadUrl(pageUrl)
    }

    /**
     * オプションメニュー表示<br></br>
     * オプションボタン押下で、ボタンを表示する
     *
     * @param menu
     * オプションメニュー
     * @return オプションメニュー
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        createMenu.addMenu(menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * オプションメニューアイテム選択時の動作<br></br>
     *
     * @param item
     * 選択されたアイテム
     * @return 動作結果:true/false
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return createMenu.jikkoMenu(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)

        // Returning true keeps the options menu displayable.
        return true

    }

    override fun onOptionsMenuClosed(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * 詳細画面からの結果受取り<br></br>
     * 正常終了時は結果を返して終了する<br></br>
     *
     * @param requestCode
     * 起動したActivityの識別子
     * @param resultCode
     * Activityの受渡し結果
     * @param data
     * Intent格納データ
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // Only the detail screen launched from handleUri uses 100. Its OK result is passed up as
        // OK with an empty Intent and this screen finishes, so one OK closes both screens in turn.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                setResult(Activity.RESULT_OK, Intent())
                finish()
            }
        }
    }

    public override fun onPause() {
        super.onPause()
        // WebViewキャッシュ削除
        myWebView!!.clearCache(true)
        myWebView!!.clearHistory()
        myWebView!!.clearMatches()

        // Cleared so the next onPageStarted creates a fresh task and dialog. The previous dialog
        // object stays in mProgressDialog until a new one replaces it.
        pdTask = null

    }

    /**
     * 取り込み時の表示判定
     *
     * @param valueIn
     * 入力値
     * @return 変換値
     */
    private fun dispHantei(valueIn: Int): Int {
        // Values above 1500 map to 2 and all others to 1; for example 1500 gives 1 and 1501 gives
        // 2.
        var valueOut = 1

        if (valueIn > 1500)
            valueOut = 2

        return valueOut
    }

    companion object {

        /**
         * Static, so the WebView callbacks and the task share one dialog. It holds the dialog last
         * created by any TeamPage instance.
         */
        internal var mProgressDialog: ProgressDialog? = null

        internal var pdTask: ProgressDialogTask? = null
    }

}
