/*
 * Drives the member search screen and the member detail screen against the local server that
 * TestSupport starts before each test, on a Wi-Fi device. Each test builds an activity and changes
 * a view. It then runs the main looper through TestSupport.waitFor until the Volley answer has
 * been delivered and the views show it. Requests are made to fail by setting http.proxyPort to 1,
 * and a later server() call puts the server's port back. Several tests change the default locale,
 * and it is restored after each one.
 */
package raldalor.nogizakadaizukan2

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import java.io.File
import java.util.Locale
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import raldalor.resourse.Const

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private val context = TestSupport.context
    /**
     * Saved before any test changes the default locale, so tearDown can restore it for the tests
     * that follow.
     */
    private val locale = Locale.getDefault()

    @Before
    fun setUp() {
        TestSupport.server()
        TestSupport.network(true)
    }

    @After
    fun tearDown() = Locale.setDefault(locale)

    /**
     * Builds and resumes the search screen, then idles the main looper once. A condition of true
     * returns after the first idle, which lets work posted during setup, such as the spinner's
     * first selection, run before the test touches the screen.
     */
    private fun search(): KensakuList {
        val screen = Robolectric.buildActivity(KensakuList::class.java).setup().get()
        TestSupport.waitFor("the spinner's first choice") { true }
        return screen
    }

    /**
     * Renders each adapter row afresh with getView and reads its name view, so the text follows
     * the default locale at the moment of the call.
     */
    private fun names(list: ListView) = (0 until list.adapter.count).map {
        list.adapter.getView(it, null, list).findViewById<TextView>(R.id.name)!!.text.toString()
    }

    @Test
    fun nameSearchListsTheMatchingMembersAndATapOpensTheDetail() {
        Locale.setDefault(Locale.JAPAN)
        // An icon file named after the member id and 9 pixels wide lets the row's image be traced
        // back to this file.
        val icons = File(context.filesDir, "download/icon_image").apply { mkdirs() }
        File(icons, "sakurai.kaede.png").outputStream().use {
            Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val screen = search()
        val list = screen.findViewById<ListView>(R.id.listView1)!!
        // Setting the text starts the search: the progress dialog shows at once and closes when
        // the answer arrives.
        screen.findViewById<EditText>(R.id.edittext)!!.setText("桜")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        TestSupport.waitFor("the answer") { list.adapter?.count == 1 }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf("桜井楓"), names(list))
        val icon = list.adapter.getView(0, null, list).findViewById<ImageView>(R.id.icon_image)!!
        assertEquals(9, (icon.drawable as BitmapDrawable).bitmap.width)

        // No new search is made: the same rows, drawn again under another locale, show the English
        // display name.
        Locale.setDefault(Locale.US)
        assertEquals(listOf("Kaede Sakurai"), names(list))

        shadowOf(list).performItemClick(0)
        // The detail screen is started for a result and gets the member id in the member extra.
        val detail = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MemberDetailActionBar::class.java.name, detail.intent.component!!.className)
        assertEquals("sakurai.kaede", detail.intent.getStringExtra("member"))
    }

    @Test
    fun teamSearchListsTheTeamAndBlankAllSendsNothing() {
        Locale.setDefault(Locale.JAPAN)
        val screen = search()
        val list = screen.findViewById<ListView>(R.id.listView1)!!
        val team = screen.findViewById<Spinner>(R.id.team_sentaku)!!
        team.setSelection(1, false) // senbatsu_member
        // The chosen team's answer holds three members, listed in the order asserted below.
        TestSupport.waitFor("the team") { list.adapter?.count == 3 }
        assertEquals(listOf("桜井楓", "青山澪", "高瀬ひなた"), names(list))

        // Position 0 is the blank choice. The list empties, and after half a second and one more
        // looper pass it is still empty, so no request was sent whose answer could refill it.
        team.setSelection(0, false)
        TestSupport.waitFor("the blank list") { list.adapter.count == 0 }
        Thread.sleep(500)
        TestSupport.waitFor("no late answer") { true }
        assertEquals(0, list.adapter.count)
    }

    @Test
    fun failedSearchShowsTheErrorMessage() {
        val screen = search()
        System.setProperty("http.proxyPort", "1")
        try {
            screen.findViewById<EditText>(R.id.edittext)!!.setText("a")
            TestSupport.waitFor("the error") { ShadowToast.getTextOfLatestToast() == context.getString(R.string.search_err_msg) }
        } finally {
            TestSupport.server()
        }
    }

    @Test
    fun aLaterSearchIsNotOverwrittenByAnEarlierSlowAnswer() {
        Locale.setDefault(Locale.JAPAN)
        val asked = CountDownLatch(1)
        fun member(kanji: String, eiji: String) = """[{"kanji_name":"$kanji","hiragana_name":"-","eiji_name":"$eiji","eiji_disp_name":"$eiji"}]"""
        // Requests whose form holds the first search term release the latch and answer only after
        // one second. Every other request answers at once, so the second search's answer arrives
        // first.
        TestSupport.answering { _, form ->
            if (form.contains("name=桜")) { asked.countDown(); Thread.sleep(1000); member("桜井楓", "sakurai.kaede") } else member("青山澪", "aoyama.mio")
        }
        // Counted before the screen exists, as the baseline the stopped queue must return to.
        val threads = TestSupport.volleyThreads()
        val controller = Robolectric.buildActivity(KensakuList::class.java).setup()
        TestSupport.waitFor("the spinner's first choice") { true }
        val list = controller.get().findViewById<ListView>(R.id.listView1)!!
        val name = controller.get().findViewById<EditText>(R.id.edittext)!!
        name.setText("桜")
        // Waiting for the latch makes the second search start while the first is still pending on
        // the server.
        TestSupport.waitFor("the first search to be sent") { asked.count == 0L }
        name.setText("青")
        TestSupport.waitFor("the second answer") { list.adapter?.count == 1 && names(list) == listOf("青山澪") }
        // 1500 ms outlasts the first answer's one-second delay, so the idle below delivers it, and
        // the list must still show the second result.
        Thread.sleep(1500)
        TestSupport.waitFor("the first answer, late") { true }
        assertEquals(listOf("青山澪"), names(list))

        // one request queue serves the screen's searches and stops with it
        controller.pause().stop().destroy()
        // Destroying the screen must stop its request queue, bringing the dispatcher thread count
        // back to at most the baseline.
        TestSupport.waitFor("the queue to stop") { TestSupport.volleyThreads() <= threads }
    }

    /**
     * Opens the detail screen for a member id and waits until its web view has loaded a page,
     * which happens once the member's accounts have been answered.
     */
    private fun detail(member: String): MemberDetailActionBar {
        val intent = android.content.Intent(context, MemberDetailActionBar::class.java).putExtra("member", member)
        val screen = Robolectric.buildActivity(MemberDetailActionBar::class.java, intent).setup().get()
        TestSupport.waitFor("the accounts of $member") { shadowOf(web(screen)).lastLoadedUrl != null }
        return screen
    }

    private fun web(screen: MemberDetailActionBar) = screen.findViewById<WebView>(R.id.webView_photo)!!

    /**
     * Sends only an ACTION_DOWN to the tab icon, idles the looper, and returns the URL the web
     * view loaded last.
     */
    private fun tab(screen: MemberDetailActionBar, id: Int): String {
        TestSupport.touch(screen.findViewById(id)!!)
        return shadowOf(web(screen)).lastLoadedUrl
    }

    /**
     * Keeps this list's order, so the assertions check which of the six tab icons are visible and
     * in what order.
     */
    private fun shown(screen: MemberDetailActionBar) = listOf(R.id.profile_icon, R.id.photo_icon, R.id.blog_icon,
        R.id.twitter_icon, R.id.nanagogo_icon, R.id.instagram_icon).filter { screen.findViewById<View>(it)!!.visibility == View.VISIBLE }

    @Test
    fun detailShowsEveryAccountTabAndEachTabLoadsItsPage() {
        val screen = detail("sakurai.kaede")
        // Before any tab is touched, the profile page is loaded: profile_url, then the member id,
        // then .html.
        assertEquals(context.getString(R.string.profile_url) + "sakurai.kaede.html", shadowOf(web(screen)).lastLoadedUrl)
        assertEquals(6, shown(screen).size)
        // Each tab joins its address head from Const with the account id the server gave for that
        // service, each id in its own form.
        assertEquals(Const.URL_CONST.PHOTO_IMAGE_URL_HEAD.str + "sakurai.kaede.html", tab(screen, R.id.photo_icon))
        assertEquals(Const.URL_CONST.BLOG_URL_RSS_HEAD.str + "kaede.sakurai/", tab(screen, R.id.blog_icon))
        assertEquals(Const.URL_CONST.TWITTER_URL_HEAD.str + "kaede_sakurai", tab(screen, R.id.twitter_icon))
        assertEquals(Const.URL_CONST.NANAGOGO_URL_HEAD.str + "sakurai-kaede", tab(screen, R.id.nanagogo_icon))
        assertEquals(Const.URL_CONST.INSTAGRAM_URL_HEAD.str + "kaede.sakurai.official", tab(screen, R.id.instagram_icon))

        // Back walks the page's history before leaving
        val instagram = Const.URL_CONST.INSTAGRAM_URL_HEAD.str + "kaede.sakurai.official"
        // Two entries are pushed so that one step back lands on the Instagram page. onKeyDown
        // returning true means the screen handled Back instead of finishing.
        shadowOf(web(screen)).pushEntryToHistory(instagram)
        shadowOf(web(screen)).pushEntryToHistory("https://www.instagram.com/p/1/")
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(instagram, web(screen).url)
    }

    @Test
    fun detailTellsOfAFailedOrUnreadableAnswer() {
        val intent = android.content.Intent(context, MemberDetailActionBar::class.java).putExtra("member", "sakurai.kaede")
        System.setProperty("http.proxyPort", "1")
        Robolectric.buildActivity(MemberDetailActionBar::class.java, intent).setup()
        TestSupport.waitFor("the failure's message") { ShadowToast.getTextOfLatestToast() == context.getString(R.string.search_err_msg) }

        // Cleared so the second wait cannot pass on the toast left by the first failure.
        ShadowToast.reset()
        // An HTML body where the screen expects data, giving an answer it can't read.
        TestSupport.answering { _, _ -> "<html>busy</html>" }
        Robolectric.buildActivity(MemberDetailActionBar::class.java, intent).setup()
        TestSupport.waitFor("the unreadable answer's message") { ShadowToast.getTextOfLatestToast() == context.getString(R.string.search_err_msg) }
    }

    @Test
    fun detailHidesMissingAccountsAndAGraduatesBlogIsItsAddress() {
        // Missing Twitter and nanagogo accounts leave those two icons hidden, and the other four
        // keep their order.
        val mio = detail("aoyama.mio")
        assertEquals(listOf(R.id.profile_icon, R.id.photo_icon, R.id.blog_icon, R.id.instagram_icon), shown(mio))

        val rin = detail("fujita.rin")
        assertEquals(listOf(R.id.profile_icon, R.id.photo_icon, R.id.blog_icon, R.id.instagram_icon), shown(rin))
        // For this member the blog tab loads the full address from the server as it stands, with
        // no head from Const in front.
        assertEquals("http://blog.example/fujita-rin/", tab(rin, R.id.blog_icon))
    }
}
