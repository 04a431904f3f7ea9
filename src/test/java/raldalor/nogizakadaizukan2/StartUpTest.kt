/*
 * Launches Top against the local test server on a Wi-Fi device and checks what its first start
 * stores: member rows, the downloaded page set and icons, and the menu it opens next. Other tests
 * make the members' answer unreadable, make the page-set version unreadable, or make the download
 * fail, and expect the menu to open in each case. A failed download must be fetched again on the
 * next start. The last test opens each database helper at version 1 and then 2 to check that its
 * table survives the upgrade.
 */
package raldalor.nogizakadaizukan2

import android.database.sqlite.SQLiteOpenHelper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import raldalor.util.BlogOshimenDBHelper
import raldalor.util.ImageDBHelper
import raldalor.util.InstagramOshimenDBHelper
import raldalor.util.RssNewsDBHelper
import raldalor.util.SearchMemberDBHelper
import raldalor.util.ServerDBHelper
import raldalor.util.Utility

@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    private val context = TestSupport.context

    @Before
    fun setUp() {
        TestSupport.server()
        TestSupport.network(true)
    }

    @Test
    fun firstLaunchSyncsMembersDownloadsPagesAndOpensTheMenu() {
        // launch waits until Top has started the next screen and the member_sns table has rows.
        val next = TestSupport.launch()
        assertEquals(Listmain::class.java.name, next.component!!.className)
        assertEquals(17, TestSupport.rows("member_sns"))
        assertEquals(10, TestSupport.rows("member_data"))
        val download = File(context.filesDir, "download")
        assertTrue(File(download, "team_page.html").readText().contains("nogizakadaizukan2://detail?member=sakurai.kaede"))
        for (year in listOf(2019, 2021, 2022)) assertTrue(File(download, "sotsugyosei$year.html").exists())
        assertEquals(10, File(download, "icon_image").list()!!.count { it.endsWith(".png") })
        // The last graduate year matches the latest of the three graduate pages, 2022.
        assertEquals(2022, Utility.getOGLastYear(context))

        // same day, same page-set version: nothing is fetched again
        val zip = File(context.filesDir, "download.zip")
        // Deleting the archive makes a second download visible, since a fetch would write it
        // again.
        assertTrue(zip.delete())
        assertEquals(Listmain::class.java.name, TestSupport.launch().component!!.className)
        assertFalse(zip.exists())
    }

    @Test
    fun theMenuOpensWhenTheMembersAreUnreadableOrThePageSetVersionCantBeRead() {
        var answered = false
        // Every path gets an HTML body, and the flag records that the members' request was made.
        // synced is false because no member rows can appear.
        TestSupport.answering { path, _ -> answered = answered || path.endsWith("get_all_data.php"); "<html>busy</html>" }
        assertEquals(Listmain::class.java.name, TestSupport.launch(synced = false).component!!.className)
        TestSupport.waitFor("the members' answer") { answered }
        // Half a second and one more looper pass let the unreadable answer be delivered on the
        // main thread, so a failure while handling it surfaces in this test.
        Thread.sleep(500)
        TestSupport.waitFor("its delivery") { true }

        TestSupport.server()
        // A Firestore file that doesn't exist leaves the page-set version unreadable.
        System.setProperty("firestore.file", File(context.filesDir, "none.json").path)
        assertEquals(Listmain::class.java.name, TestSupport.launch(synced = false).component!!.className)
    }

    @Test
    fun aFailedDownloadIsFetchedAgainAtTheNextStart() {
        // Port 1 makes the download fail: Top shows the network error toast and leaves no team
        // page behind.
        System.setProperty("http.proxyPort", "1")
        assertEquals(Listmain::class.java.name, TestSupport.launch(synced = false).component!!.className)
        assertEquals(context.getString(R.string.network_error), ShadowToast.getTextOfLatestToast())
        assertFalse(File(context.filesDir, "download/team_page.html").exists())

        TestSupport.server()
        // With the server back, the next start finds the page set missing and downloads it.
        TestSupport.launch()
        assertTrue(File(context.filesDir, "download/team_page.html").exists())
    }

    @Test
    fun upgradedDatabasesKeepTheirTables() {
        ServerDBHelper(context, null, 1).writableDatabase.close() // an older install's member tables
        TestSupport.launch()
        assertEquals(10, TestSupport.rows("member_data"))

        // Each helper is opened at version 1, then at version 2 to run its upgrade. The count
        // query throws if the upgrade left the table missing.
        val helpers = mapOf<String, (Int) -> SQLiteOpenHelper>(
            "member_image" to { ImageDBHelper(context, null, it) }, "rssnewsfavorite" to { RssNewsDBHelper(context, null, it) },
            "instagramoshimen" to { InstagramOshimenDBHelper(context, null, it) }, "blogoshimen" to { BlogOshimenDBHelper(context, null, it) },
            "search_member" to { SearchMemberDBHelper(context, null, it) })
        for ((table, helper) in helpers) {
            helper(1).writableDatabase.close()
            helper(2).writableDatabase.rawQuery("select count(*) from $table", null).close()
        }
    }
}
