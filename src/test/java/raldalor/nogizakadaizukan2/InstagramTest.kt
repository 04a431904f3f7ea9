/*
 * Robolectric tests of the Instagram timeline, run against the test server with the network up and
 * the app launched. They check the tabs, the row texts and paging to 20 posts. They check that the
 * graduates' checkbox in SotsugyoseiSettei decides whether graduates' posts show. They also check
 * that a star is shared both ways, through instagramoshimen, between the timeline rows and
 * FavMemberList.
 */
package raldalor.nogizakadaizukan2

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import raldalor.util.FavMemberList
import raldalor.util.InstagramOshimenDBHelper
import raldalor.util.InstagramOshimenGetDao
import raldalor.util.SotsugyoseiSettei

@RunWith(RobolectricTestRunner::class)
class InstagramTest {
    private val context = TestSupport.context
    /**
     * Instagram ids of the posts that the test data counts as graduates'; the filter checks look
     * for any of them.
     */
    private val graduates = setOf("rin_fujita", "yui.noguchi", "akane_imai")

    @Before
    fun setUp() {
        TestSupport.server()
        TestSupport.network(true)
        TestSupport.launch()
    }

    /**
     * No distinct here, so the size of the result counts posts.
     */
    private fun ids(rows: List<Any>) = rows.filterIsInstance<RssData>().map { it.snsId }

    @Test
    fun timelineKeepsOrLeavesOutGraduatesAsTheSettingSays() {
        val screen = TestSupport.timeline(R.string.instagram_list)
        assertEquals(listOf(R.string.fav_member, R.string.time_line).map { context.getString(it) }, TestSupport.tabs(screen))
        val list = TestSupport.page(screen, 1)
        val rows = TestSupport.rows(list, 11)
        // With the default setting, at least one graduate's post is in the timeline.
        assertTrue(ids(rows).any { it in graduates })
        val row = list.adapter.getView(0, null, list)
        assertEquals("桜井楓", row.findViewById<TextView>(R.id.name_title)!!.text.toString())
        assertEquals("ジャケット撮影のオフショット", row.findViewById<TextView>(R.id.title)!!.text.toString())
        assertEquals("2026.12.15 22:00", row.findViewById<TextView>(R.id.date)!!.text.toString())
        assertEquals(20, ids(TestSupport.scrollToEnd(list)).size)
        shadowOf(list).performItemClick(0)
        assertEquals((rows[0] as RssData).link, shadowOf(screen).nextStartedActivity.dataString)

        // graduates' posts turned off in SotsugyoseiSettei
        val setting = Robolectric.buildActivity(SotsugyoseiSettei::class.java).setup().get()
        val box = setting.findViewById<CheckBox>(R.id.instagram_sotsugyosei_checkbox)!!
        assertTrue(box.isChecked)
        // The box starts checked, and clicking it turns graduates' posts off; a newly opened
        // timeline then holds none of them.
        box.performClick()
        val without = ids(TestSupport.rows(TestSupport.page(TestSupport.timeline(R.string.instagram_list), 1), 11))
        assertTrue(without.none { it in graduates })
    }

    @Test
    fun starOnAPostFiltersTheFavouritesAndShowsInTheMemberSettings() {
        val list = TestSupport.page(TestSupport.timeline(R.string.instagram_list), 1)
        val rows = TestSupport.rows(list)
        // Finds the first post with this id among the posts, then maps it back to its row index,
        // because non-post rows shift the positions.
        val akane = ids(rows).indexOf("akane_imai").let { i -> rows.indexOf(rows.filterIsInstance<RssData>()[i]) }
        TestSupport.touch(list.adapter.getView(akane, null, list).findViewById(R.id.star)!!)
        // The star stores the Instagram id, not the member key.
        assertEquals(listOf("akane_imai"), InstagramOshimenGetDao(InstagramOshimenDBHelper(context, null, 1).writableDatabase).findAll().map { it.name })

        val favourites = ids(TestSupport.rows(TestSupport.page(TestSupport.timeline(R.string.instagram_list), 0), 5))
        // toSet because the favourites page can hold several posts with the one starred id.
        assertEquals(setOf("akane_imai"), favourites.toSet())

        val team = context.resources.getStringArray(R.array.fav_team_array)[1]
        // FavMemberList is opened for the second team of fav_team_array; its table rows are tagged
        // with member keys, which the map below uses.
        val members = Robolectric.buildActivity(FavMemberList::class.java, Intent(context, FavMemberList::class.java).putExtra("team", team)).setup().get()
        val table = members.findViewById<TableLayout>(R.id.tablelayout)!!
        val rowsByMember = (0 until table.childCount).map { table.getChildAt(it) }.associateBy { it.tag }
        // The row of the member whose Instagram id was starred shows the star drawable, so the
        // settings screen maps the id to its member key.
        assertEquals(R.drawable.star, shadowOf(rowsByMember.getValue("imai.akane").findViewById<ImageView>(R.id.star)!!.drawable).createdFromResId)

        // and a star set in FavMemberList shows on the member's posts
        TestSupport.touch(rowsByMember.getValue("fujita.rin").findViewById(R.id.star)!!)
        val rin = ids(rows).indexOf("rin_fujita").let { i -> rows.indexOf(rows.filterIsInstance<RssData>()[i]) }
        // A star set in FavMemberList shows on that member's post in the timeline already on
        // screen, as seen in a newly built row view.
        assertEquals(R.drawable.star, shadowOf(list.adapter.getView(rin, null, list).findViewById<ImageView>(R.id.star)!!.drawable).createdFromResId)
    }

    @Test
    fun failedLoadsStopTheSpinnerAndAreAskedForAgain() = TestSupport.failedLoads(R.string.instagram_list, 1)

    @Test
    fun noFavouritesShowsTheMessageAndTheRegisterDialog() {
        val list = TestSupport.page(TestSupport.timeline(R.string.instagram_list), 0)
        assertEquals(context.getString(R.string.no_instagram), TestSupport.emptyMessage(list))
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        // No rows at all: the adapter is either missing or empty.
        assertFalse(list.adapter != null && list.adapter.count > 0)
    }
}
