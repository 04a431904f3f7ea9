/*
 * Tests of the Listmain menu and the shared pieces it uses. They cover tiles that start screens
 * for a result, the background image kept in member_image, the offline toast, a rating prompt
 * counted in SharedPreferences, and the image cache cleared on exit. They also cover the
 * CreateMenu options menu and the monthly purge in Utility.monthDeleteDB. Settings are written
 * straight into SharedPreferences before the screen is built. A RESULT_OK from a child screen must
 * also finish the screen that started it.
 */
package raldalor.nogizakadaizukan2

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.LinearLayout
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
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
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import raldalor.util.CreateMenu
import raldalor.util.ImageDBHelper
import raldalor.util.ImageDaoDto
import raldalor.util.ImageGetDao
import raldalor.util.SetteiList
import raldalor.util.Utility

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    private val context = TestSupport.context

    @Before
    fun setUp() {
        TestSupport.server()
        TestSupport.network(true)
    }

    /**
     * Builds a new DAO on each call, so reads see what the app has stored.
     */
    private fun images() = ImageGetDao(ImageDBHelper(context, null, 1).writableDatabase)

    /**
     * Each setting has its own preferences file, with the same name as its key.
     */
    private fun prefs(name: String) = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    @Test
    fun eachTileOpensItsScreenWithItsExtra() {
        val menu = Robolectric.buildActivity(Listmain::class.java).setup().get()
        val tiles = menu.findViewById<LinearLayout>(R.id.main_menu)!!
        // Lists the tiles in main_menu child order, each with its screen class and the extra it
        // must carry; the first tile carries none.
        val expected = listOf(
            KensakuList::class.java to null, TeamPage::class.java to ("team" to R.string.member_list),
            TeamPageTabMain::class.java to ("team" to R.string.sotsugyosei_member),
            RssMainActivity::class.java to ("title" to R.string.news_list),
            RssMainActivity::class.java to ("title" to R.string.blog_list),
            RssMainActivity::class.java to ("title" to R.string.instagram_list))
        assertEquals(expected.size, tiles.childCount)
        for ((i, e) in expected.withIndex()) {
            TestSupport.touch(tiles.getChildAt(i) as ClickableImageView)
            val started = shadowOf(menu).nextStartedActivityForResult
            // Every tile starts its screen for a result, with request code 100.
            assertEquals(100, started.requestCode)
            assertEquals(e.first.name, started.intent.component!!.className)
            e.second?.let { (key, value) -> assertEquals(context.getString(value), started.intent.getStringExtra(key)) }
        }
    }

    @Test
    fun backgroundIsDownloadedAndStoredThenTakenFromTheImageDb() {
        Robolectric.buildActivity(Listmain::class.java).setup()
        // The image is stored by work that is still running after setup returns, so the test waits
        // until a row appears.
        TestSupport.waitFor("the background to be stored") { images().findAll().isNotEmpty() }
        val stored = images().findAll().single()
        // The stored name is one of the nine names live41 to live49.
        assertTrue(stored.name!!.matches(Regex("live4[1-9]")))

        // every portrait photo stored: the next start takes it from the database, offline from the server
        val out = ByteArrayOutputStream()
        // Makes a 7 by 5 PNG, so a background width of 7 shows the image came from the database,
        // not the server.
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out)
        images().deleteAll()
        // All nine names are stored, so whichever name is picked is found in the database.
        for (n in 41..49) images().insert(ImageDaoDto().apply { name = "live$n"; image = out.toByteArray() })
        // Sets the HTTP proxy port to 1 so that a server fetch is not expected to succeed; the
        // finally restores the test server for later tests.
        System.setProperty("http.proxyPort", "1")
        try {
            val layout = Robolectric.buildActivity(Listmain::class.java).setup().get().findViewById<android.view.View>(R.id.layout)!!
            assertEquals(7, (layout.background as BitmapDrawable).bitmap.width)
        } finally {
            TestSupport.server()
        }
    }

    @Test
    fun offlineShowsTheToastAndCloses() {
        TestSupport.network(false)
        val menu = Robolectric.buildActivity(Listmain::class.java).setup().get()
        assertEquals(context.getString(R.string.no_network), ShadowToast.getTextOfLatestToast())
        assertTrue(menu.isFinishing)
    }

    @Test
    fun ratingPromptComesAtEveryFifthLaunchUntilTurnedOff() {
        val counts = prefs("kidoKaisu")
        // Stored counts 0 and 4 show no prompt, and the launch raises each by one, to 1 and 5; a
        // stored 5 then shows the prompt.
        for (stored in listOf(0, 4)) {
            counts.edit().putInt("kidoKaisu", stored).commit()
            Robolectric.buildActivity(Listmain::class.java).setup()
            assertNull("no prompt at $stored", ShadowAlertDialog.getLatestAlertDialog())
            assertEquals(stored + 1, counts.getInt("kidoKaisu", 0))
        }
        counts.edit().putInt("kidoKaisu", 5).commit()
        Robolectric.buildActivity(Listmain::class.java).setup()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        TestSupport.press(AlertDialog.BUTTON_POSITIVE) // don't show again
        // The positive button sets hyoka_dialog1 to true, so a stored 10, which falls on a
        // prompting launch, shows nothing.
        assertTrue(prefs("hyoka_dialog1").getBoolean("hyoka_dialog1", false))

        ShadowAlertDialog.reset()
        counts.edit().putInt("kidoKaisu", 10).commit()
        Robolectric.buildActivity(Listmain::class.java).setup()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    /**
     * Sets oneImageCacheDelete and imageCacheCheckbox, stores a "kept" image, backs out of the
     * menu and returns how many "kept" rows remain.
     */
    private fun exitWithCacheSetting(on: Boolean): Int {
        prefs("oneImageCacheDelete").edit().putBoolean("oneImageCacheDelete", true).commit()
        prefs("imageCacheCheckbox").edit().putBoolean("imageCacheCheckbox", on).commit()
        images().insert(ImageDaoDto().apply { name = "kept"; image = byteArrayOf(1) })
        val menu = Robolectric.buildActivity(Listmain::class.java).setup().get()
        // Back only asks first: the screen is not finishing until the positive button is pressed.
        menu.onBackPressed()
        assertFalse(menu.isFinishing)
        TestSupport.press(AlertDialog.BUTTON_POSITIVE)
        assertTrue(menu.isFinishing)
        return images().findAll().count { it.name == "kept" }
    }

    @Test
    fun exitClearsTheImageCacheOnlyWhenSet() {
        assertEquals(1, exitWithCacheSetting(false))
        // With the setting off the row survives; with it on, both the row left by the first call
        // and the new one are gone, giving 0.
        assertEquals(0, exitWithCacheSetting(true))
    }

    @Test
    fun optionsMenuOpensItsPagesAndFinishClosesTheChain() {
        val screen = Robolectric.buildActivity(KensakuList::class.java).setup().get()
        val menu = RoboMenu(screen)
        screen.onCreateOptionsMenu(menu)
        // CreateMenu adds six items.
        assertEquals(6, menu.size())
        assertTrue(screen.onOptionsItemSelected(menu.findItem(CreateMenu.MenuSettei)))
        assertEquals(SetteiList::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        val pages = mapOf(
            CreateMenu.MenuGooglePlay to "market://details?id=raldalor.nogizakadaizukan2",
            CreateMenu.MenuKoshikiSite to context.getString(R.string.koshiki_site_url),
            CreateMenu.MenuSchedule to context.getString(R.string.schedule_url),
            CreateMenu.MenuAkushukai to context.getString(R.string.akushukai_url))
        for ((id, url) in pages) {
            screen.onOptionsItemSelected(menu.findItem(id))
            val view = shadowOf(screen).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals(url, view.dataString)
        }
        // Finish asks first; confirming finishes the screen with RESULT_OK, so the screens that
        // opened it close as well.
        screen.onOptionsItemSelected(menu.findItem(CreateMenu.MenuFinish))
        TestSupport.press(AlertDialog.BUTTON_POSITIVE)
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)

        // the menu that opened the screen closes too
        val main = Robolectric.buildActivity(Listmain::class.java).setup().get()
        TestSupport.touch(main.findViewById<LinearLayout>(R.id.main_menu)!!.getChildAt(0))
        // Passing that RESULT_OK back to Listmain finishes it with RESULT_OK too.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, Activity.RESULT_OK, Intent())
        assertTrue(main.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(main).resultCode)
    }

    @Test
    fun monthlyPurgeRunsWithNoOrAnOldDeleteDayOnly() {
        // A plain Activity is enough, because monthDeleteDB only takes an activity as its
        // argument.
        val top = Robolectric.buildActivity(Activity::class.java).create().get()
        val day = prefs("delete_day")
        val format = SimpleDateFormat("yyyyMMdd")
        // Sets or clears delete_day, stores one image, runs the purge, reports whether the table
        // was emptied, and empties it for the next case.
        fun purgedWith(deleteDay: String?): Boolean {
            if (deleteDay == null) day.edit().clear().commit() else day.edit().putString("delete_day", deleteDay).commit()
            images().insert(ImageDaoDto().apply { name = "old"; image = byteArrayOf(1) })
            Utility.monthDeleteDB(top)
            val purged = images().findAll().isEmpty()
            images().deleteAll()
            return purged
        }
        val today = format.format(Date())
        // A missing delete day purges and records today; today's day skips the purge; a day two
        // months old purges and moves the day to today.
        assertTrue(purgedWith(null))
        assertEquals(today, day.getString("delete_day", null))
        assertFalse(purgedWith(today))
        val twoMonthsAgo = Calendar.getInstance().apply { add(Calendar.MONTH, -2) }
        assertTrue(purgedWith(format.format(twoMonthsAgo.time)))
        assertEquals(today, day.getString("delete_day", null))

        prefs("imageMonthDelCheckbox").edit().putBoolean("imageMonthDelCheckbox", false).commit()
        // With imageMonthDelCheckbox off, not even a missing delete day purges.
        assertFalse(purgedWith(null))
    }
}
