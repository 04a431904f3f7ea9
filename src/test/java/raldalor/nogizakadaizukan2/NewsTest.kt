/*
 * Tests of the news screen and of RssShosai, the in-app viewer its items open. The first tab pages
 * through RssNewsList with banner rows among the items; the second lists items starred into
 * RssNewsDao. Paging, pull to refresh, the star, the favourites order and failing loads are
 * checked against the test server with the network up. The viewer's progress bar, back key, share
 * chooser and cache clearing on pause are checked too. Fragments are looked up by the tags
 * FragmentPagerAdapter gives them: "android:switcher:" plus the pager id and the position.
 */
package raldalor.nogizakadaizukan2

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import biz.soushu.sharemenu_bar.ShareMenuActivity
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowToast
import raldalor.util.CreateMenu
import raldalor.util.RssNewsDBHelper
import raldalor.util.RssNewsDao
import raldalor.util.Utility

@RunWith(RobolectricTestRunner::class)
class NewsTest {
    private val context = TestSupport.context

    @Before
    fun setUp() {
        TestSupport.server()
        TestSupport.network(true)
    }

    /**
     * Titles of the stored favourites, read fresh on each call.
     */
    private fun favourites() = RssNewsDao(RssNewsDBHelper(context, null, 1).writableDatabase).findAll().map { it.title }

    private fun titles(rows: List<Any>) = rows.filterIsInstance<RssData>().map { it.title }

    /**
     * Positions of the AdView rows, which sit among the items.
     */
    private fun ads(rows: List<Any>) = rows.indices.filter { rows[it] is AdView }

    private fun star(list: ListView, position: Int): ImageView =
        list.adapter.getView(position, null, list).findViewById(R.id.star)!!

    @Test
    fun newsPagesWithBannersPagingRefreshStarAndTap() {
        val screen = TestSupport.timeline(R.string.news_list)
        assertEquals(listOf(R.string.new_news, R.string.favorite).map { context.getString(it) }, TestSupport.tabs(screen))
        val list = TestSupport.page(screen, 0)
        val first = TestSupport.rows(list)
        // The first page has 11 rows: ten items and one banner at index 6.
        assertEquals(11, first.size)
        assertEquals(listOf(6), ads(first))
        val row = list.adapter.getView(0, null, list)
        assertEquals("音楽ナビ", row.findViewById<TextView>(R.id.site_title)!!.text.toString())
        assertEquals("新シングルのジャケット写真が公開", row.findViewById<TextView>(R.id.title)!!.text.toString())
        assertTrue(list.adapter.getView(6, null, list).findViewById<View>(R.id.frame) is android.widget.FrameLayout)

        val two = TestSupport.scrollToEnd(list)
        // Banners stand at every sixth position, 6, 12 and 18, after the second page.
        assertEquals(listOf(6, 12, 18), ads(two))
        assertEquals("公開収録の観覧募集が開始", titles(two)[11])
        val three = TestSupport.scrollToEnd(list)
        assertEquals(listOf(6, 12, 18, 24), ads(three))
        // The third page ends the list at 25 items, with a fourth banner at 24.
        assertEquals(25, titles(three).size)

        // pull to refresh: page 0 again, and the next scroll asks for page 1
        screen.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:0").let { (it as RssNewsList).onRefresh() }
        // onRefresh goes back to the first page of 11 rows, and the next scroll returns the same
        // 20 titles as before.
        TestSupport.waitFor("the reload") { list.adapter.count - list.footerViewsCount == 11 }
        assertEquals(titles(two).take(20), titles(TestSupport.scrollToEnd(list)))

        // the star stores the item as a favourite and takes it off again
        TestSupport.touch(star(list, 1))
        // The first touch stores the item and shows the registered toast; a second touch on the
        // same star removes it, and the drawable follows the stored state.
        assertEquals(context.getString(R.string.okiniiri_toroku), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(titles(first)[1]), favourites())
        assertEquals(R.drawable.star, shadowOf(star(list, 1).drawable).createdFromResId)
        TestSupport.touch(star(list, 1))
        assertEquals(emptyList<String>(), favourites())
        assertEquals(R.drawable.star_off, shadowOf(star(list, 1).drawable).createdFromResId)

        shadowOf(list).performItemClick(0)
        val viewer = shadowOf(screen).nextStartedActivity
        assertEquals(RssShosai::class.java.name, viewer.component!!.className)
        // A tapped item opens RssShosai with its link in the "url" extra.
        assertEquals((first[0] as RssData).link, viewer.getStringExtra("url"))
    }

    @Test
    fun favouriteTabListsStarredNewsNewestFirstOrSaysThereIsNone() {
        val empty = TestSupport.timeline(R.string.news_list)
        // Reading the news rows first lets that load finish before the favourites page is read.
        TestSupport.rows(TestSupport.page(empty, 0))
        val none = TestSupport.page(empty, 1)
        assertEquals(context.getString(R.string.no_favorite), TestSupport.emptyMessage(none))

        val screen = TestSupport.timeline(R.string.news_list)
        val news = TestSupport.page(screen, 0)
        val rows = TestSupport.rows(news)
        TestSupport.touch(star(news, 3))
        TestSupport.touch(star(news, 0))
        val favourites = TestSupport.page(screen, 1)
        // Rows 3 and then 0 are starred, yet the favourites list row 0 before row 3, so order
        // follows the news order, not the order of starring.
        assertEquals(titles(rows).take(4).filterIndexed { i, _ -> i == 0 || i == 3 }, titles(TestSupport.rows(favourites)))

        // pull to refresh reads the favourites again and stops the spinner
        val swipe = favourites.parent as SwipeRefreshLayout
        // The spinner is turned on by hand, so the check below shows that onRefresh stops it.
        swipe.isRefreshing = true
        (screen.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:1") as RssFavoriteNewsList).onRefresh()
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun failedLoadsStopTheSpinnerAndAreAskedForAgain() = TestSupport.failedLoads(R.string.news_list, 0)

    private fun viewer(intent: Intent): RssShosai = Robolectric.buildActivity(RssShosai::class.java, intent).setup().get()

    @Test
    fun viewerLoadsShowsProgressGoesBackSharesAndClearsOnPause() {
        val url = "http://news.example/articles/1.html"
        val fromList = viewer(Intent(context, RssShosai::class.java).putExtra("url", url))
        val web = fromList.findViewById<WebView>(R.id.web_view)!!
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertTrue(fromList.supportActionBar!!.isShowing)
        val progress = fromList.findViewById<View>(R.id.progress_bar)!!
        // Calls the WebViewClient directly: the progress bar shows from onPageStarted until
        // onPageFinished.
        shadowOf(web).webViewClient.onPageStarted(web, url, null)
        assertEquals(View.VISIBLE, progress.visibility)
        shadowOf(web).webViewClient.onPageFinished(web, url)
        assertEquals(View.GONE, progress.visibility)

        shadowOf(web).pushEntryToHistory(url)
        shadowOf(web).pushEntryToHistory("http://news.example/articles/2.html")
        // With history present, the back key goes back inside the WebView and is consumed,
        // returning true.
        assertTrue(fromList.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(url, web.url)

        val menu = RoboMenu(fromList)
        fromList.onCreateOptionsMenu(menu)
        // Seven items, including ShareMenuActivity.MENU_SHARE and CreateMenu.MenuSettei.
        assertEquals(7, menu.size())
        fromList.onOptionsItemSelected(menu.findItem(ShareMenuActivity.MENU_SHARE))
        val chooser = shadowOf(fromList).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(url))
        // The subject is the page title, or the empty string when the page has none.
        assertEquals(web.title ?: "", send.getStringExtra(Intent.EXTRA_SUBJECT))
        fromList.onOptionsItemSelected(menu.findItem(CreateMenu.MenuSettei))
        assertEquals(raldalor.util.SetteiList::class.java.name, shadowOf(fromList).nextStartedActivity.component!!.className)

        // opened through Utility.useAppWebBrowser: no action bar; with cacheCheckbox the pause clears the page
        context.getSharedPreferences("cacheCheckbox", Context.MODE_PRIVATE).edit().putBoolean("cacheCheckbox", true).commit()
        // useAppWebBrowser starts RssShosai, and that started intent is built into a second
        // viewer.
        Utility.useAppWebBrowser(url, fromList)
        val controller = Robolectric.buildActivity(RssShosai::class.java, shadowOf(fromList).nextStartedActivity).setup()
        assertFalse(controller.get().supportActionBar!!.isShowing)
        controller.pause()
        // Only the paused second viewer's WebView has its history cleared; the first viewer was
        // never paused.
        assertTrue(shadowOf(controller.get().findViewById<WebView>(R.id.web_view)!!).wasClearHistoryCalled())
        assertFalse(shadowOf(web).wasClearHistoryCalled())
    }
}
