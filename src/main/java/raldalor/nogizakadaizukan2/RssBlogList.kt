/*
 * Shows a paged list of blog entries fetched by POST from a server, either for every member or
 * only for the favourite members stored in a local database. onCreateView or setUserVisibleHint
 * calls initTimeLine, which resets the list and starts timelineRun on a new thread. timelineRun
 * builds the adapter, and createTimeLine requests the first page. A scroll listener then calls
 * getTimeline for each later page, while isLoading keeps page requests from overlapping. Both
 * requests send the map from makeParam, and each parsed answer passes through the banner ad helper
 * before it is appended to rssArray, the list the adapter shows.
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
import raldalor.util.BlogOshimenDBHelper
import raldalor.util.BlogOshimenDaoDto
import raldalor.util.BlogOshimenGetDao
import raldalor.util.ParseUtility
import raldalor.util.Utility

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import org.json.JSONException

/**
 * The fragment is its own pull-to-refresh listener, so a swipe calls onRefresh and reloads from
 * the first page.
 */
class RssBlogList : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    private var mView: View? = null
    private var listView: ListView? = null
    private var mFooter: View? = null
    private var mContext: Context? = null
    /**
     * Page number sent as "addCnt" by getTimeline. It is 0 for the first page, goes up by one per
     * scroll load and goes back down when that load fails.
     */
    private var addCnt = 0
    private lateinit var progressbar: FrameLayout
    private var mSwipeRefreshWidget: SwipeRefreshLayout? = null
    private var rAdapter: RssBlogAdapter? = null
    /**
     * Holds parsed entries and ad items together, hence Any. The adapter shows this same list, so
     * appending to it and calling notifyDataSetChanged updates the screen.
     */
    private var rssArray: MutableList<Any>? = null
    private var rootClassName: String? = null
    private val rssName = "blog"
    /**
     * True while a next-page request is in flight. onScroll ignores every event until a response
     * or an error sets it back to false.
     */
    var isLoading = false
    private var oshimenList: List<BlogOshimenDaoDto>? = null
    /**
     * Blog ids of the favourite members. Being a set, a member saved twice is sent once.
     */
    private var oshimenSet: MutableSet<String>? = null
    private val tblName = "nogizaka_blog"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        mView = inflater.inflate(R.layout.rss_fragment, container, false)
        mContext = container!!.context
        // Requires the arguments bundle set by newInstance; a fragment made another way fails
        // here.
        rootClassName = arguments!!.getString(PAGE_NAME)

        mView!!.findViewById<View>(R.id.noFavorite).visibility = View.GONE

        mSwipeRefreshWidget = mView!!.findViewById(R.id.swipe_refresh_widget)
        mSwipeRefreshWidget!!.setColorSchemeResources(R.color.progress)
        mSwipeRefreshWidget!!.setOnRefreshListener(this)
        progressbar = mView!!.findViewById<FrameLayout>(R.id.progress_bar)

        if (rootClassName == getString(R.string.rss_blog_oshimen_list)) {
            // load the blog ids of the favourite members
            initialOshimenBlogList(mView)

            // no favourites: the message is shown and nothing is loaded
            if (oshimenSet!!.isEmpty()) {
                return mView
            }
        }
        // Loading starts here only for a visible page. A hidden page is loaded later by
        // setUserVisibleHint, which runs once mView exists.
        if (userVisibleHint) {
            initTimeLine()
        } else {
            onDestroyView()
        }

        return mView
    }

    private fun createTimeLine(url: String) {

        val queue = Volley.newRequestQueue(mContext)

        val request = object : StringRequest(Request.Method.POST, url,
            Response.Listener<String> { response ->
                try {
                    // The helper receives the parsed entries, the ad spacing and the current
                    // rssArray. Only a non-null result is appended.
                    val ads = AdMobUtility.addBannerAdsToListData(
                        ParseUtility.parseTimelineJson(response, rssName),
                        ITEMS_PER_AD, mContext, rssArray, rssName, activity
                    )
                    if (ads != null) {
                        rssArray!!.addAll(ads)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // An empty list after the first page shows the no-blog message instead of the
                // list.
                if (rssArray!!.isEmpty()) {
                    listInvisibleMsgVisible()
                } else {
                    listView!!.adapter = rAdapter
                    // The footer is added on every first-page load, which is why initTimeLine
                    // removes it before reloading.
                    listView!!.addFooterView(getFooter())
                    listView!!.setOnScrollListener(object : AbsListView.OnScrollListener {

                        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}

                        override fun onScroll(
                            view: AbsListView,
                            firstVisibleItem: Int,
                            visibleItemCount: Int,
                            totalItemCount: Int
                        ) {
                            if (isLoading) {
                                return
                            } else {
                                // load the next page shortly before the end of the list
                                if (totalItemCount - 5 - visibleItemCount == firstVisibleItem) {
                                    isLoading = true
                                    // The counter is raised before the request because getParams
                                    // reads addCnt when Volley builds the body, so the new page
                                    // number is sent.
                                    addCnt += 1
                                    getTimeline(url)
                                }
                            }
                        }
                    })
                    rAdapter!!.notifyDataSetChanged()
                }
                mSwipeRefreshWidget!!.isRefreshing = false
                // one queue per request: its threads end with the answer
                queue.stop()
            }, Response.ErrorListener { error ->
                Toast.makeText(
                    mContext,
                    mContext!!.getString(R.string.search_err_msg),
                    Toast.LENGTH_SHORT
                ).show()
                mSwipeRefreshWidget!!.isRefreshing = false
                queue.stop()
            }
        ) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                // The first load always asks for page 0, whatever addCnt holds.
                return makeParam(0)
            }
        }

        // Each try waits 5000 ms, with Volley's default retry count and backoff.
        request.retryPolicy = DefaultRetryPolicy(
            5000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        queue.add(request)
    }

    private fun makeParam(cnt: Int): Map<String, String> {
        val map = HashMap<String, String>()
        map["addCnt"] = cnt.toString()
        map["tblName"] = tblName
        if (rootClassName == getString(R.string.rss_blog_oshimen_list)) {
            // Only the favourites page filters by member, sending the ids combined by
            // Utility.join.
            map["oshimen"] = Utility.join(oshimenSet)
        }

        return map
    }

    private fun getTimeline(url: String) {
        val queue = Volley.newRequestQueue(mContext)

        val request = object : StringRequest(Request.Method.POST, url,
            Response.Listener<String> { response ->
                try {
                    val ads = AdMobUtility.addBannerAdsToListData(
                        ParseUtility.parseTimelineJson(response, rssName),
                        ITEMS_PER_AD, mContext, rssArray, rssName, activity
                    )
                    if (ads != null) {
                        rssArray!!.addAll(ads)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                rAdapter!!.notifyDataSetChanged()
                isLoading = false
                queue.stop()
            }, Response.ErrorListener { error ->
                Toast.makeText(
                    mContext,
                    mContext!!.getString(R.string.search_err_msg),
                    Toast.LENGTH_SHORT
                ).show()
                // the next scroll asks for the same page again
                isLoading = false
                // Undoes the increment made in onScroll, so the failed page number is requested
                // again.
                addCnt -= 1
                queue.stop()
            }
        ) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                return makeParam(addCnt)
            }
        }

        request.retryPolicy = DefaultRetryPolicy(
            5000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        queue.add(request)
    }

    private fun initialOshimenBlogList(view: View?) {

        // Opens the favourites database with schema version 1. The helper is closed as soon as
        // findAll has returned.
        val helper = BlogOshimenDBHelper(mContext, null, 1)
        val db = helper.writableDatabase
        val dao = BlogOshimenGetDao(db)
        oshimenList = dao.findAll()
        helper.close()
        oshimenSet = HashSet()
        oshimenList!!.forEach {
            if (it.name != "") {
                // Names listed in moreBlogId are already blog ids and are sent without a member
                // lookup.
                if (moreBlogId.contains(it.name)) {
                    oshimenSet!!.add(it.name)
                } else {
                    // Get blog Id from Database by english name.
                    val ret = try {
                        getBlogIdFromDb(it.name)
                    } catch (e: Exception) {
                        // Leaves only this lambda call, so a member whose id cannot be found is
                        // skipped and the loop goes on.
                        return@forEach  // skip this member
                    }
                    oshimenSet!!.add(ret)
                }
            }
        }
        // With no usable favourite, the message replaces the list and Utility.alartHyoji shows its
        // dialog.
        if (oshimenSet!!.isEmpty()) {
            listInvisibleMsgVisible()

            //for showing Info dialog alart
            Utility.alartHyoji(this.mContext)
        } else {
            listVisibleMsgInvisible()
        }
    }

    // looks up the member's blog id by english name
    private fun getBlogIdFromDb(name: String): String {
        val mDao = Utility.initMDDB(mContext)
        // A null sns_id throws here, and initialOshimenBlogList catches that to skip the member.
        return mDao!!.findByEijiNameWithKind(name, "ブログ").sns_id!!
    }

    private fun listInvisibleMsgVisible() {
        mView!!.findViewById<View>(R.id.listView1).visibility = View.GONE
        mView!!.findViewById<View>(R.id.noFavorite).visibility = View.VISIBLE
        mView!!.findViewById<TextView>(R.id.noFavorite).setText(R.string.no_blog)
    }

    private fun listVisibleMsgInvisible() {
        mView!!.findViewById<View>(R.id.listView1).visibility = View.VISIBLE
        mView!!.findViewById<View>(R.id.noFavorite).visibility = View.GONE
    }

    /**
     * Runs on the thread started by initTimeLine. It creates a fresh adapter over the new rssArray
     * before the first request, so the response handler attaches that adapter.
     */
    var timelineRun: Runnable = Runnable {
        listView = mView!!.findViewById(R.id.listView1)
        rAdapter = RssBlogAdapter(mContext, R.layout.rss_news_list, rssArray, progressbar)
        createTimeLine(Const.GET_RSS_URL.RSS_GET_ADD_DATA.url)

        listView!!.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->

                // the footer's position is past the rows
                val obj = rssArray!!.getOrNull(position)
                // Ad items and the footer are not RssData, so only real entries open their link
                // through ACTION_VIEW.
                if (obj is RssData) {
                    activity!!.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(obj.link)
                        )
                    )
                }
            }
    }

    private fun initTimeLine() {

        // A new list is made each time, and timelineRun builds the next adapter around it.
        rssArray = ArrayList()
        // a reload starts again from the first page, so the next scroll asks for page 1
        addCnt = 0
        // Removing the old footer keeps the list at one footer once createTimeLine adds it again.
        if (!Utility.isNull(listView)) {
            listView!!.removeFooterView(mFooter)
        }
        // Shows the spinner until either response handler of createTimeLine turns it off.
        mSwipeRefreshWidget!!.isRefreshing = true

        Thread(timelineRun).start()
    }

    override fun onRefresh() {
        initTimeLine()
    }

    /**
     * The footer is inflated once and reused by every later first-page load.
     */
    private fun getFooter(): View? {
        if (mFooter == null) {
            mFooter = activity!!.layoutInflater.inflate(R.layout.listview_footer, null)
        }
        return mFooter
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Before onCreateView has run there is no view to fill; onCreateView starts the load
        // itself in that case.
        if(isVisibleToUser && !Utility.isNull(mView)){

            // Favourites are read again each time the page becomes visible, so changes saved in
            // the database are picked up.
            if(arguments!!.getString(PAGE_NAME) == getString(R.string.rss_blog_oshimen_list)){
                initialOshimenBlogList(mView)
            }
            initTimeLine()
        } else {
            // A hidden page drops its entries, and the next visible call reloads from page 0.
            if (!Utility.isNull(rssArray)) {
                rssArray!!.clear()
                rAdapter?.notifyDataSetChanged()
            }
        }

    }
    companion object {

        private const val PAGE_NAME = "page_name"

        /**
         * Passed to the ad helper as the number of entries per ad.
         */
        const val ITEMS_PER_AD = 6

        // blog ids that are sent as they are, without a member lookup
        val moreBlogId: Array<String> = arrayOf("staff", "third", "fourth", "newfourth")


        /**
         * Stores the page name that onCreateView and setUserVisibleHint compare against the
         * favourites page string.
         */
        fun newInstance(pageName: String): RssBlogList {
            val frg = RssBlogList()
            val args = Bundle()
            args.putString(PAGE_NAME, pageName)
            frg.arguments = args
            return frg
        }
    }
}
