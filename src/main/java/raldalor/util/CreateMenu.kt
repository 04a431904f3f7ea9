/*
 * Builds a fixed six-item options menu on a given Menu and dispatches a selected MenuItem by its
 * id, acting through the Activity passed to the constructor. The companion constants link the two
 * sides: addMenu registers items under them and jikkoMenu matches them, so addMenu must have run
 * on the menu first. A selection either starts SetteiList, calls Utility.moveGooglePlay, opens one
 * of three URLs from string resources with ACTION_VIEW, or shows a confirmation dialog before
 * finishing the activity.
 */
package raldalor.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.Menu
import android.view.MenuItem
import raldalor.nogizakadaizukan2.R

/******************************************************************************
 * メニュー作成のためのクラス
 *
 */
class CreateMenu(private val mActivity: Activity) {

    /**
     * Each value serves both as the item id given to menu.add and as the key matched in jikkoMenu,
     * so the values must stay distinct for every item to reach its own branch.
     */
    companion object {
        // メニュー構成項目値
        const val MenuSettei = 1
        const val MenuGooglePlay = 2
        const val MenuKoshikiSite = 3
        const val MenuSchedule = 4
        const val MenuAkushukai = 5
        const val MenuFinish = 6
    }

    /*********************************************************
     * メニュー構成定義
     */
    fun addMenu(menu: Menu) {
        // Every item uses group 0 and order 0, so the items are listed in the order they are added
        // here.
        menu.add(0, MenuSettei, 0, R.string.menu_settei)
        menu.add(0, MenuGooglePlay, 0, R.string.menu_google_play)
        menu.add(0, MenuKoshikiSite, 0, R.string.menu_koshiki_site)
        menu.add(0, MenuSchedule, 0, R.string.menu_schedule)
        menu.add(0, MenuAkushukai, 0, R.string.menu_akushukai)
        menu.add(0, MenuFinish, 0, R.string.app_finish)
    }

    /*********************************************************
     * メニュー処理
     *
     * @return 設定画面へ遷移した場合はtrue
     */
    fun jikkoMenu(item: MenuItem): Boolean {
        // An id outside the companion constants matches no branch and falls through to return
        // false.
        when (item.itemId) {
            MenuSettei -> {
                mActivity.startActivity(Intent(mActivity, SetteiList::class.java))
                // This is the only branch that returns true; every other handled item, including
                // the finish dialog, ends at the false below.
                return true
            }
            MenuGooglePlay -> Utility.moveGooglePlay(mActivity)
            MenuKoshikiSite -> {
                mActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(mActivity.getString(R.string.koshiki_site_url))))
            }
            MenuSchedule -> {
                mActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(mActivity.getString(R.string.schedule_url))))
            }
            MenuAkushukai ->
                mActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(mActivity.getString(R.string.akushukai_url))))
            MenuFinish -> {
                // dofinish only shows the dialog and returns at once; the activity finishes later,
                // and only if OK is pressed.
                dofinish()
            }
        }

        return false
    }

    /******************************************************************************
     * アプリケーション完全終了
     */
    private fun dofinish() {
        // setCancelable(false) stops back or outside touches from dismissing the dialog, so the
        // user must press OK or CANCEL.
        AlertDialog.Builder(mActivity).setTitle(mActivity.getString(R.string.end_conf_title))
                .setMessage(mActivity.getString(R.string.end_conf_msg))
                .setCancelable(false)
                .setPositiveButton("OK") { _, _ ->
                    val intent = Intent()
                    // The result is set before finish so that an activity which started this one
                    // for a result receives RESULT_OK.
                    mActivity.setResult(Activity.RESULT_OK, intent)
                    mActivity.finish()
                }.setNegativeButton("CANCEL") { _, _ ->
                    // 何もしない
                }.show()

    }

}
