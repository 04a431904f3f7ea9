/*
 * Builds rows for one list that mixes RssData news items with AdView banners, choosing the layout
 * by position rather than by the item's type. News rows show the site and article titles and load
 * the image with Glide over a loading placeholder. They also carry a star that marks the article
 * as a favorite. Favorites live in RssNewsDao, keyed by article title. The dao is opened on the
 * first news row, and later rows and their touch handlers share it.
 */
package raldalor.nogizakadaizukan2

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import raldalor.util.RssNewsDBHelper
import raldalor.util.RssNewsDao
import raldalor.util.Utility
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdView

class RssNewsAdapter : ArrayAdapter<Any> {

    /**
     * NORMAL and AD are the only values getItemViewType returns, and getView branches on them.
     */
    private var NORMAL = 0
    var dao: RssNewsDao? = null
    private val AD = 5
    private var mContext: Context? = null
    private var data: List<Any>? = null


    /**
     * Keeps the list itself, so getView reads items directly from it by position, and a null
     * context or list throws here.
     */
    constructor(context: Context?, textViewResourceId: Int, objects: List<Any>?) : super(context!!, textViewResourceId, objects!!) {

        this.mContext = context
        this.data = objects
    }

    constructor(activity: Activity?) : super(activity!!, R.layout.rss_news_list) {}

    override fun getView(position: Int, vi: View?, parent: ViewGroup): View {
        var view = vi
        val viewType = getItemViewType(position)
        if (viewType == NORMAL) {
            // 広告ではない場合

            view = LayoutInflater.from(context).inflate(R.layout.rss_news_list, parent, false)
            makeTimelineRow(view, position)

        } else if (viewType == AD) {
            // 広告の場合
            view = LayoutInflater.from(this.mContext).inflate(R.layout.banner_container, parent, false)
            val rootView = view as ViewGroup?
            rootView!!.removeAllViews()
            // The item at an ad position must be an AdView, or this cast throws
            // ClassCastException.
            val adView = this.data!![position] as AdView
            // A view can have only one parent, so the banner is detached from its previous row
            // before it is added to this frame.
            if (adView.parent != null) {
                (adView.parent as ViewGroup).removeView(adView)
            }
            view.findViewById<FrameLayout>(R.id.frame).addView(adView)
        }
        return view!!
    }

    private fun makeTimelineRow(view: View, position: Int) {
        val rssData = this.data!![position]
        // A non-RssData item at a normal position leaves the inflated row unfilled.
        if (rssData is RssData) {

            val siteTitle = view.findViewById<TextView>(R.id.site_title)
            val title = view.findViewById<TextView>(R.id.title)
            val kiji_image = view.findViewById<ImageView>(R.id.kiji_image)
            val okiniiri = view.findViewById<ImageView>(R.id.star)

            siteTitle.text = rssData.siteTitle
            title.text = rssData.title

            kiji_image.setImageDrawable(mContext!!.getResources().getDrawable(R.drawable.nowloading))

            val url = rssData.imageUrl
            // If setting up the load throws, the noimage drawable replaces the placeholder.
            try {
                Glide.with(mContext).load(url).into(kiji_image)
            } catch (e: Exception) {
                kiji_image.setImageDrawable(mContext!!.getResources().getDrawable(R.drawable.noimage))
            }

            // The dao is created only once, and later rows and touch handlers reuse it.
            if (Utility.isNull(dao)) {
                val helper = RssNewsDBHelper(mContext, null, 1)
                val db = helper.writableDatabase
                dao = RssNewsDao(db)
            }
            // The star is lit only when findByTitle returns a stored record for this title.
            okiniiri.setImageDrawable(mContext!!.getResources().getDrawable(if (Utility.isNull(dao!!.findByTitle(rssData.title)))
                R.drawable.star_off
            else
                R.drawable.star))

            okiniiri.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    val okiniiri = v.findViewById<ImageView>(R.id.star)
                    // Each touch toggles the favorite once, on ACTION_DOWN. Returning true consumes
                    // the whole gesture.
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        // The dao is queried again at touch time, so the toggle follows the stored
                        // state rather than the state when the row was drawn.
                        if (Utility.isNull(dao!!.findByTitle(rssData.title))) {
                            Toast.makeText(mContext, mContext!!.getString(R.string.okiniiri_toroku), Toast.LENGTH_LONG).show()
                            dao!!.insert(rssData)
                            okiniiri.setImageResource(R.drawable.star)
                        } else {
                            Toast.makeText(mContext, mContext!!.getString(R.string.okiniiri_kaijo), Toast.LENGTH_LONG).show()
                            dao!!.delete(rssData.title)
                            okiniiri.setImageResource(R.drawable.star_off)
                        }
                    }
                    return true
                }
            })

        }
    }

    override fun getItemViewType(position: Int): Int {
        // For example, position 0 is a news row, positions 6, 12 and 18 are ads, and positions 5
        // and 7 are news rows.
        return if (position != 0 && position % 6 == 0) {
            AD
        } else {
            NORMAL
        }
    }

}
