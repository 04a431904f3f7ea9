/*
 * Lists the team names from fav_team_array plus one final entry for deleting all oshimen. Tapping
 * a team starts FavMemberList with the tapped text as the "team" extra. Tapping the last entry
 * asks for confirmation and then calls Utility.deleteOshimenTable.
 */
package raldalor.util

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import raldalor.nogizakadaizukan2.R

class FavoriteTeamList : AppCompatActivity() {

    /*********************************************************
     * 画面生成時の処理
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.favorite_team_list)
        // 選択したチーム名をアクションバーの値として設定する。
        supportActionBar!!.title = getString(R.string.favorite_settei)

        Utility.adMobLoad(this)

        // チーム名とメンバーリスト取得
        val arrayString = resources.getStringArray(R.array.fav_team_array)
        // One slot longer than the resource array so the delete entry sits last; with 3 teams the
        // size is 4, indices 0 to 2 hold teams and index 3 the delete label.
        val arryStr = arrayOfNulls<String>(arrayString.size + 1)
        var j = 0
        for (aArrayString in arrayString) {
            arryStr[j] = aArrayString
            j++
        }
        // 全選択削除
        arryStr[arryStr.size - 1] = getString(R.string.oshimen_all_delete)

        //要素をマッピング
        val adapter = ArrayAdapter(this, R.layout.team_settei_row, arryStr)   //レイアウトファイル,項目をいうString[]を定義

        val listView = findViewById<ListView>(R.id.favorite_team_list)
        listView.adapter = adapter
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, item: View?, position: Int, id: Long) {

                // The cast requires the root of team_settei_row to be a TextView.
                val t_view = item as TextView

                // Intent の生成
                val intent = Intent()
                // The delete entry is recognised by comparing the displayed text with the string
                // resource, not by its position.
                if (getString(R.string.oshimen_all_delete) == t_view.text) {
                    val builder = AlertDialog.Builder(this@FavoriteTeamList)
                    builder.setMessage(getString(R.string.ohimen_alldelete_dialog))
                    // Deletion is wired to the negative button labelled "Yes"; the positive "No"
                    // button does nothing.
                    builder.setNegativeButton("Yes") { dialog:DialogInterface?, which:Int -> Utility.deleteOshimenTable(applicationContext)
                    }
                    builder.setPositiveButton("No"
                    ) { dialog:DialogInterface?, which:Int -> }
                    builder.setCancelable(true)
                    builder.create().show()
                } else {
                    // The class name is built from two string resources plus ".FavMemberList", so
                    // those resources must name the package holding that activity.
                    intent.setClassName(getString(R.string.package_name), getString(R.string.package_name_util) + ".FavMemberList")
                    // 引数を格納
                    intent.putExtra("team", t_view.text)
                    // activityの起動
                    startActivity(intent)
                }
            }
        }
    }
}
