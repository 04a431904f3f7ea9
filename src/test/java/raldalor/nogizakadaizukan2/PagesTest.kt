package raldalor.nogizakadaizukan2

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import androidx.viewpager.widget.ViewPager
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import raldalor.resourse.Const
import raldalor.util.Utility

@RunWith(RobolectricTestRunner::class)
class PagesTest {
    private val context = TestSupport.context
    /**
     * A detail link that carries a member key as its query.
     */
    private val link = "nogizakadaizukan2://detail?member=aoyama.mio"

    @Before
    fun setUp() {
        TestSupport.server()
        TestSupport.network(true)
    }

    private fun clientOf(web: WebView) = shadowOf(web).webViewClient

    @Test
    fun teamPageLoadsTheDownloadedPageAndItsLinksOpenTheDetail() {
        TestSupport.launch()
        val intent = Intent(context, TeamPage::class.java).putExtra("team", context.getString(R.string.member_list))
        val page = Robolectric.buildActivity(TeamPage::class.java, intent).setup().get()
        val web = page.findViewById<WebView>(R.id.webView_photo)!!
        // Path of the downloaded team page under the app's files directory; following the link
        // must leave this page loaded.
        val address = "file:///data/data/raldalor.nogizakadaizukan2/files/download/" + context.getString(R.string.team_page_file)
        assertEquals(address, shadowOf(web).lastLoadedUrl)

        // Returning true stops the WebView from loading the link itself.
        assertTrue(clientOf(web).shouldOverrideUrlLoading(web, link))
        val detail = shadowOf(page).nextStartedActivity
        assertEquals(MemberDetailActionBar::class.java.name, detail.component!!.className)
        assertEquals("aoyama.mio", detail.getStringExtra("member"))
        assertEquals(address, shadowOf(web).lastLoadedUrl)

        TestSupport.network(false)
        // Offline the call still returns true, so the WebView does not try the link either.
        assertTrue(clientOf(web).shouldOverrideUrlLoading(web, link))
        assertEquals(context.getString(R.string.network_error), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(page).nextStartedActivity)

        // the detail's RESULT_OK closes the page back to the menu
        shadowOf(page).receiveResult(detail, Activity.RESULT_OK, Intent())
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }

    /**
     * Opens TeamPageTabMain for the graduates' team and returns it with its tab titles.
     */
    private fun graduates(): Pair<TeamPageTabMain, List<String>> {
        val intent = Intent(context, TeamPageTabMain::class.java).putExtra("team", context.getString(R.string.sotsugyosei_member))
        val screen = Robolectric.buildActivity(TeamPageTabMain::class.java, intent).setup().get()
        return screen to TestSupport.tabs(screen)
    }

    @Test
    fun graduatesShowATabAYearEachWithItsPageAndLinks() {
        TestSupport.launch()
        val (screen, titles) = graduates()
        // Eleven tabs, newest year first, each titled with the year followed by "年".
        assertEquals((2022 downTo 2012).map { "${it}年" }, titles)
        val pager = screen.findViewById<ViewPager>(R.id.viewPager)!!
        for ((i, year) in (2022 downTo 2012).withIndex()) {
            pager.currentItem = i
            // A condition that is always true only gives the pager a turn to create the tab's
            // fragment before it is looked up.
            TestSupport.waitFor("tab $year") { true }
            val fragment = screen.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:$i")!!
            val web = fragment.view!!.findViewById<WebView>(R.id.webView_photo)!!
            // Each tab loads the URL head from Const followed by its year and ".html".
            assertEquals(Const.URL_CONST.SOTSUGYOSEI_PAGE_URL_HEAD.str + "$year.html", shadowOf(web).lastLoadedUrl)
        }

        pager.currentItem = 0
        TestSupport.waitFor("the first tab") { true }
        val web = screen.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:0")!!
            .view!!.findViewById<WebView>(R.id.webView_photo)!!
        assertTrue(clientOf(web).shouldOverrideUrlLoading(web, link))
        // A link in a tab starts the detail for a result, so its RESULT_OK reaches TeamPageTabMain
        // and finishes it.
        val detail = shadowOf(screen).nextStartedActivityForResult
        assertEquals("aoyama.mio", detail.intent.getStringExtra("member"))
        shadowOf(screen).receiveResult(detail.intent, Activity.RESULT_OK, Intent())
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun withoutGraduatesTheYearsRunFromHalfAYearAgo() {
        // With the member tables empty, the tabs run from the year of six months ago down to the
        // oldest year; a run in March starts at the year before.
        Utility.initMDDB(context) // creates the empty member tables
        val halfYearAgo = Calendar.getInstance().apply { add(Calendar.MONTH, -6) }.get(Calendar.YEAR)
        assertEquals((halfYearAgo downTo 2012).map { "${it}年" }, graduates().second)
    }
}
