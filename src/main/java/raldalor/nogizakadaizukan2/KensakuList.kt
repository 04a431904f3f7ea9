/*
 * Runs the member search screen: edits to the name field and changes to the team spinner each call
 * searchExecute, which shows an empty list when no filter is set and otherwise shows a loading
 * dialog and starts a thread. That thread's runnable builds a Volley POST with the name and team,
 * cancels any earlier request and queues the new one. The response fills retList and the list
 * adapter and dismisses the dialog. The click listener opens a member's detail screen from
 * retList. The dialog task and dialog live in the companion object, so onCreate, onPause and the
 * response handler all share them.
 */
package raldalor.nogizakadaizukan2

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import raldalor.util.CreateMenu
import raldalor.util.SearchMemberDaoDto
import raldalor.util.Utility

import org.json.JSONException

import java.util.ArrayList
import java.util.HashMap

class KensakuList : AppCompatActivity() {
    private val createMenu = CreateMenu(this)
    lateinit var context: Context
    var listview: ListView? = null
    private var rAdapter: SearchMemberAdapter? = null
    /**
     * Holds the last search result. It backs the adapter, and the click listener reads it by
     * position, so both must point at the same list.
     */
    private var retList: List<SearchMemberDaoDto>? = null
    /**
     * Holds the entry of kensaku_joken_value_array at the chosen spinner position. The entry at
     * index 0 means no team filter.
     */
    private var selectJokenTeam: String? = null
    private var jokenName: String? = null
    private var nameEdit: EditText? = null
    var cm: ConnectivityManager? = null
    // one request queue for the screen's searches, stopped with the screen
    private lateinit var queue: RequestQueue

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = applicationContext
        queue = Volley.newRequestQueue(context)
        // The companion fields outlive this instance, so a new screen clears the task that an
        // earlier screen may have left behind.
        pdTask = null
        setContentView(R.layout.kensaku_main_list)
        listview = findViewById(R.id.listView1)
        // admob
        Utility.adMobLoad(this)
        // 名前変更リスナ
        nameEdit = findViewById<EditText>(R.id.edittext)
        // Each edit of the name runs a new search, so typing sends one request per keystroke.
        nameEdit!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {
                searchExecute()
            }
        })
        // チーム選択
        val jokenTeam = resources.getStringArray(R.array.kensaku_joken_label_array)
        val teamSentaku = findViewById<Spinner>(R.id.team_sentaku)
        val arr = ArrayAdapter(this, android.R.layout.simple_spinner_item, jokenTeam)
        teamSentaku.adapter = arr
        teamSentaku.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                val kensakuJokenValue = resources.getStringArray(R.array.kensaku_joken_value_array)
                // The label array and the value array are read by the same position, so their
                // entries must stay in the same order.
                selectJokenTeam = kensakuJokenValue[position]
                searchExecute()
            }
            override fun onNothingSelected(arg0: AdapterView<*>?) {
                Toast.makeText(this@KensakuList, "onNothingSelected", Toast.LENGTH_SHORT).show()
            }
        }
        // タイトル
        supportActionBar!!.title = getString(R.string.kensaku)
        // 通信確認
        cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    /**
     * 検索処理実行
     */
    private fun searchExecute() {
        // 名前入力値取得
        nameEdit = findViewById(R.id.edittext)
        jokenName = nameEdit!!.text.toString()
        // 名前も選択も空ならブランクリスト表示
        val kensakuJokenValue = resources.getStringArray(R.array.kensaku_joken_value_array)
        // For example, if the spinner is on index 0 and Utility.isNull reports the name as null,
        // an empty adapter is shown and no request is sent.
        if (selectJokenTeam == kensakuJokenValue[0] && Utility.isNull(jokenName)) {
            retList = ArrayList()
            rAdapter = SearchMemberAdapter(context, R.layout.search_list, retList!!)
            listview!!.adapter = rAdapter
            rAdapter!!.notifyDataSetChanged()
        } else {
            // ローディング画面を表示
            if (pdTask == null) {
                pdTask = ProgressDialogTask()
                pdTask!!.execute()
            }
            Thread(runnable).start()
        }
    }

    // ローディング画面を表示中なら終了させる
    override fun onPause() {
        super.onPause()
        // When the screen leaves the foreground, a dialog that is still showing is dismissed.
        if (!Utility.isNull(mProgressDialog) && mProgressDialog!!.isShowing) {
            if (!Utility.isNull(pdTask)) {
                pdTask!!.dismissDialog()
            }
        }
        // Clearing the task lets the next search start a fresh dialog.
        pdTask = null
    }

    /**
     * Each search both queues a request and sets the click listener again. The listener reads
     * retList when the row is tapped, not when the listener is set.
     */
    var runnable = Runnable {
        searchTable()
        // リストビューをタップした時のリスナを設定する
        listview!!.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(arg0: AdapterView<*>?, arg1: View?, pos: Int, id: Long) {
                val intent = Intent(this@KensakuList.context, MemberDetailActionBar::class.java)
                intent.putExtra("member", retList!![pos]?.eijiname.toString())
                // Request code 100 is what onActivityResult checks for.
                startActivityForResult(intent, 100)
            }
        }
    }

    /**
     * テーブル検索
     */
    private fun searchTable() {
        // リクエストオブジェクトを生成
        val postUrl = getString(R.string.search_table_file_url)

        val request: StringRequest = object : StringRequest(Method.POST, postUrl, Response.Listener { json ->
            try {
                // The parsed list replaces the previous result.
                retList = Utility.parseJson(json)
            } catch (e: JSONException) {
                e.printStackTrace()
                retList = ArrayList()
            }
            // If parsing throws, the list is emptied rather than showing the previous search.
            if (!Utility.isNull(retList)) {
                rAdapter = SearchMemberAdapter(context, R.layout.search_list, retList!!)
                listview!!.adapter = rAdapter
                rAdapter!!.notifyDataSetChanged()
            }
            // ローディング画面を終了
            if (!Utility.isNull(pdTask)) {
                pdTask!!.dismissDialog()
            }
        }, Response.ErrorListener { error -> Toast.makeText(context, context.getString(R.string.search_err_msg), Toast.LENGTH_SHORT).show() }) {
            // POST パラメータ
            override fun getParams(): Map<String, String> {
                val kensakuJokenValue = resources.getStringArray(R.array.kensaku_joken_value_array)
                val parameters: MutableMap<String, String> = HashMap()
                parameters["name"] = jokenName!!
                // Index 0 of the value array is sent as an empty team, for example name "abc" with
                // no team selected sends team "".
                parameters["team"] = if (selectJokenTeam == kensakuJokenValue[0]) {
                    ""
                } else {
                    selectJokenTeam!!
                }
                return parameters
            }
        }
        // an earlier search still on its way is cancelled, so its answer can't replace this one's
        queue.cancelAll(RequestQueue.RequestFilter { true })
        queue.add(request)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the queue ends the dispatching of any searches still pending after the screen
        // is destroyed.
        queue.stop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the detail screen opened with code 100 are handled, and only RESULT_OK
        // acts.
        if (requestCode == 100) {
            when (resultCode) {
                RESULT_OK -> {
                    val bookMark = Intent()
                    // The OK result is passed on to this screen's caller and this screen closes,
                    // so one OK from the detail screen closes both screens.
                    setResult(RESULT_OK, bookMark)
                    finish()
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // CreateMenu adds the shared menu items before the superclass handles the menu.
        createMenu.addMenu(menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return createMenu.jikkoMenu(item)
    }

    /**
     * ローディング画面表示処理
     */
    inner class ProgressDialogTask : AsyncTask<Void, Int, Boolean?>() {
        private fun showDialog() {
            mProgressDialog = ProgressDialog(this@KensakuList)
            mProgressDialog!!.setMessage(getString(R.string.kensaku_jikko_msg))
            mProgressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            // The user can also close the dialog with back without stopping the request.
            mProgressDialog!!.setCancelable(true)
            mProgressDialog!!.show()
        }

        /**
         * Acts on the shared companion dialog, so any task instance closes the dialog shown last.
         */
        fun dismissDialog() {
            if (!Utility.isNull(mProgressDialog)) {
                mProgressDialog!!.dismiss()
            }
        }

        protected override fun onPreExecute() {
            showDialog()
        }

        protected override fun doInBackground(vararg values: Void): Boolean? {
            return true
        }
    }

    companion object {
        /**
         * Shared by every instance of this screen, not kept per screen.
         */
        private var pdTask: ProgressDialogTask? = null
        private var mProgressDialog: ProgressDialog? = null
    }
}
