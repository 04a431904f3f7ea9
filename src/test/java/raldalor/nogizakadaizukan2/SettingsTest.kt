/*
 * Covers the settings menu, the cache and graduate checkboxes kept in SharedPreferences, and the
 * favourite team and member screens backed by the blog and Instagram favourite tables. Each test
 * first runs Top through TestSupport.launch, so the member tables are synced and the icons
 * downloaded before any settings screen opens. After each tap the favourite tables are read back
 * through their DAOs. Screens are built anew to check that what was stored is shown again.
 */
package raldalor.nogizakadaizukan2

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ListView
import android.widget.TableLayout
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import raldalor.util.BlogOshimenDBHelper
import raldalor.util.BlogOshimenDaoDto
import raldalor.util.BlogOshimenGetDao
import raldalor.util.CacheSettei
import raldalor.util.FavMemberList
import raldalor.util.FavoriteTeamList
import raldalor.util.InstagramOshimenDBHelper
import raldalor.util.InstagramOshimenDaoDto
import raldalor.util.InstagramOshimenGetDao
import raldalor.util.SetteiList
import raldalor.util.SotsugyoseiSettei

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val context = TestSupport.context

    @Before
    fun setUp() {
        TestSupport.server()
        TestSupport.network(true)
        // Top's start fills the member tables and downloads the icons that the member rows show
        // below.
        TestSupport.launch()
    }

    /**
     * Each call opens a fresh helper on its favourite table and returns every stored name in the
     * order findAll gives.
     */
    private fun blogs() = BlogOshimenGetDao(BlogOshimenDBHelper(context, null, 1).writableDatabase).findAll().map { it.name }
    private fun instagrams() = InstagramOshimenGetDao(InstagramOshimenDBHelper(context, null, 1).writableDatabase).findAll().map { it.name }
    /**
     * Each setting lives in a preference file named after its key. The default comes back when the
     * key was never written.
     */
    private fun setting(name: String, default: Boolean) = context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(name, default)

    @Test
    fun settingsRowsOpenTheirScreens() {
        val screen = Robolectric.buildActivity(SetteiList::class.java).setup().get()
        val list = screen.findViewById<ListView>(R.id.setteilist)!!
        // The three rows are clicked in order, and each must start its own screen.
        // nextStartedActivity consumes each intent, so each click is checked on its own.
        assertEquals(3, list.adapter.count)
        for ((i, target) in listOf(CacheSettei::class.java, FavoriteTeamList::class.java, SotsugyoseiSettei::class.java).withIndex()) {
            shadowOf(list).performItemClick(i)
            assertEquals(target.name, shadowOf(screen).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun checkboxesAreSavedAndShownAgainWithThePurgeDay() {
        val cache = Robolectric.buildActivity(CacheSettei::class.java).setup().get()
        val boxes = listOf(R.id.cache_checkbox, R.id.imgae_cache_checkbox, R.id.imgae_month_cache_checkbox).map { cache.findViewById<CheckBox>(it)!! }
        // Defaults: the two cache boxes are off and the monthly image purge is on.
        assertEquals(listOf(false, false, true), boxes.map { it.isChecked })
        boxes.forEach { it.performClick() }
        // Each default passed here is the box's old state, so a key that was never written would
        // fail: cacheCheckbox, for example, would read false, not true.
        assertEquals(listOf(true, true, false),
            listOf("cacheCheckbox" to false, "imageCacheCheckbox" to false, "imageMonthDelCheckbox" to true).map { setting(it.first, it.second) })
        // A new instance reads the stored values back into its boxes.
        val again = Robolectric.buildActivity(CacheSettei::class.java).setup().get()
        val month = again.findViewById<CheckBox>(R.id.imgae_month_cache_checkbox)!!
        assertEquals(listOf(true, true, false), listOf(R.id.cache_checkbox, R.id.imgae_cache_checkbox, R.id.imgae_month_cache_checkbox)
            .map { again.findViewById<CheckBox>(it)!!.isChecked })
        val today = SimpleDateFormat("yyyy/MM/dd").format(Date()) // Top's monthly purge stored today
        // The monthly purge box's label ends with the last purge date, set between the string
        // resources around it.
        assertTrue(month.text.toString().endsWith(context.getString(R.string.zenkai_sakujobi) + context.getString(R.string.colon) + today + context.getString(R.string.kakko_ato)))

        val graduates = Robolectric.buildActivity(SotsugyoseiSettei::class.java).setup().get()
        val box = graduates.findViewById<CheckBox>(R.id.instagram_sotsugyosei_checkbox)!!
        // The graduates' Instagram box starts checked. One click stores false, and a new screen
        // then shows it unchecked.
        assertTrue(box.isChecked)
        box.performClick()
        assertFalse(setting("instagram_sotsugyosei_checkbox", true))
        assertFalse(Robolectric.buildActivity(SotsugyoseiSettei::class.java).setup().get()
            .findViewById<CheckBox>(R.id.instagram_sotsugyosei_checkbox)!!.isChecked)
    }

    /**
     * Opens the member screen for a team and maps each table row by its tag, the member id. A row
     * whose tag isn't a String fails the cast.
     */
    private fun members(team: String): Map<String, View> {
        val screen = Robolectric.buildActivity(FavMemberList::class.java, Intent(context, FavMemberList::class.java).putExtra("team", team)).setup().get()
        val table = screen.findViewById<TableLayout>(R.id.tablelayout)!!
        return (0 until table.childCount).map { table.getChildAt(it) }.associateBy { it.tag as String }
    }

    private fun star(row: View) = row.findViewById<ImageView>(R.id.star)!!
    /**
     * The star counts as on only when its drawable was made from R.drawable.star.
     */
    private fun on(row: View) = shadowOf(star(row).drawable).createdFromResId == R.drawable.star

    @Test
    fun teamsOpenTheirMembersAndDeleteAllClearsBothTables() {
        val screen = Robolectric.buildActivity(FavoriteTeamList::class.java).setup().get()
        val list = screen.findViewById<ListView>(R.id.favorite_team_list)!!
        val teams = context.resources.getStringArray(R.array.fav_team_array).toList()
        // The list is the team array with a delete-all row added last.
        assertEquals(teams + context.getString(R.string.oshimen_all_delete), (0 until list.adapter.count).map { list.adapter.getItem(it) })
        shadowOf(list).performItemClick(1)
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(FavMemberList::class.java.name, opened.component!!.className)
        // The clicked team's name goes to the member screen as the team extra.
        assertEquals(teams[1], opened.getStringExtra("team"))

        // One row is put in each favourite table so the deletion below has something to clear.
        BlogOshimenGetDao(BlogOshimenDBHelper(context, null, 1).writableDatabase).insert(BlogOshimenDaoDto("sakurai.kaede"))
        InstagramOshimenGetDao(InstagramOshimenDBHelper(context, null, 1).writableDatabase).insert(InstagramOshimenDaoDto("akane_imai"))
        shadowOf(list).performItemClick(2)
        TestSupport.press(AlertDialog.BUTTON_POSITIVE) // No
        // The positive button answers No, so the blog row is still there.
        assertEquals(1, blogs().size)
        shadowOf(list).performItemClick(2)
        TestSupport.press(AlertDialog.BUTTON_NEGATIVE) // Yes
        assertEquals(emptyList<String>(), blogs())
        // Confirming clears both tables, not only the blog one.
        assertEquals(emptyList<String>(), instagrams())
    }

    @Test
    fun memberRowsShowIconNameAndStarAndToggleBothFavourites() {
        val current = members(context.resources.getStringArray(R.array.fav_team_array)[0])
        assertEquals(setOf("sakurai.kaede", "aoyama.mio", "takase.hinata", "morimoto.yui", "mizuno.saya", "okamoto.manatsu"), current.keys)
        val kaede = current.getValue("sakurai.kaede")
        assertEquals("桜井楓", kaede.findViewById<TextView>(R.id.name)!!.text.toString())
        // 48 is the width of the icon downloaded at launch, so the row shows that file.
        assertEquals(48, (kaede.findViewById<ImageView>(R.id.image)!!.drawable as BitmapDrawable).bitmap.width) // the downloaded icon
        // This member's star is hidden, so no favourite can be set from its row.
        assertEquals(View.INVISIBLE, star(current.getValue("okamoto.manatsu")).visibility)
        assertFalse(on(kaede))
        // One touch stores the member id in the blog table and the Instagram account id in the
        // Instagram table.
        TestSupport.touch(star(kaede))
        assertTrue(on(kaede))
        assertEquals(listOf("sakurai.kaede"), blogs())
        assertEquals(listOf("kaede.sakurai.official"), instagrams())
        // A freshly built screen reads the star's state back from the tables.
        assertTrue(on(members(context.resources.getStringArray(R.array.fav_team_array)[0]).getValue("sakurai.kaede")))
        TestSupport.touch(star(kaede))
        assertFalse(on(kaede))
        assertEquals(emptyList<String>(), blogs() + instagrams())

        // a graduate: the Instagram id alone; a blog that is an old address counts as none
        val graduates = members(context.resources.getStringArray(R.array.fav_team_array)[1])
        assertEquals(setOf("fujita.rin", "ogawa.shiori", "noguchi.yui", "imai.akane"), graduates.keys)
        assertEquals(View.INVISIBLE, star(graduates.getValue("ogawa.shiori")).visibility)
        // The graduate's star stores only an Instagram id, and the blog table stays empty.
        TestSupport.touch(star(graduates.getValue("fujita.rin")))
        assertTrue(on(graduates.getValue("fujita.rin")))
        assertEquals(emptyList<String>(), blogs())
        assertEquals(listOf("rin_fujita"), instagrams())
    }

    @Test
    fun favouriteLookupsCloseTheirCursors() {
        val cursors = mutableListOf<Cursor>()
        // Every cursor the helper's database opens passes through this factory and is recorded, so
        // the test can check that each was closed.
        val factory = SQLiteDatabase.CursorFactory { _, driver, table, query -> SQLiteCursor(driver, table, query).also { cursors += it } }
        val favourites = BlogOshimenGetDao(BlogOshimenDBHelper(context, factory, 1).writableDatabase)
        favourites.insert(BlogOshimenDaoDto("sakurai.kaede"))
        assertEquals("sakurai.kaede", favourites.findByName("sakurai.kaede")!!.name)
        assertNull(favourites.findByName("aoyama.mio"))
        // The lookup that finds a row and the one that finds none must both close their cursor.
        assertEquals(listOf(true, true), cursors.map { it.isClosed })
    }
}
