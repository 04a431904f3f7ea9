/*
 * The app's list-menu screen. Each launch bumps a stored launch counter and may offer a rating
 * dialog, then loads an interstitial ad. Without a network connection it shows a toast and closes.
 * With one, it picks a random background image for the current orientation, taking it from the
 * local image database if cached and otherwise starting a download task. It then tags each menu
 * image so touches open the matching screen, clears the image table once per install, and animates
 * the menu in. Back asks for confirmation and may clear the cache. Returning from a child screen
 * shows or reloads the ad.
 */
package raldalor.nogizakadaizukan2

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.Toast
import raldalor.util.AdMobUtility
import raldalor.util.BackImageGetTask
import raldalor.util.CreateMenu
import raldalor.util.ImageDBHelper
import raldalor.util.ImageGetDao
import raldalor.util.Utility
import com.google.android.gms.ads.InterstitialAd
import java.util.Random

/**
 * リストメニュー画面
 */
class Listmain() : Activity(), View.OnTouchListener {

  /**
   * Assigned in onCreate before anything else reads it, and replaced in onActivityResult whenever
   * the current ad is not yet loaded.
   */
  private lateinit var mInterstitialAd: InterstitialAd
  private val createMenu = CreateMenu(this)

  // メニュー画像を並べるレイアウト
  private var menuLayout: LinearLayout? = null

  /**
   * 画面生成
   */
  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Runs before setContentView, so the rating dialog can be built before the layout is set.
    checkKidoKaisu()

    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setContentView(R.layout.listmain)

    mInterstitialAd = AdMobUtility.loadInterstitialAd(this)

    val layout = findViewById<View>(R.id.layout)

    layout.setBackgroundColor(Color.WHITE)

    // The menu, background and animation are set up only when the network is available; otherwise
    // the activity finishes at once.
    if (Utility.isNetworkAvailable(applicationContext)) {

      getRandomBackImage(layout)

      menuLayout = findViewById<LinearLayout>(R.id.main_menu)

      // Each child of main_menu must be a ClickableImageView, and menu_tag_array needs at least as
      // many entries as there are children, or the cast or array lookup throws.
      for (i in 0 until menuLayout!!.childCount) {
        val mInfoCell = menuLayout!!.getChildAt(i) as ClickableImageView
        //　クリックするとどの情報を出力するかチェックするタグを設定
        mInfoCell.tag = resources.getStringArray(R.array.menu_tag_array)[i]
        mInfoCell.setOnTouchListener(this)
      }

      val sp = getSharedPreferences("oneImageCacheDelete", MODE_PRIVATE)

      // The flag starts false, so the first run with a network wipes the cached image table once;
      // it is set to true before the delete runs.
      val flg = sp.getBoolean("oneImageCacheDelete", false)

      // SQLをいったんすべて消す処理
      if (!flg) {
        val editor = sp.edit()
        editor.putBoolean("oneImageCacheDelete", true)
        editor.apply()

        val dbHelper = ImageDBHelper(applicationContext, null, 1)
        val db = dbHelper.writableDatabase
        val taskdao = ImageGetDao(db)

        taskdao.deleteAll()
        dbHelper.close()

      }
      // Runs only in this branch, where menuLayout has just been assigned; doAnim relies on that.
      doAnim()
    } else {
      layout.setBackgroundColor(Color.CYAN)

      Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show()

      finish()

    }

  }

  /**
   * メニューのリスナー
   */
  override fun onTouch(selectedImage: View, event: MotionEvent): Boolean {
    // The tag is the string from menu_tag_array set in onCreate; it decides which screen opens.
    val mString = selectedImage.tag as String

    when (event.action) {
      // Navigation happens on touch-down itself, not on release or click.
      MotionEvent.ACTION_DOWN -> {
        run {

          // ネットワーク状態のチェックを行う!
          if (!Utility.isNetworkAvailable(applicationContext)) {
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show()
            return false
          }

          val intent: Intent
          // Tags are compared with string resources. Any tag that is not search, member list or
          // graduate members opens the RSS screen with the tag as its title.
          if (mString == getString(R.string.kensaku)) {
            intent = Intent(this, KensakuList::class.java)
          } else if (mString == getString(R.string.member_list)) {
            intent = Intent(this, TeamPage::class.java)
            intent.putExtra("team", mString)
          } else if (mString == getString(R.string.sotsugyosei_member)) {
            intent = Intent(this, TeamPageTabMain::class.java)
            intent.putExtra("team", mString)
          } else {

            // タイトルへ飛ぶ場合のみタグを送る
            intent = Intent(this, RssMainActivity::class.java)
            intent.putExtra("title", mString)
          }
          // Every screen is started with request code 100, which onActivityResult checks in order
          // to close this screen too.
          startActivityForResult(intent, 100)
        }
      }
    }
    // Returning false means this listener does not consume the gesture, so later events of the
    // same touch are not delivered to it.
    return false
  }

  /**
   * 画面の向きに応じた背景画像を取得する
   *
   * @param layout 背景を貼り付けるView
   */
  private fun getRandomBackImage(layout: View) {

    if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {

      // Nine portrait image URLs in one comma-separated string. The file name of each becomes its
      // cache key in verticalGetImage.
      var urlList = ",".toRegex().split("http://www.backimages.example/images/back_ground/ngz/live41.jpg,http://www.backimages.example/images/back_ground/ngz/live42.jpg,http://www.backimages.example/images/back_ground/ngz/live43.jpg,http://www.backimages.example/images/back_ground/ngz/live44.jpg,http://www.backimages.example/images/back_ground/ngz/live45.jpg,http://www.backimages.example/images/back_ground/ngz/live46.jpg,http://www.backimages.example/images/back_ground/ngz/live47.jpg,http://www.backimages.example/images/back_ground/ngz/live48.jpg,http://www.backimages.example/images/back_ground/ngz/live49.jpg", 0).toTypedArray()

      shutokuWebImage(urlList, layout, true)

    } else if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

      // Ten landscape URLs. Their keys get a "land-" prefix so they never collide with portrait
      // keys of the same file name.
      var landList = ",".toRegex().split("http://www.backimages.example/images/back_ground/ngz/land/live42.jpg,http://www.backimages.example/images/back_ground/ngz/land/live43.jpg,http://www.backimages.example/images/back_ground/ngz/land/live44.jpg,http://www.backimages.example/images/back_ground/ngz/land/live45.jpg,http://www.backimages.example/images/back_ground/ngz/land/live46.jpg,http://www.backimages.example/images/back_ground/ngz/land/live47.jpg,http://www.backimages.example/images/back_ground/ngz/land/live48.jpg,http://www.backimages.example/images/back_ground/ngz/land/live49.jpg,http://www.backimages.example/images/back_ground/ngz/land/live50.jpg,http://www.backimages.example/images/back_ground/ngz/land/live51.jpg", 0).toTypedArray()

      shutokuWebImage(landList, layout, false)
    }
  }

  /**
   * Webから画像を取得する
   *
   * @param urlList Webから画像を取得するURL名
   * @param layout  背景を貼り付けるView
   * @param flg     trueなら縦向き falseなら横向き
   */
  private fun shutokuWebImage(urlList: Array<String>, layout: View, flg: Boolean) {

    val mRundom = Random()

    // nextInt(size) yields 0 to size-1, so exactly one URL index is chosen; for the portrait list
    // that is 0 to 8.
    val ranum = mRundom.nextInt(urlList.size)

    verticalGetImage(ranum, urlList, layout, flg)
  }

  /**
   * 画像取得処理
   *
   * @param ranum ランダム値
   * @param urlList Webから画像を取得するURL名
   * @param layout  背景を貼り付けるView
   * @param flg     trueなら縦向き falseなら横向き
   */
  private fun verticalGetImage(ranum: Int, urlList: Array<String>, layout: View, flg: Boolean) {

    // The loop acts only on the index equal to ranum, so it is the same as using urlList[ranum]
    // directly.
    for (i in urlList.indices) {

      if (ranum == i) {

        val insert: String
        if (flg) {

          // The key is the last path segment without its extension: a URL ending in /live43.jpg
          // gives "live43".
          insert = "/".toRegex().split(urlList[i], 0).toTypedArray()[("/".toRegex().split(urlList[i], 0).toTypedArray()).size - 1].split("\\.".toRegex(), 0).toTypedArray()[0]

        } else {

          // The same file in landscape gives "land-live43".
          insert = "land-" + "/".toRegex().split(urlList[i], 0).toTypedArray()[("/".toRegex().split(urlList[i], 0).toTypedArray()).size - 1].split("\\.".toRegex(), 0).toTypedArray()[0]

        }

        // The database is opened only for this lookup and closed before any image is decoded or
        // downloaded.
        val dbHelper = ImageDBHelper(this, null, 1)

        val readDb = dbHelper.readableDatabase
        // データベースから出力する
        val dto = ImageGetDao(readDb).findByName(insert)
        dbHelper.close()

        // ローカルにデータがなければ
        if (Utility.isNull(dto)) {
          // Only an exception thrown while building or starting the download task reaches this
          // catch, which then shows the noimage drawable.
          try {
            // URL先の画像を出力する処理
            BackImageGetTask(layout, applicationContext, resources, insert).execute(urlList[i])
          } catch (e: Exception) {
            // Webの処理でエラーが出たら画像がありませんと出力
            @Suppress("DEPRECATION")
            layout.setBackgroundDrawable(resources.getDrawable(R.drawable.noimage))
          }

        } else {
          // 取得結果がデータがあることだったら出力する
          val image = dto!!.image

          // The background is built straight from the image bytes stored in the cache row for this
          // key.
          val bitmap = BitmapFactory.decodeByteArray(image, 0, dto.image!!.size)

          // layoutの背景
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            @Suppress("DEPRECATION")
            layout.setBackgroundDrawable(BitmapDrawable(resources, bitmap))
          } else {
            layout.background = BitmapDrawable(resources, bitmap)
          }

        }
      }
    }
  }


  /**
   * 起動回数チェック処理
   */
  private fun checkKidoKaisu() {

    // 起動回数保管用
    val kidoSp = getSharedPreferences("kidoKaisu", Context.MODE_PRIVATE)

    // The count is read before it is incremented. The dialog shows when the stored value is 5, 10
    // and so on, which is the 6th, 11th, etc. launch; the first launch (0) never shows it.
    val kaisu = kidoSp.getInt("kidoKaisu", 0)

    if (kaisu != 0 && kaisu % 5 == 0) {

      hyokaDialog()

    }

    val editor = kidoSp.edit()

    editor.putInt("kidoKaisu", kaisu + 1)
    editor.apply()

  }

  /**
   * 評価ダイアログ処理
   */
  private fun hyokaDialog() {
    val sp = getSharedPreferences("hyoka_dialog1", Context.MODE_PRIVATE)

    val flg = sp.getBoolean("hyoka_dialog1", false)

    // Once the positive button sets hyoka_dialog1, the dialog is never built again.
    if (!flg) {
      val builder = AlertDialog.Builder(this)
      builder.setMessage(getString(R.string.app_name) + getString(R.string.hyoka_dialog))
      // The negative button opens the store page but leaves the flag unset, so the dialog can
      // appear again five launches later.
      builder.setNegativeButton(getString(R.string.hyoka_dialog_yes_msg)) { dialog, which -> Utility.moveGooglePlay(this@Listmain) }
      builder.setNeutralButton(getString(R.string.hyoka_dialog_no_msg)) { dialog, which ->

        // なにもしない
      }
      builder.setPositiveButton(getString(R.string.msg_after_no_disp)) { dialog, which ->
        val editor = sp.edit()
        editor.putBoolean("hyoka_dialog1", true)
        editor.apply()
      }
      /**
       * ダイアログはキャンセル可能かどうかを設定します<br></br>
       * (trueなら可能、falseならキャンセル不可、デフォルトはtrue）<br></br>
       */
      builder.setCancelable(true)

      val dialog = builder.create()

      dialog.show()

    }
  }

  private fun doAnim() {
    // アニメーションを設定
    val anim = getAnim()
    for (i in 0 until menuLayout!!.childCount) {
      val cell = menuLayout!!.getChildAt(i) as ClickableImageView
      // One AnimationSet instance is shared by every cell, so all menu images slide and fade in
      // together.
      cell.startAnimation(anim)
    }
  }

  private fun getAnim(): AnimationSet {

    // Fades from invisible to fully visible over 300 ms.
    var aa: Animation = AlphaAnimation(0f, 1f)
    aa.duration = 300

    // Starts each view three of its own widths to the right and slides it back to its laid-out
    // position over 700 ms.
    val ta = TranslateAnimation(
        Animation.RELATIVE_TO_SELF,
        3f,
        Animation.RELATIVE_TO_SELF,
        0f,
        Animation.RELATIVE_TO_SELF,
        0f,
        Animation.RELATIVE_TO_SELF,
        0f)
    ta.duration = 700

    // false lets each child animation keep its own interpolator instead of sharing the set's.
    val animationSet = AnimationSet(false)
    animationSet.addAnimation(aa)
    animationSet.addAnimation(ta)
    // Together with fillAfter, this keeps the views in their final state once the animation ends.
    animationSet.isFillEnabled = true
    animationSet.fillAfter = true

    return animationSet
  }

  /**
   * オプションメニューを追加する
   */
  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    createMenu.addMenu(menu)
    return super.onCreateOptionsMenu(menu)
  }

  /**
   * メニュー選択時の処理
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {

    // Menu handling is left to CreateMenu, and its return value says whether the item was handled.
    return createMenu.jikkoMenu(item)
  }

  /**
   * メニュー表示前の処理
   */
  override fun onPrepareOptionsMenu(menu: Menu): Boolean {

    super.onPrepareOptionsMenu(menu)

    return true
  }

  override fun onOptionsMenuClosed(menu: Menu) {
    super.onPrepareOptionsMenu(menu)
  }

  /**
   * ダイアログボタンにより終了するか、しないかを表示させるメソッド
   */

  override fun onBackPressed() {
    finishConf()
  }

  /**
   * 終了の確認画面を表示させる
   */
  private fun finishConf() {

    // The dialog cannot be dismissed by tapping outside it. Only OK exits, through
    // finishCacheDelete; CANCEL does nothing.
    AlertDialog.Builder(this).setTitle(getString(R.string.end_conf_title)).setMessage(getString(R.string.end_conf_msg)).setCancelable(false).setPositiveButton("OK") { dialog, whichButton ->
      finishCacheDelete()
    }.setNegativeButton("CANCEL") { dialog, whichButton ->
    }.show()
  }

  /**
   * 終了ボタンがクリックされたら用のメソッド
   */
  fun finishCacheDelete() {

    // 画像キャッシュ削除設定
    val checkDeleteSP = getSharedPreferences("imageCacheCheckbox", Context.MODE_PRIVATE)
    //     値の取得
    val eState = checkDeleteSP.getBoolean("imageCacheCheckbox", false)

    // The image cache is wiped on exit only if the imageCacheCheckbox preference is true; it
    // defaults to false.
    if (eState) {

      // データベースの処理
      val dbHelper = ImageDBHelper(applicationContext, null, 1)
      val db = dbHelper.writableDatabase

      val taskdao = ImageGetDao(db)

      taskdao.deleteAll()
      dbHelper.close()

    }

    // finish() runs whether or not the cache was cleared.
    finish()
  }

  /**
   * 遷移先の画面から戻った時の処理
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    // Each return from a child screen either shows the already loaded interstitial or starts
    // loading a new one for next time.
    if (mInterstitialAd.isLoaded()) {
      AdMobUtility.showInterstitialAd(mInterstitialAd)
    } else {
      mInterstitialAd = AdMobUtility.loadInterstitialAd(this)
    }

    // If a child opened with request code 100 returns RESULT_OK, this screen passes RESULT_OK to
    // its own caller and closes as well.
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == 100) {
        setResult(Activity.RESULT_OK, Intent())
        finish()
      }
    }
  }

}
