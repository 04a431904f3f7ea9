/*
 * Shows a blog feed list in which ordinary rows are RSS entries and every sixth position holds an
 * ad banner. getItemViewType picks the row kind, and getView inflates the matching layout on every
 * call without reusing convertView. Entry rows get a blog name derived from the link path, a
 * shortened title, a date, an icon loaded by Glide and a star that toggles the favourite-member
 * record. One favourites DAO is opened lazily on first use and then shared by all rows and touch
 * handlers.
 */
package raldalor.nogizakadaizukan2

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import raldalor.util.BlogOshimenDBHelper
import raldalor.util.BlogOshimenDaoDto
import raldalor.util.BlogOshimenGetDao
import raldalor.util.MemberDataDto
import raldalor.util.Utility

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdView

class RssBlogAdapter : ArrayAdapter<Any> {
    private var mContext : Context? = null
    private var dto : MemberDataDto? = null
    /**
     * The same list passed to the superclass; positions index into it directly, so ad slots must
     * hold AdView objects and entry slots RssData.
     */
    private var data : List<Any>? = null
    private var NORMAL : Int = 0
    private val AD : Int = 5
    private var mProgressbar : FrameLayout? = null
    private val AD_NUM_MAX : Int = 10
    private var blogOshimenGetDao : BlogOshimenGetDao? = null

    constructor(activity: Activity?) : super(activity!!, R.layout.rss_blog_list) {
    }
    constructor(context: Context?, textViewResourceId: Int, objects: List<Any>?, progressbar: FrameLayout) : super(context!!, textViewResourceId, objects!!) {
        mContext = context
        mProgressbar = progressbar
        data = objects
    }
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val layout = getItemViewType((position))

        if (layout == NORMAL) {
            view = LayoutInflater.from(mContext).inflate(R.layout.rss_blog_list, parent, false)
            makeTimelineRow(view, position)
        } else if (layout == AD) {
            view = LayoutInflater.from(mContext).inflate(R.layout.banner_container, parent, false)
            val container : ViewGroup = view as ViewGroup
            container.removeAllViews()

            // An AdView can have only one parent, so it is detached from any earlier row container
            // before being added here; otherwise addView would throw.
            val adView = data!![position] as AdView

            // 一度親Viewから子供を削除
            if(adView.parent != null) {
                (adView.parent as ViewGroup).removeView(adView)
            }

            container.findViewById<FrameLayout>(R.id.frame).addView(adView)
        }
        return view!!
    }
    private fun makeTimelineRow(view: View?, position: Int) {
        var blogKey = ""
        val r = data!![position]
        if (r is RssData) {
            val link = r.link
            val spl = link.split("/".toRegex()).toTypedArray()
            var sns_id = spl[3]
            var blogname = ""

            // ブログ名
            if (sns_id == "kenkyusei" || sns_id == "third") {
                blogname = "研究生"
            } else if (sns_id == "fourth" || sns_id == "newfourth") {
                blogname = "4期生"
            } else if (sns_id == "staff") {
                blogname = "運営スタッフ"
            } else {
                val msDao = Utility.initMSDB(mContext)
                // dto is a field and is refreshed only in this branch, so it is also what the
                // favourite key below is read from.
                dto = msDao!!.getMemDataBySnsIdWithKind(sns_id, "ブログ")
                blogname = dto!!.kanji_name ?: ""
                if (Utility.isNull(blogname)) Log.e("コンストにデータなし：", sns_id)
            }
            view!!.findViewById<TextView>(R.id.site_title).setText(blogname)

            // タイトル
            var title = ""
            // A 51-character title is kept whole; from 52 characters on, the first 50 are kept and
            // "..." is appended.
            if (r.title.length > 51) {
                title = r.title.substring(0, 50) + "..."
            } else
                title = r.title
            view.findViewById<TextView>(R.id.title).text = title

            view.findViewById<TextView>(R.id.date).setText(Utility.modDate(r.date))

            // アイコン
            val iconImageView = view.findViewById<ImageView>(R.id.icon_image)
            // The loading placeholder is shown until Glide replaces it.
            iconImageView.setImageDrawable(mContext!!.getResources().getDrawable(R.drawable.nowloading))

            // 推しメン登録キー：通常は英字名、追加ブログはSNS ID
            var shime = sns_id
            // A null dto or null eiji_name throws here and is caught, leaving the key empty.
            if (sns_id !in RssBlogList.moreBlogId) {
                try {
                    shime = dto!!.eiji_name!!
                } catch (e: Exception) {
                    Log.e("エラ-理由", e.toString())
                    shime = ""
                }
            }

            try {
                // 画像
                Glide.with(mContext!!)
                    .load(r.imageUrl)
                    .into(iconImageView)
            } catch (e: Exception) {
                // Only errors thrown synchronously by the Glide call reach this fallback image.
                iconImageView.setImageResource(R.drawable.noimage)
            }
            // Created once per adapter on first use and reused by every later row and every star
            // listener.
            if (Utility.isNull(blogOshimenGetDao)) {
                val dbHelper = BlogOshimenDBHelper(mContext, null, 1)
                val db = dbHelper.writableDatabase
                blogOshimenGetDao = BlogOshimenGetDao(db)
            }

            // スターアイコン
            val starImageView = view.findViewById<ImageView>(R.id.star)
            starImageView.setImageDrawable(mContext!!.getResources().getDrawable(
                if (!Utility.isNull(blogOshimenGetDao!!.findByName(shime)))
                    R.drawable.star else R.drawable.star_off))

            // Captured by the listener below, so each row's star toggles its own key.
            blogKey = shime
            starImageView.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    // The touched view is the star itself, and findViewById returns the view when
                    // its own id matches.
                    val starIconView = view.findViewById<ImageView>(R.id.star)
                    // Toggles only on the press: with no stored record it inserts one and lights
                    // the star, otherwise it deletes the record and dims it.
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        if (Utility.isNull(blogOshimenGetDao!!.findByName(blogKey))) {
                            Toast.makeText(mContext, mContext!!.getString(R.string.oshimen_toroku), Toast.LENGTH_LONG).show()
                            blogOshimenGetDao!!.insert(BlogOshimenDaoDto(blogKey))
                            starIconView.setImageResource(R.drawable.star)
                        } else {
                            Toast.makeText(mContext, mContext!!.getString(R.string.oshimen_kaijo), Toast.LENGTH_LONG).show()
                            blogOshimenGetDao!!.delete(blogKey)
                            starIconView.setImageResource(R.drawable.star_off)
                        }
                    }
                    // Consuming every event keeps the touch from also reaching the list row.
                    return true
                }
            })
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 is forced to NORMAL; after that positions 6, 12, 18 and so on are ads. For
        // example, 5 % 6 = 5 gives NORMAL, while 12 % 6 = 0 gives AD.
        return if (position == 0 || position % 6 != 0) NORMAL else AD
    }
}
