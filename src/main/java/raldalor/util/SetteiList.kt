/*
 * Shows the settings menu as a list and opens one settings screen per tapped row. onCreate sets
 * the layout, titles the action bar, loads a banner and wires the list listeners; the list's
 * entries must follow the positions 0 to 2 that the click listener maps to screens.
 */
package raldalor.util

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity

import raldalor.nogizakadaizukan2.R

class SetteiList : AppCompatActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.settei_list)

        // The !! throws if the activity's theme supplies no action bar.
        val actionBar = supportActionBar!!
        actionBar.title = getString(R.string.menu_settei)

        //バナー広告を読み込む
        Utility.adMobLoad(this)

        //初期化
        val listView =
            findViewById<ListView>(R.id.setteilist)

        //項目をクリックしたときのリスナー
        listView.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                when(position) {
                    // Position 0 opens CacheSettei, 1 FavoriteTeamList and 2 SotsugyoseiSettei;
                    // any further row does nothing.
                    0 -> startActivity(
                        Intent(
                            this@SetteiList,
                            CacheSettei::class.java
                        )
                    )
                    1 -> startActivity(
                        Intent(
                            this@SetteiList,
                            FavoriteTeamList::class.java
                        )
                    )
                    2 -> startActivity(
                        Intent(
                            this@SetteiList,
                            SotsugyoseiSettei::class.java
                        )
                    )
                    else -> { }
                }
            }
        // Selection events, as from a keyboard or trackball, are received but ignored; only taps
        // navigate.
        listView.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
    }
}
