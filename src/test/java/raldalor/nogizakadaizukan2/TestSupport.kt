package raldalor.nogizakadaizukan2

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import appserver.AppServer
import com.android.volley.CacheDispatcher
import com.android.volley.NetworkDispatcher
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Paths
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

/** Helpers shared by the tests: the server stand-in, the device's network and waiting for the main looper. */
object TestSupport {
    val context: Context get() = RuntimeEnvironment.getApplication()

    private var port = 0

    /** Starts the server stand-in once and points the app's addresses and Firestore at it. */
    fun server() {
        if (port == 0) port = AppServer(Paths.get("stubs/appserver/data.txt")).start(0)
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", port.toString())
        System.setProperty("firestore.file", "stubs/appserver/firestore.json")
    }

    /** Points the app's addresses at a server of the test's own: answer(path, form) is each request's reply. */
    fun answering(answer: (String, String) -> String) {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { ex ->
            val body = answer(ex.requestURI.path, URLDecoder.decode(String(ex.requestBody.readBytes()), "UTF-8")).toByteArray()
            ex.responseHeaders.set("Content-Type", "text/plain; charset=utf-8")
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty("http.proxyPort", server.address.port.toString())
    }

    /** Volley's live dispatcher threads: a request queue holds five until it is stopped. */
    fun volleyThreads() = Thread.getAllStackTraces().keys.count { it is NetworkDispatcher || it is CacheDispatcher }

    /** A device on Wi-Fi (online = true) or with no network at all. */
    fun network(online: Boolean) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val shadow = shadowOf(cm)
        if (online) {
            val info = ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
            shadow.setActiveNetworkInfo(info)
            val caps = ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadow.setNetworkCapabilities(cm.activeNetwork, caps)
        } else {
            shadow.setActiveNetworkInfo(null)
            shadow.setDefaultNetworkActive(false)
        }
    }

    /** Launches Top as the launcher does and returns the activity it starts, once the member sync is done when synced. */
    fun launch(synced: Boolean = true): Intent {
        val top = Robolectric.buildActivity(Top::class.java).setup().get()
        var next: Intent? = null
        waitFor("Top to start the main menu" + if (synced) " and sync the members" else "") {
            next = next ?: shadowOf(top).nextStartedActivity
            next != null && (!synced || rows("member_sns") > 0)
        }
        return next!!
    }

    fun rows(table: String): Int =
        context.openOrCreateDatabase("server_db.db", Context.MODE_PRIVATE, null).rawQuery("select count(*) from $table", null)
            .use { it.moveToFirst(); it.getInt(0) }

    /** Opens RssMainActivity as the menu tile with this title does. */
    fun timeline(title: Int): RssMainActivity {
        val intent = Intent(context, RssMainActivity::class.java).putExtra("title", context.getString(title))
        return Robolectric.buildActivity(RssMainActivity::class.java, intent).setup().get()
    }

    /** The titles of the screen's tabs. */
    fun tabs(screen: android.app.Activity): List<String> {
        val tabs = screen.findViewById<TabLayout>(R.id.tabLayout)!!
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    }

    /** The list of the timeline's page at this tab. */
    fun page(screen: RssMainActivity, tab: Int): ListView {
        screen.findViewById<ViewPager>(R.id.viewPager)!!.currentItem = tab
        waitFor("tab $tab") { true }
        return screen.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:$tab")!!
            .view!!.findViewById(R.id.listView1)!!
    }

    /** The list's rows, footer left out, once there are at least min of them. */
    fun rows(list: ListView, min: Int = 1): List<Any> {
        waitFor("$min rows") { list.adapter != null && list.adapter.count - list.footerViewsCount >= min }
        return (0 until list.adapter.count - list.footerViewsCount).map { list.adapter.getItem(it) }
    }

    /** The page's message in place of its list, which it hides. */
    fun emptyMessage(list: ListView): String {
        val message = (list.parent.parent as View).findViewById<TextView>(R.id.noFavorite)!!
        if (list.visibility != View.GONE || message.visibility != View.VISIBLE) throw AssertionError("the list shows")
        return message.text.toString()
    }

    /** Scrolls the list near its end, as onScroll reports it, and waits for the next page. */
    fun scrollToEnd(list: ListView): List<Any> {
        val before = list.adapter.count
        shadowOf(list).onScrollListener.onScroll(list, before - 5 - 3, 3, before)
        return rows(list, before - list.footerViewsCount + 1)
    }

    /**
     * The timeline page at tab while the server can't be reached: the spinner stops, a failed next
     * page is asked for again by the next scroll, the footer's tap opens nothing, and every request
     * queue is stopped once answered.
     */
    fun failedLoads(title: Int, tab: Int) {
        val threads = volleyThreads()
        System.setProperty("http.proxyPort", "1")
        val screen = timeline(title)
        val list = page(screen, tab)
        waitFor("the spinner to stop") { !(list.parent as SwipeRefreshLayout).isRefreshing }
        server()
        val fragment = screen.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:$tab")
        fun links(rows: List<Any>) = rows.filterIsInstance<RssData>().map { it.link }
        (fragment as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        rows(list)
        val expected = links(scrollToEnd(list))
        fragment.onRefresh()
        waitFor("the reload") { list.adapter.count - list.footerViewsCount in 1 until expected.size }
        System.setProperty("http.proxyPort", "1")
        ShadowToast.reset()
        shadowOf(list).onScrollListener.onScroll(list, list.adapter.count - 8, 3, list.adapter.count)
        waitFor("the failed page") { ShadowToast.getTextOfLatestToast() == context.getString(R.string.search_err_msg) }
        server()
        assertEquals(expected, links(scrollToEnd(list)))
        shadowOf(list).performItemClick(list.adapter.count - 1)
        assertEquals(null, shadowOf(screen).nextStartedActivity)
        waitFor("the request queues to stop") { volleyThreads() <= threads }
        assertFalse((list.parent as SwipeRefreshLayout).isRefreshing)
    }

    fun touch(view: View) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Presses a button of the dialog shown last; its listener runs from the main looper. */
    fun press(which: Int) {
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper until the condition holds (Volley and Glide answer from their own threads). */
    fun waitFor(what: String, timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }
}
