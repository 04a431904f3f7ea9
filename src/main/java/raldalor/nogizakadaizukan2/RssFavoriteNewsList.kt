/*
 * Shows the saved favorite news entries as a list with banner ads mixed in, inside a
 * swipe-to-refresh container. initTimeline is the one path that builds the list: it takes the
 * DAO's findAll result, passes it through AdMobUtility, then either binds an RssNewsAdapter or
 * shows the no-favorite text. onCreateView calls it only when the fragment is visible.
 * setUserVisibleHint rebuilds the list on becoming visible and empties it on becoming hidden, and
 * onRefresh rebuilds it on a swipe. Tapping an RssData row starts another activity with that
 * entry's link and title.
 */
package raldalor.nogizakadaizukan2

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import raldalor.util.AdMobUtility
import raldalor.util.RssNewsDBHelper
import raldalor.util.RssNewsDao
import raldalor.util.Utility

class RssFavoriteNewsList : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    private var mContext: Context? = null
    private var mSwipeRefreshWidget: SwipeRefreshLayout? = null
    private var listview: ListView? = null
    private var dao: RssNewsDao? = null
    private var mView: View? = null
    /**
     * Holds RssData entries and ad objects side by side, so each list position maps straight to
     * one element.
     */
    private var rssArray: ArrayList<Any>? = null
    private val rssName = "news"
    private var rAdapter: RssNewsAdapter? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.rss_fragment, container, false)
        mContext = container?.context!!
        mSwipeRefreshWidget = mView!!.findViewById(R.id.swipe_refresh_widget)
        mSwipeRefreshWidget!!.setColorSchemeResources(R.color.progress)
        mSwipeRefreshWidget!!.setOnRefreshListener(this)
        if (userVisibleHint) {
            initTimeline()
        } else {
            onDestroyView()
        }
        return mView
    }

    private fun initTimeline() {
        mView!!.findViewById<View>(R.id.noFavorite).visibility = View.GONE
        // A fresh list on each call keeps repeated refreshes from stacking duplicate rows.
        rssArray = ArrayList<Any>()
        val helper = RssNewsDBHelper(mContext, null, 1)
        dao = RssNewsDao(helper.writableDatabase)
        // Ads are placed among the stored entries every ITEMS_PER_AD items, and the merged result
        // is appended to rssArray.
        val rssAList = AdMobUtility.addBannerAdsToListData(dao!!.findAll(), ITEMS_PER_AD, mContext, rssArray, rssName, activity)
        if (rssAList != null) {
            rssArray!!.addAll(rssAList)
        }
        // When Utility.isNull reports no list, the list view is hidden and the no-favorite message
        // is shown instead.
        if (!Utility.isNull(rssArray)) {
            mView!!.findViewById<View>(R.id.listView1).visibility = View
                    .VISIBLE
            mView!!.findViewById<View>(R.id.noFavorite).visibility = View.GONE
            listview = mView!!.findViewById(R.id.listView1)
            rAdapter = RssNewsAdapter(mContext, R.layout.rss_news_list, rssArray)
            listview!!.adapter = rAdapter
            listview!!.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                        parent: AdapterView<*>,
                        view: View, position: Int, id: Long
                ) {
                    // The tapped position indexes rssArray directly, so ad slots are not RssData
                    // and taps on them do nothing.
                    val o = rssArray!![position]
                    if (o is RssData) {
                        val stv = Intent()
                        // The target class name is the package_name string resource plus
                        // ".RssShosai".
                        stv.setClassName(getString(R.string.package_name), getString(R.string.package_name) + ".RssShosai")
                        stv.putExtra("url", Uri.parse(o.link).toString())
                        stv.putExtra("title", o.title)
                        startActivity(stv)
                    }
                }
            }
        } else {
            mView!!.findViewById<View>(R.id.listView1).visibility = View
                    .GONE
            mView!!.findViewById<View>(R.id.noFavorite).visibility = View
                    .VISIBLE
            val nv = mView!!.findViewById<TextView>(R.id.noFavorite)
            nv.setText(R.string.no_favorite)
        }
    }

    /**
     * The rebuild runs synchronously, so the spinner can be cleared right after it.
     */
    override fun onRefresh() {
        onDestroyView()
        initTimeline()
        mSwipeRefreshWidget!!.isRefreshing = false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            initTimeline()
        } else {
            // Clearing the list and notifying the adapter leaves the hidden page with no rows
            // until it is shown again.
            if (!Utility.isNull(rssArray)) {
                rssArray!!.clear()
                rAdapter!!.notifyDataSetChanged()
            }
        }
    }

    companion object {

        /**
         * Number of entries between inserted banner ads.
         */
        private val ITEMS_PER_AD = 6

        fun newInstance(): RssFavoriteNewsList {
            return RssFavoriteNewsList()
        }
    }
}
