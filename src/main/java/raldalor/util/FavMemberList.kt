/*
 * Shows one row per member of a team, each with an icon read from app storage, the kanji name and
 * a star that toggles the member's keys in the blog and Instagram oshimen tables. onCreate calls
 * init, which sets the layout and action bar title from the "team" extra, then createTeamMemList
 * opens the DAOs through initDB, fetches members with findAllJoinMS and builds each row in
 * createTable. The DAO fields are filled by initDB and read later by the chk methods and the star
 * listeners, so initDB must run before any row is built. A star shows as on only when both table
 * checks pass, and a missing key counts as a pass.
 */
package raldalor.util

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import raldalor.nogizakadaizukan2.R
import raldalor.resourse.Const
import java.io.File
import java.io.FileInputStream
import java.io.IOException

class FavMemberList : AppCompatActivity() {

    /**
     * The activity itself, kept as an Activity-typed reference.
     */
    private val mActivity: Activity = this
    /**
     * These DAO fields start null and are set only by initDB; the later !! uses depend on that
     * call having run.
     */
    private var iconDao: ImageGetDao? = null
    private var blogOshimenGetDao: BlogOshimenGetDao? = null
    private var instagramOshimenGetDao: InstagramOshimenGetDao? = null
    private var progressbar: FrameLayout? = null

    /*********************************************************
     * 画面生成時の処理
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.init()
    }

    /*********************************************************
     * 画面初期化処理
     */
    private fun init() {
        setContentView(R.layout.settei_member_list)

        progressbar = findViewById<FrameLayout>(R.id.progress_bar)

        // Null when the launching intent carries no "team" extra.
        val teamMei = intent.getStringExtra("team")
        // 選択したチーム名をアクションバーの値として設定する。
        // When Utility.isNull reports no team, the title says all members, but the same value is
        // still passed to findAllJoinMS.
        if (Utility.isNull(teamMei)) {
            supportActionBar!!.title = getString(R.string.favorite_settei) + ":全メンバー"
        } else {
            supportActionBar!!.title = getString(R.string.favorite_settei) + ":" + teamMei
        }

        Utility.adMobLoad(this)

        this.createTeamMemList(teamMei)
    }

    /**
     * チーム名からメンバーリストを取得し、メンバーの情報を画面に設定します。
     * 
     * @param teamMei チーム名
     */
    private fun createTeamMemList(teamMei: String?) {
        // DBからメンバーリストを取得する
        initDB()

        val dao = Utility.initMDDB(applicationContext)

        // Throws if findAllJoinMS returns null; an empty list simply builds no rows.
        val lstM = dao!!.findAllJoinMS(teamMei)
        // The counter becomes each row's view id, starting at 0 for the first member.
        var i = 0;
        for (dto in lstM!!) {
            createTable(dto, i)
            i++
        }
    }

    /**
     * 画像DB・推しメンDBの初期化を行う。
     */
    private fun initDB() {
        // Version 1 is passed; ImageDBHelper drops and recreates member_image only when the
        // version given differs from the stored one.
        val helper = ImageDBHelper(applicationContext, null, 1)
        val db = helper.readableDatabase
        iconDao = ImageGetDao(db)

        val blogOshimenHelper = BlogOshimenDBHelper(applicationContext, null, 1)
        // The oshimen databases are opened writable because the star listeners insert and delete
        // rows.
        val blogOshimenDB = blogOshimenHelper.writableDatabase
        blogOshimenGetDao = BlogOshimenGetDao(blogOshimenDB)

        val instagramOshimenHelper = InstagramOshimenDBHelper(applicationContext, null, 1)
        val instagramOshimenDB = instagramOshimenHelper.writableDatabase
        instagramOshimenGetDao = InstagramOshimenGetDao(instagramOshimenDB)
    }

    /**
     * チーム のメンバーリストを基に表を生成します。
     */
    private fun createTable(dto: MemberDataDto?, i: Int) {
        val eiji = dto!!.eiji_name
        val kanji = dto.kanji_name
        val instagramId = dto.instagramId
        // True only when the field is exactly "1"; any other value, including null, means false.
        val sotsugyosei = dto.sotsugyosei == "1"

        // tableレイアウトへの追加・設定。アイコンの設定
        val tableLayout = findViewById<TableLayout>(R.id.tablelayout)
        // メンバー一行分のレイアウト取得
        val tableRow = layoutInflater.inflate(R.layout.settei_member_row, null) as TableRow
        // The row is attached before its id is set, so the findViewById(tableRow.id) lookups below
        // can find it through the content view.
        tableLayout.addView(tableRow)

        tableRow.id = i
        tableRow.tag = eiji
        val img = findViewById<View>(tableRow.id).findViewById<ImageView>(biz.soushu.sharemenu_bar.R.id.image)
        val dDir = applicationContext.filesDir
        // For eiji "abc" the path is filesDir + "/download/icon_image/abc" followed by the
        // URL_KAKUCHOSHI string.
        val strUrl = dDir.path + "/download/icon_image/" + eiji + Const.URL_CONST.URL_KAKUCHOSHI.str
        val picFile = File(strUrl)
        try {
            // A missing file throws FileNotFoundException, an IOException, which is caught and
            // leaves the inflated image in place; use closes the stream on every path.
            FileInputStream(picFile).use { stream -> img.setImageBitmap(BitmapFactory.decodeStream(stream)) }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // ユーザ名の設定
        findViewById<View>(tableRow.id).findViewById<TextView>(R.id.name).text = kanji

        // お気に入りボタンの初期設定とイベントの登録
        val star = findViewById<View>(tableRow.id).findViewById<ImageView>(R.id.star)

        // Blog情報を持つ場合にはお気に入りの状態確認
        var flgBlogOshimen = true
        // flgBlog marks whether the member has a blog key; a blogId starting with "http" is
        // treated the same as having none.
        var flgBlog = 0
        if (!Utility.isNull(dto.blogId) && !dto.blogId!!.startsWith("http")) {
            flgBlogOshimen = chkBlogOshimen(eiji)
            flgBlog = 1
        }

        // Instagram情報を持つ場合
        var flgInstagramOshimen = true
        var flgInstagram = 0
        // Unlike the blog case, any Instagram id that Utility.isNull does not reject counts.
        if (!Utility.isNull(dto.instagramId)) {
            flgInstagramOshimen = chkInstagramOshimen(instagramId)
            flgInstagram = 1
        }

        // Blog、Instagramのどちらも情報がない場合は星を表示しない。
        if (flgBlog == 0 && flgInstagram == 0) {
            // INVISIBLE keeps the star's space in the row, and the touch listener below is still
            // attached.
            star.visibility = View.INVISIBLE
        }

        // Blog、Instagramのお気に入りチェック結果で、どちらかが登録されていない場合は、お気に入り解除の星画像を設定する。
        val flgOshimen = flgBlogOshimen && flgInstagramOshimen
        val resource: Drawable = if (flgOshimen) {
            applicationContext.resources.getDrawable(R.drawable.star)
        } else {
            applicationContext.resources.getDrawable(R.drawable.star_off)
        }
        star.setImageDrawable(resource)

        // For members with sotsugyosei set, the listener uses an empty string as the blog key
        // instead of eiji.
        val blogKey = if (sotsugyosei) "" else eiji!!

        star.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // v is the star view itself, and findViewById on a view matches that view's own
                // id, so this is the same ImageView.
                val star = v.findViewById<ImageView>(R.id.star)
                // Only ACTION_DOWN changes anything; other touch events are consumed without
                // effect.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // Blog、Instagramのお気に入りチェック結果で、どちらも登録されている場合は、お気に入り解除。
                    val flg = chkBlogOshimen(blogKey) && chkInstagramOshimen(instagramId)
                    if (flg) {
                        Toast.makeText(applicationContext, getString(R.string.oshimen_kaijo), Toast.LENGTH_LONG).show()
                        // Unregistering removes both keys and registering below inserts both, so a
                        // half-registered member is completed by the next press.
                        oshimenDeleteAll(blogKey, instagramId)
                        star.setImageResource(R.drawable.star_off)
                    } else {
                        // それ以外はお気に入り登録
                        Toast.makeText(applicationContext, getString(R.string.oshimen_toroku), Toast.LENGTH_LONG).show()
                        oshimenInsertAll(blogKey, instagramId)
                        star.setImageResource(R.drawable.star)
                    }
                }
                // Returning true consumes every touch event on the star.
                return true
            }

            /**
             * おしめんテーブルから該当するキーを削除します。
             */
            private fun oshimenDeleteAll(blogKeyId: String?, instagramId: String?) {
                // Each key is skipped when Utility.isNull reports it empty, so a member without
                // that kind of id touches only the other table.
                if (!Utility.isNull(blogKeyId)) blogOshimenGetDao!!.delete(blogKeyId!!)
                if (!Utility.isNull(instagramId)) instagramOshimenGetDao!!.delete(instagramId!!)
            }


            /**
             * おしめんテーブルに該当するキーを登録します。
             */
            private fun oshimenInsertAll(blogKeyId: String?, instagramId: String?) {
                // Insert mirrors the delete above: each table receives its key only when
                // Utility.isNull does not reject it.
                if (!Utility.isNull(blogKeyId)) blogOshimenGetDao!!.insert(BlogOshimenDaoDto(blogKeyId!!))
                if (!Utility.isNull(instagramId)) instagramOshimenGetDao!!.insert(InstagramOshimenDaoDto(instagramId!!))
            }
        })
    }

    /******************************************************************************
     * BlogOshimenテーブルにキーに対するレコードがあればtrueを返す。ない場合はfalseを返す。
     * キーが空の場合はtrueを返す。
     */
    private fun chkBlogOshimen(nameObj: String?): Boolean {
        // An empty key returns true so that a missing id never keeps the star off on its own.
        return if (Utility.isNull(nameObj)) {
            true
        } else !Utility.isNull(blogOshimenGetDao!!.findByName(nameObj))
    }

    /******************************************************************************
     * InstagramOshimenテーブルにキーに対するレコードがあればtrueを返す。ない場合はfalseを返す。
     * キーが空の場合はtrueを返す。
     */
    private fun chkInstagramOshimen(nameObj: String?): Boolean {
        return if (Utility.isNull(nameObj)) {
            true
        } else !Utility.isNull(instagramOshimenGetDao!!.findByName(nameObj))
    }

}
