/*
 * Fills each row of a member list from SearchMemberDaoDto items. A row layout is inflated only
 * when the ListView passes no convertView; its name and icon views are cached in a ViewHolder kept
 * in the view's tag. Each call then sets the name by the device locale and decodes the member's
 * icon from a file in app storage.
 */
package raldalor.nogizakadaizukan2

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import raldalor.resourse.Const
import raldalor.util.RssNewsDao
import raldalor.util.SearchMemberDaoDto

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Locale

class SearchMemberAdapter(context: Context, textViewResourceId: Int, objects: List<SearchMemberDaoDto>) : ArrayAdapter<SearchMemberDaoDto>(context, textViewResourceId, objects) {

    private val mInflater: LayoutInflater
    private val mContext: Context
    private val layoutID: Int
    var dao: RssNewsDao? = null

    /**
     * Holds a row's looked-up views so recycled rows skip findViewById; it lives in the row view's
     * tag.
     */
    inner class ViewHolder {
        var name: TextView? = null

        var imageView: ImageView? = null
    }

    init {
        mContext = context
        mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutID = textViewResourceId
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val view: View
        val holder: ViewHolder

        /**
         * convertView
         * このアダプターが手元に持っているビュー
         */
        if (null == convertView) {

            view = mInflater.inflate(layoutID, null)

            holder = ViewHolder()
            holder.name = view.findViewById<TextView>(R.id.name)

            holder.imageView = view.findViewById<ImageView>(R.id.icon_image)

            // Storing the holder here is what lets the else branch recover it from a recycled
            // view; the cast there expects every convertView to carry a ViewHolder set by this
            // branch.
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        val item = getItem(position)

        if (null != item) {
            // 名前の表示
            val defaultLocale = Locale.getDefault().toString()
            // Locale.getDefault().toString() gives strings such as "ja_JP" or "en_US"; only those
            // containing "ja" show kanjiname, and every other locale shows eijidispname.
            if(defaultLocale.contains("ja")) {
                holder.name!!.text = item.kanjiname
            }
            else{
                holder.name!!.text = item.eijidispname
            }

            // The icon path is the app files dir plus /download/icon_image/, the member's eijiname
            // and the extension from Const; for eijiname "abc" that is
            // <filesDir>/download/icon_image/abc followed by that extension.
            val file = File(mContext.filesDir.path + "/download/icon_image/" +
                    item.eijiname + Const.URL_CONST.URL_KAKUCHOSHI.str)
            try {
                FileInputStream(file).use { fis ->
                    val bmImage = BitmapFactory.decodeStream(fis)
                    holder.imageView!!.setImageBitmap(bmImage)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // a reused row shows no icon of the previous member
                holder.imageView!!.setImageDrawable(null)
            }



        } else {
            holder.name!!.text = ""
        }

        return view
    }


}
