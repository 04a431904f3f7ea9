package raldalor.nogizakadaizukan2

import android.content.Intent
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import raldalor.util.Utility

@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    private val context = TestSupport.context

    @Before
    fun setUp() {
        TestSupport.server()
        TestSupport.network(true)
    }

    /** Launches Top as the launcher does and returns the activity it starts. */
    private fun launch(): Intent {
        val top = Robolectric.buildActivity(Top::class.java).setup().get()
        var next: Intent? = null
        TestSupport.waitFor("Top to start the main menu") {
            next = next ?: shadowOf(top).nextStartedActivity
            next != null
        }
        return next!!
    }

    private fun rows(table: String): Int {
        return context.openOrCreateDatabase("server_db.db", 0, null).rawQuery("select count(*) from $table", null)
            .use { it.moveToFirst(); it.getInt(0) }
    }

    @Test
    fun firstLaunchSyncsMembersDownloadsPagesAndOpensTheMenu() {
        val next = launch()
        assertEquals(Listmain::class.java.name, next.component!!.className)
        TestSupport.waitFor("the member sync") { rows("member_sns") == 17 }
        assertEquals(10, rows("member_data"))
        val download = File(context.filesDir, "download")
        assertTrue(File(download, "team_page.html").readText().contains("nogizakadaizukan2://detail?member=sakurai.kaede"))
        for (year in listOf(2019, 2021, 2022)) assertTrue(File(download, "sotsugyosei$year.html").exists())
        assertEquals(10, File(download, "icon_image").list()!!.count { it.endsWith(".png") })
        assertEquals(2022, Utility.getOGLastYear(context))

        // same day, same page-set version: nothing is fetched again
        val zip = File(context.filesDir, "download.zip")
        assertTrue(zip.delete())
        assertEquals(Listmain::class.java.name, launch().component!!.className)
        assertFalse(zip.exists())
    }
}
