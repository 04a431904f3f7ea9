/*
 * Robolectric tests of the blog timeline, opened as RssMainActivity through TestSupport. Each test
 * starts the test server, marks the network as up and launches the app before it drives the
 * screen. The tests check the tab titles, the row texts, paging, and the star that stores a member
 * key in blogoshimen through BlogOshimenGetDao. They also check the favourites page, which asks
 * only for starred members' blogs, and the empty state with its register dialog. Favourites are
 * read back from the database, not from the views, so the assertions cover what the star actually
 * stored.
 */
package raldalor.nogizakadaizukan2

import android.app.AlertDialog
import android.view.View
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import raldalor.util.BlogOshimenDBHelper
import raldalor.util.BlogOshimenDaoDto
import raldalor.util.BlogOshimenGetDao
import raldalor.util.FavMemberList

@RunWith(RobolectricTestRunner::class)
class BlogTest {
    private val context = TestSupport.context

    @Before
    fun setUp() {
        TestSupport.server()
        TestSupport.network(true)
        TestSupport.launch()
    }

    /**
     * Builds a new DAO on each call, so every read sees the rows the app wrote in between.
     */
    private fun favourites() = BlogOshimenGetDao(BlogOshimenDBHelper(context, null, 1).writableDatabase)

    /**
     * Builds the row view at a position from the adapter and reads the text of one TextView; a
     * missing view fails at the non-null assertion.
     */
    private fun text(list: ListView, position: Int, id: Int) =
        list.adapter.getView(position, null, list).findViewById<TextView>(id)!!.text.toString()

    /**
     * distinct is needed because one blog can have several posts on a page; the ids keep the order
     * in which they are first seen.
     */
    private fun blogIds(rows: List<Any>) = rows.filterIsInstance<RssData>().map { it.snsId }.distinct()

    @Test
    fun timelineShowsNamesCutTitlesDatesAndStarsStoreTheMemberKey() {
        val screen = TestSupport.timeline(R.string.blog_list)
        assertEquals(listOf(R.string.fav_member, R.string.time_line).map { context.getString(it) }, TestSupport.tabs(screen))
        val list = TestSupport.page(screen, 1)
        val rows = TestSupport.rows(list)
        // Index 6 is the only row that is not an RssData: six posts, then that inserted row, then
        // more posts.
        assertEquals(listOf(6), rows.indices.filter { rows[it] !is RssData })
        assertEquals(listOf("桜井楓", "青山澪", "運営スタッフ", "高瀬ひなた", "森本結衣", "水野さや"), (0..5).map { text(list, it, R.id.site_title) })
        assertEquals("4期生", text(list, 7, R.id.site_title))
        assertEquals("2026.12.15 23:10", text(list, 0, R.id.date))
        val long = (rows[3] as RssData).title
        // A title longer than 50 characters is shown as its first 50 characters followed by "...".
        assertEquals(long.substring(0, 50) + "...", text(list, 3, R.id.title))
        assertEquals("雪が降りましたね", text(list, 1, R.id.title))
        // Scrolling to the end loads the next page and brings the post count to 20.
        assertEquals(20, TestSupport.scrollToEnd(list).filterIsInstance<RssData>().size)

        TestSupport.touch(list.adapter.getView(0, null, list).findViewById(R.id.star)!!)
        TestSupport.touch(list.adapter.getView(2, null, list).findViewById(R.id.star)!!)
        // Stars on rows 0 and 2 store member keys, in the order they were touched; the key form
        // differs from the blog ids checked below.
        assertEquals(listOf("sakurai.kaede", "staff"), favourites().findAll().map { it.name })

        shadowOf(list).performItemClick(0)
        // Tapping a row starts an intent whose data is the post's link.
        assertEquals((rows[0] as RssData).link, shadowOf(screen).nextStartedActivity.dataString)

        // the favourites' page asks for those blogs only
        val favourite = TestSupport.page(TestSupport.timeline(R.string.blog_list), 0)
        // The stored keys are turned into blog ids before the request, so the page holds posts of
        // exactly the two starred blogs.
        assertEquals(listOf("kaede.sakurai", "staff"), blogIds(TestSupport.rows(favourite, 8)))
    }

    @Test
    fun favouriteWithoutABlogIsSkipped() {
        // A favourite with no blog drops out, and only the other member's blog is asked for.
        favourites().insert(BlogOshimenDaoDto("okamoto.manatsu"))
        favourites().insert(BlogOshimenDaoDto("aoyama.mio"))
        val favourite = TestSupport.page(TestSupport.timeline(R.string.blog_list), 0)
        assertEquals(listOf("mio.aoyama"), blogIds(TestSupport.rows(favourite, 4)))
    }

    @Test
    fun failedLoadsStopTheSpinnerAndAreAskedForAgain() = TestSupport.failedLoads(R.string.blog_list, 1)

    @Test
    fun noFavouritesShowsTheMessageAndTheRegisterDialog() {
        favourites().insert(BlogOshimenDaoDto("okamoto.manatsu")) // has no blog
        val screen = TestSupport.timeline(R.string.blog_list)
        val list = TestSupport.page(screen, 0)
        // The only stored favourite has no blog, so the page counts as having no favourites.
        assertEquals(context.getString(R.string.no_blog), TestSupport.emptyMessage(list))
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        // The negative button opens FavMemberList; the positive one turns the dialog off.
        TestSupport.press(AlertDialog.BUTTON_NEGATIVE) // Yes: register favourites
        assertEquals(FavMemberList::class.java.name, shadowOf(context as android.app.Application).nextStartedActivity.component!!.className)

        // Clears the shadow's last dialog, so the checks below see only dialogs shown after this
        // point.
        ShadowAlertDialog.reset()
        TestSupport.page(TestSupport.timeline(R.string.blog_list), 0)
        TestSupport.press(AlertDialog.BUTTON_POSITIVE) // don't show again
        ShadowAlertDialog.reset()
        TestSupport.page(TestSupport.timeline(R.string.blog_list), 0)
        // After the positive button, a newly opened page shows no dialog, so the choice outlives
        // the screen.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
    }
}
