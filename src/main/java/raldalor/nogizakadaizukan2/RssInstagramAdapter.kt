/*
 * Binds a list that mixes RssData entries and AdView banners to an Instagram timeline.
 * getItemViewType marks every sixth position after the first as an ad slot. getView inflates a new
 * row on each call: normal rows are filled through makeTimelineRow, and for ad rows the stored
 * AdView is moved into the banner frame. Each entry row shows a name, title, formatted date and a
 * Glide-loaded image, plus a star that adds or removes the entry's snsId in the oshimen database.
 * The data-taking constructor also builds a map from Instagram ids to name pairs.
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

import raldalor.util.InstagramOshimenDBHelper
import raldalor.util.InstagramOshimenDaoDto
import raldalor.util.InstagramOshimenGetDao
import raldalor.util.Utility

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdView

class RssInstagramAdapter : ArrayAdapter<Any> {

    private var mContext: Context? = null
    private var mProgressbar: FrameLayout? = null
    /**
     * Maps each instagramId to the pair eijiName, kanjiName.
     */
    private var instagramIdMap: HashMap<String?, Array<String?>>? = null
    private var data: List<Any>? = null
    private var instagramOshimenGetDao: InstagramOshimenGetDao? = null
    /**
     * View type codes returned by getItemViewType. AD is 5, not 1.
     */
    private val NORMAL = 0
    private val AD = 5

    constructor(activity: Activity?) : super(activity!!, R.layout.rss_instagram_list) {

    }

    constructor(context: Context?, textViewResourceId: Int,
                objects: List<Any>?, progressbar: FrameLayout) : super(context!!,
            textViewResourceId, objects!!) {
        mContext = context
        mProgressbar = progressbar
        // Nullならばデータ読込
        if (Utility.isNull(instagramIdMap)) {
            instagramIdMap = HashMap()
            val mdDao = Utility.initMDDB(context)
            // Fills the map from every Instagram SNS record; when an id repeats, the later record
            // overwrites the earlier one.
            val mdResult = mdDao!!.getSnsData("Instagram", null)
            for (dto in mdResult!!) {
                instagramIdMap!![dto.instagramId] = arrayOf(dto.eijiName, dto.kanjiName)
            }
        }
        // The same list is given to super, so data positions match the adapter's positions.
        data = objects
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var v = convertView
        val vi = LayoutInflater.from(mContext)
        val type = getItemViewType(position)
        if (type == NORMAL) {
            // convertView is ignored and a new layout is inflated each time, so a recycled view of
            // the other type is never reused.
            v = vi.inflate(R.layout.rss_instagram_list, parent, false)
            makeTimelineRow(v, position)
        } else if (type == AD) {
            v = vi.inflate(R.layout.banner_container, parent, false)
            val viewGroup = v as ViewGroup
            viewGroup.removeAllViews()
            val adView = data!![position] as AdView
            // 読み直しの場合のエラー処理
            if (adView.parent != null) {
                val parentViewGroup = adView.parent as ViewGroup
                parentViewGroup.removeView(adView)
            }
            v.findViewById<FrameLayout>(R.id.frame).addView(adView)
        }

        return v!!
    }

    private fun makeTimelineRow(v: View?, position: Int) {
        val o = data!![position]
        if (o is RssData) {
            val nameTitleView = v!!.findViewById<TextView>(R.id.name_title)
            val titleView = v
                    .findViewById<TextView>(R.id.title)
            val dateView = v.findViewById<TextView>(R.id.date)
            val iconImage = v
                    .findViewById<ImageView>(R.id.icon_image)
            val favBtnView = v
                    .findViewById<ImageView>(R.id.star)
            nameTitleView.text = o.nameTitle
            val dbKey = o.snsId
            titleView.text = o.title
            dateView.text = Utility.modDate(o.date)
            // A loading image is shown until Glide replaces it; if the load call throws, the
            // noimage drawable is used instead.
            iconImage.setImageDrawable(mContext!!.resources.getDrawable(R.drawable.nowloading))
            try {
                Glide.with(mContext).load(o.imageUrl).into(iconImage)
            } catch (e: Exception) {
                iconImage
                        .setImageResource(R.drawable.noimage)
            }
            // The oshimen DAO is created once, on the first entry row, and reused for every later
            // row and star tap.
            if (Utility.isNull(instagramOshimenGetDao)) {
                val helper = InstagramOshimenDBHelper(mContext, null, 1)
                instagramOshimenGetDao = InstagramOshimenGetDao(helper.writableDatabase)
            }
            // The star is filled when findByName finds the entry's snsId.
            favBtnView.setImageDrawable(mContext!!.resources.getDrawable(if (!Utility.isNull(instagramOshimenGetDao!!.findByName(dbKey))) R.drawable.star else R.drawable.star_off))
            favBtnView.setOnTouchListener(View.OnTouchListener { obj, event ->
                val starView = obj.findViewById<ImageView>(R.id.star)
                // Only ACTION_DOWN toggles the entry, so one tap changes the state once. Returning
                // true consumes every touch event on the star.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    if (Utility.isNull(instagramOshimenGetDao!!.findByName(dbKey))) {
                        Toast.makeText(mContext, mContext!!.getString(R.string.oshimen_toroku), Toast.LENGTH_LONG).show()
                        instagramOshimenGetDao!!.insert(InstagramOshimenDaoDto(dbKey))
                        starView.setImageResource(R.drawable.star)
                    } else {
                        Toast.makeText(mContext, mContext!!.getString(R.string.oshimen_kaijo), Toast.LENGTH_LONG).show()
                        instagramOshimenGetDao!!.delete(dbKey)
                        starView.setImageResource(R.drawable.star_off)
                    }
                }
                true
            })
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 and positions 1 to 5 are normal rows, and 6, 12, 18 and so on are ads.
        return if (position == 0 || position % 6 != 0) {
            NORMAL
        } else AD
    }
}
