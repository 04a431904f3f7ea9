/*
 * Gathers helpers shared across the app's screens: null-or-empty checks, preference-backed flags
 * and stored values, calendar arithmetic, string joining, parsing of server JSON into DTOs,
 * opening of SQLite helpers and DAOs, navigation intents, AdMob banner setup and a connectivity
 * check. The object holds no mutable state of its own that these methods use. Persistent state
 * lives in SharedPreferences files, each opened under the same name as the key read from it, and
 * in the databases. Ads flow from adMobLoad or adMobLoadForFragment, which pick a unit id and
 * attach an AdView to the R.id.ad_container frame, to loadBanner, which sizes the banner through
 * getAdSize and then requests an ad.
 */
package raldalor.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import raldalor.nogizakadaizukan2.KensakuList
import raldalor.nogizakadaizukan2.R
import raldalor.nogizakadaizukan2.RssShosai
import raldalor.nogizakadaizukan2.TeamPage
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import java.text.MessageFormat
import java.util.ArrayList
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 各クラス共通で使用するメソッド
 *
 */
object Utility {

    /** DB Version */
    const val dbVersion = 2
    /** リクエスト区分 */
    private const val scriptKubun = "0"

    /**
     * Log tag shared by every callback of the listener set in setAdmobErrorListener.
     */
    private const val admobTag = "admoblistener"
    var REWARD_TAG: String = "reward_tag"

    /**
     * nullチェック.
     *
     * @param val1 String 値
     * @return boolean true：null false：非null
     */
    fun isNull(val1: String?): Boolean {
        // An empty string counts as null here, so both "" and null return true.
        return val1 == null || val1.isEmpty()
    }

    /**
     * nullチェック.
     *
     * @param val1 Array 値
     * @return boolean true：null false：非null
     */
    fun isNull(val1: Array<*>?): Boolean {
        // A zero-length array is treated the same as null.
        return val1 == null || val1.isEmpty()
    }

    /**
     * nullチェック.
     *
     * @param val1 ArrayList 値
     * @return boolean true：null false：非null
     */
    fun isNull(val1: List<*>?): Boolean {
        return val1 == null || val1.isEmpty()
    }

    /**
     * nullチェック.
     *
     * @param val1 Object 値
     * @return boolean true：null false：非null
     */
    fun isNull(val1: Any?): Boolean {
        // Kotlin picks this overload only when the argument's static type matches none of the
        // String, Array or List overloads, so here only null returns true and an empty value of
        // another type returns false.
        return val1 == null
    }

    /**
     * 1ヶ月に一回画像キャッシュ削除.
     *
     * @param activity
     */
    fun monthDeleteDB(activity: Activity) {

        // キャッシュ削除するかのフラグ.
        val pref = activity.getSharedPreferences("imageMonthDelCheckbox", Context.MODE_PRIVATE)
        // A missing preference reads as true, so the monthly purge is on by default until the user
        // turns it off.
        val b1 = pref.getBoolean("imageMonthDelCheckbox", true)
        if (b1) {
            // 前回削除日と現在日の差分をget.
            val pref2 = activity.getSharedPreferences("delete_day", Context.MODE_PRIVATE)
            // Holds the last purge day as a yyyyMMdd string written by deleteAllImage. It is null
            // before the first purge, which makes the purge run at once.
            val lastDate = pref2.getString("delete_day", null)

            if (isNull(lastDate)) {
                deleteAllImage(activity, pref2)
            } else {
                // 現在日の1ヶ月前の時間
                val cal = Calendar.getInstance()
                // The day one month back is formatted the same way, so the two fixed-width digit
                // strings compare in date order. A purge day strictly before that string wipes the
                // cache again, while a purge exactly one month ago does not.
                cal.add(Calendar.MONTH, -1)
                // 比較するためStringに変換
                val calStr = calToString(cal)
                // 1ヶ月前より削除日が前の場合
                if (lastDate!!.compareTo(calStr) < 0) {
                    deleteAllImage(activity, pref2)
                }
            }
        }
    }

    /**
     * すべての画像情報削除.
     *
     * @param activity
     * @param pref
     */
    private fun deleteAllImage(activity: Activity, pref: SharedPreferences) {
        // db全件削除
        val dbHelper = ImageDBHelper(activity, null, 1)
        // Opens the image database at version 1, removes every row through ImageGetDao and closes
        // the helper before the day is recorded.
        val db = dbHelper.readableDatabase
        val dgd = ImageGetDao(db)
        dgd.deleteAll()
        dbHelper.close()
        val ed = pref.edit()
        //削除日をpreferenceに入れる
        val nowCal = Calendar.getInstance()
        // Stamps today in yyyyMMdd into the "delete_day" file passed in, which monthDeleteDB reads
        // on its next call. commit writes synchronously, so the stamp exists before this returns.
        ed.putString("delete_day", calToString(nowCal))
        ed.commit()
    }

    /**
     * Calendar型をString型に変換する.
     *
     * @param cal
     * @return String
     */
    private fun calToString(cal: Calendar): String {
        // Formats the date in the default time zone as eight digits, year then month then day.
        // That layout is what makes plain string comparison in monthDeleteDB follow date order.
        val sdf = MessageFormat("{0,date,yyyyMMdd}")
        return sdf.format(arrayOf(cal.time))
    }

    /**
     * 推しメン未登録時のダイアログを表示.
     *
     */
    fun alartHyoji(context: Context?) {
        // sharedRefからオプション設定をロード
        val pref = context!!.getSharedPreferences("oshimen_dialog", Context.MODE_PRIVATE)
        // A missing value reads false, so the dialog shows by default. Once the flag is true the
        // dialog is never built again.
        val booDialog = pref.getBoolean("oshimen_dialog", false)

        if (!booDialog) {
            val alertDialog = AlertDialog.Builder(context)
            alertDialog.setMessage(context.getString(R.string.no_ohimen_dialog))
            // The negative button, labelled "Yes", opens the favourite-member list so the user can
            // register one. It does not set the flag, so the prompt appears again on the next
            // call.
            alertDialog.setNegativeButton("Yes", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    val intent = Intent(context, FavMemberList::class.java)
                    context.startActivity(intent)
                }
            })
            // "No" only dismisses the dialog and leaves the flag unchanged.
            alertDialog.setNeutralButton("No") { dialog, which -> }
            // This positive button, labelled by msg_after_no_disp, is the only path that saves the
            // suppress flag.
            alertDialog.setPositiveButton(
                R.string.msg_after_no_disp,
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        val ed = pref.edit()
                        ed.putBoolean("oshimen_dialog", true)
                        ed.commit()
                    }
                })
            // Back or an outside touch dismisses the dialog just like "No".
            alertDialog.setCancelable(true)
            alertDialog.create().show()
        }
    }

    /**
     * マーケットへ遷移.
     *
     */
    fun moveGooglePlay(activity: Activity) {
        // The store URI is two string resources joined together, the market prefix then the
        // package name, and it is opened with ACTION_VIEW.
        val uri = Uri.parse(
            activity.getString(R.string.google_play_market) +
                    activity.getString(R.string.package_name))
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * アプリ内ブラウザでサイトを開きます.
     *
     * @param siteUrl String サイトURL　例：https://portfolio.example/blog-1
     * @param activity Activity
     */
    fun useAppWebBrowser(siteUrl: String?, activity: Activity) {
        val intent = Intent()
        // Builds an explicit intent from the package-name resource plus ".RssShosai", so that
        // resource must equal the app package for the activity to resolve. It carries three
        // extras: the url, kubun set to scriptKubun, and ActionBar set to "disable".
        intent.setClassName(
            activity.getString(R.string.package_name),
            activity.getString(R.string.package_name) + ".RssShosai"
        )

        // サイトURL
        intent.putExtra("url", siteUrl)
        // リクエスト区分
        intent.putExtra("kubun", scriptKubun)
        //アクションバー表示有無
        intent.putExtra("ActionBar", "disable")
        activity.startActivity(intent)
    }

    /**
     * 渡された値を分加算する.
     *
     * @param baseDate Calender
     * @param addMinute 足す分数
     * @return Calendar
     */
    fun addMinute(baseDate: Calendar?, addMinute: Int): Calendar {
        // Delegates to add with every other field set to zero. A null base starts from the current
        // time.
        return add(baseDate, 0, 0, 0, 0, addMinute, 0, 0)
    }

    /**
     * 渡された値を加算する.
     *
     * @param cal Calender
     * @param addYear int
     * @param addMonth int
     * @param addDate int
     * @param addHour int
     * @param addMinute int
     * @param addSecond int
     * @param addMillisecond int
     * @return Calendar
     */
    fun add(
        cal: Calendar?,
        addYear: Int,
        addMonth: Int,
        addDate: Int,
        addHour: Int,
        addMinute: Int,
        addSecond: Int,
        addMillisecond: Int
    ): Calendar {
        var addCal = cal

        // A null calendar is replaced by the current time. Otherwise the caller's Calendar is
        // changed in place and the same instance is returned, so anyone holding it sees the shift.
        if (addCal == null) {
            addCal = Calendar.getInstance()
        }
        // Fields are added from largest to smallest. Calendar.add clamps the day, so adding one
        // month to day 31 lands on the last day of a shorter month before the day offset is
        // applied.
        addCal!!.add(Calendar.YEAR, addYear)
        addCal.add(Calendar.MONTH, addMonth)
        addCal.add(Calendar.DATE, addDate)
        addCal.add(Calendar.HOUR_OF_DAY, addHour)
        addCal.add(Calendar.MINUTE, addMinute)
        addCal.add(Calendar.SECOND, addSecond)
        addCal.add(Calendar.MILLISECOND, addMillisecond)
        return addCal
    }

    /**
     * JellyBeanでsetBackgroundが非推奨になったため、対応処理.
     * @param button
     */
    fun setBackground(button: Button, drawable: Drawable?) {
        // API 16 and later use the background property; older versions fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.background = drawable
        } else {
            button.setBackgroundDrawable(drawable)
        }
    }

    /**
     * preference管理されている最新更新日を取得.
     *
     * @param key 検索キー
     * @param context
     * @return String 最新更新日
     */
    fun getYmdInf(key: String?, context: Context?): String? {
        // The key names both the preferences file and the entry inside it. A null context throws
        // at the !!, and an absent entry returns null.
        val pref = context!!.getSharedPreferences(key, Context.MODE_PRIVATE)
        return pref.getString(key, null)
    }

    /**
     * preference管理されている最新更新日を削除.
     *
     * @param key 検索キー
     * @param context
     */
    fun deleteYmdInf(key: String?, context: Context) {
        val pref = context.getSharedPreferences(key, Context.MODE_PRIVATE)
        // Removes only the entry and leaves the same-named file in place. commit blocks until the
        // change is written.
        pref.edit().remove(key).commit()
    }

    /**
     * アプリを終了させる前の最後にあったクラス名を格納する.
     *
     * @param rootClassName
     * @param context
     */
    fun saveRootClass(rootClassName: String?, context: Context) {
        // Uses one fixed file and key, so each save overwrites the previous class name.
        // getRootClass reads it back and returns null if nothing was ever saved.
        val pref = context.getSharedPreferences("rootClassPreKey", Context.MODE_PRIVATE)
        val editor = pref.edit()
        editor.putString("rootClassPreKey", rootClassName)
        editor.commit()
    }

    /**
     * アプリを終了させる前にあったクラス名を返す.
     *
     * @param context
     */
    fun getRootClass(context: Context): String? {
        val pref = context.getSharedPreferences("rootClassPreKey", Context.MODE_PRIVATE)
        return pref.getString("rootClassPreKey", null)
    }

    /**
     * StringをDelimiterで結合.
     *
     * @param string String配列
     * @param delimiter デリミタ
     * @return 文字列
     */
    fun join(string: Array<String>, delimiter: String?): String {
        // The delimiter follows every item, including the last: ["a","b"] with "," gives "a,b,",
        // and an empty array gives "". A null delimiter appends the text "null" after each item.
        val sb = StringBuilder()
        for (item in string) {
            sb.append(item)
            sb.append(delimiter)
        }
        return sb.toString()
    }

    /**
     * StringListをDelimiterで結合.
     *
     * @param list Stringのリスト
     * @param delimiter デリミタ
     * @return 文字列
     */
    fun join(list: List<String>, delimiter: String?): String {
        // Same trailing-delimiter behaviour as the array overload.
        val sb = StringBuilder()
        for (item in list) {
            sb.append(item)
            sb.append(delimiter)
        }
        return sb.toString()
    }

    /**
     * StringのSetをシングルクォーテーションで囲みカンマで結合.
     *
     * @param set StringのSet
     * @return 文字列
     */
    fun join(set: Set<String>?): String {
        // A null set throws at the !!. The comma goes before every item except the first, so {a,
        // b} gives 'a','b' and an empty set gives "".
        val sb = StringBuilder()
        for (item in set!!) {
            if (sb.isNotEmpty()) {
                sb.append(",")
            }
            // シングルクォーテーションで囲む
            sb.append("'")
            sb.append(item)
            sb.append("'")
        }
        return sb.toString()
    }

    /**
     * Parses a JSON array of member objects into one SearchMemberDaoDto per element, in array
     * order.
     */
    @Throws(JSONException::class)
    fun parseJson(json: String): List<SearchMemberDaoDto> {
        val ret: MutableList<SearchMemberDaoDto> = ArrayList()
        var reJson = json
        val startWith1 = reJson.startsWith("[")
        val startWith2 = reJson.startsWith("{")
        // 先頭がJSONでない場合は先頭2文字を除く
        if (!startWith1 && !startWith2) {
            // Input starting with neither '[' nor '{' loses its first two characters, so a
            // two-character prefix before the array is dropped. If what remains is not a JSON
            // array, JSONArray throws JSONException. Input shorter than two characters throws
            // StringIndexOutOfBoundsException.
            reJson = reJson.substring(2)
        }
        val jsonArray = JSONArray(reJson)
        val size = jsonArray.length()
        for (i in 0 until size) {
            val smdDto = SearchMemberDaoDto()
            val jsonObject = jsonArray.getJSONObject(i)
            // getString throws JSONException when a key is missing, so one incomplete element
            // aborts the whole parse. Number and boolean values come back as their text.
            smdDto.kanjiname = jsonObject.getString("kanji_name")
            smdDto.hiragananame = jsonObject.getString("hiragana_name")
            smdDto.eijiname = jsonObject.getString("eiji_name")
            smdDto.eijidispname = jsonObject.getString("eiji_disp_name")
            ret.add(smdDto)
        }
        return ret
    }

    /**
     * Uses the same prefix handling and failure behaviour as parseJson, filling a
     * SearchMemberSnsDto from five keys per element.
     */
    @Throws(JSONException::class)
    fun parseSnsJson(json: String): List<SearchMemberSnsDto> {
        val ret: MutableList<SearchMemberSnsDto> = ArrayList()
        var reJson = json
        val startWith1 = reJson.startsWith("[")
        val startWith2 = reJson.startsWith("{")
        // 先頭がJSONでない場合は先頭2文字を除く
        if (!startWith1 && !startWith2) {
            reJson = reJson.substring(2)
        }
        val jsonArray = JSONArray(reJson)
        val size = jsonArray.length()
        for (i in 0 until size) {
            val smSnsDto = SearchMemberSnsDto()
            val jsonObject = jsonArray.getJSONObject(i)
            smSnsDto.eijiName = jsonObject.getString("eiji_name")
            smSnsDto.kanjiName = jsonObject.getString("kanji_name")
            smSnsDto.kind = jsonObject.getString("kind")
            smSnsDto.snsId = jsonObject.getString("sns_id")
            smSnsDto.sotsugyosei = jsonObject.getString("sotsugyosei")
            ret.add(smSnsDto)
        }
        return ret
    }

    /**
     * Expects one JSON object that holds both member tables, and returns them together in a
     * ServerData.
     */
    @Throws(JSONException::class)
    fun parseServerDbDataJson(json: String): ServerData {
        val ret = ServerData()
        var reJson = json
        val startWith1 = reJson.startsWith("[")
        val startWith2 = reJson.startsWith("{")
        // 先頭がJSONでない場合は先頭2文字を除く
        if (!startWith1 && !startWith2) {
            reJson = reJson.substring(2)
        }
        // Unlike the two list parsers, this payload must be an object; a top-level array makes
        // JSONObject throw.
        val jsonObject = JSONObject(reJson)

        // Each table is read as text and parsed again into an array, so the field may hold either
        // an array or a string that contains one.
        val mdJson = jsonObject.getString("member_data")
        val msJson = jsonObject.getString("member_sns")
        val mdArray = JSONArray(mdJson)
        val msArray = JSONArray(msJson)

        // 値変換処理
        val md = mutableListOf<MemberDataDto>()
        val ms = mutableListOf<MemberSnsDto>()

        // MemberData変換
        val mdSize = mdArray.length()
        for (i in 0 until mdSize) {
            val mdObj = MemberDataDto()
            // member_id arrives as a string and is converted with toInt, which throws
            // NumberFormatException for non-numeric text and stops the parse.
            val mdItemObj = mdArray.getJSONObject(i)

            // DBへ入れるID
            mdObj.member_id = mdItemObj.getString("member_id").toInt()
            mdObj.kanji_name = mdItemObj.getString("kanji_name")
            mdObj.hiragana_name = mdItemObj.getString("hiragana_name")
            mdObj.eiji_name = mdItemObj.getString("eiji_name")
            mdObj.senbatsu = mdItemObj.getString("senbatsu_member")
            mdObj.fukujin = mdItemObj.getString("fukujin_member")
            mdObj.kenkyusei = mdItemObj.getString("kenkyusei")
            mdObj.sotsugyosei = mdItemObj.getString("sotsugyosei")
            mdObj.eiji_disp_name = mdItemObj.getString("eiji_disp_name")
            mdObj.sotsugyo_year = mdItemObj.getString("sotsugyo_year")

            md.add(mdObj)
        }

        // MemberSns変換
        val msSize = msArray.length()
        for (i in 0 until msSize) {
            val msObj = MemberSnsDto()
            val msItemObj = msArray.getJSONObject(i)
            msObj.kanji_name = msItemObj.getString("kanji_name")
            msObj.kind = msItemObj.getString("kind")
            msObj.sns_id = msItemObj.getString("sns_id")
            ms.add(msObj)
        }
        // Both lists are attached only after both loops finish, so an exception in either loop
        // returns no partly filled ServerData.
        ret.md = md
        ret.ms = ms
        return ret
    }

    /**
     * Both DAOs share one writable database from a single helper. The helper is left open here, so
     * the connection stays usable by the returned DAOs.
     */
    fun initMDMSDB(context: Context?):  ServerDaos {
        val ret = ServerDaos()
        val dbHelper = ServerDBHelper(context, null, dbVersion)
        val sdb = dbHelper.writableDatabase
        val mdsMdd = MemberDataDao(sdb, context)
        val mdsMsd = MemberSnsDao(sdb, context)
        ret.mdDao = mdsMdd // MemberDataDao
        ret.msDao = mdsMsd // MemberSnsDao
        return ret
    }

    /**
     * MemberDataDaoを返す.
     * @param context
     * @return MemberDataDao
     */
    fun initMDDB(context: Context?): MemberDataDao {
        // Each call opens its own helper and writable connection, so calling initMDDB and initMSDB
        // together gives two separate connections.
        val dbHelper = ServerDBHelper(context, null, dbVersion)
        val sdb = dbHelper.writableDatabase
        return MemberDataDao(sdb, context)
    }

    /**
     * MemberSnsDaoを返す.
     * @param context
     * @return MemberSnsDao
     */
    fun initMSDB(context: Context?): MemberSnsDao {
        val dbHelper = ServerDBHelper(context, null, dbVersion)
        val sdb = dbHelper.writableDatabase
        return MemberSnsDao(sdb, context)
    }

    /**
     * Keeps the first 16 characters, the length of the template string, and swaps separators:
     * "0000-00-00T00:00:00" becomes "0000.00.00 00:00". Null input throws at the !!, and input
     * shorter than 16 characters throws StringIndexOutOfBoundsException.
     */
    fun modDate(date: String?): String {
        val aftSubmitDate1 = date!!.substring(0, "0000-00-00T00:00".length)
        // "T" and "-" carry no special meaning in a regex, so both replacements are literal.
        val aftSubmitDate2 = aftSubmitDate1.replace("T".toRegex(), " ")
        return aftSubmitDate2.replace("-".toRegex(), ".")
    }

    /**
     * 区分に応じたTLバナー広告のユニットIDを返す.
     *
     * @param context Context
     * @param division String 区分
     * @return String ユニットID
     */
    fun getTLBannerUnitId(context: Context?, division: String): String {
        // Any division other than blog, instagram or news returns "" as the unit id.
        return if (division == "blog") {
            context!!.getString(R.string.banner_ad_unit_id_blog_tl)
        } else if (division == "instagram") {
            context!!.getString(R.string.banner_ad_unit_id_instagram_tl)
        } else if (division == "news") {
            context!!.getString(R.string.banner_ad_unit_id_news_tl)
        } else {
            ""
        }

    }

    /**
     * adMob を表示する.
     * @param activity Activity
     */
    fun adMobLoad(activity: Activity) {
        // The activity layout must contain a FrameLayout with id ad_container, or addView fails on
        // the missing view.
        val adContainer = activity.findViewById<FrameLayout>(R.id.ad_container)
        val adView = AdView(activity)
        // The unit id is chosen by activity class, and an unlisted class gets "". No logging
        // listener is attached on this path, unlike the fragment variant.
        adView.adUnitId = getUnitIdByClass(activity)
        adContainer.addView(adView)
        loadBanner(activity, adView)
    }

    /**
     * adMob を表示する.
     * @param activity Activity
     */
    fun adMobLoadForFragment(activity: Activity, rootView: View) {
        val adContainer = rootView.findViewById<FrameLayout>(R.id.ad_container)
        val adView = AdView(activity)
        // Fragments always use the team unit id whatever activity hosts them, and the container is
        // looked up in the fragment's root view rather than the activity.
        adView.adUnitId = activity.getString(R.string.ad_id_nogizaka_team)
        setAdmobErrorListener(adView)
        adContainer.addView(adView)
        loadBanner(activity, adView)
    }

    /**
     * AdMobを実行するwith エラー表示.
     * @param adView AdView
     */
    private fun setAdmobErrorListener(adView: AdView) {
        // Every callback only logs under admobTag. None of them retries the load or hides the
        // container.
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                Log.d(admobTag, "setAdmobErrorListener")
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(admobTag, "onAdFailedToLoad: $adError")

            }

            override fun onAdOpened() {
                Log.d(admobTag, "onAdOpened")
            }

            override fun onAdClicked() {
                Log.d(admobTag, "onAdClicked")
            }

            override fun onAdLeftApplication() {
                Log.d(admobTag, "onAdLeftApplication")
            }

            override fun onAdClosed() {
                Log.d(admobTag, "onAdClosed")
            }
        }
    }

    /**
     * クラスから広告IDを引っ張ってくる.
     * @param activity Activity
     * @return String アドID
     */
    private fun getUnitIdByClass(activity: Activity): String {
        // Checks run in order and the first matching type wins. The groups are RssShosai,
        // TeamPage, five settings screens and KensakuList.
        return if (activity is RssShosai) {
            activity.getString(R.string.ad_id_nogizaka_web)
        } else if (activity is TeamPage) {
            activity.getString(R.string.ad_id_nogizaka_team)
        } else if (activity is FavMemberList ||
            activity is SetteiList ||
            activity is FavoriteTeamList ||
            activity is SotsugyoseiSettei ||
            activity is CacheSettei
        ) {
            activity.getString(R.string.ad_id_nogizaka_setting)
        } else if (activity is KensakuList) {
            activity.getString(R.string.ad_id_nogizaka_search)
        } else {
            ""
        }
    }

    /**
     * 広告をload.
     *
     * @param activity
     * @param adView
     */
    fun loadBanner(activity: Activity?, adView: AdView){
        val idArray = ArrayList<String?>()
        idArray.add("B3EEABB8EE11C2BE770B684D95219ECB")
        // Builds the request with the single test device id from the list.
        val adRequest = AdRequest.Builder().addTestDevice(idArray[0]).build()
        // The size is set on the view before loadAd, because an AdView needs a size before its
        // first load.
        adView.adSize = getAdSize(activity)
        adView.loadAd(adRequest)
    }

    /**
     * adMobのサイズを取得.
     * @param activity Activity
     * @return AdSize
     */
    fun getAdSize(activity: Activity?): AdSize {
        // Width in pixels divided by density gives the width in dp: 1080 px at density 3.0 gives
        // 360. A null activity throws at the !!.
        val defaultDisplay = activity!!.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        defaultDisplay.getMetrics(outMetrics)
        val widthPixels = outMetrics.widthPixels.toFloat()
        val density = outMetrics.density
        val adWidth = (widthPixels / density).toInt()
        // Returns an anchored adaptive banner size computed for that width in the current
        // orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
    }

    /**
     * 推しメンテーブルを削除.
     *
     */
    fun deleteOshimenTable(context: Context?) {
        // DB削除処理
        val bodbh = BlogOshimenDBHelper(context, null, 1)
        // Both databases are opened before either delete runs. Blog rows are cleared first, then
        // Instagram rows, and both helpers are closed at the end.
        val sdb = bodbh.writableDatabase
        val bog = BlogOshimenGetDao(sdb)
        val iodbh = InstagramOshimenDBHelper(context, null, 1)
        val sdb2 = iodbh.writableDatabase
        val iog = InstagramOshimenGetDao(sdb2)

        bog.deleteAll()
        iog.deleteAll()
        bodbh.close()
        iodbh.close()
    }

    /**
     * MemberDataDaoからOGLastYearを取得.
     *
     */
    fun getOGLastYear(context: Context?): Int {
        // the helper is closed once the year is read
        return ServerDBHelper(context, null, dbVersion).use { MemberDataDao(it.writableDatabase, context).ogLastYear }
    }

    /**
     * Reports whether the active network uses Wi-Fi, cellular, Ethernet or Bluetooth on API 23 and
     * later. Older versions rely on NetworkInfo.isConnected instead.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // No active network, or no capabilities for it, falls through to the false below.
            val network = cm.activeNetwork
            network?.let {
                val networkCapabilities = cm.getNetworkCapabilities(it)
                networkCapabilities?.let {
                    // let is inline, so this return exits isNetworkAvailable itself, not just the
                    // lambda. A network with none of the four listed transports returns false.
                    return it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                            it.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
                }
            }
            false
        } else {
            // A null NetworkInfo yields false through the elvis operator. Otherwise the return
            // inside let exits the method with isConnected.
            cm.activeNetworkInfo?.let {
                return it.isConnected
            } ?: false
        }
    }
}
