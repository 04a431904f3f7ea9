/*
 * Settings screen with three checkboxes. Each box is stored as a boolean in its own
 * SharedPreferences file, whose file name is the same string as the entry key. onCreate reads each
 * stored value to set the box's starting state, then wires each click to saveCheckwithKey. The
 * third box's label also shows the last deletion date stored under delete_day, reformatted by
 * setNengetsu.
 */
package raldalor.util

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import raldalor.nogizakadaizukan2.R

class CacheSettei : AppCompatActivity() {
    private var mContext: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mContext = this.applicationContext

        setContentView(R.layout.cache_settei)
        val actionBar = supportActionBar
        actionBar!!.setTitle(getString(R.string.cache_settei))

        // AdMob
        Utility.adMobLoad(this)

        //	キャッシュ
        val chkbox = findViewById<CheckBox>(R.id.cache_checkbox)
        val pref = getSharedPreferences("cacheCheckbox", Context.MODE_PRIVATE)
        // The false default makes an unset value count as unchecked for both cache boxes.
        if (pref.getBoolean("cacheCheckbox", false)) {
            chkbox.isChecked = true
        }
        chkbox.setOnClickListener(object : View.OnClickListener {

            var key = "cacheCheckbox"

            override fun onClick(v: View) {
                saveCheckwithKey(mContext, key, chkbox.isChecked)
            }

        })
        //	画像キャッシュ
        val imageChkbox = findViewById<CheckBox>(R.id.imgae_cache_checkbox)
        val imagePref = getSharedPreferences("imageCacheCheckbox", Context.MODE_PRIVATE)
        if (imagePref.getBoolean("imageCacheCheckbox", false)) {
            imageChkbox.isChecked = true
        }
        imageChkbox.setOnClickListener(object : View.OnClickListener {

            var key = "imageCacheCheckbox"

            override fun onClick(v: View) {
                saveCheckwithKey(mContext, key, imageChkbox.isChecked)
            }

        })
        //	前回月画像削除
        val imageMonthChkbox = findViewById<CheckBox>(R.id.imgae_month_cache_checkbox)
        val imageMonthPref = getSharedPreferences("imageMonthDelCheckbox", Context.MODE_PRIVATE)
        // This box defaults to true, so it shows as checked until the user first unchecks it; any
        // other reader of this key must use the same default to agree.
        if (imageMonthPref.getBoolean("imageMonthDelCheckbox", true)) {
            imageMonthChkbox.isChecked = true
        }
        val prefs = getSharedPreferences("delete_day", Context.MODE_PRIVATE)
        // delete_day is read here and never written; it is expected as eight digits in year,
        // month, day order.
        val zenkaiDeleteDay = prefs.getString("delete_day", null)
        val sb = StringBuilder(getString(R.string.image_month_cache_delete))
        // The date suffix is added only when a date is stored. The label then becomes the base
        // text, the opening bracket string, the previous-deletion label, a colon, the formatted
        // date and the closing bracket string.
        if (!Utility.isNull(zenkaiDeleteDay)) {
            sb.append(getString(R.string.kakko_mae)).append(getString(R.string.zenkai_sakujobi))
                    .append(getString(R.string.colon)).append(setNengetsu(zenkaiDeleteDay))
                    .append(getString(R.string.kakko_ato))
        }
        imageMonthChkbox.setText(sb)
        imageMonthChkbox.setOnClickListener(object : View.OnClickListener {

            var key = "imageMonthDelCheckbox"

            override fun onClick(v: View) {
                saveCheckwithKey(mContext, key, imageMonthChkbox.isChecked)
            }

        })

    }

    /**
     * チェック状態をkeyに保存
     * @param context
     * @param key
     * @param check
     */
    fun saveCheckwithKey(context: Context?, key: String?, check: Boolean) {
        // The same key names both the preferences file and the entry in it; commit writes
        // synchronously and returns a success flag that is ignored here.
        val prefs = context!!.getSharedPreferences(key, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean(key, check)
        editor.commit()
    }

    /**
     * 20160426 -> 2016/04/26
     *
     * @param zenkaiDeleteDay
     * @return
     */
    private fun setNengetsu(zenkaiDeleteDay: String?): String {
        // A stored value of YYYYMMDD becomes YYYY/MM/DD. Text shorter than six characters makes
        // substring throw, and everything after the sixth character goes into the day part.
        val nen = zenkaiDeleteDay!!.substring(0, 4)
        val tsuki = zenkaiDeleteDay.substring(4, 6)
        val hi = zenkaiDeleteDay.substring(6)
        return nen + "/" + tsuki + "/" + hi
    }

}
