/*
 * Shows a pull-to-refresh list of news entries, fetched as JSON by Volley POST requests to a fixed
 * URL and mixed with banner ads, and opens a tapped entry in the RssShosai detail screen.
 * initTimeLine resets the list and page counter, then runs timelineRun on a new thread, which
 * builds the adapter and calls createTimeLine for page 0. Once that first answer arrives, a scroll
 * listener calls getTimeline for each further page, numbered by addCnt. The adapter shows
 * rssArray, which both request paths append to, and isLoading stops the scroll listener from
 * starting a second page request while one is pending.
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
import android.widget.ListView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import raldalor.resourse.Const
import raldalor.util.AdMobUtility
import raldalor.util.ParseUtility
import raldalor.util.Utility
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import org.json.JSONException

/**
 * Fragment that lists RSS news items.
 */
class RssNewsList : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Parsed entries plus ad entries, in display order; initTimeLine replaces it with a new list,
     * and timelineRun builds the adapter around that new list.
     */
    internal var rssArray: MutableList<Any>?=null
    internal var rAdapter: RssNewsAdapter?=null
    val rssName = "news"
    internal var listView: ListView?=null
    internal var mContext: Context?=null
    internal var mView: View?=null
    private var mFooter: View?=null
    internal var mSwipeRefreshWidget: SwipeRefreshLayout?=null
    /**
     * Page number that getTimeline sends as "addCnt": raised before each scroll request, lowered
     * again when that request fails, and reset to 0 on reload.
     */
    internal var addCnt = 0
    var isLoading = false
    private val tblName = "nogizaka_news"
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.rss_fragment, container, false)

        // Throws if the fragment is inflated without a parent container.
        mContext = container!!.context

        //noFavoriteの処理
        val textView = mView!!.findViewById<View>(R.id.noFavorite)
        textView.visibility = View.GONE
        //SwipeRefreshLayoutの初期化
        mSwipeRefreshWidget = mView!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_widget)
        mSwipeRefreshWidget!!.setColorSchemeResources(R.color.progress)
        mSwipeRefreshWidget!!.setOnRefreshListener(this)

        // When hidden, nothing loads here; setUserVisibleHint starts the load later, once mView is
        // set and the page becomes visible.
        if (userVisibleHint) {
            initTimeLine()
        } else {
            onDestroyView()
        }


        return mView
    }

    /**
     * Runs on its own thread from initTimeLine: it binds the ListView, creates the adapter and
     * requests the first page.
     */
    private var timelineRun: Runnable = Runnable {
        //listViewをセット
        listView = mView!!
                .findViewById<ListView>(R.id.listView1)
        //アダプターの作成
        rAdapter = RssNewsAdapter(mContext, R.layout.rss_news_list,
                rssArray)

        val rssUrl = Const.GET_RSS_URL.RSS_GET_ADD_DATA.url
        createTimeLine(rssUrl)

        //リストビューのクリックイベントでRSSの詳細ページ表示
        listView!!.onItemClickListener = object: AdapterView.OnItemClickListener {

            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // フッターなどリスト外の位置は無視する
                val item = rssArray!!.getOrNull(position)

                // Any entry that is not RssData does nothing, including the null from getOrNull
                // past the end.
                if (item is RssData) {
                    // インテントオブジェクトの生成
                    val intent = Intent()
                    // インテントにクラスをセット（変更したい画面に合わせる）
                    intent.setClassName(getString(R.string.package_name),
                            getString(R.string.package_name) + ".RssShosai")
                    // Read back as the "url" extra by RssShosai.onCreate.
                    intent.putExtra("url", Uri.parse(item.link).toString())
                    // 詳細画面へ遷移する
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Loads the first page. Only this path attaches the adapter, footer and scroll listener, and
     * it stops the swipe spinner.
     */
    internal fun createTimeLine(url: String) {

        // A new queue is made for each request, and both listeners stop it.
        val queue = Volley.newRequestQueue(mContext)
        val request: StringRequest = object : StringRequest(Request.Method.POST, url, Response.Listener<String> { response ->
            try {
                // A JSONException leaves the list unchanged, but the rest of the listener still
                // runs.
                val temp = AdMobUtility.addBannerAdsToListData(ParseUtility.parseTimelineJson(response, rssName), ITEMS_PER_AD, mContext, rssArray, rssName, activity)
                if (temp != null) {
                    rssArray!!.addAll(temp)
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // If the first page yields nothing, no adapter or footer is attached, so the list
            // stays empty and only the spinner is stopped.
            if (!rssArray!!.isEmpty()) {
                listView!!.adapter = rAdapter
                listView!!.addFooterView(getFooter())

                //スクロールリスナーの定義
                listView!!.setOnScrollListener(object : AbsListView.OnScrollListener {
                    override fun onScrollStateChanged(arg0: AbsListView, arg1: Int) {
                    }

                    // Requests a page only when firstVisibleItem equals totalItemCount - 5 -
                    // visibleItemCount. For example, with 30 rows counting the footer and 10
                    // visible, it fires when the first visible row is 15. The test is an exact
                    // equality.
                    override fun onScroll(view: AbsListView, firstVisibleItem: Int,
                                          visibleItemCount: Int, totalItemCount: Int) {

                        //読み込み中は追加取得しない
                        if (isLoading) return

                        //末尾付近までスクロールしたら次のデータを取得する
                        if (totalItemCount - 5 - visibleItemCount == firstVisibleItem) {

                            // Set before the request so repeated onScroll calls don't queue
                            // duplicates. getTimeline's listeners clear it.
                            isLoading = true
                            // Raised before the request, so getParams sends the next page: the
                            // first scroll asks for 1.
                            addCnt++

                            getTimeline(url)

                        }
                    }
                })
                rAdapter!!.notifyDataSetChanged()
            }
            //Swipeを終了する
            mSwipeRefreshWidget!!.isRefreshing = false
            // one queue per request: its threads end with the answer
            queue.stop()
        }, Response.ErrorListener {
            Toast.makeText(mContext, mContext!!.getString(R.string.search_err_msg), Toast.LENGTH_SHORT).show()
            mSwipeRefreshWidget!!.isRefreshing = false
            queue.stop()
        }) {
            override fun getParams(): Map<String, String> {
                // The first load always asks for page 0.
                return makeParam(0)

            }
        }

        // Add the request to the RequestQueue.
        request.retryPolicy = DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        queue.add(request)
    }

    /**
     * Builds the POST body: the page number and the fixed table name.
     */
    internal fun makeParam(cnt: Int): Map<String, String> {
        val params = HashMap<String, String>()
        params.put("addCnt", cnt.toString())
        params.put("tblName", tblName)
        return params
    }

    /**
     * Appends one more page; it does not touch the swipe spinner.
     */
    internal fun getTimeline(url: String) {
        val queue = Volley.newRequestQueue(mContext)
        val request: StringRequest = object : StringRequest(Request.Method.POST, url, Response.Listener<String> { response ->
            try {
                val temp = AdMobUtility.addBannerAdsToListData(ParseUtility.parseTimelineJson(response, rssName), ITEMS_PER_AD, mContext, rssArray, rssName, activity)
                if (temp != null) {
                    rssArray!!.addAll(temp)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            rAdapter!!.notifyDataSetChanged()

            isLoading = false
            queue.stop()
        }, Response.ErrorListener {
            Toast.makeText(mContext, mContext!!.getString(R.string.search_err_msg), Toast.LENGTH_SHORT).show()
            // the next scroll asks for the same page again
            isLoading = false
            addCnt--
            queue.stop()
        }) {
            override fun getParams(): Map<String, String> {
                // Reads addCnt when Volley builds the body, after onScroll has raised it.
                return makeParam(addCnt)

            }
        }

        request.retryPolicy = DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        queue.add(request)
    }

    private fun initTimeLine() {
        rssArray = ArrayList()
        // a reload starts again from the first page, so the next scroll asks for page 1
        addCnt = 0

        // Removes the old footer so that the next successful first page adds it once, not twice.
        if (!Utility.isNull(listView)) {
            listView!!.removeFooterView(mFooter)
        }
        mSwipeRefreshWidget!!.isRefreshing = true
        Thread(timelineRun).start()
    }

    /**
     * [SwipeRefreshLayout.OnRefreshListener] callback when the list is dragged or flinged, and the
     * refresh gesture is complete. Reloads the timeline.
     */
    override fun onRefresh() {
        initTimeLine()
    }

    internal fun getFooter(): View? {
        //フッターを作成
        if (mFooter == null) {
            // Inflated once and reused across reloads.
            mFooter = activity!!.layoutInflater.inflate(
                    R.layout.listview_footer, null)
        }
        return mFooter
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Becoming visible with a view reloads from page 0; hiding clears the entries and
        // refreshes the adapter, so that old items are not shown.
        if (isVisibleToUser && !Utility.isNull(mView)) {
            initTimeLine()
        } else if (!Utility.isNull(rssArray)) {
            rssArray!!.clear()
            rAdapter?.notifyDataSetChanged()
        }
    }

    companion object {

        fun newInstance(): RssNewsList {
            return RssNewsList()
        }

        /**
         * Passed to addBannerAdsToListData as its spacing value.
         */
        const val ITEMS_PER_AD = 6
    }
}
