/*
 * Shows a timeline of Instagram posts in a ListView with swipe-to-refresh, fetched by HTTP POST
 * through Volley and extended page by page as the user scrolls near the end. initTimeLine resets
 * the list and the page counter, then starts timelineRun on a new thread. timelineRun builds the
 * adapter and calls createTimeLine for the first page, and that request's success listener
 * attaches the adapter, the footer and a scroll listener that calls getTimeline for later pages.
 * Both requests build their POST body with makeParam, pass the parsed posts through AdMobUtility,
 * and append the result to rssArray. On the favourites page, the member set is first read from a
 * local database, and an empty set shows a message instead of loading.
 */
package raldalor.nogizakadaizukan2

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import raldalor.resourse.Const
import raldalor.util.AdMobUtility
import raldalor.util.InstagramOshimenDBHelper
import raldalor.util.InstagramOshimenDaoDto
import raldalor.util.InstagramOshimenGetDao
import raldalor.util.ParseUtility
import raldalor.util.Utility

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import org.json.JSONException

/**
 * The fragment is its own refresh listener, so a swipe-to-refresh gesture calls onRefresh, which
 * reloads through initTimeLine.
 */
class RssInstagramList : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    var mContext: Context? = null
    var rAdapter: RssInstagramAdapter? = null
    var mSwipeRefreshWidget: SwipeRefreshLayout? = null
    lateinit var progressbar: FrameLayout
    var listView: ListView? = null
    /**
     * Holds posts and whatever AdMobUtility adds to them. It is shared with the adapter, so every
     * change is followed by notifyDataSetChanged. It is null until the first initTimeLine.
     */
    var rssArray: MutableList<Any>? = null
    var mView: View? = null

    /**
     * Inflated once by getFooter and reused, so removeFooterView in initTimeLine can find the same
     * instance it added earlier.
     */
    private var mFooter: View? = null
    var isLoading = false
    /**
     * Page index sent as addCnt. The first page is always sent as 0, and each scroll-triggered
     * load increments it before sending.
     */
    private var addCnt = 0

    /** ページ識別名（推しメン一覧か判別用）  */
    private var rootClassName: String? = null

    /**
     * Sent as tblName and passed to the parser and the ad utility, so all three refer to the same
     * source name.
     */
    val rssName = "instagram"

    /**
     * The stored favourites' Instagram ids; oshimenSet sends them as oshimen.
     */
    private var oshimenList: List<InstagramOshimenDaoDto?>? = null
    private var oshimenSet: MutableSet<String> = HashSet()


    companion object {
        /** 推しメン一覧でのフラグメントクラス識別名  */
        private const val OSHIMEN_CLASS_NAME = "rssInstagramOshimenList"

        private const val PAGE_NAME = "page_name"

        // Passed to AdMobUtility.addBannerAdsToListData together with the parsed posts on every
        // load.
        const val ITEMS_PER_AD = 6

        // The page name is stored in the arguments bundle so it survives re-creation; onCreateView
        // and setUserVisibleHint read it back.
        fun newInstance(pageName: String): RssInstagramList {
            val fragmentInsta = RssInstagramList()

            fragmentInsta.arguments = Bundle().apply {
                putString(PAGE_NAME, pageName)
            }

            return fragmentInsta
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {

        //新しいフラグメントを作成する時の為に、推しメンリスト情報を初期化しておく
        oshimenSet = HashSet()

        //コンテナからViewを取得
        mView = inflater.inflate(R.layout.rss_fragment, container, false)
        //コンテナのContextを取得
        mContext = container!!.context

        //パラメータから推しメン一覧か判別用文字列取得
        rootClassName = arguments!!.getString(PAGE_NAME)

        //"お気に入りなし"テキスト非表示
        mView!!.findViewById<View>(R.id.noFavorite).visibility = View.GONE

        mSwipeRefreshWidget = mView!!.findViewById(R.id.swipe_refresh_widget)
        mSwipeRefreshWidget!!.setColorSchemeResources(R.color.progress)
        mSwipeRefreshWidget!!.setOnRefreshListener(this)

        progressbar = mView!!.findViewById<FrameLayout>(R.id.progress_bar)

        // On the favourites page, the stored favourites must be loaded before any request. With
        // none stored, no request is made and the empty-list message stays shown.
        if (rootClassName == getString(R.string.rss_instagram_oshimen_list)) {
            initialOshimenList(mView)
            if (oshimenSet.isEmpty()) {
                return mView
            }
        }

        //フラグメントがユーザに対して見える時だけ初期接続を行う
        if (userVisibleHint) {
            // Only a visible fragment loads here. A fragment that is hidden at creation loads
            // later, when setUserVisibleHint reports it visible.
            initTimeLine()
        } else {
            onDestroyView()
        }

        return mView
    }

    var timelineRun: Runnable = object : Runnable {
        override fun run() {
            //投稿表示用ListView
            listView = mView!!.findViewById(R.id.listView1)

            //コンテキストを渡してRssInstagramAdapterを設定
            rAdapter = RssInstagramAdapter(mContext, R.layout.rss_news_list, rssArray, progressbar)

            // Runs on the thread started by initTimeLine. Volley delivers the response later
            // through its listeners, not on this thread.
            createTimeLine(Const.GET_RSS_URL.RSS_GET_ADD_DATA.url)

            //投稿クリックイベント
            listView!!.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int,
                        id: Long) {

                    //クリックされたニュースを取得（フッターの位置は行の外）
                    val o = rssArray!!.getOrNull(position)

                    //投稿の場合
                    if (o is RssData) {
                        // getOrNull returns null for the footer position, and ad entries are not
                        // RssData, so only real posts open their link in a viewer activity.
                        mContext!!.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(o.link)))
                    }
                }
            }
        }
    }


    fun createTimeLine(url: String) {
        val queue = Volley.newRequestQueue(mContext)
        val request = object : StringRequest(Request.Method.POST, url, Response.Listener<String> { response ->
            try {
                // JSON 文字列を解析
                val resList = AdMobUtility.addBannerAdsToListData(
                    ParseUtility.parseTimelineJson(response, rssName), ITEMS_PER_AD,
                    mContext,
                    rssArray, rssName, activity
                )
                // A JSONException skips this append, so a malformed response is then handled like
                // an empty one below.
                if (resList != null) {
                    rssArray!!.addAll(resList)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // An empty list after the first page means nothing to show: the list is hidden and the
            // no-data text is shown instead of an adapter.
            if (rssArray!!.isEmpty()) {
                listInvisibleMsgVisible()
            } else {
                //画面表示時にリストを生成、リストアダプタ設定
                listView!!.adapter = rAdapter
                //リストの下まで達するとデータを追加読込。フッターを追加
                listView!!.addFooterView(getFooter())
                // Registered again on each successful first-page load, replacing the previous
                // listener.
                listView!!.setOnScrollListener(object : AbsListView.OnScrollListener {
                    override fun onScroll(view: AbsListView, firstVisibleItem: Int,
                            visibleItemCount: Int, totalItemCount: Int) {
                        // Blocks a second page request while one is in flight. The flag is cleared
                        // in getTimeline's listeners.
                        if (isLoading) {
                            return
                        }
                        //どこまでListViewが見えているかを計算。5は末尾からの余裕分
                        if (totalItemCount - 5 - visibleItemCount == firstVisibleItem) {
                            isLoading = true
                            addCnt++
                            getTimeline(url)
                        }
                    }

                    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
                })
                rAdapter!!.notifyDataSetChanged()
            }
            // Both listeners stop the refresh spinner that initTimeLine started, whether the load
            // succeeds or fails.
            mSwipeRefreshWidget!!.isRefreshing = false
            // one queue per request: its threads end with the answer
            queue.stop()
        }, Response.ErrorListener { error ->
            Toast.makeText(mContext, mContext!!
                .getString(R.string.search_err_msg), Toast.LENGTH_SHORT).show()
            mSwipeRefreshWidget!!.isRefreshing = false
            queue.stop()
        }) {
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                // The first page always requests page 0, whatever addCnt holds.
                return makeParam(0)
            }
        }
        request.retryPolicy = DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        queue.add(request)
    }


    /**
     * For cnt 2 with the graduate setting unset, this gives addCnt "2", tblName "instagram" and
     * sotsugyosei "1". The oshimen entry is added only when the page name equals
     * OSHIMEN_CLASS_NAME.
     */
    fun makeParam(cnt: Int): Map<String, String> {
        val params: MutableMap<String, String> = HashMap()
        params["addCnt"] = cnt.toString()
        params["tblName"] = rssName
        params["sotsugyosei"] = (if (getSotsugyoseiSettei()) "1" else "0")
        if (rootClassName == OSHIMEN_CLASS_NAME) {// 推しのリストではHTTP-POSTパラメータでそのメンバーの配列を送る oshimenという名前のParam
            params["oshimen"] = Utility.join(oshimenSet)
        }
        return params
    }


    fun getTimeline(url: String) {
        val queue = Volley.newRequestQueue(mContext)
        val request = object : StringRequest(Request.Method.POST, url, Response.Listener<String> { response ->
            try {
                // JSON 文字列を解析
                val resList = AdMobUtility.addBannerAdsToListData(
                    ParseUtility.parseTimelineJson(response, rssName), ITEMS_PER_AD,
                    mContext,
                    rssArray, rssName, activity
                )
                if (resList != null) {
                    rssArray!!.addAll(resList)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Later pages are appended to the list the adapter already shows, so only a refresh is
            // needed. The adapter, footer and scroll listener set by createTimeLine stay in place.
            rAdapter!!.notifyDataSetChanged()
            isLoading = false
            queue.stop()
        }, Response.ErrorListener { error ->
            Toast.makeText(mContext, mContext!!
                .getString(R.string.search_err_msg), Toast.LENGTH_SHORT).show()
            // the next scroll asks for the same page again
            isLoading = false
            // Undoes the increment made in onScroll, so the failed page number is requested again.
            addCnt--
            queue.stop()
        }) {
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                return makeParam(addCnt)
            }
        }
        request.retryPolicy = DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        queue.add(request)
    }


    private fun getSotsugyoseiSettei(): Boolean {
        val sharedPreferences = mContext!!.getSharedPreferences("instagram_sotsugyosei_checkbox", Context.MODE_PRIVATE)
        // Returns true when the preference was never saved, so graduates are included by default.
        return sharedPreferences.getBoolean("instagram_sotsugyosei_checkbox", true)
    }


    /**
     * 推しメン一覧でお気に入りリストを取得し、リストの表示を切り替える
     *
     * @return 常にnull
     */
    private fun initialOshimenList(view: View?): View? {
        //DBからお気に入り一覧を取得
        val dbhelper = InstagramOshimenDBHelper(mContext, null, 1)
        // Obtained only to build the DAO, and the helper is closed right after findAll.
        val db = dbhelper.writableDatabase
        val dao = InstagramOshimenGetDao(db)
        oshimenList = dao.findAll()
        dbhelper.close()

        //お気に入りリスト有り
        oshimenSet = HashSet()
        for (dto in oshimenList!!) {
            // A null entry from findAll throws here. Duplicate names collapse into one entry of
            // the set.
            oshimenSet.add(dto!!.name)
        }
        if (oshimenSet.isEmpty()) {
            //リスト非表示
            listInvisibleMsgVisible()
            // With no favourites, the list is hidden, the no-data text is shown, and
            // Utility.alartHyoji is called with the context.
            Utility.alartHyoji(mContext)
            return null
        } else {
            listVisibleMsgInvisible()
        }
        return null
    }

    /**
     * Used both on the favourites page when no members are stored and after a first page returns
     * no items.
     */
    fun listInvisibleMsgVisible() {
        mView!!.findViewById<ListView>(R.id.listView1).visibility = View.GONE

        mView!!.findViewById<TextView>(R.id.noFavorite).visibility = View.VISIBLE
        mView!!.findViewById<TextView>(R.id.noFavorite).setText(R.string.no_instagram)
    }

    /**
     * ListViewを表示して、"お気に入りなし"テキストを非表示にする
     */
    private fun listVisibleMsgInvisible() {
        mView!!.findViewById<View>(R.id.listView1).visibility = View.VISIBLE
        mView!!.findViewById<View>(R.id.noFavorite).visibility = View.GONE
    }

    private fun initTimeLine() {
        rssArray = ArrayList()
        // a reload starts again from the first page, so the next scroll asks for page 1
        addCnt = 0
        // The footer is removed before reloading because createTimeLine adds it again after a
        // successful first page.
        if (!Utility.isNull(listView)) {
            listView!!.removeFooterView(mFooter)
        }

        // Shows the spinner for the initial load as well as for swipe refreshes. The request
        // listeners clear it.
        mSwipeRefreshWidget!!.isRefreshing = true

        Thread(timelineRun).start()
    }

    override fun onRefresh() {
        initTimeLine()
    }

    fun getFooter(): View? {
        if (mFooter == null) {
            // Inflated with a null parent, so the layout's root parameters are not applied until
            // ListView adds the view.
            mFooter = activity!!.layoutInflater.inflate(R.layout.listview_footer, null)
        }
        return mFooter
    }

    //フラグメントの表示状態が変わった時に呼び出される
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // mView is null before onCreateView, so visibility changes before then do nothing here,
        // and onCreateView handles the first load.
        if (isVisibleToUser && !Utility.isNull(mView)) {
            //推しメン一覧の場合は推しメンリストを作成してからタイムライン取得
            if (arguments!!.getString(PAGE_NAME) == getString(R.string.rss_instagram_oshimen_list)) {
                // Re-reads the favourites each time the page becomes visible, so the oshimen
                // parameter reflects changes made elsewhere. The reload below still runs even if
                // the set came back empty.
                initialOshimenList(mView)
            }
            initTimeLine()
        } else {
            //フラグメントビューが見えなくなったときはリストデータをクリア
            if (!Utility.isNull(rssArray)) {
                // Clearing the shared list and notifying the adapter empties the screen while it
                // is hidden. The next visible event reloads from page 0.
                rssArray!!.clear()
                rAdapter?.notifyDataSetChanged()
            }
        }
    }

}
