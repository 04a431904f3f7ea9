/*
 * Screen with one checkbox whose state is restored from and saved to SharedPreferences. The same
 * name serves as both the preferences file and the key inside it, in reading and in saving, so the
 * two must stay equal; a setting never saved reads as true.
 */
package raldalor.util

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CheckBox

import androidx.appcompat.app.AppCompatActivity

import raldalor.nogizakadaizukan2.R

class SotsugyoseiSettei : AppCompatActivity() {
    private var mContext: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = applicationContext

        setContentView(R.layout.sotsugyosei_settei)

        val actionBar = supportActionBar!!
        actionBar.title = getString(R.string.sotsugyosei_settei)

        //バナー広告を読み込む
        Utility.adMobLoad(this)


        //セッティング内容を復元
        val checkBox: CheckBox = findViewById(R.id.instagram_sotsugyosei_checkbox)
        val pref1 =
            getSharedPreferences(
                "instagram_sotsugyosei_checkbox",
                Context.MODE_PRIVATE
            )
        val check1: Boolean =
            pref1.getBoolean("instagram_sotsugyosei_checkbox", true)
        // When the stored value is false the box keeps whatever checked state the layout gives it.
        if (check1) {
            checkBox.isChecked = true
        }
        checkBox.setOnClickListener(object : View.OnClickListener {
            var key = "instagram_sotsugyosei_checkbox"
            override fun onClick(v: View) {
                // mContext is set at the top of onCreate, before this listener exists, so it is
                // not null here.
                saveCheckwithKey(mContext, key, checkBox.isChecked)
            }
        })
    }



    fun saveCheckwithKey(context: Context?, key: String?, check: Boolean) {
        val pref =
            context!!.getSharedPreferences(key, Context.MODE_PRIVATE)
        val editor = pref.edit()
        editor.putBoolean(key, check)
        // commit writes synchronously on the calling thread and returns whether the write
        // succeeded.
        editor.commit()
    }
}
