/*
 * Shows a page in a WebView inside a fragment, building the page URL from the title that
 * newInstance stores in the fragment's arguments. Links that start with the app schema are caught
 * by handleUri. After a connectivity check, handleUri opens MemberDetailActionBar with the linked
 * member and passes the title along as the team extra.
 */
package raldalor.nogizakadaizukan2

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.fragment.app.Fragment

import raldalor.resourse.Const
import raldalor.util.Utility

import java.net.URLDecoder

/**
 * チームページのFragmentクラス<br></br>
 * <br></br>
 */
class TeamPageFragment : Fragment() {

    private var myWebView: WebView? = null
    private var teamMei: String? = null
    private var mContext: Context? = null
    private var cm: ConnectivityManager? = null

    /**
     * チームページクラス<br></br>
     * WebViewにてチームページのhtml表示<br></br>
     * 広告表示<br></br>
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.team_page_fragment, container, false)

        // container must be non-null, so this fragment has to be placed inside a parent view.
        mContext = container!!.context

        // 広告読込み
        Utility.adMobLoadForFragment(activity, view)

        val bundle = arguments
        // Arguments are set only in newInstance; a fragment created any other way has none, and
        // this line fails.
        teamMei = bundle!!.getString(TITLE)

        // WebViewClientクラスの作成
        val wvClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                val uri = Uri.parse(url)

                return handleUri(view, uri)
            }

            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                val uri = request.url
                return handleUri(view, uri)
            }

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
                    val urls = url.split("\\?".toRegex(), 0).toTypedArray()
                    // The member id is the text after the first '?', split on '='; for example
                    // "...?member=abc" gives memberDetail[1] = "abc".
                    val memberDetail = urls[1].split("=".toRegex(), 0).toTypedArray()

                    // A null active network means no connection. The link is then consumed with a
                    // toast and no detail screen opens.
                    cm = this@TeamPageFragment.activity!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                    // ネットワーク接続確認
                    if (cm!!.activeNetworkInfo == null) {
                        Toast.makeText(mContext, getString(R.string.network_error), Toast.LENGTH_LONG)
                            .show()
                        return true
                    } else {
                        val detailIntent =
                            Intent(mContext, MemberDetailActionBar::class.java)
                        detailIntent.putExtra("member", memberDetail[1])
                        // The whole title string is passed on as the team extra, including the
                        // part before the colon.
                        detailIntent.putExtra("team", teamMei)
                        startActivityForResult(detailIntent, 100)
                    }
                }

                // A schema link returns true, so the WebView never loads it as a page; other links
                // load as usual.
                view.stopLoading()
                return url.startsWith(APP_SCHEMA)
            }
        }

        // WebView関連の設定
        myWebView = view.findViewById(R.id.webView_photo)
        myWebView!!.webViewClient = wvClient

        val ws = myWebView!!.settings
        ws.javaScriptEnabled = true
        // The title must contain a colon, since the second colon-separated part names the page.
        // For example "x:abc" loads SOTSUGYOSEI_PAGE_URL_HEAD followed by "abc.html".
        val team = teamMei!!.split(":".toRegex(), 0).toTypedArray()
        val extentionURL = Const.URL_CONST.SOTSUGYOSEI_PAGE_URL_HEAD.str +
                team[1] + ".html"
        myWebView!!.loadUrl(extentionURL)

        return view
    }

    companion object {

        /**
         * Bundle key shared by newInstance, which writes the title, and onCreateView, which reads
         * it.
         */
        private val TITLE = "title"

        fun newInstance(title: String): TeamPageFragment {

            val fragment = TeamPageFragment()

            // 引数を設定
            val bundle = Bundle()
            bundle.putString(TITLE, title)
            fragment.arguments = bundle

            return fragment
        }
    }

}
